package app.text.layout3;

import app.attrs.BitMaskUtil;
import app.doc.util.TextEditor;
import app.geom.render.LayoutNode;
import app.print.sheet.PageView;
import app.barcode.ShapeEditor;
import app.editor.input.RulerView;
import java.util.Vector;
import app.data.view.ElementView;
import app.editor.input.TextContent;
import app.doc.sheet.SheetBinding;
import app.text.run.CharStyle;
import app.text.run.FlagUtil;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.ui.shape.ShapeElement;
import app.geom.shape.Box;
import app.geom.render.CellRef;
import app.doc.model.DocumentModel;
import app.geom.render.Bounds;
import app.layout.page.ShapeNode;
import app.render.core.node.WrapShape;
import app.render.text.frame.FramedElement;
import app.render.text.para.TextBoxLayout;
import app.editor.input.SelectionUtil;
import app.text.edit.embed.EmbedLayout;
import app.text.helper.RangeHelper;
import g.a9.view.DocumentPanel;
import g.a9.a.menu.ScrollBarView;
import g.a9.a.menu.ScrollViewport;
import emo.interfaces.spreadsheet.SheetViewport;
import java.awt.Rectangle;
import java.util.List;
import app.draw.pattern.PooledFrameBorder;
import app.style2.TextEditUtil;
import app.equation.layout.EquationLayout;
import app.attrs.TextDocument;
import app.doc.model.TextRun;
import app.geom.render.Container;
import app.geom.render.WrapInfo;
import app.geom.render.WrapObject;
import app.list.core.NumberingUtil;
import app.page.model.FrameBox;
import app.layout.pagestate.PageState;
import app.layout.pagestate.PageStateExtended;
import app.ruby.layout.RubyLayout;
import app.ruby.util.RubyUtil;
import app.text.attr.AttrManager;
import app.text.column.ColumnUtil;
import app.style2.AttrStyleManager;
import app.text.edit.EditableDocument;
import app.text.edit.ParaStyleCompare;
import app.text.para.list.ListFactory;
import app.text.section.SectionInfo;
import game.commonkit.DlgUtility;
import emo.commonkit.font.FontFeatureUtil;
import emo.commonkit.font.FontUtils;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import app.doc.layout.pagestate.ParaSheet;
import app.layout.pagestate.TextFlowEditor;
import app.geom.render.ItemNode;
import app.geom.render.LevelMargins;
import app.layout.flow.TextFrame;
import app.textframe.TextFrameUtil;
import java.awt.geom.AffineTransform;
import app.text.run.DrawingDefaults;
import app.base.format.FillerNode;
import app.shape.ShapeObject;
import app.base.text.TextChunk;
import app.base.text.TextSegment;
import app.common.layout.LayoutChecks;
import app.attrs.AttributeSet2;
import app.text.layout3.LayoutElement;
import app.draw.border.BorderSpec;
import app.text.doc.LineMarkUtil;
import app.text.doc.TextAttrStyleManager;
import app.style2.WpDocument;
import app.text.lang.LanguageOptions;
import app.text.lang.LanguageUtil;
import app.text.model.HiddenTextUtil;
import app.text.model.breaks.BreakPointUtil;
import app.text.model.breaks.BreakPoints;
import g.a9.e.fieldformat.FieldHandler;
import app.text.model.format.NumberFormatUtil;
import app.text.model.revision.RevisionHandler;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.TextLayoutState;

import app.fields.CharInfo;
import app.attrs.CellFormat;
import app.attrs.DecodedText;
import app.attrs.TextRunIndex;
import app.draw.helper.CharArrayOps;
import app.flow.core.ThreadedFlow;
import app.model.kernel.view.LayoutContainer;
import app.text.chars.CharClassifier;
import app.preview.PreviewController;
import app.text.helper.PositionUtil;
import emo.commonkit.font.FontStyleUtil;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import java.awt.Color;
import app.doc.model.ParagraphInfo;
import app.text.kind.DocumentKinds;
import app.text.run.LineContext;
import app.common.model.AttributeSource;
import app.text.edit.spacing.SpacingRules;
import app.text.style.StyleMatcher;
import app.view.page.node.PageStateNode;
import app.block.BlockNode;
import app.ext.layout.ExtLineLayout;
import app.layout2.LineLayout;
import app.list.format.ListNumbering;
import app.math.edit.EditUtil;
import app.style2.SprmUtil;
import app.form.control.FormControlLayout;
import app.model.format.FormatManager;
import app.shape.text.TextBoxNode;
import app.text.run.GlyphPainter;
import app.attrs.FtRangeAttr;
import app.constants2.GlyphSpacing;
import app.style2.RevisionTips;
import app.draw.border.BorderInfo;
import app.format.attr.AttrObject;
import app.format.style.LayoutLimits;
import app.format.style.NumberingBox;
import app.text.config.LayoutOptions;
import app.editor.input.DocumentViewUtils;
import app.text.view.HiddenTextUtils;

import app.draw.pattern.FrameBorder;
import app.fields.FieldManager;
import app.geom.render.Container2;
import app.options.ViewOptions;
import app.text.run.NumberBox;
import app.textattr.StyleHolder;
import game.commonkit.CellAttributes;
import game.commonkit.SheetFormulaUtil;
import emo.doors.AttrTable;
import java.awt.geom.Rectangle2D;
import app.shape.draw.ShapeUtil;
import app.text.base.field.FieldInfo;
import app.writer.layout.spacing.TextSpacingAdjuster;
import app.text.run.FillStyle;
import app.text.unit.UnitConverter;
import app.border2.CursorFinder;
import app.attrs.RowSpanElement;
import app.doc.util.EditorHelper;
import app.model.page.doc.PageSetup;
import app.model.tree.doc.Document;
import app.model.tree.node.Level1TrigramOnly;
import app.editor.input.SolidLinkUtils;
import app.style2.CellLookup;
import game.commonkit.ObjectRenderUtil;
import app.shape.edit.ShapeUtils;
import app.formula.layout.FormulaLayout;
import app.frame.text.FrameTextNode;
import app.geom.render.ViewNode;
import app.objects.EmbeddedObject;
import app.style2.TextRegions;

// Lays out the children of a view in flowing rows, single columns and tables.
// Lays out page content: tiles child nodes into rows and columns and lays out elements.
/**
 * Refine line breaking of texts by consider inserted and floating shapes. 
 */
// 排版某一行的主流程（逐节点逐字符的布局）
// Lays out the runs of a text line one after another, breaking where the room runs out,
// then settles the line's final break and widths.
/**
 * Static helpers that lay out, join and align the runs of a text line.
 */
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
            tileNodes( parent, startPoint, vgap, lrgap, heightOffset, maxWidth, maxHeight, layoutMode, layoutStyle, scale, doForce );
            return;
        }

        LayoutNode child = parent.isDirectRender() ? parent.getFirstChild() : startPoint;
        final boolean isTable = LayoutUtils.isCellView( parent );

        // vertical gap between objects
        float vgap2 = isTable ? computeTrailingSpace( parent, lrgap, heightOffset, maxWidth, maxHeight, scale, (byte) 1 ) : vgap;

        // A view of type 47 with a positive limit row is laid out by layoutTable, which receives
        // vgap2 as its gap.
        if( parent.getType() == 47 && ((CellEditor) parent).getLimitRow() > 0 )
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

                float childWidth = child.getExtent( (byte) 0 );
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
                    ((TextEditor) linkedComponent.getComponent()).getDocument().getParagraphFormat().getAlignment() == 1 ||
                    ((TextEditor) linkedComponent.getComponent()).getDocument().getParagraphFormat().getAlignment() == 15;

            rowLoop:
            while( child != null )
            {
                LayoutNode current = child;
                reachedStart = reachedStart || child == startPoint;

                float firstSpan = 2 * vgap + child.getExtent( (byte) 0 );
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
                            float childWidth = child.getExtent( (byte) 0 );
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
                        float cellWidth = cell.getExtent( (byte) 0 );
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
                        float cellWidth = cell.getExtent( (byte) 0 );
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

                float widthOfCell = child.getExtent( (byte) 0 );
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

                float firstSpan = 2 * vgap + child.getExtent( (byte) 0 );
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
                        float childWidth = child.getExtent( (byte) 0 );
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
                        float cellWidth = cell.getExtent( (byte) 0 );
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
                        float cellWidth = cell.getExtent( (byte) 0 );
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
        if( parent.getType() == 47 ) return;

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
        if( parent.getType() == 47 ) return;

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


    /**
     * Positions the host's child nodes in page units by dividing sizes by zoom. A single column
     * stacks nodes vertically; otherwise rows are filled and then paged. Rows that share a page
     * are centered vertically. Ends by setting the content size to at least one page.
     */
    private static void tileNodes(PageLayoutView host, Anchor pageAnchor, float padding, float left, float top,
            float contentW, float contentH, int rows, int columns, float zoom, boolean forward) {
        float offsetX = 0.0F;
        float rowTop = 0.0F;
        // For any nonzero zoom this comes out as padding / 2, so padding 10 gives halfPad 5.
        float halfPad = padding * zoom / 2.0F / zoom;
        Vector placed = new Vector<>();
        float totalH = 0.0F;
        float totalW = 0.0F;
        LayoutNode first = host.getFirstNode();
        app.doc.model.CellRef firstCell = first.getAnchorInfo().getCellRef();
        // vertical becomes 1 when a node is wider than the scaled content width minus the padding.
        // After the first node, only nodes whose cell reference object differs from the first
        // node's are tested.
        int vertical = contentW / zoom - first.getExtent((byte) 0) < padding ? 1 : 0;
        for (LayoutNode other = first.getNext(); other != null; other = other.getNext()) {
            if (firstCell != other.getAnchorInfo().getCellRef() && contentW / zoom - other.getExtent((byte) 0) < padding) {
                vertical = 1;
                break;
            }
        }
        TextEditor editor = (TextEditor) host.getComponent();
        DocumentPanel panel = SelectionUtil.findPageContainer(editor);
        ScrollBarView scrollBar = panel.getScrollBar();
        boolean visible = scrollBar.isVisible();
        int height = scrollBar.getPreferredSize().height;
        ScrollViewport viewport = panel.getViewport();
        // Make room for the scroll bar when the content will not fit horizontally
        if (scrollBar != null) {
            // A fixed viewport always loses the bar height when the content needs the bar. A
            // floating one only changes when the bar's current visibility disagrees with that
            // need.
            if (!viewport.isFloating()) {
                if (vertical != 0) {
                    contentH -= (float) height;
                }
            } else if (visible && vertical == 0) {
                contentH += (float) height;
            } else if (!visible && vertical != 0) {
                contentH -= (float) height;
            }
        }
        host.setViewHeight(contentH);
        float innerW = contentW / zoom - halfPad;
        float innerH = contentH / zoom;
        LayoutNode node = host.getFirstNode();
        int mode = host.getLayoutMode();
        if (mode == 1) {
            Rectangle rectangle = editor.getViewBounds();
            float viewX = rectangle.x;
            float viewY = rectangle.y;
            pageAnchor = host.getPageAnchor(host.getFocusIndex());
            // pageAnchor must be reachable from the first node, or this walk runs off the chain.
            // Nodes before it are moved to a far-negative y, so they lie above every laid-out row.
            for (; node != pageAnchor; node = node.getNext()) {
                node.setY(-2.1474836E09F);
            }
            rowTop = viewY / zoom;
        }
        if (!(innerW < padding) && columns != 1) {
            // Grid layout: fill rows left to right, then stack the rows vertically
            float maxW = 0.0F;
            // Rows are mirrored when the current run direction is 1 or 15.
            int rtl = ((TextEditor) node.getComponent()).getInputAttributes().getCurrentRun().getDirection() != 1
                    && ((TextEditor) node.getComponent()).getInputAttributes().getCurrentRun().getDirection() != 15 ? 0 : 1;
            Vector rowHeights = new Vector<>();
            Vector rowCounts = new Vector<>();
            while (node != null) {
                float itemW = 2.0F * padding + node.getExtent((byte) 0);
                float itemH = node.getExtent((byte) 1);
                float remaining = innerW - itemW;
                // An item wider than the row gets a row of its own with one node at x = padding.
                if (remaining <= 0.0F) {
                    node.setX(padding);
                    rowHeights.add(Float.valueOf(itemH));
                    rowCounts.add(Integer.valueOf(1));
                    node = node.getNext();
                    maxW = Math.max(itemW, Math.max(maxW, innerW + halfPad));
                    continue;
                }
                float usedW = itemW;
                float firstW = usedW;
                float rowH = node.getHeight();
                float step = itemW - padding;
                // The row is first assumed to hold copies of the first item's width. For example,
                // innerW 500, itemW 120 and padding 10 give remaining 380 and step 110. That fits
                // three more items, so fittedW is 450 and x starts at 25 + 10 + halfPad / 2.
                float fittedW = firstW + (int) (remaining / step) * step;
                float x = (innerW - fittedW) / 2.0F + padding + halfPad / 2.0F;
                int mixedHeights = 0;
                int count = 0;
                while (remaining >= 0.0F) {
                    if (node != null) {
                        placed.add(node);
                        node.setX(x);
                        x += step;
                        float h = node.getHeight();
                        if (rowH != h) {
                            if (rowH < h) {
                                rowH = h;
                            }
                            mixedHeights = 1;
                        }
                        node = node.getNext();
                        // When columns is zero or negative, a row is limited only by the width.
                        if (++count >= columns && columns > 0) {
                            break;
                        }
                        if (node != null) {
                            float w = node.getExtent((byte) 0);
                            // A zero-width node adds no padding to the step.
                            step = w + (w > 0.0F ? padding : 0.0F);
                        }
                    } else {
                        // Once the nodes run out, empty slots are still counted up to columns, so
                        // the last row is spaced like a full one.
                        if (count >= columns - 1 && columns > 0) {
                            break;
                        }
                        count++;
                    }
                    remaining -= step;
                    if (node != null) {
                        usedW += remaining >= 0.0F ? step : 0.0F;
                    }
                }
                rowHeights.add(Float.valueOf(rowH));
                rowCounts.add(Integer.valueOf(placed.size()));
                int childCount = host.getChildCount();
                int size;
                // If the row turned out not to be uniform, it is centered again using the width it
                // actually used rather than the assumed fittedW.
                if ((mixedHeights != 0 || usedW != fittedW || columns > 1 || childCount < count) && (size = placed.size()) > 0) {
                    float px = (innerW - usedW) / 2.0F + padding;
                    for (int i = 0; i < size; i++) {
                        LayoutNode item = (LayoutNode) placed.get(i);
                        item.getHeight();
                        item.setX(px);
                        float w = item.getExtent((byte) 0);
                        px += usedW > 0.0F ? w + padding : 0.0F;
                    }
                }
                int placedCount;
                if ((placedCount = placed.size()) > 0 && rtl != 0) {
                    // Right-to-left runs are mirrored from the right edge
                    LayoutNode firstItem = (LayoutNode) placed.get(0);
                    float rx = innerW - firstItem.getWidth() - firstItem.getLeftEdge() + halfPad;
                    firstItem.setX(rx);
                    for (int i = 1; i < placedCount; i++) {
                        LayoutNode item = (LayoutNode) placed.get(i);
                        float w = item.getExtent((byte) 0);
                        rx -= w > 0.0F ? w + padding : 0.0F;
                        item.setX(rx);
                    }
                }
                // placed is reused for every row and must be empty before the next row starts.
                placed.clear();
                maxW = Math.max(maxW, innerW + halfPad);
            }
            LayoutNode current;
            // The vertical pass must start at the same node as the horizontal pass. rowCounts is
            // matched to the node chain in order, so a different start would move every row onto
            // the wrong nodes.
            if (mode == 1) {
                current = pageAnchor;
            } else {
                current = host.getFirstNode();
            }
            int rowCount = rowHeights.size();
            int row = 0;
            while (row < rowCount) {
                float rowH = (Float) rowHeights.get(row) + 2.0F * padding;
                float remaining = innerH - rowH;
                if (remaining <= 0.0F) {
                    float y = rowTop + padding / zoom;
                    for (int i = 0; i < ((Integer) rowCounts.get(row)).intValue(); i++) {
                        float offsetY = (innerH - current.getExtent((byte) 1) - padding) / 2.0F;
                        if (offsetY < 0.0F) {
                            offsetY = 0.0F;
                        }
                        current.setY(y + offsetY);
                        ((PageLayoutView) current.getParent()).setCursorPos(current.getEndOffset(editor.getLayoutContext()));
                        current = current.getNext();
                    }
                    totalH = Math.max(totalH, y + rowH);
                    // A row taller than the page takes whole pages of its own. For example, rowH
                    // 1500 and innerH 600 give (int)(3.5) * 600, so rowTop advances by 1800.
                    rowTop += (int) (rowH / innerH + 1.0F) * innerH;
                    row++;
                    continue;
                }
                int firstRow = row;
                LayoutNode rowStart = current;
                float usedH = rowH;
                float firstH = usedH;
                float step = rowH - padding;
                float fittedH = firstH + (int) (remaining / step) * step;
                float top0 = (innerH - fittedH) / 2.0F;
                // Rows never start closer to the page top than padding.
                if (top0 < padding) {
                    top0 = padding;
                }
                float y = rowTop + top0;
                for (int i = 0; i < ((Integer) rowCounts.get(row)).intValue(); i++) {
                    current.setY(y + (step - padding - current.getExtent((byte) 1)) / 2.0F);
                    ((PageLayoutView) current.getParent()).setCursorPos(current.getEndOffset(editor.getLayoutContext()));
                    current = current.getNext();
                }
                totalH = Math.max(totalH, rowTop + innerH);
                float free = innerH - top0 - step;
                float offset = top0 + step;
                row++;
                for (; row < rowCount; row++) {
                    float nextY = offset + rowTop;
                    float nextH = (Float) rowHeights.get(row) + padding;
                    // The next row must fit its raw height in the space left on this page.
                    // Otherwise rowTop moves down one page and the break skips row++, so the outer
                    // loop starts a new page with this same row.
                    if (!(free >= (Float) rowHeights.get(row))) {
                        rowTop += innerH;
                        break;
                    }
                    for (int i = 0; i < ((Integer) rowCounts.get(row)).intValue(); i++) {
                        current.setY(nextY + (nextH - padding - current.getExtent((byte) 1)) / 2.0F);
                        current = current.getNext();
                    }
                    totalH = Math.max(totalH, rowTop + innerH);
                    usedH += nextH;
                    offset += nextH;
                    free -= nextH;
                }
                // Center the rows that share a page vertically
                if ((row != rowCount && usedH != fittedH ? 1 : 0) != 0) {
                    float shift = (innerH - usedH) / 2.0F;
                    // rowTop has already moved one page down at this point, so subtracting innerH
                    // brings the rows back onto the page they were placed on.
                    float shiftedY = shift + rowTop - innerH;
                    LayoutNode item = rowStart;
                    for (; firstRow < row; firstRow++) {
                        float h = (Float) rowHeights.get(firstRow);
                        int n = (Integer) rowCounts.get(firstRow);
                        for (int i = 0; i < n; i++) {
                            item.setY(shiftedY + (h - item.getExtent((byte) 1)) / 2.0F);
                            item = item.getNext();
                        }
                        shift = shift + h + padding;
                        shiftedY = rowTop + shift - innerH;
                    }
                }
            }
            host.setContentSize(maxW, Math.max(innerH, totalH));
            ((ShapeEditor) host.getContext().getBean(2)).removeBean();
            return;
        }
        // Single column: stack nodes vertically, centered horizontally
        while (node != null) {
            float w = node.getExtent((byte) 0);
            float x = (innerW - w) / 2.0F + halfPad / 2.0F;
            if (x < halfPad) {
                x = halfPad;
            }
            totalW = Math.max(totalW, w + 2.0F * padding);
            float itemH = node.getExtent((byte) 1) + 2.0F * padding;
            float remaining = innerH - itemH;
            // A node taller than the page goes alone at the top of its own page or pages.
            if (remaining <= 0.0F) {
                float y = rowTop + padding / zoom;
                node.setPosition(x, y);
                totalH = Math.max(totalH, y + itemH);
                rowTop += (int) (itemH / innerH + 1.0F) * innerH;
                node = node.getNext();
                continue;
            }
            placed.add(node);
            float usedH = itemH;
            float firstH = usedH;
            float step = itemH - padding;
            float fittedH = firstH + (int) (remaining / step) * step;
            float top0 = (innerH - fittedH) / 2.0F;
            if (top0 < padding / zoom) {
                top0 = padding / zoom;
            }
            node.setPosition(x, rowTop + top0);
            totalH = Math.max(totalH, rowTop + innerH);
            float free = innerH - top0 - step;
            float offset = top0 + step;
            for (node = node.getNext(); node != null; node = node.getNext()) {
                float nextW = node.getExtent((byte) 0);
                float nextX = (innerW - nextW) / 2.0F + halfPad / 2.0F;
                if (nextX < halfPad) {
                    nextX = halfPad;
                }
                totalW = Math.max(totalW, nextW + 2.0F * nextX);
                float nextY = offset + rowTop;
                float nextH = node.getExtent((byte) 1);
                // A zero-height node takes no padding.
                float stepH = nextH + (nextH > 0.0F ? padding : 0.0F);
                if (!(free >= stepH)) {
                    rowTop += innerH;
                    break;
                }
                placed.add(node);
                node.setPosition(nextX, nextY);
                totalH = Math.max(totalH, rowTop + innerH);
                usedH += stepH;
                offset += stepH;
                free -= stepH;
            }
            int size = placed.size();
            // placed always holds at least the node added above. Rows are centered again only when
            // more nodes follow on a later page.
            if ((((LayoutNode) placed.get(size - 1)).getNext() != null && usedH != fittedH ? 1 : 0) != 0) {
                float shift = (innerH - usedH) / 2.0F;
                for (int i = 0; i < size; i++) {
                    LayoutNode item = (LayoutNode) placed.get(i);
                    item.setY(rowTop - innerH + shift);
                    float h = item.getExtent((byte) 1) + padding;
                    shift += usedH > 0.0F ? h : 0.0F;
                }
            }
            placed.clear();
        }
        host.setContentSize(Math.max(totalW, innerW + halfPad), Math.max(innerH, totalH));
        ((ShapeEditor) host.getContext().getBean(2)).removeBean();
    }

    /**
     * Both layout options default to false.
     */
    public static ElementView setupElement(LayoutNode node, LayoutElement element, ParaStyle paraStyle,
            ShapeStyle shapeStyle, short type) {
        return setupElementWithOption(node, element, paraStyle, shapeStyle, type, false);
    }

    public static ElementView setupElementWithOption(LayoutNode node, LayoutElement element, ParaStyle paraStyle,
            ShapeStyle shapeStyle, short type, boolean option) {
        return setupElementWithOptions(node, element, paraStyle, shapeStyle, type, option, false);
    }

    public static ElementView setupElementWithOptions(LayoutNode node, LayoutElement element, ParaStyle paraStyle,
            ShapeStyle shapeStyle, short type, boolean option, boolean extraOption) {
        // The type is set, the element reset and the cached view dropped before binding, so the
        // view returned reflects only this binding.
        element.setLayoutType(type);
        element.reset();
        element.cachedView = null;
        // Modes 1 and 2 bind nothing, clear the style's content and border, and return null, so
        // callers must allow for a null view.
        if (paraStyle.mode != 1 && paraStyle.mode != 2) {
            element.bindContent(node, shapeStyle.content, shapeStyle.style, shapeStyle.options, option, extraOption,
                    paraStyle);
            element.setDecorations(shapeStyle.border, shapeStyle.fill, shapeStyle.shadow, shapeStyle.effect);
            return (ElementView) element.getView();
        }
        shapeStyle.content = null;
        shapeStyle.border = null;
        return null;
    }

    public static LayoutNode layoutElement(DocumentModel model, CharStyle charStyle, ParaStyle paraStyle,
            ShapeStyle shapeStyle, LayoutElement element, Vector placed, Vector pending, float left, float top,
            float width, float height, long startPos, boolean flag, int flags) {
        // An element whose content is referenced once, spans exactly one position and is not
        // linked is laid out as a single line.
        if (element.content != null && model.getContentTable().getRefCount(element.content) == 1
                && element.getEndOffset(model) - element.getStartOffset(model) == 1L
                && !((TextContent) element.content).isLinked()) {
            return layoutLine(model, charStyle, paraStyle, shapeStyle, element, left, top, width, height, startPos,
                    flag, flags);
        }
        element.setLayoutType((short) 2);
        element.setCommit(shapeStyle.commit);
        int type = element.getNodeType();
        LayoutNode result;
        if (type == 4) {
            // Flag 29 moves the text in by 3 and narrows it by 7.
            if (FlagUtil.isSet(flags, 29)) {
                left += 3.0F;
                width -= 7.0F;
            }
            int shift = 0;
            if (top != 0.0F && charStyle.kind == 11 && shapeStyle.commit && !ElementUtil.isFixedPosition(element)) {
                TextBoxLayout textLayout = ((ShapeElement) element).getTextLayout();
                int bottomAligned = textLayout.getVerAlignTo() == 2 ? 1 : 0;
                float textHeight = textLayout.getTextHeight();
                float elementHeight = element.getExtent((byte) 1);
                if (textHeight > height && bottomAligned != 0 && top > textHeight + elementHeight) {
                    // This is integer division, so a leading of 250 gives a shift of 2.
                    shift = textLayout.getLine(0).getMetrics().getLeading() / 100;
                }
            }
            result = delegateLayout(model, charStyle, paraStyle, shapeStyle, element, placed, pending, left,
                    top + shift, width, height, flag, flags, (short) 2);
            if (shapeStyle.commit) {
                int marker = 1;
                // A nested or deeper paragraph resets the frame offset when the element is taller
                // than its nearest type-8 ancestor.
                if ((paraStyle != null && paraStyle.level <= 1 && !charStyle.nested ? 1 : 0) == 0) {
                    float elementH = element.getHeight();
                    LayoutNode parent;
                    for (parent = element.getParent(); parent != null && parent.getNodeType() != 8; parent = parent.getParent()) {}
                    if (parent != null && elementH > parent.getHeight()) {
                        ((FramedElement) element).getFrameLayout().setOffsetY(0.0F);
                    }
                }
            }
            if (shapeStyle.commit && ((FramedElement) element).getFrameLayout().getCoordinateState() != 0
                    && !FlagUtil.isSet(flags, 8) && !FlagUtil.isSet(flags, 2)) {
                ((FramedElement) element).getFrameLayout().setCoordinateState((byte) 1);
            }
        } else if (type != 24 && type != 25) {
            if (type == 66) {
                ((ObjectElement) element).layoutObject(charStyle, paraStyle, placed, pending);
                result = null;
            } else if (FlagUtil.isSet(flags, 19) && !FlagUtil.isSet(flags, 25) && !charStyle.plainLayout) {
                result = fitLine(model, charStyle, paraStyle, shapeStyle, element, placed, pending, left, top, width,
                        height, startPos, flag, flags);
            } else {
                result = layoutRangeUnbounded(model, charStyle, paraStyle, shapeStyle, element, placed, pending, left,
                        top, width, height, startPos, flag, flags);
            }
        } else {
            if (shapeStyle.commit) {
                // The sheet is bound only once, and the element is positioned at the sheet's box
                // when one exists. The range is refreshed on both the commit and layout paths.
                EmbeddedElement embedded = (EmbeddedElement) element;
                SheetViewport sheet = SheetBinding.findSheet(model, element.getAnchorInfo());
                if (sheet != null && embedded.getSheet() == null) {
                    embedded.setSheet(sheet);
                    Box box = SheetBinding.getSheetBox(model, sheet);
                    if (box != null) {
                        embedded.setPosition(box.getX(), box.getY());
                    }
                }
                result = null;
            } else {
                result = EmbedLayout.layout(model, charStyle, paraStyle, shapeStyle, (EmbeddedElement) element, left,
                        top, width, height, flag, flags);
            }
            ((EmbeddedElement) element).setRange(RangeHelper.createRange(element.getStartOffset(model),
                    element.getEndOffset(model), model));
        }
        // Registration only happens on a committing pass with both vectors present, and never for
        // the element itself as the result.
        if (result != element && shapeStyle.commit && element.getNodeType() != 3 && pending != null && placed != null) {
            // A type-24 element without a sheet, or a collapsed element, returns before it is
            // registered.
            if (type == 24 && ((EmbeddedElement) element).getSheet() == null || element.isCollapsed()) {
                return result;
            }
            // The element is added to placed only once. Its wrap shape is added only when the
            // shape's coordinate state is 0 and the shape is not already listed.
            if (!placed.contains(element)) {
                placed.add(element);
                if (!FlagUtil.isSet(flags, 2)) {
                    WrapShape wrapShape = ((ShapeNode) element).getWrapShape();
                    List wrapShapes = paraStyle.wrapShapes;
                    if (wrapShape != null && wrapShapes != null && wrapShape.getCoordinateState() == 0
                            && !wrapShapes.contains(wrapShape)) {
                        wrapShapes.add(wrapShape);
                    }
                }
            }
            long limit = paraStyle.timeC;
            long start = element.getStartOffset(model);
            long end = element.getEndOffset(model);
            // A startLimit of 0 means there is no limit. Otherwise only elements starting at or
            // after it collect wraps.
            if (!FlagUtil.isSet(flags, 8) && (limit == 0L || start >= limit)) {
                WrapUtil.collectWraps(model, null, element, start, end, placed, FlagUtil.isSet(flags, 16));
                if (!FlagUtil.isSet(flags, 2) && placed != null && pending != null
                        && (placed.size() > 0 || pending.size() > 0)) {
                    WrapUtil.applyWraps(model, element, start, end, placed, pending);
                }
            }
        }
        return result;
    }

    public static Bounds layoutIntoBounds(DocumentModel model, CharStyle charStyle, ParaStyle paraStyle,
            ShapeStyle shapeStyle, LayoutElement element, Vector placed, Vector pending, Bounds bounds, float left,
            float top, float width, float height, int flags, long startPos, long endPos, long limitPos) {
        // The caller's bounds object is filled in and returned.
        layoutRange(model, charStyle, paraStyle, shapeStyle, element, placed, pending, left, top, width, height, true,
                flags, startPos, endPos, limitPos, bounds);
        return bounds;
    }

    private static LayoutNode layoutRangeUnbounded(DocumentModel model, CharStyle charStyle, ParaStyle paraStyle,
            ShapeStyle shapeStyle, LayoutElement element, Vector placed, Vector pending, float left, float top,
            float width, float height, long startPos, boolean flag, int flags) {
        // The start and end of -1 leave the range open. startPos is passed as the limit position
        // and no bounds are collected.
        return layoutRange(model, charStyle, paraStyle, shapeStyle, element, placed, pending, left, top, width,
                height, flag, flags, -1L, -1L, startPos, null);
    }

    private static LayoutNode fitLine2(DocumentModel model, CharStyle charRange,
            ParaStyle paraStyle, ShapeStyle shapeStyle, LayoutElement line,
            Vector buffer, Vector children, float leftMargin, float topY,
            float bottomY, float rightMargin, long startOffset, boolean checkBorder, int flags) {
        LayoutNode lastChild = line.getLastChild();
        if (!line.isClosed() && !(line.getHeight() <= 0.0F) && lastChild != null
                && (line.getContentStart(model) >= charRange.endTime
                    || line.getContentEnd(model) <= charRange.startTime)
                && line.getEndOffset(model) == lastChild.getEndOffset(model)
                && shapeStyle.startTime == -1L
                && ((app.text.layout3.LayoutNode) line.getFirstChild()).getFrame() == null) {
            if (line.getPoolHolder() == null) {
                PooledHolder holder = PooledHolder.obtain(line);
                LayoutElement.sharedCache.register(holder);
                line.setPoolHolder(holder);
            }
            line.getPoolHolder().lock();
            line.setLaidOut(false);
            PooledFrameBorder border = (PooledFrameBorder) line.getDecoration();
            line.setX(topY + line.getBaseX() + (border != null ? border.getInsetStart() + border.paddingStart : 0.0F));
            float lineExtent = line.getExtent((byte) 1);
            float shift = lineExtent - line.getMarginRight();
            if (line.getEndOffset(model) < line.getContentEnd(model) && line.borderDecor != null) {
                lineExtent -= line.borderDecor.width;
            }
            LayoutElement nextLine = (LayoutElement) line.getLinkedNode();
            LayoutNode tail = lastChild;
            boolean forceChild = FlagUtil.isSet(flags, 4);
            if (rightMargin - lineExtent >= 0.0F) {
                // Pull children up from the following lines while there is room left
                float remaining = rightMargin - lineExtent;
                while (nextLine != null && remaining > 0.0F) {
                    char lastChar = model.getCharAt(line.getEndOffset(model) - 1L);
                    if (lastChar == '\u000f' || lastChar == '\u000e' || lastChar == '\f') {
                        break;
                    }
                    LayoutNode child = nextLine.getFirstChild();
                    float totalWidth = 0.0F;
                    while (child != null) {
                        float childWidth = child.getExtent((byte) 1);
                        remaining -= childWidth;
                        if (!(remaining + child.getMarginRight() >= 0.0F)) {
                            break;
                        }
                        child.setX(child.getX() + shift);
                        LayoutNode next = child.getNext();
                        insertNodeAfter(line, tail, child);
                        tail = child;
                        totalWidth += childWidth;
                        nextLine.setFirstChild(next);
                        if (next != null) {
                            next.setPrevious(null);
                            child = next;
                            continue;
                        }
                        LayoutNode emptiedLine = nextLine;
                        nextLine = (LayoutElement) nextLine.getLinkedNode();
                        line.setLinkedNode(nextLine);
                        shift += totalWidth;
                        emptiedLine.clearChildren();
                        child = null;
                    }
                    if (totalWidth != 0.0F) {
                        line.setWidth(line.getWidth() + totalWidth);
                        if (child != null) {
                            nextLine.setWidth(nextLine.getWidth() - totalWidth);
                            nextLine.setCursorOffset(child.getStartOffset(model), model);
                            for (; child != null; child = child.getNext()) {
                                child.setX(child.getX() - totalWidth);
                            }
                        }
                        continue;
                    }
                    if (nextLine.getFirstChild() == null) {
                        break;
                    }
                }
            } else if (rightMargin - shift < 0.0F) {
                // Push trailing children down to the next line until the line fits
                float verticalOverflow = rightMargin - shift;
                float totalSnip = 0.0F;
                LayoutNode splitTail = null;
                while (lastChild != null) {
                    float deduction = lastChild.getExtent((byte) 1);
                    verticalOverflow += deduction;
                    totalSnip += deduction;
                    if (verticalOverflow - deduction + lastChild.getMarginRight() >= 0.0F
                            || forceChild && lastChild.getPrevious() == null) {
                        splitTail = lastChild.getNext();
                        break;
                    }
                    forceChild = false;
                    splitTail = lastChild;
                    lastChild = lastChild.getPrevious();
                    if (verticalOverflow >= 0.0F) {
                        break;
                    }
                }
                if (splitTail == null) {
                    line.getPoolHolder().unlock();
                    return nextLine;
                }
                if (lastChild == null) {
                    line.getPoolHolder().unlock();
                    return line;
                }
                line.setWidth(line.getWidth() - totalSnip);
                lastChild.setNext(null);
                splitTail.setPrevious(null);
                LayoutNode child = splitTail;
                LayoutNode chainCursor;
                if (nextLine != null) {
                    nextLine.setWidth(nextLine.getWidth() + totalSnip);
                    chainCursor = nextLine.getFirstChild();
                    nextLine.setFirstChild(child);
                    nextLine.setCursorOffset(child.getStartOffset(model), model);
                } else {
                    nextLine = (LayoutElement) DrawObjectFactory.createFromType(line.getModel(), (short) 4, null);
                    if (nextLine.getPoolHolder() == null) {
                        PooledHolder holder = PooledHolder.obtain(nextLine);
                        LayoutElement.sharedCache.register(holder);
                        nextLine.setPoolHolder(holder);
                    }
                    nextLine.getPoolHolder().lock();
                    line.setLinkedNode(nextLine);
                    nextLine.setParent(line.getParent());
                    nextLine.setMarginLeft(line.getMarginLeft());
                    nextLine.setMarginTop(line.getMarginTop());
                    nextLine.setMarginRight(line.getMarginRight());
                    nextLine.setStartX(nextLine.getMarginLeft());
                    line.setMarginRight(0.0F);
                    nextLine.setCursorOffset(child.getStartOffset(model), model);
                    nextLine.setFirstChild(child);
                    nextLine.setSize(line.getHeight(), totalSnip);
                    chainCursor = null;
                    nextLine.getPoolHolder().unlock();
                }
                float lastChildRightBound = 0.0F;
                while (child != null) {
                    child.setX(child.getBaseX() + lastChildRightBound);
                    lastChildRightBound += child.getExtent((byte) 1);
                    child.setParent(nextLine);
                    if (child.getNext() == null && chainCursor != null) {
                        child.setNext(chainCursor);
                        chainCursor.setPrevious(child);
                        child = chainCursor;
                        chainCursor = null;
                        continue;
                    }
                    child = child.getNext();
                }
            }
            line.getPoolHolder().unlock();
            return nextLine;
        }

        long lineStart = line.getStartOffset(model);
        long kindBits = TextEditUtil.getTypeBits(lineStart);
        if (kindBits != 0x1000000000000000L && kindBits != 0x2000000000000000L) {
            Anchor anchor = LayoutUtils.findAncestorByType(line);
            if (anchor != null) {
                anchor.invalidate(model, lineStart, line.getEndOffset(model));
            }
        }

        return layoutLine4(model, charRange, paraStyle, shapeStyle, line, buffer, children,
                           leftMargin, topY, bottomY, rightMargin, checkBorder, flags,
                           -1L, -1L, startOffset, null);
    }

  private static LayoutNode layoutLine4(DocumentModel doc, CharStyle charStyle, ParaStyle paraStyle,
                                        ShapeStyle shapeStyle, LayoutElement elem, Vector legInNodes, Vector legOutNodes,
                                        float startX, float startY, float maxWidth, float maxHeight, boolean draw,
                                        int flag, long nodeStart, long nodeEnd, long rangeEnd, Bounds inNode) {
    if (AppContext2.findContext(null).getMode() == 2 && shapeStyle.lineWidth < 0.0F) {
        shapeStyle.dashOffset = shapeStyle.lineWidth + shapeStyle.dashOffset;
        shapeStyle.lineWidth = 0.0F;
    }
    boolean meetNodeIN = false;
    long initTimeB = paraStyle.timeB;
    if (elem.getLayoutCache() == null) {
        PooledHolder holder = PooledHolder.obtain(elem);
        LayoutElement.sharedCache.register(holder);
        elem.setLayoutCache(holder);
        meetNodeIN = captureStartPosition(doc, elem, paraStyle);
    }
    float segWidth = maxWidth;
    AttrStyleManager attr = (AttrStyleManager) doc.getEditor();
    elem.getLayoutCache().acquire();
    elem.setDisabled(true);
    LayoutElement result = null;
    TextRun textRun = elem.getModel();
    boolean migrateFlag = FlagUtil.isSet(flag, 6);
    int stoppedAtTable = 0;
    long startOffset = textRun.getStart(doc);
    long endOffset = textRun.getEnd(doc);
    long styleCode = TextEditUtil.getTypeBits(startOffset);
    if (startOffset > rangeEnd) {
        return null;
    }
    long paraEnd = endOffset;
    long curOffset = elem.getStartOffset(doc);
    long elemEnd = elem.getEndOffset(doc);
    long breakOffset = paraStyle.breakOffset;
    if (breakOffset > 0L && breakOffset <= curOffset && TextEditUtil.getTypeBits(breakOffset) == styleCode) {
        return elem;
    }
    long timeC = paraStyle.timeC;
    long wrapStart = timeC > curOffset ? timeC : curOffset;
    long layoutEnd = curOffset < breakOffset && endOffset > breakOffset ? breakOffset : endOffset;
    Container rootView = elem.getRootLayout();
    boolean supportSquareWrap = wrapStart < layoutEnd && !FlagUtil.isSet(flag, 2) && legOutNodes != null && legInNodes != null;
    LayoutNode parentNode = elem.getParent();
    int inPage = parentNode != null && parentNode.getNodeType() == 29 ? 1 : 0;
    if (paraStyle.bulletType >= 2 && styleCode != 1152921504606846976L && styleCode != 2305843009213693952L && maxWidth < Float.MAX_VALUE) {
        FontFeatureUtil.applyFeatures(maxWidth, charStyle, paraStyle, shapeStyle, parentNode, textRun, styleCode, attr);
    }
    float contentWidth = maxWidth - (shapeStyle.lineWidth + shapeStyle.miterLimit);
    boolean reuseLayout;
    if (contentWidth == elem.getWidth() && !(shapeStyle.opacity > 0.0F)) {
        reuseLayout = LayoutUtils.canPlaceShape(doc, elem, rootView, curOffset, elemEnd, legInNodes);
    } else {
        reuseLayout = false;
    }
    if (!reuseLayout) {
        elem.updateMaxLength(-1.0F);
    }
    long anchorPos = curOffset;
    long anchorLen = 0L;
    LayoutNode firstChild = elem.getFirstChild();
    if (reuseLayout) {
        if (inNode == null) {
            inNode = new Bounds();
        }
        if (rootView != null && rootView.getNodeType() != 10) {
            anchorPos = LayoutUtils.findAnchorPosition(rootView, curOffset, elemEnd);
            anchorLen = LayoutUtils.getAnchorOffsetValue(rootView);
        } else {
            anchorPos = nodeStart;
            anchorLen = nodeEnd - nodeStart;
        }
        LayoutNode startNode = LayoutUtils.findNodeAtPosition(elem, anchorPos);
        if (startNode != null) {
            firstChild = startNode;
            curOffset = firstChild.getStartOffset(doc);
            LayoutUtils.clearNodeBinding(elem, firstChild, inNode, (byte) 0);
        }
    } else if (inNode != null) {
        LayoutUtils.clearNodeBinding(elem, elem.getFirstChild(), inNode, (byte) 0);
    }
    boolean isFirstLine = FlagUtil.isSet(flag, 30) || !migrateFlag && curOffset == startOffset;
    long scanPos = startOffset;
    int leadingMarks = 0;
    float savedSpaceBefore = 0.0F;
    if (!FlagUtil.isSet(flag, 22)) {
        // skip leading paragraph marks to find whether this is the first line
        for (; scanPos <= curOffset; scanPos += 1L) {
            char ch = doc.getCharAt(scanPos);
            if (ch != '\u000f' && ch != '\u000e') {
                isFirstLine = FlagUtil.isSet(flag, 30) || scanPos == curOffset || charStyle.effects.kindCode == 98;
                if (isFirstLine) {
                    leadingMarks = startOffset != curOffset ? 1 : 0;
                }
                break;
            }
        }
    } else {
        isFirstLine = FlagUtil.isSet(flag, 30) || curOffset == startOffset;
    }
    if (!isFirstLine && startOffset == curOffset) {
        shapeStyle.dashLength = 0.0F;
    }
    float availHeight = maxHeight;
    int hasPrev = elem.getPrevious() != null ? 1 : 0;
    if (charStyle.italic) {
        if ((shapeStyle.flipH || !NumberingUtil.isNumbered(doc, anchorPos)) && startOffset > doc.getParagraphStart(startOffset)) {
            TextRun prevRun = doc.getLeafElement(startOffset - 1L);
            if (ListFactory.isSameList(doc, textRun, prevRun) && shapeStyle.flipH) {
                shapeStyle.dashLength = 0.0F;
            }
            if (doc.getCharAt(startOffset - 1L) == '\f') {
                ShapeStyle prevShape = new ShapeStyle();
                attr.setBlockCellStyle(charStyle.effects, prevRun, prevShape);
                shapeStyle.dashLength -= prevShape.vectors;
                if (shapeStyle.dashLength < 0.0F) {
                    shapeStyle.dashLength = 0.0F;
                }
                prevShape.store();
            }
        }
        if (shapeStyle.flipV && paraEnd < doc.getParagraphEnd(paraEnd) && ListFactory.isSameList(doc, textRun, doc.getLeafElement(paraEnd))) {
            shapeStyle.scale = 0.0F;
        }
    }
    if (hasPrev == 0 && shapeStyle.dashLength != 0.0F) {
        if (elem.getParent() != null && elem.getParent().getModel() != null && curOffset != elem.getParent().getStartOffset(doc) && leadingMarks == 0 && (!shapeStyle.autoSpacing || charStyle.level >= 15)) {
            LayoutNode section;
            for (section = elem.getParent(); section != null && section.getNodeType() != 8; section = section.getParent()) {}
            if (section != null && LayoutUtils.compareLengthsTwips(((SectionNode) section).getTop(), elem.getParent().getY(), 3)) {
                savedSpaceBefore = shapeStyle.dashLength;
                shapeStyle.dashLength = 0.0F;
            }
        } else if (charStyle.italic && shapeStyle.flipH) {
            SectionInfo sectionInfo = (SectionInfo) elem.getSectionInfo();
            if (sectionInfo != null && curOffset == ColumnUtil.getColumnStart(sectionInfo, curOffset) || styleCode == 3458764513820540928L
                    || styleCode == 4611686018427387904L) {
                shapeStyle.dashLength = 0.0F;
            }
        }
    }
    if (shapeStyle.clipped) {
        if (isFirstLine && shapeStyle.dashLength != 0.0F && startOffset > doc.getParagraphStart(startOffset)) {
            TextRun prevRun = doc.getLeafElement(startOffset - 1L);
            if (app.style2.SprmUtil.isSameStyle(doc, textRun.getAttrIndex(), prevRun.getAttrIndex())) {
                shapeStyle.dashLength = 0.0F;
            }
        }
        if (shapeStyle.scale != 0.0F && paraEnd < doc.getParagraphEnd(startOffset)) {
            TextRun nextRun = doc.getLeafElement(paraEnd);
            if (app.style2.SprmUtil.isSameStyle(doc, textRun.getAttrIndex(), nextRun.getAttrIndex())) {
                shapeStyle.scale = 0.0F;
            }
        }
    }
    if (charStyle.italic && shapeStyle.dashLength != 0.0F) {
        LayoutNode prevPara = elem.getPrevious();
        if (prevPara == null && doc.getParagraphStart(startOffset) == 0L) {
            LayoutNode candidate = elem.getParent();
            if (candidate != null && candidate.getNodeType() == 29) {
                PageState pageState = ((PageStateExtended) candidate).getPageState();
                if (pageState != null) {
                    LayoutNode tail = pageState.getLastChild();
                    if (tail != null && tail.getNodeType() == 3) {
                        candidate = tail;
                    } else {
                        candidate = null;
                    }
                } else {
                    candidate = null;
                }
            } else {
                for (; candidate != null && candidate.getNodeType() != 8; candidate = candidate.getParent()) {}
                if (candidate != null) {
                    candidate = candidate.getPrevious();
                }
                for (; candidate != null && candidate.getNodeType() != 3; candidate = candidate.getLastChild()) {}
            }
            prevPara = candidate;
        }
        if (leadingMarks != 0 && hasPrev == 0) {
            if (charStyle.level >= 15) {
                shapeStyle.dashLength = 0.0F;
            } else if (prevPara != null) {
                prevPara = prevPara.getPrevious();
            }
        }
        if (isFirstLine && prevPara != null) {
            shapeStyle.dashLength -= prevPara.getSpaceAfter();
            if (shapeStyle.dashLength < 0.0F) {
                shapeStyle.dashLength = 0.0F;
            }
        }
        if (shapeStyle.flipH && shapeStyle.dashLength != 0.0F && isFirstLine && elem.getPrevious() != null && elem.getPrevious().getNodeType() == 4 && ((FrameBox) elem.getPrevious()).hasBorderFlag()) {
            shapeStyle.dashLength = 0.0F;
        }
        if (prevPara != null && prevPara.getNodeType() == 66 && prevPara.getPrevious() == null) {
            shapeStyle.dashLength = 0.0F;
        }
    }
    float initialWidth = contentWidth;
    float usedHeight = 0.0F;
    PooledFrameBorder border = (PooledFrameBorder) elem.getBorderDecor();
    float borderTop = 0.0F;
    float borderBottom = 0.0F;
    if (border != null) {
        if (!border.isTopEmpty()) {
            borderTop = border.getTopSize() + border.topPadding;
        }
        if (!border.isBottomEmpty()) {
            borderBottom = border.getBottomSize() + border.bottomPadding;
        }
    }
    if (isFirstLine) {
        availHeight -= shapeStyle.dashLength;
    }
    if (draw) {
        if (isFirstLine) {
            elem.setMarginBottom(shapeStyle.dashLength);
        } else if (draw && !reuseLayout) {
            elem.setMarginBottom(0.0F);
        }
        if (shapeStyle.shapeType == 1) {
            elem.setMarginLeft(shapeStyle.miterLimit);
            elem.setMarginTop(shapeStyle.lineWidth);
        } else {
            elem.setMarginLeft(shapeStyle.lineWidth);
            elem.setMarginTop(shapeStyle.miterLimit);
        }
        elem.setPosition(startX + elem.getMarginLeft(), startY + elem.getMarginBottom() + borderTop);
        elem.setHeight(contentWidth);
    }
    float remaining = availHeight - (borderTop + borderBottom);
    float cachedOffset = 0.0F;
    if (reuseLayout && firstChild != null && elem.getFirstChild() != firstChild) {
        cachedOffset = firstChild.getY() - firstChild.getMarginBottom();
        remaining -= cachedOffset;
        usedHeight += cachedOffset;
    }
    LayoutUtils.detachNode(elem, firstChild);
    if (reuseLayout) {
        LayoutUtils.shiftNodesAfter(doc, (TextFlowEditor) firstChild, anchorPos, anchorLen);
        if (anchorPos == -1L && anchorLen <= 0L) {
            reuseLayout = false;
        }
    }
    elem.setOrientation(shapeStyle.shapeType);
    boolean touched = shapeStyle.touched;
    LayoutHelper.prepare(doc, startOffset, paraEnd, !FlagUtil.isSet(flag, 29) && charStyle.effects.kindCode != 98 ? Math.max(rangeEnd, paraEnd) : rangeEnd, charStyle, shapeStyle);
    LayoutNode line = DrawObjectFactory.createFromType(textRun, (short) 2, null);
    elem.appendChild(line);
    ((TextFlowEditor) line).setBaseOffset((int) (curOffset - startOffset));
    ((TextFlowEditor) line).setExtraOffset((int) (paraEnd - startOffset));
    line.setType((short) 0);
    float unusedWidth = 0.0F;
    float wrapSkip = 0.0F;
    float skipTotal = 0.0F;
    long rubyStart = 0L;
    float regionBottom = 0.0F;
    int regionIndex = -1;
    float unusedOffset = 0.0F;
    float curY = cachedOffset;
    float leftIndent = shapeStyle.lineWidth;
    boolean fitFirst = FlagUtil.isSet(flag, 4);
    boolean fitFirstInitial = fitFirst;
    int stopCode = 0;
    boolean checkWrap = FlagUtil.isSet(flag, 3);
    int lastLineLength = 0;
    LayoutNode firstLineNode = line;
    LayoutNode lastCached = null;
    LayoutNode cachedLine = reuseLayout ? firstChild : null;
    Object unusedRef = null;
    int clearNumber = 1;
    boolean singleLine = FlagUtil.isSet(flag, 11);
    int retry = 0;
    ParagraphBox paraBox = null;
    int pendingNumber = charStyle.effects.kindCode != 16 && charStyle.effects.kindCode != 14 ? 0 : 1;
    int keepLine = 0;
    float extraHeight = 0.0F;
    int halfNumber = paraStyle.numberAlignMode == 1 ? 1 : 0;
    float numberWidth = 0.0F;
    int inJalsaLio = 0;
    for (LayoutNode node = parentNode; node != null; node = node.getParent()) {
        if (node instanceof ShapeContainer) {
            ShapeContainer container = (ShapeContainer) node;
            if (container.getJalsaLioNode() != null) {
                inJalsaLio = container.getJalsaLioNode().getJalsaLio_NodeType() > 0 ? 1 : 0;
                break;
            }
        }
    }
    int guard = 1;
    // at most 100 passes, one line each
    while ((remaining > 0.0F && layoutEnd > curOffset || fitFirst && line == elem.getFirstChild() || retry != 0) && ++guard <= 100) {
        if (reuseLayout) {
            if (LayoutUtils.isSameRowAdjacent(doc, curY, (TextFlowEditor) line, (TextFlowEditor) cachedLine, anchorPos)) {
                LayoutUtils.replaceNode(elem, line.getPrevious(), cachedLine);
                usedHeight = elem.getHeight();
                lastCached = cachedLine;
                curOffset = elem.getLastChild().getEndOffset(doc);
                if (layoutEnd > curOffset && draw) {
                    stopCode = LayoutUtils.getTrailingBreakType(doc, elem.getLastChild(), flag);
                    elem.appendChild(line);
                    ((TextFlowEditor) line).setBaseOffset((int) (curOffset - startOffset));
                    line.setType((short) 0);
                    break;
                }
                line.dispose();
                break;
            }
            cachedLine = cachedLine == null ? null : cachedLine.getNext();
            clearNumber = 0;
        }
        int noIndent = charStyle.effects.kindCode == 98 && elemEnd > breakOffset ? 1 : 0;
        float indent = noIndent != 0 ? 0.0F : computeIndent(paraStyle, elem, shapeStyle, isFirstLine);
        if ((!isFirstLine || pendingNumber != 0) && inJalsaLio != 0) {
            indent = (charStyle.effects.kindCode == 16 ? indent : 0.0F) + numberWidth;
        }
        NumberNode number = null;
        if (isFirstLine && pendingNumber == 0 && noIndent == 0) {
            float restIndent = computeIndent(paraStyle, elem, shapeStyle, false);
            TextRun groupRun = textRun;
            long groupEnd = textRun.getEnd(doc);
            TextRun prevRun = doc.getParagraphElement(groupEnd - 1L);
            AttrManager attrManager = doc.getEditor();
            if (!FlagUtil.isSet(flag, 29)) {
                boolean sameGroup = ((AttrStyleManager) attrManager).isConflicting(prevRun, textRun, charStyle);
                long nextEnd = -1L;
                TextRun lastRun;
                for (; sameGroup && nextEnd <= rangeEnd; sameGroup = ((AttrStyleManager) attrManager).isConflicting(lastRun, groupRun, charStyle)) {
                    groupRun = doc.getLeafElement(groupEnd);
                    nextEnd = groupRun.getEnd(doc);
                    if (nextEnd == groupEnd) {
                        break;
                    }
                    lastRun = doc.getParagraphElement(nextEnd - 1L);
                    groupEnd = nextEnd;
                }
            }
            number = elem.layoutNumber(doc, groupRun, leftIndent, indent, restIndent, (short) 0, paraStyle.gridType, shapeStyle, paraStyle, charStyle, flag);
            clearNumber = 0;
            if (number != null) {
                if (charStyle.mode == 2 && inJalsaLio == 0) {
                    indent = 0.0F;
                }
                if (halfNumber != 0) {
                    indent += restIndent == 0.0F ? number.getNumberWidth() : number.getNumberWidth() / 2.0F;
                } else {
                    indent += number.getNumberWidth();
                    numberWidth = number.getNumberWidth();
                }
            } else if (inJalsaLio != 0 && attrManager.getListIndex(textRun) == -1) {
                LayoutNode prev;
                for (prev = elem.getPrevious(); prev != null && prev instanceof LayoutElement && attrManager.getListIndex(prev.getModel()) == -1; prev = prev.getPrevious()) {}
                if (prev != null && prev instanceof LayoutElement && ((LayoutElement) prev).getNumberNode() != null) {
                    indent += ((LayoutElement) prev).getNumberNode().getNumberWidth();
                    numberWidth = ((LayoutElement) prev).getNumberNode().getNumberWidth();
                }
            }
        } else if (pendingNumber != 0) {
            char nextChar;
            if (reuseLayout && curOffset > 0L && curOffset != startOffset) {
                char prevChar = doc.getCharAt(curOffset - 1L);
                if (prevChar != '\f' && prevChar != '\u000e' && prevChar != '\u000f') {
                    nextChar = '\f';
                } else {
                    nextChar = doc.getCharAt(curOffset);
                }
            } else {
                nextChar = doc.getCharAt(curOffset);
            }
            if (nextChar != '\f' && nextChar != '\u000e' && nextChar != '\u000f') {
                number = elem.layoutNumber(doc, textRun, leftIndent, computeIndent(paraStyle, elem, shapeStyle, true), computeIndent(paraStyle, elem, shapeStyle, false), (short) 0, paraStyle.gridType, shapeStyle, paraStyle, charStyle,
                        flag);
                clearNumber = 0;
                indent = charStyle.effects.kindCode == 16 ? indent : 0.0F;
                if (number != null) {
                    indent += number.getNumberWidth();
                }
                pendingNumber = 0;
            }
        }
        ((TextFlowEditor) line).setHasNumber(number != null);
        float lineIndent = indent;
        if (shapeStyle.shapeType == 1) {
            line.setMarginTop(indent);
        } else {
            line.setMarginLeft(indent);
        }
        float lineWidth = contentWidth - indent;
        line.setPosition(line.getMarginLeft(), curY);
        line.setDisabled(true);
        stopCode = layoutRunsInLine(doc, (TextFlowEditor) line, attr, textRun, charStyle, paraStyle, shapeStyle, number, supportSquareWrap ? legInNodes : null, supportSquareWrap ? legOutNodes : null, leftIndent + lineIndent, lineIndent, curY,
                lineWidth, remaining, startOffset, paraEnd, rangeEnd, flag, 0);
        line.setDisabled(false);
        float lineHeight = line.getLayoutSize((byte) 1);
        if (stopCode == 6) {
            paraBox = (ParagraphBox) DrawObjectFactory.createFromType(textRun, (short) 14, null);
            stopCode = InlineBlockLayout.getInstance()
                    .layoutBlock(doc, attr, textRun, elem, elem, paraBox, line, number, charStyle, paraStyle, shapeStyle, legInNodes, legOutNodes, lineIndent, curY, lineWidth, remaining, leftIndent, startOffset,
                    paraEnd, rangeEnd, flag, supportSquareWrap, stopCode);
            if (!paraBox.isEmptyPage()) {
                paraBox.setHasNumber(number != null);
                lineHeight = paraBox.getLayoutSize((byte) 1);
                line = paraBox;
            }
        } else if (stopCode == 9) {
            paraBox = (ParagraphBox) DrawObjectFactory.createFromType(textRun, (short) 14, null);
            stopCode = EquationLayout.getInstance()
                    .layoutFormula(doc, attr, textRun, elem, elem, paraBox, line, number, charStyle, paraStyle, shapeStyle, legInNodes, legOutNodes, lineIndent, curY, lineWidth, remaining, leftIndent, startOffset,
                    paraEnd, rangeEnd, flag, supportSquareWrap, stopCode);
            if (!paraBox.isEmptyPage()) {
                paraBox.setHasNumber(number != null);
                lineHeight = paraBox.getLayoutSize((byte) 1);
                line = paraBox;
            }
        } else if (stopCode == 11) {
            float savedIndent = lineIndent;
            float savedWidth = lineWidth;
            byte savedAlign = shapeStyle.lineStyle;
            byte savedFirstMode = shapeStyle.firstLineMode;
            byte savedBullet = paraStyle.bulletType;
            if (savedBullet == 3 || savedBullet == 2) {
                paraStyle.bulletType = 1;
            }
            TextRun baseRun = doc.getParagraphElement(RubyUtil.findBaseOffset(doc, line.getEndOffset(doc)));
            boolean rubyFlag = true;
            float rubyOffset = 0.0F;
            int rubyMode = 1;
            int rubyExtra = 0;
            boolean isRubyGrid = attr.isRubyGrid(baseRun);
            if (isRubyGrid) {
                SectionInfo sectionInfo = (SectionInfo) line.getSectionInfo();
                line.setContentLeft(0.0F);
                line.setMarginLeft(0.0F);
                float fullWidth = contentWidth;
                int charsPerLine = sectionInfo.getSection().getGridSetting().getCharsPerLine();
                int linesPerPage = sectionInfo.getSection().getGridSetting().getLinesPerPage();
                boolean gridEnabled = attr.isGridEnabled((TextDocument) doc);
                float gridPitch = attr.getGridPitch((TextDocument) doc) / 20;
                float gridLeft = DlgUtility.scaleTwips(attr.getGridLeft((TextDocument) doc)) / 20.0F;
                float gridRight = DlgUtility.scaleTwips(attr.getGridRight((TextDocument) doc)) / 20.0F;
                float gridX = gridLeft;
                float gridWidth = fullWidth - (gridLeft + gridRight);
                int gridAlign = 0;
                int defaultAlign = attr.getGridAlign((TextDocument) doc);
                int rubyAlign = 0;
                if (charStyle.effects.kindCode != 14) {
                    rubyAlign = attr.getRubyAlign(baseRun);
                }
                if (rubyAlign < 0) {
                    rubyAlign = defaultAlign;
                }
                if (rubyAlign == 0) {
                    shapeStyle.lineStyle = 0;
                    gridAlign = 0;
                } else if (rubyAlign == 1) {
                    shapeStyle.lineStyle = 1;
                    gridAlign = 1;
                } else if (rubyAlign == 2) {
                    shapeStyle.lineStyle = 2;
                    gridAlign = 2;
                } else if (rubyAlign == 3) {
                    shapeStyle.lineStyle = 3;
                    gridAlign = 1;
                }
                shapeStyle.firstLineMode = 0;
                shapeStyle.dashOffset = 0.0F;
                lineHeight = RubyLayout.layoutGrid(doc, attr, textRun, elem, elem, paraBox, line, number, charStyle, paraStyle, shapeStyle, legInNodes, legOutNodes, gridX, curY, contentWidth, gridWidth,
                        remaining, leftIndent, startOffset, paraEnd, rangeEnd, flag, supportSquareWrap, stopCode, isRubyGrid, gridEnabled, gridPitch, charsPerLine, linesPerPage, (byte) gridAlign);
                paraBox = (ParagraphBox) elem.getLastChild();
            } else {
                paraBox = (ParagraphBox) DrawObjectFactory.createFromType(textRun, (short) 14, null);
                stopCode = RubyLayout.layoutRuby(doc, attr, textRun, elem, elem, paraBox, line, number, charStyle, paraStyle, shapeStyle, legInNodes, legOutNodes, lineIndent, curY, lineWidth, remaining,
                        leftIndent, startOffset, startOffset, paraEnd, rangeEnd, flag, supportSquareWrap, stopCode, isRubyGrid, rubyFlag, rubyOffset, rubyMode, rubyExtra);
                if (stopCode == 12 || stopCode == 13) {
                    stopCode = 2;
                }
            }
            lineIndent = savedIndent;
            lineWidth = savedWidth;
            shapeStyle.lineStyle = savedAlign;
            shapeStyle.firstLineMode = savedFirstMode;
            paraStyle.bulletType = savedBullet;
            if (!paraBox.isEmptyPage()) {
                paraBox.setHasNumber(number != null);
                if (!isRubyGrid) {
                    lineHeight = paraBox.getLayoutSize((byte) 1);
                }
                line = paraBox;
            }
        }
        if (lineHeight <= 0.0F) {
            break;
        }
        if (fitFirst && (int) (lineHeight - remaining) > 0 || line.getFirstChild() == null || stopCode == 4 && line.getFirstChild() instanceof InlineNode && ((InlineNode) line.getFirstChild()).kind == 1
                && line.getFirstChild().getPrevious() == null && line.getFirstChild().getNext() == null) {
            checkWrap = false;
        }
        if (line.getPrevious() == null && legInNodes != null && legInNodes.size() > 0 && charStyle.effects.kindCode != 98) {
            if (supportSquareWrap && !FlagUtil.isSet(flag, 8)) {
                WrapUtil.layoutWrapObjects(doc, null, elem, wrapStart, line.getEndOffset(doc), legInNodes, null, FlagUtil.isSet(flag, 16), true);
            }
        } else if (line.getPrevious() == null) {
            checkWrap = false;
        }
        WrapRegion region = null;
        int forcedRegion = 0;
        boolean hasAfter = false;
        boolean hasBefore = false;
        float fullHeight = lineHeight;
        if (checkWrap) {
            boolean fitsExactly = LayoutUtils.compareLengthsTwips(remaining - lineHeight, 0.0F, 2);
            if (isFirstLine) {
                fullHeight += borderTop + shapeStyle.dashLength;
                hasBefore = true;
            }
            long lineEnd = line.getEndOffset(doc);
            if (paraEnd == lineEnd && !fitsExactly) {
                fullHeight += borderBottom + shapeStyle.scale;
                hasAfter = true;
            } else if (paraEnd < lineEnd) {
                float withBottom = fullHeight + borderBottom;
                if (!attr.isBlockedNone(doc.getParagraphElement(paraEnd - 1L), elem.getModel(), charStyle, false) && !fitsExactly) {
                    fullHeight = withBottom + shapeStyle.scale;
                } else {
                    float gap = 0.0F;
                    if (lineEnd < rangeEnd) {
                        TextRun nextRun = doc.getParagraphAt(lineEnd - 1L);
                        if (nextRun != null && lineEnd == nextRun.getEnd(doc)) {
                            if (attr.isSpaceAfterAuto(nextRun)) {
                                gap = 5.0F * DlgUtility.POINT_TO_PIXEL;
                            } else {
                                float fontSize = attr.getSpaceAfter(nextRun);
                                if (attr.isSpaceAfterRelative(nextRun)) {
                                    fontSize *= LayoutUtils.getFontSize(doc, lineEnd);
                                }
                                gap = fontSize * DlgUtility.POINT_TO_PIXEL;
                            }
                        }
                    }
                    fullHeight = withBottom + gap;
                }
            }
            if (fitsExactly) {
                fullHeight -= line.getSpaceAfter();
            }
        }
        int fixedWidth = shapeStyle.opacity > 0.0F ? 1 : 0;
        int checkOverlap = FlagUtil.isSet(flag, 28) && line.getStartOffset(doc) == textRun.getStart(doc) && line.getPrevious() == null ? 1 : 0;
        float wrapOffset = 0.0F;
        int spaceDropped = 0;
        // look for free space beside wrapping objects
        while (region == null && checkWrap) {
            float regionWidth = lineWidth;
            if (charStyle.level >= 15) {
                regionWidth = Math.min(paraStyle.pageWidth - paraStyle.leftMargin - paraStyle.rightMargin, lineWidth);
            }
            if (fixedWidth != 0) {
                regionWidth = shapeStyle.opacity - leftIndent - lineIndent - shapeStyle.miterLimit;
            }
            if (attr.isCompatLayout((TextDocument) doc)) {
                regionWidth += shapeStyle.miterLimit;
            }
            float neededHeight = fullHeight;
            if (isFirstLine) {
                float[] extent = measureLineExtent(doc, elem, shapeStyle, line, fullHeight, startX, startY, legInNodes, charStyle.level, hasBefore, hasAfter);
                float extentHeight = extent[0];
                if (charStyle.level < 15) {
                    wrapOffset = WrapUtil.getWrapOffset(doc, elem, line.getStartOffset(doc), elem.getAbsolutePos((byte) 1) + curY + wrapSkip + wrapOffset, line.getLayoutSize((byte) 1), legInNodes);
                } else if (extent[1] == 1.0F && spaceDropped == 0) {
                    elem.setMarginBottom(0.0F);
                    elem.setY(elem.getY() - shapeStyle.dashLength);
                    spaceDropped = 1;
                    remaining += shapeStyle.dashLength;
                }
                region = WrapUtil.findFreeRegion(doc, elem, 0, startX + leftIndent, elem.getAbsolutePos((byte) 1) + curY + wrapSkip + wrapOffset, regionWidth + lineIndent, extentHeight, legInNodes);
            } else {
                float extentHeight = measureLineExtent(doc, elem, shapeStyle, line, fullHeight, startX, startY, legInNodes, charStyle.level, hasBefore, hasAfter)[0];
                if (charStyle.level < 15) {
                    wrapOffset = WrapUtil.getWrapOffset(doc, elem, line.getStartOffset(doc), elem.getY() + curY + wrapSkip, line.getLayoutSize((byte) 1), legInNodes);
                }
                region = WrapUtil.findFreeRegion(doc, elem, 0, startX + leftIndent, elem.getY() + curY + wrapSkip + wrapOffset, regionWidth + lineIndent, extentHeight, legInNodes);
            }
            if (shapeStyle.shapeType == 1 && region != null) {
                region = WrapUtil.mirrorRegions(region, shapeStyle);
            }
            if (checkOverlap != 0 && region != null && region.width > 0.0F && !RegionUtil.intersects(region, 0.0F, line.getY(), line.getX() + line.getWidth(), line.getHeight())) {
                region.width = 0.0F;
            }
            LayoutNode childFirst = line.getFirstChild();
            if (charStyle.level >= 15 && region != null && childFirst != null && childFirst.getNodeType() == 22 && childFirst.getWidth() > region.width) {
                region.width = 0.0F;
            }
            if (region == null || region.width != 0.0F || !(region.height > 0.0F)) {
                break;
            }
            wrapSkip += region.height;
            regionBottom += region.height;
            regionIndex = region.index;
            region = null;
            if (!(wrapSkip > 0.0F) || !(wrapSkip <= remaining)) {
                break;
            }
        }
        int lineFlag = region != null && !shapeStyle.noWrapFlag ? FlagUtil.set(flag, 12, true) : flag;
        float minWidth = 0.125F * DlgUtility.SCALE;
        float skipWidth = minWidth;
        if (wrapSkip != 0.0F) {
            if (LayoutUtils.compareLengthsTwips(wrapSkip, remaining, 4) && styleCode != 1152921504606846976L) {
                if (elem.getFirstChild() != line || !fitFirst && draw) {
                    if (elem.getFirstChild() == line) {
                        usedHeight = 0.0F;
                    }
                    break;
                }
                wrapSkip = remaining;
                checkWrap = false;
                region = null;
            }
            curY += wrapSkip;
            remaining -= wrapSkip;
            usedHeight += wrapSkip;
            skipTotal += wrapSkip;
            if (region == null) {
                region = new WrapRegion();
                region.left = 0.0F;
                region.top = startY + curY;
                region.width = lineWidth + lineIndent;
                region.height = lineHeight + skipTotal;
                region.index = regionIndex;
                lineFlag = flag;
                skipWidth = 0.0F;
                forcedRegion = 1;
                minWidth = 0.0F;
            }
        }
        lastLineLength = (int) (line.getEndOffset(doc) - line.getStartOffset(doc));
        if (region != null) {
            float savedHeight = lineHeight;
            LayoutNode wrapLine = DrawObjectFactory.createFromType(textRun, (short) 3, null);
            ((WrapLine) wrapLine).setFirstIndent(shapeStyle.firstLineMode == 1 ? shapeStyle.dashOffset : 0.0F);
            ((WrapLine) wrapLine).setWrapIndex(region.index);
            if (forcedRegion != 0) {
                Vector filtered = new Vector<>();
                int count = legInNodes == null ? 0 : legInNodes.size();
                for (int index = 0; index < count; index++) {
                    WrapObject obj = (WrapObject) legInNodes.get(index);
                    if (obj != null) {
                        WrapInfo info = obj.getWrapInfo();
                        if (info == null || info.getLayoutType() != 3) {
                            filtered.add(obj);
                        }
                    }
                }
                Object unusedResult = null;
                WrapRegion leftRegion;
                if (isFirstLine) {
                    leftRegion = WrapUtil.findFreeRegion(doc, elem, 0, startX + leftIndent, elem.getAbsolutePos((byte) 1) + curY - wrapSkip, lineWidth + lineIndent, fullHeight, filtered);
                } else {
                    leftRegion = WrapUtil.findFreeRegion(doc, elem, 0, startX + leftIndent, elem.getY() + curY - wrapSkip, lineWidth + lineIndent, fullHeight, filtered);
                }
                if (leftRegion != null) {
                    ((WrapLine) wrapLine).setWrapLeft(leftRegion.left);
                }
            } else {
                ((WrapLine) wrapLine).setWrapLeft(0.0F);
            }
            ((TextFlowEditor) wrapLine).setBaseOffset((int) (curOffset - startOffset));
            wrapLine.setMarginBottom(skipTotal + wrapOffset);
            LayoutNode prevLine = line.getPrevious();
            LineFinisher.getInstance().finishLine(line, paraStyle, shapeStyle, doc, legInNodes);
            if (prevLine != null) {
                prevLine.setNext(wrapLine);
                wrapLine.setPrevious(prevLine);
                line.detach();
                line = wrapLine;
                line.setParent(elem);
            } else {
                elem.removeChild(line, true);
                elem.appendChild(wrapLine);
                line = wrapLine;
            }
            line.setType((short) 0);
            line.setPosition(0.0F, curY + wrapOffset);
            line.setDisabled(true);
            long segStart = curOffset;
            long unusedStart = segStart;
            float maxRight = 0.0F;
            float segHeight = 0.0F;
            float minRegionHeight = 2.1474836E09F;
            int rubyHandled = 0;
            int numberInRegion = 0;
            // lay out one segment per free region of the line
            while (region != null) {
                if (wrapSkip != 0.0F && savedSpaceBefore != 0.0F) {
                    if (isFirstLine) {
                        remaining -= savedSpaceBefore;
                        if (draw) {
                            elem.setMarginBottom(savedSpaceBefore);
                            elem.setY(elem.getY() + savedSpaceBefore);
                        }
                    }
                    shapeStyle.dashLength = savedSpaceBefore;
                }
                if (attr.isCompatLayout((TextDocument) doc) && elem.getNumberNode() != null) {
                    numberInRegion = region.left != 0.0F ? 1 : 0;
                }
                rubyHandled = 0;
                minRegionHeight = Math.min(minRegionHeight, region.height);
                if (!(lineIndent > 0.0F) && !(leftIndent > 0.0F)) {
                    if (leftIndent < 0.0F && region.left == 0.0F && region.width != lineWidth) {
                        region.width += leftIndent;
                    } else if (region.width <= skipWidth && skipWidth > 0.0F) {
                        region = region.next;
                        continue;
                    }
                } else {
                    float padding = 0.0F;
                    int atLeftEdge = region.left == 0.0F ? 1 : 0;
                    if (isFirstLine) {
                        if (paraStyle.bulletType == 3 && elem.getParent().getNodeType() != 7) {
                            float tabPos;
                            for (tabPos = paraStyle.defaultTabWidth - shapeStyle.lineWidth; tabPos < region.left + lineIndent; tabPos += paraStyle.defaultTabWidth) {}
                            region.width -= tabPos - region.left;
                            region.left = tabPos;
                        } else {
                            if (line.getFirstChild() == null) {
                                padding = lineIndent;
                                if (numberInRegion != 0) {
                                    region.left += leftIndent;
                                    region.width -= leftIndent;
                                }
                            } else if (numberInRegion != 0) {
                                region.left += leftIndent;
                                region.width -= leftIndent;
                                padding = shapeStyle.firstLineMode == 2 ? shapeStyle.dashOffset : 0.0F;
                            }
                            region.left += padding;
                            if (numberInRegion == 0 && atLeftEdge == 0 && charStyle.level < 15 && shapeStyle.firstLineMode == 1) {
                                float charOffset = ParaLayoutUtil.getCharWidthAt(doc, line.getStartOffset(doc));
                                if (region.width < padding + charOffset) {
                                    region.width += padding + charOffset - region.width;
                                }
                            }
                        }
                    } else if (lineIndent > region.left) {
                        region.width -= lineIndent - region.left;
                        region.left = lineIndent;
                    } else if (numberInRegion != 0) {
                        region.width -= leftIndent + (shapeStyle.firstLineMode == 2 ? shapeStyle.dashOffset : 0.0F);
                        region.left += leftIndent + (shapeStyle.firstLineMode == 2 ? shapeStyle.dashOffset : 0.0F);
                    }
                    if (isFirstLine && line.getFirstChild() == null && forcedRegion != 0 && region.width - padding <= minWidth && region.next == null) {
                        region.width = minWidth + 1.0F;
                    } else if (region.width - padding <= 0.0F) {
                        if (charStyle.level >= 15 || !ParaLayoutUtil.hasContentBetween(doc, segStart, layoutEnd)) {
                            region = region.next;
                            continue;
                        }
                        region.width = -1.0F;
                    } else {
                        region.width -= padding;
                    }
                }
                LayoutNode segment = DrawObjectFactory.createFromType(textRun, (short) 2, null);
                line.appendChild(segment);
                segment.setDisabled(true);
                ((TextFlowEditor) segment).setBaseOffset((int) (segStart - startOffset));
                segment.setType((short) 0);
                if (segment == line.getFirstChild()) {
                    if (shapeStyle.shapeType != 0) {
                        WrapRegion last;
                        for (last = region; last.next != null; last = last.next) {}
                        line.setContentLeft(last.left);
                        line.setMarginLeft(last.left);
                    } else {
                        line.setContentLeft(region.left);
                        line.setMarginLeft(region.left);
                    }
                }
                segment.setPosition(region.left - line.getX(), 0.0F);
                float unusedPadding = 0.0F;
                LayoutHelper.resetState(shapeStyle);
                if (number != null && segment == line.getFirstChild()) {
                    number.setMarginBottom(0.0F);
                    number.setSpaceAfter(0.0F);
                    number.setY(line.getY());
                }
                if (region.left + region.width < (int) segWidth) {
                    ((TextFlowEditor) segment).setMaxWidth(region.width);
                }
                boolean savedInline = shapeStyle.inlineFlag;
                shapeStyle.inlineFlag = false;
                stopCode = layoutRunsInLine(doc, (TextFlowEditor) segment, attr, textRun, charStyle, paraStyle, shapeStyle, segment == line.getFirstChild() ? number : null, null, null, region.left + leftIndent, region.left,
                        0.0F, region.width, remaining, startOffset, layoutEnd, rangeEnd, lineFlag, 0);
                segment.setDisabled(false);
                if (stopCode == 4 && shapeStyle.shapeType == 0) {
                    long segBegin = line.getStartOffset(doc);
                    long segEnd = line.getEndOffset(doc);
                    int hasText = 0;
                    for (long p = segBegin; p < segEnd; p += 1L) {
                        if (doc.getCharAt(p) > '\u000f') {
                            hasText = 1;
                            break;
                        }
                    }
                    if (hasText != 0) {
                        line.setContentLeft(0.0F);
                        line.setMarginLeft(0.0F);
                    }
                }
                float fixedSegWidth = 0.0F;
                float rubyHeight = 0.0F;
                if (stopCode == 6) {
                    paraBox = (ParagraphBox) DrawObjectFactory.createFromType(textRun, (short) 14, null);
                    stopCode = InlineBlockLayout.getInstance()
                            .layoutBlock(doc, attr, textRun, elem, wrapLine, paraBox, segment, segment == line.getFirstChild() ? number : null, charStyle, paraStyle, shapeStyle, legInNodes, legOutNodes,
                            region.left - line.getX(), 0.0F, region.width, remaining, leftIndent, startOffset, paraEnd, rangeEnd, lineFlag, supportSquareWrap, stopCode);
                    if (!paraBox.isEmptyPage()) {
                        segment = paraBox;
                    }
                } else if (stopCode == 9) {
                    paraBox = (ParagraphBox) DrawObjectFactory.createFromType(textRun, (short) 14, null);
                    stopCode = EquationLayout.getInstance()
                            .layoutFormula(doc, attr, textRun, elem, wrapLine, paraBox, segment, segment == line.getFirstChild() ? number : null, charStyle, paraStyle, shapeStyle, legInNodes, legOutNodes,
                            region.left - line.getX(), 0.0F, region.width, remaining, leftIndent, startOffset, paraEnd, rangeEnd, flag, supportSquareWrap, stopCode);
                    if (!paraBox.isEmptyPage()) {
                        segment = paraBox;
                    }
                } else if (stopCode == 3) {
                    LayoutNode lastChild = segment.getLastChild();
                    float limitWidth = 0.0F;
                    if (segment.getParent() != null && segment.getParent().getParent() != null && segment.getParent().getParent().getParent() != null) {
                        limitWidth = segment.getParent().getParent().getParent().getWidth();
                    }
                    if (attr.getRubyPosition(lastChild.getModel().getAttrIndex()) == 3) {
                        extraHeight = region.height - segment.getLayoutSize((byte) 1);
                        region.next = null;
                        if (extraHeight < 0.0F || limitWidth != 0.0F && region.width >= limitWidth) {
                            extraHeight = 0.0F;
                        }
                    }
                } else if (stopCode == 11) {
                    rubyHandled = 1;
                    float savedIndent = lineIndent;
                    float savedWidth = lineWidth;
                    byte savedAlign = shapeStyle.lineStyle;
                    byte savedFirstMode = shapeStyle.firstLineMode;
                    byte savedBullet = paraStyle.bulletType;
                    if (savedBullet == 3 || savedBullet == 2) {
                        paraStyle.bulletType = 1;
                    }
                    long baseOffset = RubyUtil.findBaseOffset(doc, segment.getEndOffset(doc));
                    TextRun baseRun = doc.getParagraphElement(baseOffset);
                    boolean rubyFlag = true;
                    float rubyOffset = 0.0F;
                    int rubyMode = 1;
                    int rubyExtra = 0;
                    boolean isRubyGrid = attr.isRubyGrid(baseRun);
                    if (isRubyGrid) {
                        SectionInfo sectionInfo = (SectionInfo) line.getSectionInfo();
                        int charsPerLine = sectionInfo.getSection().getGridSetting().getCharsPerLine();
                        int linesPerPage = sectionInfo.getSection().getGridSetting().getLinesPerPage();
                        boolean gridEnabled = attr.isGridEnabled((TextDocument) doc);
                        float gridPitch = attr.getGridPitch((TextDocument) doc) / 20;
                        float gridLeft = DlgUtility.scaleTwips(attr.getGridLeft((TextDocument) doc)) / 20.0F;
                        float gridRight = DlgUtility.scaleTwips(attr.getGridRight((TextDocument) doc)) / 20.0F;
                        float gridX = lineIndent + gridLeft;
                        float gridWidth = lineWidth - (gridLeft + gridRight);
                        int gridAlign = 0;
                        int defaultAlign = attr.getGridAlign((TextDocument) doc);
                        int rubyAlign = 0;
                        if (charStyle.effects.kindCode != 14) {
                            rubyAlign = attr.getRubyAlign(baseRun);
                        }
                        if (rubyAlign < 0) {
                            rubyAlign = defaultAlign;
                        }
                        if (rubyAlign == 0) {
                            shapeStyle.lineStyle = 0;
                            gridAlign = 0;
                        } else if (rubyAlign == 1) {
                            shapeStyle.lineStyle = 1;
                            gridAlign = 1;
                        } else if (rubyAlign == 2) {
                            shapeStyle.lineStyle = 2;
                            gridAlign = 2;
                        } else if (rubyAlign == 3) {
                            shapeStyle.lineStyle = 3;
                            gridAlign = 1;
                        }
                        shapeStyle.firstLineMode = 0;
                        shapeStyle.dashOffset = 0.0F;
                        float gridStart = 0.0F;
                        rubyStart = line.getStartOffset(doc);
                        region.next = null;
                        rubyHeight = RubyLayout.layoutGrid(doc, attr, textRun, elem, elem, paraBox, line, number, charStyle, paraStyle, shapeStyle, legInNodes, legOutNodes, gridStart, curY,
                                contentWidth, region.width, remaining, leftIndent, startOffset, paraEnd, rangeEnd, flag, supportSquareWrap, stopCode, isRubyGrid, gridEnabled, gridPitch, charsPerLine, linesPerPage, (byte) gridAlign);
                        segment = elem.getLastChild();
                        line = segment;
                        float restoredIndent = savedIndent;
                        float restoredWidth = savedWidth;
                    } else {
                        paraBox = (ParagraphBox) DrawObjectFactory.createFromType(textRun, (short) 14, null);
                        ((TextFlowEditor) wrapLine).setExtraOffset((int) (segment.getEndOffset(doc) - startOffset));
                        stopCode = RubyLayout.layoutRuby(doc, attr, textRun, elem, wrapLine, paraBox, wrapLine, number, charStyle, paraStyle, shapeStyle, legInNodes, legOutNodes, wrapLine.getX(),
                                wrapLine.getY(), lineWidth, remaining, leftIndent, startOffset, baseOffset, paraEnd, rangeEnd, flag, supportSquareWrap, stopCode, isRubyGrid, rubyFlag, rubyOffset, rubyMode, rubyExtra);
                        if (stopCode == 12 || stopCode == 13) {
                            stopCode = 2;
                        }
                    }
                    lineIndent = savedIndent;
                    lineWidth = savedWidth;
                    shapeStyle.lineStyle = savedAlign;
                    shapeStyle.firstLineMode = savedFirstMode;
                    paraStyle.bulletType = savedBullet;
                    if (paraBox != null && !paraBox.isEmptyPage()) {
                        paraBox.setHasNumber(number != null);
                        if (!isRubyGrid) {
                            paraBox.getLayoutSize((byte) 1);
                            line = paraBox;
                        }
                        segment = paraBox;
                    }
                }
                shapeStyle.inlineFlag = savedInline;
                long segEnd = segment.getEndOffset(doc);
                float segActualWidth = fixedSegWidth == 0.0F ? segment.getWidth() : fixedSegWidth;
                float segLayoutHeight = segment.getLayoutSize((byte) 1);
                int accept = forcedRegion;
                if (segLayoutHeight > 0.0F && segEnd > segStart && accept == 0) {
                    if (segActualWidth == 0.0F) {
                        if (stopCode > 2) {
                            accept = 1;
                        }
                    } else if (segActualWidth > 0.0F) {
                        if (stopCode != 2 && stopCode != 1) {
                            if (LayoutUtils.compareLengthsTwips(segActualWidth - ((TextFlowEditor) segment).getTrailingSpace(), region.width, 2)) {
                                accept = 1;
                            } else if (stopCode == 3) {
                                accept = 1;
                            }
                        } else {
                            accept = 1;
                        }
                    }
                }
                float acceptedHeight;
                if (accept != 0) {
                    acceptedHeight = segment.getLayoutSize((byte) 1);
                    maxRight = Math.max(segActualWidth, segment.getX() + segActualWidth);
                } else {
                    acceptedHeight = 0.0F;
                }
                if (stopCode == 11) {
                    if (acceptedHeight != 0.0F) {
                        segHeight = rubyHeight;
                    }
                } else if (acceptedHeight != 0.0F && segment.getFirstChild() != null) {
                    int bigGap = region.next != null && region.next.width > UIConstants.DPIAdjust(22.4) ? 1 : 0;
                    segStart = segEnd;
                    skipWidth = minWidth;
                    segHeight = Math.max(segHeight, acceptedHeight);
                    ((TextFlowEditor) line).setExtraOffset((int) (segStart - startOffset));
                    if (segStart >= layoutEnd || stopCode == 4 || stopCode == 3 && bigGap == 0) {
                        break;
                    }
                } else {
                    LineFinisher.getInstance().finishLine(segment, paraStyle, shapeStyle, doc, legInNodes);
                    if (segment != line) {
                        line.removeChild(segment, false);
                    }
                    skipWidth = Math.max(region.width, skipWidth);
                }
                region = region.next;
            }
            lineHeight = segHeight;
            if (stopCode == 11) {
                if (lineHeight == 0.0F) {
                    wrapSkip = Math.max(minRegionHeight, 1.0F);
                    if (LayoutUtils.compareLengthsTwips(wrapSkip + savedHeight, remaining, 4)) {
                        if (elem.getFirstChild() != line) {
                            break;
                        }
                        if (!fitFirst) {
                            usedHeight = 0.0F;
                            break;
                        }
                        checkWrap = false;
                    }
                    LayoutNode prev;
                    for (; line != null && line.getStartOffset(doc) >= rubyStart; line = prev) {
                        prev = line.getPrevious();
                        elem.removeChild(line, true);
                    }
                    line = DrawObjectFactory.createFromType(textRun, (short) 2, null);
                    elem.appendChild(line);
                    ((TextFlowEditor) line).setBaseOffset((int) (rubyStart - startOffset));
                    line.setType((short) 0);
                    continue;
                }
            } else {
                line.setSize(maxRight <= 0.0F ? contentWidth : maxRight, segHeight);
                line.setDisabled(false);
                if (!(lineHeight > 0.0F) || line.getFirstChild() == null) {
                    curOffset = line.getStartOffset(doc);
                    wrapSkip = Math.max(minRegionHeight, 1.0F);
                    if (LayoutUtils.compareLengthsTwips(wrapSkip + savedHeight, remaining, 4)) {
                        if (elem.getFirstChild() != line) {
                            break;
                        }
                        if (!fitFirst) {
                            usedHeight = 0.0F;
                            break;
                        }
                        checkWrap = false;
                    }
                    elem.removeChild(line, true);
                    line = DrawObjectFactory.createFromType(textRun, (short) 2, null);
                    elem.appendChild(line);
                    ((TextFlowEditor) line).setBaseOffset((int) (curOffset - startOffset));
                    line.setType((short) 0);
                    continue;
                }
                float alignWidth = fixedWidth != 0 ? shapeStyle.opacity - shapeStyle.lineWidth - shapeStyle.miterLimit : contentWidth;
                if (rubyHandled == 0) {
                    ((WrapLine) line).alignContent(charStyle, paraStyle, shapeStyle, number, alignWidth, (short) 2, !FlagUtil.isSet(flag, 9));
                }
                lineHeight = line.getLayoutSize((byte) 1) - skipTotal;
            }
            line.setSize(maxRight <= 0.0F ? contentWidth : maxRight, segHeight);
            line.setDisabled(false);
            Object unusedTail = null;
        }
        long lineEnd = line.getEndOffset(doc);
        if (!fitFirst && breakOffset == layoutEnd && lineEnd > layoutEnd) {
            if (line.getPrevious() != null) {
                usedHeight = elem.getLayoutSize((byte) 1);
                break;
            }
            usedHeight = 0.0F;
            break;
        }
        float advance = lineHeight + extraHeight;
        extraHeight = 0.0F;
        curY += advance;
        if (region != null) {
            regionBottom = regionBottom == 0.0F ? region.top + region.height : region.height;
        }
        float wrapAdvance = region != null && elem.getPrevious() != null ? regionBottom : advance;
        remaining -= charStyle.level >= 15 && region != null && !(region.left + region.width <= elem.getX() + contentWidth) && !(line.getMarginBottom() > 0.0F) ? wrapAdvance : advance;
        if (draw) {
            if (elem.getPrevious() != null && elem.getPrevious().getNodeType() == 4) {
                char ch = doc.getCharAt(curOffset);
                int formFeedLine = ch != '\f' && ch != '\u000e' && ch != '\u000f' || maxHeight != 0.9000244F ? 0 : 1;
                if (charStyle.level >= 15 && formFeedLine != 0 && LayoutUtils.compareLengthsTwips(remaining, 0.0F, 1)) {
                    break;
                }
            }
            if (remaining < 0.0F && charStyle.level >= 15 && region != null && remaining + region.height - advance > 0.0F && styleCode != 1152921504606846976L) {
                usedHeight = 0.0F;
            }
            int splitLine = (doc.getCharAt(curOffset) == '\u000f' && elem.getPrevious() != null
                    && (!(doc instanceof EditableDocument) || !((EditableDocument) doc).isReadMode() && !((EditableDocument) doc).isRevisionMode()) && !charStyle.previewMode ? 1
                    : 0) != 0 && line instanceof TextFlowEditor && ((TextFlowEditor) line).getLineCount() > 1 ? 1 : 0;
            if ((!fitFirst || splitLine != 0) && remaining < 0.0F && !FlagUtil.isSet(flag, 29)) {
                usedHeight -= wrapSkip;
                if (shapeStyle.frameKind == 4 && borderBottom == 0.0F || inPage != 0 || TextEditUtil.getTypeBits(curOffset) == 3458764513820540928L) {
                    if (stopCode != 4 || !(line instanceof TextFlowEditor) || ((TextFlowEditor) line).getLineCount() != 1) {
                        break;
                    }
                } else if (borderBottom != 0.0F && (scanPos != 3L && stopCode != 4 || stoppedAtTable != 0) && lineEnd < layoutEnd) {
                    if (remaining + borderBottom < 0.0F) {
                        elem.frameBorder.bottomPadding = 0.0F;
                        break;
                    }
                } else {
                    float spaceAfter = line.getSpaceAfter();
                    if (FontUtils.isExactSpacing(((TextFlowEditor) line).getLineSpacingRule())) {
                        spaceAfter -= FontUtils.getExtraLeading(line.getHeight());
                    }
                    if (remaining + spaceAfter < 0.0F) {
                        break;
                    }
                }
            }
        }
        usedHeight += advance;
        curOffset = lineEnd;
        if (line.getParent() != elem) {
            line.setParent(elem);
        }
        if (singleLine) {
            line = null;
            break;
        }
        skipTotal = 0.0F;
        wrapSkip = 0.0F;
        isFirstLine = false;
        LayoutNode prevLine = line;
        stoppedAtTable = stopCode == 8 ? 1 : 0;
        if ((FlagUtil.isSet(flag, 29) || charStyle.effects.kindCode == 98) && curOffset >= rangeEnd) {
            line = null;
            break;
        }
        if (draw && line != null && line.getEndOffset(doc) - line.getStartOffset(doc) >= 2L && doc.getCharAt(line.getEndOffset(doc) - 1L) == '\n'
                && doc.getCharAt(line.getEndOffset(doc) - 2L) == '\u000f') {
            line = null;
            break;
        }
        if (migrateFlag && stopCode == 4 && stoppedAtTable == 0 || (!draw || curOffset >= layoutEnd) && (draw || curOffset >= elemEnd)) {
            char firstChar = doc.getCharAt(startOffset);
            char secondChar = layoutEnd - startOffset > 1L ? doc.getCharAt(startOffset + 1L) : '\0';
            if (inPage != 0 && shapeStyle.scale > remaining && !fitFirst && !elem.splitFlag
                    || remaining < 0.0F && styleCode == 0L && !charStyle.previewMode && firstChar == '\u000f' && secondChar == '\n') {
                keepLine = 1;
                curOffset = line.getStartOffset(doc);
                break;
            }
            line = null;
            break;
        }
        line = DrawObjectFactory.createFromType(textRun, (short) 2, null);
        insertNodeAfter(elem, prevLine, line);
        ((TextFlowEditor) line).setBaseOffset((int) (curOffset - startOffset));
        ((TextFlowEditor) line).setExtraOffset((int) (paraEnd - startOffset));
        line.setType((short) 0);
        if (shapeStyle.hasReflection && remaining < 0.0F) {
            retry = retry != 0 ? 0 : 1;
        }
        if (fitFirst) {
            fitFirst = false;
            flag = FlagUtil.set(flag, 4, false);
        }
    }
    if (clearNumber != 0) {
        elem.clearNumber();
    }
    if (!fitFirst && legInNodes != null && legInNodes.size() > 0) {
        int size = legInNodes.size();
        LayoutNode first = elem.getFirstChild();
        for (int index = 0; index < size; index++) {
            WrapObject obj = (WrapObject) legInNodes.get(index);
            long objStart = obj.getStartOffset(doc);
            if (objStart >= startOffset && objStart < layoutEnd && obj instanceof FloatingShape && ((FloatingShape) obj).isPending() && first instanceof WrapLine
                    && !(obj.getY() > startY + paraStyle.topMargin + first.getY() + first.getHeight()) && !(obj.getY() + obj.getHeight() < startY + paraStyle.topMargin + first.getY())
                    && !(first.getHeight() + obj.getHeight() > paraStyle.pageHeight - paraStyle.topMargin - paraStyle.bottomMargin)) {
                usedHeight = 0.0F;
                ((FloatingShape) obj).setPending(false);
            }
        }
    }
    paraStyle.timeB = meetNodeIN ? initTimeB : paraStyle.timeB;
    if (firstChild != null && elem.getFirstChild() != firstChild) {
        LayoutUtils.removeNodeRange(firstChild, cachedLine);
    }
    if (reuseLayout && firstLineNode != null) {
        LayoutUtils.layoutNodeBounds(elem, firstLineNode, lastCached, inNode, charStyle, (short) 2, (byte) 0, usedHeight);
        if (rootView != null && rootView.getNodeType() != 10) {
            rootView.setCachedBounds(inNode);
        }
    } else {
        if (inNode != null) {
            LayoutUtils.layoutNodeBounds(elem, elem.getFirstChild(), null, inNode, charStyle, (short) 2, (byte) 0, usedHeight);
        }
        if (rootView != null && rootView.getNodeType() != 10) {
            rootView.setCachedBounds(null);
        }
    }
    if (!(usedHeight <= 0.0F) && keepLine == 0) {
        elem.setDisabled(false);
        elem.setSize(contentWidth, usedHeight);
        if (singleLine) {
            elem.getLayoutCache().release();
            return null;
        }
        if (paraEnd <= curOffset) {
            elem.finishLayout();
            result = null;
            if (paraEnd == curOffset) {
                if (ParaLayoutUtil.endsWithPageBreak(doc, attr, charStyle, paraStyle, textRun)) {
                    elem.setBreakKind(2);
                    LayoutNode parent = elem.getParent();
                    if (parent != null && parent.getNodeType() == 29 && parent.getChildCount() > 1) {
                        elem.clearNumber();
                    }
                } else {
                    elem.setBreakKind(0);
                }
                if (remaining > 0.0F && remaining - elem.getSpaceAfter() < 0.0F) {
                    elem.setSpaceAfter(remaining - borderBottom);
                } else {
                    elem.setSpaceAfter(shapeStyle.scale);
                }
            } else {
                elem.setBreakKind(1);
                elem.setBreakOffset(curOffset - startOffset);
                if (!attr.isBlockedNone(doc.getParagraphElement(paraEnd - 1L), elem.getModel(), charStyle, false)) {
                    elem.setSpaceAfter(shapeStyle.scale);
                } else {
                    float spaceAfterValue = 0.0F;
                    if (curOffset < rangeEnd) {
                        TextRun run = doc.getParagraphAt(curOffset - 1L);
                        if (run != null && curOffset == run.getEnd(doc)) {
                            if (attr.isSpaceAfterAuto(run)) {
                                spaceAfterValue = 5.0F * DlgUtility.POINT_TO_PIXEL;
                            } else {
                                float fontSize = attr.getSpaceAfter(run);
                                if (attr.isSpaceAfterRelative(run)) {
                                    fontSize *= LayoutUtils.getFontSize(doc, curOffset);
                                }
                                spaceAfterValue = fontSize * DlgUtility.POINT_TO_PIXEL;
                            }
                        }
                    }
                    elem.setSpaceAfter(spaceAfterValue);
                }
            }
        } else if (draw) {
            elem.setSpaceAfter(0.0F);
            if (border != null && charStyle.effects.kindCode != 98) {
                border.setBottomEmpty(true);
                border.bottomPadding = 0.0F;
            }
            int continueFlag = 1;
            if (stopCode != 4 && shapeStyle.hasReflection && line != null && line.getFirstChild() != null) {
                LayoutNode prev = line.getPrevious();
                int lineCount = 0;
                for (; prev != null; prev = prev.getPrevious()) {
                    lineCount++;
                }
                if (elem.getPrevious() != null) {
                    long prevEnd = textRun.getStart(doc) - 1L;
                    TextRun prevRun = doc.getLeafElement(prevEnd);
                    if (attr.isSameParagraphGroup(doc.getParagraphElement(prevEnd), prevRun, charStyle)) {
                        for (LayoutNode node = elem.getPrevious().getFirstChild(); node != null; node = node.getNext()) {
                            lineCount++;
                        }
                    }
                }
                int lastIsEnd = line.getStartOffset(doc) + lastLineLength >= paraEnd ? 1 : 0;
                if (lineCount >= 2 && (lastIsEnd == 0 || lineCount >= 3)) {
                    if (lastIsEnd != 0) {
                        line = line.getPrevious();
                        curOffset = line.getStartOffset(doc);
                        elem.setSize(contentWidth, usedHeight - line.getLayoutSize((byte) 1));
                    }
                } else if (!fitFirstInitial) {
                    result = elem;
                    elem.setSize(0.0F, 0.0F);
                    continueFlag = 0;
                }
            }
            if (continueFlag != 0) {
                LayoutElement nextElem = (LayoutElement) elem.getContinuation();
                if (nextElem == null) {
                    nextElem = (LayoutElement) DrawObjectFactory.createFromType(textRun, (short) 4, null);
                    elem.setContinuation(nextElem);
                    nextElem.setParent(elem.getParent());
                }
                nextElem.setDisabled(true);
                nextElem.setCursorOffset(curOffset, doc);
                if (line != null) {
                    nextElem.removeChild(nextElem.getContentChild(), true);
                    if (line.getPrevious() != null) {
                        line.getPrevious().setNext(null);
                    }
                    nextElem.setFirstChild(line);
                    line.setPrevious(null);
                    LineFinisher.getInstance().finishLine(line, paraStyle, shapeStyle, doc, legInNodes);
                    ((TextFlowEditor) line).setOwnerPage(null);
                }
                elem.setNext(null);
                result = nextElem;
            }
        }
        if (!FlagUtil.isSet(flag, 8) && !FlagUtil.isSet(flag, 2)) {
            long end = curOffset;
            if (legInNodes != null && legOutNodes != null && (legInNodes.size() > 0 || legOutNodes.size() > 0)) {
                WrapUtil.updateFloatObjects(doc, null, elem, wrapStart, layoutEnd, legOutNodes, legInNodes, FlagUtil.isSet(flag, 16));
                WrapUtil.collectFloatObjects(doc, elem, wrapStart, end, legInNodes, legOutNodes);
            }
        }
        elem.updateBounds();
    } else {
        LineFinisher.getInstance().finishLine(line, paraStyle, shapeStyle, doc, legInNodes);
        result = elem;
        elem.setSize(0.0F, 0.0F);
        if (legOutNodes != null && legOutNodes.size() > 0) {
            legOutNodes.clear();
        }
    }
    elem.getLayoutCache().release();
    return result;
  }

	/** 
	 * Computes the right side limit according to the flow items. 
	 * @param accNode The node whose inset is taken from the limit
	 * @param indent The starting right limit
	 * @param items The given node items that to flow text around 
	 * @return the computed limit at index 0, 0 at index 1
	 */
	private static float[] computeLineLimit(DocumentModel dm, LayoutElement container, ShapeStyle ss,
			LayoutNode accNode, float indent, float startLink, float coord0,
			Vector items, int endLink, boolean spaceBelow, boolean border) {
		float[] rm= new float[]{ indent, 0.0F};
		float minRight= indent;
		float right= indent;
		final List minuses= new Vector(), lefts= new Vector();
		AffineTransform deviceMatrix = null;
		float deviceY= 0.0F;
		
		for(int i= 0, cnt= items.size(); i< cnt; i++) {
			ItemNode item= ((ItemNode) items.get(i));
			if(item == null) continue;
			LevelMargins rTS= item.getMargins();
			if(rTS == null) continue;

			final long swD= item.getStartOffset(dm);
			byte lt= rTS.getLayoutType();
			// Layout types 0 to 3 whose run has a column style that forbids flowing become 5 and
			// fall out of both lists.
			if(lt <= 3 && lt >= 0 && !(item instanceof EditorHost)) {
				AttrStyleManager asm= (AttrStyleManager) dm.getStyleManager();
				TextRun pS= (item instanceof TextFrame)? item.getTextRun(): dm.getLeafElement(swD);
				// a run with a column style that does not allow flowing is not collected
				if(asm.findColumnStyle(pS.getCachedAttr()) != null && !TextFrameUtil.isFlowAllowed(dm, pS)) 
					lt= 5;
			}
			
			if(lt == 3) {
				lefts.add(item);
			} else if(lt <= 3) {
				minuses.add(item);
			}
		}
		
		// Type-3 items are appended after all other kept items, so they are handled last.
		for(int i= 0, cnt= lefts.size(); i< cnt; i++) {// layout type 3 goes last
			minuses.add(lefts.get(i));
		}
		
		for(int i= 0, cnt= minuses.size(); i< cnt; i++) {
			final ItemNode item= ((ItemNode) minuses.get(i));
			final LevelMargins rTS= item.getMargins();
			final long swD= item.getStartOffset(dm);
			final byte bLT= rTS.getCoordinateState();
			final long tailLink= TextEditUtil.getFlowFlags(container.getFlags(dm)),
					nodeLink= TextEditUtil.getFlowFlags(item.getFlags(dm));
			// Keep an item only if it has its own flow flags or the container's flags are neither
			// of these two values, and also its offset is negative or its coordinate state is not
			// 1.
			if(!((nodeLink != 0L || (tailLink != 1152921504606846976L && tailLink != 2305843009213693952L))
					&& (swD < 0L || bLT != 1)))
				continue;
			
			// The device transform is built once, on the first kept item; coord0 is moved by the
			// container offset and the change in Y translation.
			if(deviceMatrix == null) {
				deviceMatrix= FlowUtil.createTransform(container, FlowUtil.getBase(container, false), false);
				final double dY= deviceMatrix.getTranslateY();
				FlowUtil.applyTransform(container, deviceMatrix);
				coord0-= container.getOffsetY()+ (float) (deviceMatrix.getTranslateY()- dY);
				deviceY= (float) dY+ coord0;
			}

			final byte lt= rTS.getLayoutType();
			// Only items whose top lies at or below deviceY change the limit.
			boolean refine= deviceY <= item.getRect().y;
			if(refine) {		
				// indent is lowered again for each refining item, so the order of the list
				// matters.
				if(endLink >= 15) {
					if(border)
						indent-= ss.borderWidth;
					right= indent- (ss.shapeType == 4? 0.0F: accNode.getInset());
				} 
				else if(lt == 1|| lt == 2){
					if(spaceBelow) 
						indent-= ss.spacing;
					if(border)
						indent-= ss.borderWidth;
					right= indent- (ss.shapeType == 4? 0.0F: accNode.getInset());
				}
				// Only positive limits count; with none, the result stays the starting indent.
				minRight= right > 0.0F? Math.min(right, minRight): minRight;
			}
		}
		
		rm[0]= minRight;
		return rm;
	}

	public static LayoutNode delegateLayout(DocumentModel dm, CharStyle cS, ParaStyle pS,
			ShapeStyle ss, LayoutNode parent, Vector vUnit, Vector forGraphics,
			float perX, float perY, float coord0, float colW, boolean formatMode,
			int row, short lineUnit) {
		// parent must be a TextFlowEditor; null is returned when it has no sheet or the sheet is
		// disabled.
		final TextFlowEditor tail= ((TextFlowEditor) parent);
		
		ParaSheet paraSheet= tail.getParaSheet();
		if(paraSheet == null || paraSheet.isDisabled()) 
			return null;
		else
			return paraSheet.getLayouter().layout(dm, cS, pS, ss, parent, vUnit, forGraphics, perX, perY, coord0, colW, 
					formatMode, row, lineUnit);
	}

    public static int layoutLine(DocumentModel model, LayoutNode line, TextAttrStyleManager attrStyles, TextRun paragraph,
            CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, AttrOps attrOps, List inlineObjects,
            List floatingObjects, float leftIndent, float runIndent, float extraIndent, float availableWidth,
            float trailingIndent, long paraStart, long paragraphEnd, long limit, int flags, int mode) {
        if (charStyle.direction != 1 && charStyle.direction != 2) {
            AttrStyleManager styleManager = model.getEditor();
            paraStyle.availableWidth = availableWidth;
            line.setLineMode(charStyle.lineMode);
            line.setMarked(false);
            byte savedAlignMode = shapeStyle.lineStyle;
            int gridMode = shapeStyle.gridSize > 0.0F ? 1 : 0;
            int firstLineGrid = 0;
            int gridBrokeAtStart = 0;
            if (gridMode != 0) {
                shapeStyle.lineStyle = line.getKind() == 0 ? (byte) 0 : (byte) 1;
                firstLineGrid = FlagUtil.isSet(flags, 28) && line.getPrevious() == null
                        && line.getStart(model) == paragraph.getStartOffset(model) ? 1 : 0;
            }
            long lineStart = line.getStart(model);
            long storyType = BitMaskUtil.getTypeBits(lineStart);
            long pos = lineStart;
            if (line.getParent().getParent() != null && line.getParent().getParent().getType() == 29) {
                if (shapeStyle.columnKinds != null && shapeStyle.columnKinds.length == 1
                        && shapeStyle.columnKinds[0] == 3) {
                    TextChunk chunk = model.getTextChunk(lineStart, paragraphEnd - lineStart, charStyle,
                            TextChunk.obtain());
                    TextRun chunkDirectionRun = model.getDirectionRun(lineStart);
                    if (chunkDirectionRun != null) {
                        long chunkDirectionEnd = chunkDirectionRun.getEndOffset(model);
                        byte chunkLevel = chunkDirectionRun.getLevel(model);
                        if (chunkDirectionEnd < paragraphEnd || chunkLevel != 0) {
                            chunk.markPartial();
                        }
                    }
                    float leading = LineBreakUtil.measureLeading(model, charStyle, paraStyle, shapeStyle, chunk, line,
                            lineStart > 0L ? -1 : 0, 1, availableWidth, false, flags);
                    if (shapeStyle.offsets[0] - leading > 0.0F) {
                        float frameInset = 0.0F;
                        if (line.getParent().getType() == 3) {
                            frameInset = ((FrameBox) line.getParent()).getLeftInset();
                        }
                        line.setLeftInset(line.getLeftInset() + shapeStyle.offsets[0] - leading);
                        line.setLocation(line.getX() + shapeStyle.offsets[0] - leading - frameInset, line.getY());
                    }
                    TextChunk.recycle(chunk);
                } else if (shapeStyle.columnKinds != null && shapeStyle.columnKinds.length == 1
                        && shapeStyle.columnKinds[0] == 0 && shapeStyle.offsets[0] > 0.0F
                        && line.getParent().getType() == 3) {
                    FrameBox frame = (FrameBox) line.getParent();
                    line.setLocation(line.getX() - frame.getColumnInset(0), line.getY());
                }
            }
            float usedWidth = 0.0F;
            long breakPos = -1L;
            long balancedBreak = -1L;
            boolean optimized = attrStyles.isLayoutOptimized((AttributeSet2) model);
            boolean balanced = attrStyles.isBalancedLayout((AttributeSet2) model);
            boolean wordBreak = attrStyles.isWordBreakLayout((AttributeSet2) model);
            boolean widthExceeded = false;
            CellRef run = null;
            TextRun directionRun = model.getDirectionRun(pos);
            long directionEnd;
            byte directionLevel;
            if (directionRun != null) {
                directionEnd = directionRun.getEndOffset(model);
                directionLevel = directionRun.getLevel(model);
            } else {
                directionEnd = Long.MAX_VALUE;
                directionLevel = 0;
            }
            int state = 0;
            AttributeSet2 paraAttrs = paragraph.getCellRef();
            int onlySkipped = 1;
            int skippedAny = 0;
            int hasCombined = 0;
            long posStoryType = BitMaskUtil.getTypeBits(pos);
            boolean isNoteStory = posStoryType == 1152921504606846976L || posStoryType == 2305843009213693952L
                    || paraStyle.includeNotes && posStoryType == 5764607523034234880L;
            int firstSegment = 1;
            boolean measureFlag = !FlagUtil.isSet(flags, 13);
            boolean visibilityFlag = !FlagUtil.isSet(flags, 14);
            int workFlags = FlagUtil.set(flags, 4, true);
            long selectionStart = paraStyle.selectionStart;
            long selectionEnd = paraStyle.selectionEnd;
            long storySelectionStart = posStoryType == BitMaskUtil.getTypeBits(selectionStart) ? selectionStart : 0L;
            long storySelectionEnd = posStoryType == BitMaskUtil.getTypeBits(selectionEnd) ? selectionEnd : 0L;
            long storyLimit = posStoryType == BitMaskUtil.getTypeBits(paraStyle.storyLimit) ? paraStyle.storyLimit
                    : 0L;
            long runStart = model.getRunStart(pos);
            TextRun blockElement = null;
            int firstInRange = 1;
            CellRef pendingRun = null;
            CellRef lastSingleRun = null;
            int fixedWidthMode = 0;
            int splitChars = 0;
            int splitPending = 0;
            boolean gridFlag = false;
            byte groupIndex = 0;
            int gridEnd = 0;
            int gridContinue = 1;
            int widthResetDone = 0;
            shapeStyle.lineWidthReset = false;
            int layoutKind = charStyle.effects.layoutKind;
            int ruleBreaking = charStyle.effects.useBreakRules && layoutKind != 23
                    && (paraStyle.verticalMode != 1 && paraStyle.verticalMode != 2 || isNoteStory) || layoutKind == 21
                    || model.getDocType() == 11 && layoutKind == 18 ? 1 : 0;
            if (storyLimit > 0L) {
                limit = Math.min(limit, storyLimit);
            }
            BreakPoints breakPoints = BreakPointUtil.find(line, model);
            long[] breakOffsets = breakPoints != null ? breakPoints.getOffsets() : null;
            int stop = 0;
            TextRun previousRun = null;
            TextLayoutState layoutState = FontLayoutUtil.obtainLayoutState();
            boolean hasSource = shapeStyle.textStyle != null;
            TextSegment sourceText = hasSource ? shapeStyle.textStyle.getText() : null;
            boolean complexSource = hasSource && shapeStyle.textStyle.isComplex();
            // Lay out runs until the line is full or the range ends.
            while (pos < limit && stop == 0 && (state == 0 || gridContinue == 0)) {
                TextRun textRun = model.getLeafElement(pos);
                long runLimit = model.getRunEnd(pos);
                short breakKind = getBreakKind(model, textRun);
                layoutState = FontLayoutUtil.prepare(sourceText, pos, runLimit,
                        charStyle.layoutMode == 2 ? Math.min(limit, paragraphEnd) : limit, textRun, previousRun, line,
                        lineStart, paraStart, paragraph, paraStart, shapeStyle, attrStyles, charStyle, visibilityFlag,
                        model, complexSource, hasSource, directionEnd, directionLevel, (short) charStyle.layoutMode,
                        breakKind, layoutState);
                previousRun = textRun;
                while (pos < layoutState.limit && (state == 0 || gridContinue == 0)) {
                    int breakLength = 0;
                    long runEnd;
                    if (pos < runLimit) {
                        runEnd = runLimit;
                    } else {
                        textRun = model.getLeafElement(pos);
                        runEnd = model.getRunEnd(pos);
                    }
                    long breakPointEnd = BreakPointUtil.nextBreak(breakOffsets, pos, runEnd);
                    if (breakPointEnd > 0L) {
                        runEnd = breakPointEnd;
                    }
                    AttributeSet2 runAttrs = textRun.getCellRef();
                    if (firstLineGrid != 0 && RangeOperations.isGridBreak(attrStyles, textRun, model)) {
                        if (pos == lineStart) {
                            gridBrokeAtStart = 1;
                            stop = 1;
                            break;
                        }
                        shapeStyle.gridOverflow = true;
                        stop = 1;
                        break;
                    }
                    if (ruleBreaking != 0 && !FlagUtil.isSet(workFlags, 29)) {
                        splitChars = 0;
                        char ch = model.getCharAt(pos);
                        short fixedWidth = gridMode == 0 && ch != '\t' && ch != '\n'
                                ? attrStyles.getFixedWidth(textRun, paragraph) : (short) 0;
                        fixedWidthMode = fixedWidth > 0 ? 1 : 0;
                        if (fixedWidthMode != 0) {
                            int gridResult = LayoutUtils.computeLayoutWidth(model, textRun, paragraph, attrStyles,
                                    charStyle, line, Math.min(layoutState.limit, runEnd), paraStart, fixedWidth);
                            groupIndex = (gridResult >>> 4 & 1) == 1 ? (byte) (groupIndex + 1) : groupIndex;
                            splitChars = (gridResult >>> 3 & 1) == 1 ? 1 : 0;
                            gridContinue = (gridResult >>> 2 & 1) == 1 ? 1 : 0;
                            gridEnd = (gridResult >>> 1 & 1) == 1 ? 1 : 0;
                            gridFlag = (gridResult & 1) == 1;
                        }
                    }
                    if (layoutKind != 14 && layoutKind != 16 && layoutKind != 27 && layoutKind != 98) {
                        LayoutHooks.getInstance().prepareRun(model, charStyle, paraStyle, shapeStyle, paragraph,
                                textRun, line, pos, runEnd, workFlags, mode);
                    }
                    if (attrStyles.hasCombinedChars(runAttrs)) {
                        hasCombined = 1;
                    }
                    if (attrStyles.getObjectWrap(runAttrs) == 2 && firstLineGrid == 0 && mode != 1 && mode != 2
                            && paraStyle.justifyMode == 0 && charStyle.effects.useBreakRules && availableWidth > 0.0F
                            && attrStyles.getFixedWidth(runAttrs, paragraph) <= 0
                            && !CharClassifier.getInstance().isSpecialChar(model.getCharAt(pos))
                            && !FlagUtil.isSet(workFlags, 29)) {
                        state = 6;
                        shapeStyle.lineStyle = 0;
                        stop = 1;
                        break;
                    }
                    if (attrStyles.getPageRefKind(runAttrs) > 0 && attrStyles.getFieldIndex(runAttrs) == -2) {
                        state = 9;
                        shapeStyle.lineStyle = 0;
                        stop = 1;
                        break;
                    }
                    // Hidden, deleted and invisible runs take no room on the line.
                    int skip = !attrStyles.isHiddenRun(runAttrs)
                            && (!attrStyles.isInvisible(runAttrs, paraAttrs, charStyle, visibilityFlag)
                                    || layoutKind == 98)
                            && !attrStyles.isDeletedRun(runAttrs)
                            && !HiddenTextUtil.isSkipped(model, pos, isNoteStory, runAttrs) ? 0 : 1;
                    if (FlagUtil.isSet(workFlags, 29) && line.getParent().getParent() != null
                            && line.getParent().getParent().getType() == 29 && skip == 0) {
                        skip = !attrStyles.isHiddenRun(runAttrs)
                                && !attrStyles.isInvisible(runAttrs, paraAttrs, charStyle, visibilityFlag) ? 0 : 1;
                    }
                    if (skip == 0) {
                        int fieldIndex = attrStyles.getFieldIndex(runAttrs);
                        if (fieldIndex >= 0) {
                            skip = visibilityFlag && !isFieldHidden(model, charStyle, line, paraStyle, pos,
                                    storySelectionEnd, storySelectionStart, fieldIndex, inlineObjects,
                                    floatingObjects, paraStyle.tabInfo, workFlags) ? 0 : 1;
                        }
                    }
                    if (skip != 0) {
                        if (runEnd != limit || !FlagUtil.isSet(workFlags, 21) || FlagUtil.isSet(workFlags, 29)) {
                            pos = runEnd;
                            skippedAny = 1;
                            runStart = breakPointEnd == -1L ? runEnd : runStart;
                            if (pos >= paragraphEnd && pos < limit) {
                                if (firstInRange != 0) {
                                    paragraph = model.getParagraphElement(pos);
                                    if (paragraph.getStartOffset(model) >= pos
                                            && attrStyles.getTableLevel(paragraph.getCellRef()) != Integer.MIN_VALUE) {
                                        shapeStyle.zOrder = true;
                                        stop = 1;
                                        break;
                                    }
                                    if (attrStyles.getTableLevel(paragraph.getCellRef()) == 0) {
                                        blockElement = model.getParagraphElement(pos);
                                    }
                                    firstInRange = 0;
                                }
                                if (blockElement != null) {
                                    paragraph = blockElement.getParagraphAt(model, pos);
                                } else {
                                    paragraph = model.getParagraphElement(pos);
                                    paraAttrs = paragraph.getCellRef();
                                }
                                if (attrStyles.getTableLevel(paragraph.getCellRef()) != Integer.MIN_VALUE
                                        || onlySkipped != 0 && attrStyles.getTableLevel(
                                                paragraph = model.getParagraphElement(pos)) != Integer.MIN_VALUE) {
                                    shapeStyle.zOrder = true;
                                    stop = 1;
                                    break;
                                }
                                paragraphEnd = paragraph.getEndOffset(model);
                            }
                            if (directionEnd <= pos && pos < limit) {
                                TextRun nextDirectionRun = model.getDirectionRun(pos);
                                if (nextDirectionRun != null) {
                                    directionEnd = nextDirectionRun.getEndOffset(model);
                                    directionLevel = nextDirectionRun.getLevel(model);
                                } else {
                                    directionEnd = Long.MAX_VALUE;
                                    directionLevel = 0;
                                }
                            }
                            if (FlagUtil.isSet(workFlags, 29) && attrOps != null && attrOps instanceof CellAttrOps) {
                                onlySkipped = 0;
                            }
                            continue;
                        }
                        pos = runEnd - 1L;
                    }
                    TextSegment text = shapeStyle.textStyle == null ? model.getText(pos, runEnd - pos)
                            : shapeStyle.textStyle.getText(model, pos, pos - paraStart, runEnd - pos);
                    if (attrStyles.getSpecialKind(runAttrs) > 0 && attrStyles.getFieldIndex(runAttrs) == -2) {
                        state = 11;
                        shapeStyle.lineStyle = 0;
                        break;
                    }
                    onlySkipped = 0;
                    long segEnd = pos;
                    int moreSegments = 1;
                    long segmentStart = pos;
                    while (moreSegments != 0 && pos < layoutState.limit) {
                        long segmentLimit = runEnd;
                        short segmentBreakKind = textRun == previousRun ? breakKind : getBreakKind(model, textRun);
                        if (directionEnd >= runEnd) {
                            moreSegments = 0;
                        } else {
                            segmentLimit = directionEnd;
                        }
                        if (storyLimit > 0L) {
                            segmentLimit = Math.min(segmentLimit, storyLimit);
                        }
                        long limitInRun = Math.min(segmentLimit, layoutState.limit);
                        while (true) {
                            segment: {
                                if (segEnd < limitInRun) {
                                    int singleChar = 0;
                                    long measuredEnd = measureRun(model, text, charStyle, paraStyle, shapeStyle,
                                            textRun, pos, limitInRun, segmentStart, segmentBreakKind, measureFlag,
                                            workFlags);
                                    segEnd = storyLimit != 0L ? Math.min(measuredEnd, storyLimit) : measuredEnd;
                                    if (optimized) {
                                        if (wordBreak) {
                                            AppContext2 control = ((WpDocument) model).getAppContext();
                                            if (LanguageUtil.isBreakText(String.valueOf(model.getCharAt(pos)), control)) {
                                                breakLength = LanguageUtil.getBreakLength(model, pos, control);
                                            }
                                        }
                                        if (balanced && balancedBreak > pos && balancedBreak < segEnd) {
                                            segEnd = balancedBreak;
                                        }
                                    }
                                    int surrogatePair = 0;
                                    char high = '\0';
                                    char low = '\0';
                                    if (segEnd + 1L < limitInRun) {
                                        high = model.getCharAt(segEnd);
                                        low = model.getCharAt(segEnd + 1L);
                                    }
                                    if (segEnd == pos && low != '\0' && Character.isHighSurrogate(high)
                                            && Character.isLowSurrogate(low)) {
                                        surrogatePair = 1;
                                    }
                                    if (splitChars != 0) {
                                        if (splitPending != 0) {
                                            gridEnd = 1;
                                            splitPending = 0;
                                        } else if (segEnd == runEnd) {
                                            if (segEnd - pos <= 1L) {
                                                gridEnd = 1;
                                                splitPending = 0;
                                            } else {
                                                segEnd -= 1L;
                                                if (layoutState.flags != 0) {
                                                    GlyphRange glyphRange = FontLayoutUtil.getGlyphRange(
                                                            (int) (pos - paraStart), (int) (segEnd - pos), line);
                                                    if (glyphRange != null) {
                                                        long rangeStart = glyphRange.getStart(model);
                                                        segEnd = Math.max(glyphRange.nextBoundary(
                                                                (int) (segEnd - rangeStart), false) + rangeStart,
                                                                pos + 1L);
                                                    }
                                                }
                                                splitPending = 1;
                                            }
                                        } else if (surrogatePair != 0 && segEnd == runEnd - 2L) {
                                            gridEnd = 1;
                                            splitPending = 0;
                                        }
                                    }
                                    if (surrogatePair == 0 && segEnd == pos && splitChars == 0 && fixedWidthMode == 0) {
                                        singleChar = 1;
                                        segEnd += 1L;
                                    }
                                    if (surrogatePair != 0) {
                                        run = (CellRef) DrawObjectFactory.createFromType(textRun, (short) 33, model);
                                        ((SurrogateRun) run).setCodePoint(Character.toCodePoint(high, low));
                                    } else if (singleChar == 1) {
                                        run = (CellRef) DrawObjectFactory.createFromType(textRun, (short) 1, model);
                                    } else if (TextEditUtil.isRunFlagged(textRun, model)) {
                                        if (!FlagUtil.isSet(workFlags, 29) && layoutKind == 10
                                                && model.getEditMode() == 0) {
                                            CharInfo field = ((FieldManager) model.getHandler(5)).fieldNear(pos,
                                                    true);
                                            long codeStart = field != null ? field.getCodeStart(model) : -1L;
                                            Object[] revisions = ((RevisionHandler) model.getHandler(22)).getManager()
                                                    .getRevisions(model, codeStart, -1L, false);
                                            if (revisions != null && revisions.length != 0) {
                                                int hasDeletion = 0;
                                                int length = revisions.length;
                                                // Revisions come in records of five entries.
                                                for (int index = 0; index + 2 < length; index += 5) {
                                                    if (((Byte) revisions[index + 2]).byteValue() == 2) {
                                                        hasDeletion = 1;
                                                        break;
                                                    }
                                                }
                                                if (hasDeletion != 0) {
                                                    pos = field != null ? field.getEnd(model) : runEnd;
                                                    continue;
                                                }
                                            }
                                        }
                                        int fieldType = TextEditUtil.getRunLevel(pos, model);
                                        if (isNoteStory) {
                                            if (fieldType != 55 && fieldType != 98 && fieldType != 57
                                                    && fieldType != 58) {
                                                if (fieldType == 74) {
                                                    run = (CellRef) DrawObjectFactory.createFromType(textRun, (short) 18, model);
                                                } else if (fieldType == 60) {
                                                    CharInfo field = ((FieldManager) model.getHandler(5))
                                                            .fieldNear(pos, true);
                                                    int codeType = 0;
                                                    if (field.getChild(model) != null) {
                                                        codeType = field.getChild(model).getType();
                                                    }
                                                    if (codeType == 98) {
                                                        run = (CellRef) DrawObjectFactory.createFromType(textRun, (short) 11, model);
                                                        ((FieldTextRun) run).setFieldType(3);
                                                    } else if (codeType == 58) {
                                                        run = (CellRef) DrawObjectFactory.createFromType(textRun, (short) 11, model);
                                                        ((FieldTextRun) run).setFieldType(4);
                                                    } else if (codeType == 57) {
                                                        run = (CellRef) DrawObjectFactory.createFromType(textRun, (short) 11, model);
                                                        ((FieldTextRun) run).setFieldType(8);
                                                    } else if (codeType == 55) {
                                                        run = (CellRef) DrawObjectFactory.createFromType(textRun, (short) 11, model);
                                                        ((FieldTextRun) run).setFieldType(5);
                                                    } else {
                                                        run = (CellRef) DrawObjectFactory.createFromType(textRun, (short) 0, model);
                                                    }
                                                } else {
                                                    run = (CellRef) DrawObjectFactory.createFromType(textRun, (short) 0, model);
                                                }
                                            } else {
                                                run = (CellRef) DrawObjectFactory.createFromType(textRun, (short) 11, model);
                                                int style;
                                                switch (fieldType) {
                                                    case 55:
                                                        style = 0;
                                                        break;
                                                    case 57:
                                                        style = 8;
                                                        break;
                                                    case 58:
                                                        style = 2;
                                                        break;
                                                    case 98:
                                                        style = 1;
                                                        break;
                                                    default:
                                                        style = 0;
                                                        break;
                                                }
                                                ((FieldTextRun) run).setFieldType(style);
                                            }
                                        } else if (fieldType != 132 && fieldType != 133) {
                                            run = (CellRef) DrawObjectFactory.createFromType(textRun, (short) 0, model);
                                        } else {
                                            run = (CellRef) DrawObjectFactory.createFromType(textRun, (short) 32, model);
                                        }
                                    } else {
                                        run = (CellRef) DrawObjectFactory.createFromType(textRun, (short) 0, model);
                                    }
                                    if (charStyle.effects.layoutKind == 27 && (styleManager.getRunCategory(textRun) == 19
                                            || styleManager.getRunCategory(textRun) == 13)) {
                                        run = (CellRef) DrawObjectFactory.createFromType(textRun, (short) 1, model);
                                    }
                                    if (layoutKind == 27) {
                                        int specialKind = styleManager.getSpecialKind(run.getTextRun().asCursor());
                                        if (specialKind == 10001 || specialKind == 10002 || specialKind == 10003
                                                || specialKind == 10005 || specialKind == 10006) {
                                            pos = segEnd;
                                            continue;
                                        }
                                    }
                                    float lineWidth = availableWidth;
                                    if (singleChar == 1 && pendingRun != null) {
                                        alignVertical(pendingRun, run, false, 0.0F, charStyle,
                                                availableWidth - pendingRun.getX());
                                        usedWidth += pendingRun.getWidth();
                                    }
                                    if (fixedWidthMode != 0) {
                                        run.setGroupIndex(groupIndex);
                                    } else {
                                        run.setGroupIndex((byte) 0);
                                    }
                                    int runType = run.getType();
                                    if (runType == 0) {
                                        ((TextRun7) run).setBorderBits(layoutState.flags);
                                    } else if (runType == 68) {
                                        run.setEndOffset((int) (pos + 1L));
                                        segEnd = pos + 1L;
                                    } else if (runType == 69) {
                                        run.setEndOffset((int) (pos + 2L));
                                        segEnd = pos + 2L;
                                    }
                                    state = layoutRun(model, charStyle, paraStyle, shapeStyle, paragraph, line, run,
                                            leftIndent, usedWidth, 0.0F, lineWidth - usedWidth, directionLevel,
                                            singleChar, pos, segEnd, paraStart, workFlags, true, runStart, 0);
                                    if (balancedBreak > 0L) {
                                        state = 2;
                                    }
                                    if (run.getType() == 23) {
                                        ((FieldTextRun) run).refreshField();
                                    }
                                    if (state == 0 && storyLimit != 0L && run.getEnd(model) >= storyLimit) {
                                        state = 8;
                                    }
                                    if (state == 3 && charStyle.effects.layoutKind == 27) {
                                        state = 0;
                                    }
                                    if (gridEnd != 0 && fixedWidthMode != 0) {
                                        LineBreakUtil.applyFixedWidth(model, charStyle, paraStyle, shapeStyle, line,
                                                run, gridFlag, 2);
                                    }
                                    if (usedWidth != run.getX()) {
                                        usedWidth = run.getX();
                                    }
                                    float runWidth = run.getWidth();
                                    if (singleChar == 1 && (charStyle.level < 15 || !isNoteStory)
                                            && !shapeStyle.noWidthReset
                                            && LineBreakUtil.isOverflow(availableWidth - usedWidth, runWidth, 2)
                                            && widthResetDone == 0 && paraStyle.lineCount <= 1) {
                                        shapeStyle.lineWidthReset = true;
                                        widthResetDone = 1;
                                        shapeStyle.lineStyle = 0;
                                        float maxWidth = DrawingDefaults.maxLineWidth;
                                        if (shapeStyle.shapeType == 1) {
                                            availableWidth = maxWidth - line.getRightInset();
                                        } else {
                                            availableWidth = maxWidth - line.getLeftInset();
                                        }
                                    }
                                    if (singleChar == 1) {
                                        pendingRun = null;
                                        lastSingleRun = run;
                                        if (((TextRun7) run).getLevelBits() > 0) {
                                            runWidth -= run.getWidth();
                                            pendingRun = run;
                                        }
                                    } else if (pendingRun != null && ((TextRun7) pendingRun).getLevelBits() == 3
                                            && canMergeRuns(model, pendingRun, run, text, shapeStyle, charStyle,
                                                    paraStyle, pos, runEnd, segmentStart, false)) {
                                        runWidth += pendingRun.getWidth();
                                        pendingRun = null;
                                    }
                                    usedWidth += runWidth;
                                    pos = segEnd;
                                    int canContinue = 1;
                                    if (gridEnd != 0 && fixedWidthMode != 0 && state == 0) {
                                        state = availableWidth - usedWidth < 0.0F ? 2 : state;
                                        TextRun nextRun = model.getLeafElement(runEnd);
                                        if (nextRun != null
                                                && !attrStyles.isInvisibleRun(nextRun, paraAttrs, charStyle, false)
                                                && attrStyles.getFixedWidth(nextRun, paragraph) / 20
                                                        * DlgUtility.POINT_TO_PIXEL > availableWidth - usedWidth) {
                                            state = 2;
                                            canContinue = 0;
                                        }
                                    }
                                    if (fixedWidthMode == 0 && pos == runEnd && pos < paragraphEnd && mode != 1
                                            && mode != 2 && paraStyle.bulletType != 3) {
                                        TextRun nextRun = model.getLeafElement(runEnd);
                                        int ignoreFixedWidth = attrStyles.getIntAttribute(nextRun, paraAttrs, -294) == 1
                                                ? 1 : 0;
                                        if (nextRun != null) {
                                            short fixedWidth = attrStyles.getFixedWidth(nextRun, paragraph);
                                            if (ignoreFixedWidth == 0 && fixedWidth > 0
                                                    && fixedWidth / 20 * DlgUtility.POINT_TO_PIXEL
                                                            > availableWidth - usedWidth) {
                                                state = 2;
                                                canContinue = 0;
                                            }
                                        }
                                    }
                                    if (state != 0) {
                                        breakPos = run.getEnd(model);
                                        widthExceeded = usedWidth >= availableWidth;
                                        if (state == 2 && breakLength > 0 && run.getBreakIndex() < breakLength) {
                                            usedWidth -= run.getWidth();
                                            breakPos = segEnd = run.getStart(model);
                                            line.removeFrom(run, true);
                                        }
                                        if (state == 3 && breakPos + 1L <= limit
                                                && model.getCharAt(breakPos - 1L) == '\u000f'
                                                && (model.getCharAt(breakPos) == '\n' || model.getCharAt(breakPos) == '\r')
                                                && storyType == 0L && !charStyle.keepPageMark) {
                                            breakPos += 1L;
                                            widthExceeded = true;
                                            if (run.getType() == 0) {
                                                ((TextRun7) run).setEnd((int) (breakPos - paraStart), true);
                                            } else {
                                                run.setEndOffset((int) (breakPos - paraStart));
                                            }
                                        }
                                        if (state == 3 && breakPos + 1L == paraStyle.paragraphEnd
                                                && breakPos + 1L <= limit && !FlagUtil.isSet(workFlags, 5)
                                                && model.getCharAt(breakPos) == '\f') {
                                            breakPos += 1L;
                                            widthExceeded = true;
                                            if (run.getType() == 0) {
                                                ((TextRun7) run).setEnd((int) (breakPos - paraStart), true);
                                            } else {
                                                run.setEndOffset((int) (breakPos - paraStart));
                                            }
                                        }
                                        if (state == 4 && breakPos == run.getStart(model)) {
                                            line.removeFrom(run, true);
                                        }
                                        if (state != 2 || fixedWidthMode == 0 || canContinue == 0) {
                                            moreSegments = 0;
                                            break segment;
                                        }
                                        state = availableWidth - usedWidth > 0.0F ? 0 : state;
                                    } else if (paraStyle.bulletType == 3) {
                                        // Distributed alignment: pad each run group to whole grid cells.
                                        pos = run.getEnd(model);
                                        segEnd = pos;
                                        byte alignFlags = run.getAlignFlags();
                                        if ((alignFlags & 0x10) == 16) {
                                            byte groupAlign = (byte) (alignFlags & 0xf);
                                            float groupWidth = run.getWidth() + run.getLeftInset();
                                            if ((groupAlign & 7) == 6) {
                                                groupWidth += run.getRightInset();
                                                usedWidth += run.getRightInset();
                                            }
                                            int groupCount = 1;
                                            CellRef groupRun = run;
                                            while (true) {
                                                CellRef previous = (CellRef) groupRun.getPrevious();
                                                if (previous == null || previous.getAlignFlags() != groupAlign) {
                                                    float gridWidth = 0.0F;
                                                    for (float remaining = groupWidth; remaining > 0.0F;
                                                            remaining -= paraStyle.gridPitch) {
                                                        gridWidth += paraStyle.gridPitch;
                                                    }
                                                    float padding = (gridWidth - groupWidth) / 2.0F;
                                                    byte alignKind = (byte) (groupAlign & 7);
                                                    int overflowed = 0;
                                                    int index = 0;
                                                    while (index < groupCount) {
                                                        groupRun.setAlignFlags(alignKind);
                                                        if (index == 0) {
                                                            groupRun.setLeftInset(groupRun.getLeftInset() + padding);
                                                            usedWidth += padding;
                                                        }
                                                        groupRun.setX(groupRun.getX() + padding);
                                                        if (index == groupCount - 1) {
                                                            groupRun.setRightInset(groupRun.getRightInset() + padding);
                                                            usedWidth += padding;
                                                        }
                                                        if (!(groupRun.getOrigin((byte) 0)
                                                                + groupRun.getExtent((byte) 0) > availableWidth)) {
                                                            groupRun = (CellRef) groupRun.getNext();
                                                            index++;
                                                            continue;
                                                        }
                                                        groupRun.setX(groupRun.getX() - padding);
                                                        float startX = usedWidth - groupRun.getExtent((byte) 0);
                                                        runStart = model.getRunStart(groupRun.getStart(model));
                                                        state = layoutRun(model, charStyle, paraStyle, shapeStyle,
                                                                paragraph, line, groupRun, leftIndent, groupRun.getX(),
                                                                0.0F, availableWidth - groupRun.getX(), directionLevel,
                                                                singleChar, groupRun.getStart(model),
                                                                groupRun.getEnd(model), paraStart, workFlags, false,
                                                                runStart, 0);
                                                        if (startX != groupRun.getX()) {
                                                            startX = groupRun.getX();
                                                        }
                                                        usedWidth = startX + groupRun.getExtent((byte) 0);
                                                        pos = segEnd;
                                                        breakPos = groupRun.getEnd(model);
                                                        widthExceeded = usedWidth >= availableWidth;
                                                        moreSegments = 0;
                                                        overflowed = 1;
                                                        run = groupRun;
                                                        line.removeFrom(groupRun.getNext(), true);
                                                        break;
                                                    }
                                                    if (overflowed != 0) {
                                                        break segment;
                                                    }
                                                    break;
                                                }
                                                groupRun = previous;
                                                groupCount++;
                                                groupWidth += groupRun.getWidth();
                                            }
                                        }
                                    }
                                    if (firstSegment != 0) {
                                        firstSegment = 0;
                                        workFlags = FlagUtil.set(workFlags, 4, false);
                                    }
                                    continue;
                                }
                            }
                            if (moreSegments != 0) {
                                TextRun nextDirectionRun = model.getDirectionRun(pos);
                                if (nextDirectionRun != null) {
                                    directionEnd = nextDirectionRun.getEndOffset(model);
                                    directionLevel = nextDirectionRun.getLevel(model);
                                    break;
                                }
                                directionEnd = Long.MAX_VALUE;
                                directionLevel = 0;
                            }
                            break;
                        }
                    }
                    if (pos == runEnd) {
                        runStart = breakPointEnd == -1L ? runEnd : runStart;
                        if (fixedWidthMode != 0 && gridEnd != 0 && state != 0) {
                            char ch = model.getCharAt(runEnd);
                            if (attrStyles.isHiddenRun(model.getLeafElement(runEnd))) {
                                ch = model.getCharAt(runEnd + 1L);
                            }
                            if (ch == '\u000b' || ch == '\n' || ch == '\r') {
                                state = 0;
                            }
                        }
                    }
                    if (breakPos != -1L && state == 2) {
                        TextSegment breakText = shapeStyle.textStyle == null
                                ? model.getText(lineStart,
                                        Math.min(Math.max(paragraphEnd, segEnd), segEnd + 200L) - lineStart)
                                : shapeStyle.textStyle.getText(model, lineStart, lineStart - paraStart,
                                        Math.min(Math.max(paragraphEnd, segEnd), segEnd + 200L) - lineStart);
                        long textStart = lineStart;
                        boolean pageBreakFlag = FlagUtil.isSet(workFlags, 5);
                        long breakEnd = textStart + (FontUtils.findBreak(model, breakText, widthExceeded,
                                (int) (breakPos - lineStart),
                                FlagUtil.isSet(workFlags, 12) && !FlagUtil.isSet(workFlags, 30), directionLevel,
                                shapeStyle.shapeType, pageBreakFlag, shapeStyle, charStyle) & 0xfffffff);
                        if (breakEnd > breakPos && run != null) {
                            BorderSpec border = (BorderSpec) run.getBorder();
                            long runLimitAtBreak = model.getRunEnd(breakPos);
                            fixedWidthMode = gridMode == 0
                                    && attrStyles.getFixedWidth(model.getLeafElement(breakPos - 1L), paragraph) != 0 ? 1 : 0;
                            if (breakEnd < runLimitAtBreak && layoutState.flags == 0) {
                                run.setEndOffset((int) (breakEnd - paraStart));
                                run.setWidth(run.measureWidth(model, charStyle, paraStyle, shapeStyle)
                                        + (border != null ? border.getLeftWidth() + border.getRightWidth() : 0.0F));
                            } else if (ruleBreaking == 0 || fixedWidthMode == 0) {
                                // Lay out the text up to the break point that did not fit into this run.
                                long cursor;
                                if (layoutState.flags != 0) {
                                    cursor = run.getEnd(model);
                                } else {
                                    run.setEndOffset((int) (runLimitAtBreak - paraStart));
                                    run.setWidth(run.measureWidth(model, charStyle, paraStyle, shapeStyle)
                                            + (border != null ? border.getLeftWidth() + border.getRightWidth() : 0.0F));
                                    cursor = runLimitAtBreak;
                                }
                                while (cursor < breakEnd) {
                                    boolean pageBreak = FlagUtil.isSet(workFlags, 5);
                                    char ch = model.getCharAt(cursor);
                                    if (pageBreak && (ch == '\f' || ch == '\u000e' || ch == '\u000f')) {
                                        break;
                                    }
                                    textRun = model.getLeafElement(cursor);
                                    long cursorRunEnd = model.getRunEnd(cursor);
                                    if (layoutKind != 14 && layoutKind != 16 && layoutKind != 27) {
                                        LayoutHooks.getInstance().prepareRun(model, charStyle, paraStyle, shapeStyle,
                                                paragraph, textRun, line, cursor, cursorRunEnd, workFlags, mode);
                                    }
                                    if (styleManager.isInvisible(textRun, paragraph, charStyle, false)) {
                                        cursor = cursorRunEnd;
                                        continue;
                                    }
                                    CellRef extraRun = (CellRef) DrawObjectFactory.createFromType(textRun, (short) 0, model);
                                    runStart = model.getRunStart(cursor);
                                    TextRun cursorDirectionRun = model.getDirectionRun(cursor);
                                    byte cursorLevel;
                                    if (cursorDirectionRun != null) {
                                        cursorLevel = cursorDirectionRun.getLevel(model);
                                    } else {
                                        cursorLevel = 0;
                                    }
                                    layoutRun(model, charStyle, paraStyle, shapeStyle, paragraph, line, extraRun,
                                            runIndent, run.getX() + run.getWidth(), run.getY(), 10000.0F, cursorLevel,
                                            0, cursor, cursorRunEnd < breakEnd ? cursorRunEnd : breakEnd, paraStart,
                                            workFlags, true, runStart, 0);
                                    usedWidth += run.getWidth();
                                    run = extraRun;
                                    cursor = run.getEnd(model);
                                }
                                if (attrStyles.isInvisible(textRun, paragraph, charStyle, false)
                                        || cursor < paragraphEnd && LineBreakUtil.isBreakChar(model.getCharAt(cursor))) {
                                    state = 0;
                                    pos = cursor;
                                    continue;
                                }
                                if (model.getCharAt(breakEnd) == '\f') {
                                    state = 0;
                                    pos = breakEnd;
                                    continue;
                                }
                                if (model.getCharAt(breakEnd - 1L) == '\u000f') {
                                    state = 4;
                                    breakPos = breakEnd + 1L;
                                }
                            }
                        }
                        int balance = 0;
                        if (optimized && balanced
                                && (!LayoutChecks.isSpecialParagraph(model, paraStart)
                                        || availableWidth * 3.0F > paraStyle.totalWidth)
                                && LineBreakUtil.getBalanceKind(model, paraStart, paragraphEnd - paraStart) > 5) {
                            balance = 1;
                        }
                        if (balance != 0) {
                            pos = breakPos;
                            int balanceKind = LineBreakUtil.getBalanceKind(model, breakPos, paragraphEnd - breakPos);
                            if (balanceKind == 2) {
                                balancedBreak = breakPos;
                                continue;
                            }
                            if (balanceKind > 0 && run != null) {
                                LayoutElement node = (LayoutElement) run;
                                int initialKind = balanceKind;
                                LayoutElement previousNode;
                                for (; balanceKind < 2 && node != null; balanceKind = LineBreakUtil.getBalanceKind(
                                        model, pos, paragraphEnd - pos), node = previousNode) {
                                    pos = node.getStart(model);
                                    usedWidth -= node.getWidth();
                                    previousNode = node.getPrevious();
                                    line.removeFrom(node, false);
                                }
                                line.setEndOffset((int) pos);
                                if (node == null) {
                                    balancedBreak = breakPos;
                                    int kind = initialKind;
                                    long lineStartPos = line.getStart(model);
                                    for (; kind < 2 && balancedBreak > lineStartPos; balancedBreak -= 1L,
                                            kind = LineBreakUtil.getBalanceKind(model, balancedBreak,
                                                    paragraphEnd - balancedBreak)) {}
                                    runStart = model.getRunStart(pos);
                                    state = 0;
                                    balanced = false;
                                    continue;
                                }
                                breakPos = pos;
                            }
                        }
                    }
                }
            }
            FontLayoutUtil.releaseLayoutState(layoutState);
            long lineEnd;
            if (breakPos != -1L && state != 2) {
                line.setEndOffset((int) (breakPos - paraStart));
                lineEnd = breakPos;
            } else {
                line.setEndOffset((int) (pos - paraStart));
                lineEnd = pos;
            }
            // Nothing visible was laid out on this line.
            if (onlySkipped != 0) {
                line.setRatio(1.0F);
                line.setWidth(0.0F);
                shapeStyle.lineStyle = savedAlignMode;
                shapeStyle.gridOverflow = false;
                line.setBreakState(state);
                return state;
            }
            if (breakPos != -1L && state == 2) {
                TextSegment lineText = shapeStyle.textStyle == null
                        ? model.getText(lineStart, Math.min(Math.max(paragraphEnd, lineEnd), lineEnd + 200L) - lineStart)
                        : shapeStyle.textStyle.getText(model, lineStart, lineStart - paraStart,
                                Math.min(Math.max(paragraphEnd, lineEnd), lineEnd + 200L) - lineStart);
                if (NumberFormatUtil.getFormatter(model) != null) {
                    int copied = 0;
                    line.getFirstChild();
                    LayoutElement node = line.getFirstChild();
                    for (; node != null; node = node.getNext()) {
                        if (node.getType() == 68) {
                            int index = (int) (node.getEnd(model) - lineStart) + lineText.offset;
                            if (copied == 0) {
                                lineText = lineText.copy();
                                copied = 1;
                            }
                            lineText.setCharAt(index, ',');
                        }
                    }
                }
                int fixedAtBreak = gridMode == 0
                        && attrStyles.getFixedWidth(model.getLeafElement(breakPos - 1L), paragraph) != 0 ? 1 : 0;
                if (skippedAny != 0) {
                    // Mask skipped text so it does not influence the break search.
                    lineText = lineText.copy();
                    LayoutElement node = line.getFirstChild();
                    long cursor = lineStart;
                    for (; node != null; node = node.getNext()) {
                        long nodeStart = node.getStart(model);
                        if (nodeStart > cursor) {
                            int index = (int) (cursor - lineStart) + lineText.offset;
                            for (; cursor < nodeStart; cursor += 1L) {
                                if (lineText.charAt(index) == '\b') {
                                    lineText.setCharAt(index, '\u2018');
                                } else {
                                    lineText.setCharAt(index, ',');
                                }
                                index++;
                            }
                        }
                        cursor = node.getEnd(model);
                    }
                    if (cursor < breakPos) {
                        int index = (int) (cursor - lineStart) + lineText.offset;
                        for (; cursor < breakPos; cursor += 1L) {
                            lineText.setCharAt(index, ',');
                            index++;
                        }
                    }
                }
                if (hasCombined != 0) {
                    lineText = lineText.copy();
                    LayoutElement node = line.getFirstChild();
                    for (; node != null; node = node.getNext()) {
                        long nodeStart = node.getStartOffset(model);
                        long nodeEnd = node.getEndOffset(model);
                        if (attrStyles.isCombinedChars(node.getTextRun().getStyle(model))) {
                            int index = (int) (nodeStart - lineStart) + lineText.offset;
                            if (index > 0) {
                                for (; nodeStart < nodeEnd; nodeStart += 1L) {
                                    index++;
                                }
                            }
                        }
                    }
                }
                int punctuationBreak = 0;
                if (paraStyle.bulletType >= 3 && storyType != 1152921504606846976L
                        && storyType != 2305843009213693952L) {
                    char ch = model.getCharAt(breakPos);
                    if (ch != '\\') {
                        int type = Character.getType(ch);
                        if (type >= 20 && type <= 24 || type >= 29 && type <= 30) {
                            punctuationBreak = 1;
                        }
                    }
                }
                if (punctuationBreak != 0 && run != null) {
                    shapeStyle.allowHyphen = false;
                    shapeStyle.forcedBreak = true;
                    widthExceeded = true;
                }
                long breakAt = lineStart;
                if (ruleBreaking != 0 && fixedAtBreak != 0) {
                    long[] wordRange = LayoutUtils.getLayoutRanges(model, breakPos, true);
                    if (wordRange != null) {
                        if (line.getFirstChild() != null && line.getFirstChild().getStart(model) >= wordRange[0]) {
                            breakAt = breakPos;
                        } else {
                            breakAt = wordRange[0];
                        }
                    }
                } else {
                    boolean pageBreakFlag = FlagUtil.isSet(workFlags, 5);
                    if (paraStyle.justifyMode == 2 && line.getPrevious() == null && lineText.length() > 8
                            && line.getSourceStart(model) == storyType) {
                        for (int i = 0; i < 8; i++) {
                            lineText.setCharAt(i, 'a');
                        }
                        pageBreakFlag = false;
                    }
                    int breakResult = FontUtils.findBreak(model, lineText, widthExceeded, (int) (breakPos - lineStart),
                            FlagUtil.isSet(workFlags, 12) && !FlagUtil.isSet(workFlags, 30), directionLevel,
                            shapeStyle.shapeType, pageBreakFlag, shapeStyle, charStyle);
                    breakAt += (long) (breakResult & 0xfffffff);
                    if ((breakResult & 0x80000000) != 0) {
                        state = 1;
                    }
                    LayoutElement lastNode = line.getLastChild();
                    if (line.getParent().getType() == 2 && lastNode != null && lastNode.getType() == 69
                            && breakAt == lineStart) {
                        breakAt = run.getEnd(model);
                    }
                    AppContext2 control = ((WpDocument) model).getAppContext();
                    ShapeObject owner = (ShapeObject) run.getOwner();
                    int vertical = owner != null && owner.getFrame() != null && owner.getFrame().isVertical()
                            || charStyle.rotation != 0 ? 1 : 0;
                    int strictBreak = LanguageOptions.isStrictBreak(control) && vertical == 0 ? 1 : 0;
                    if (run.getType() == 68 && state == 2 && strictBreak != 0) {
                        breakAt = pos - 1L;
                    }
                    if (ruleBreaking != 0 && LineBreakUtil.getWordKind(model, breakAt) > 0) {
                        long[] wordRange = LayoutUtils.getLayoutRanges(model, breakAt, true);
                        if (wordRange != null) {
                            if (wordRange[0] == lineStart) {
                                breakAt = breakPos;
                            } else {
                                breakAt = wordRange[0];
                            }
                        }
                    }
                }
                if (breakAt == lineStart) {
                    line.removeFrom(line.getFirstChild(), true);
                    shapeStyle.lineStyle = savedAlignMode;
                    shapeStyle.gridOverflow = false;
                    line.setBreakState(state);
                    return state;
                }
                long runEndPos;
                if (run != null && run.getType() == 15 && (runEndPos = run.getEnd(model)) < breakAt) {
                    TextRun endDirectionRun = model.getDirectionRun(runEndPos);
                    byte endLevel;
                    if (endDirectionRun != null) {
                        endLevel = endDirectionRun.getLevel(model);
                    } else {
                        endLevel = 0;
                    }
                    layoutRun(model, charStyle, paraStyle, shapeStyle, paragraph, line,
                            (CellRef) DrawObjectFactory.createFromType(model.getLeafElement(runEndPos), (short) 0, model), runIndent,
                            run.getX() + run.getWidth(), run.getY(), 10000.0F, endLevel, 0, runEndPos, breakAt,
                            paraStart, workFlags, true, runEndPos, 0);
                }
                int joinBreak = 0;
                if (charStyle.joinBreak && state != 4 && state != 3 && directionLevel == 1
                        && shapeStyle.shapeType == 1) {
                    int[] adjusted = FontUtils.findJoinBreak(lineText.getChars(), (int) (breakAt - lineStart),
                            (int) (breakPos - lineStart));
                    if (adjusted != null) {
                        breakAt = adjusted[0] + lineStart;
                        joinBreak = adjusted[1] == 1 ? 1 : 0;
                    }
                }
                LayoutElement breakNode = findBreakNode(model, charStyle, paraStyle, shapeStyle, line, leftIndent,
                        breakAt, true);
                if (state == 3) {
                    LayoutElement lastNode = line.getLastChild();
                    if (lastNode != null && lastNode.getType() == 0) {
                        if (((CellRef) lastNode).getBreakMode() == 1) {
                            ((TextRun7) lastNode).setForcedBreak(true);
                        }
                        ((CellRef) lastNode).setBreakMode((byte) 2);
                    }
                }
                if (joinBreak != 0 && breakNode != null) {
                    FillerNode filler = new FillerNode();
                    filler.init(model, paraStyle, shapeStyle, paragraph, breakNode.getTextRun());
                    float totalWidth = 0.0F;
                    for (LayoutElement node = line.getFirstChild(); node != null; node = node.getNext()) {
                        totalWidth += node.getWidth();
                    }
                    if (availableWidth - totalWidth - filler.getWidth() <= 0.0F) {
                        findBreakNode(model, charStyle, paraStyle, shapeStyle, line, leftIndent,
                                FontUtils.findJoinBreak(lineText.getChars(), (int) (breakAt - lineStart),
                                        (int) (breakPos - lineStart))[0] + lineStart,
                                true);
                    }
                    filler.setLocation(line.getX(), line.getY());
                    line.appendChild(filler);
                    line.setLocation(filler.getWidth() + filler.getGap(), line.getY());
                }
                TextSegment.recycle(lineText);
            }
            if (state != 8 && !FlagUtil.isSet(workFlags, 15)) {
                long endBefore = line.getEnd(model);
                if (paraStyle.alignment < 3 || storyType == 2305843009213693952L) {
                    line.adjustTrailing(endBefore, paraStart, availableWidth, charStyle, paraStyle, shapeStyle,
                            charStyle.effects, directionLevel, workFlags, inlineObjects, floatingObjects, storyType);
                }
                long endAfter = line.getEnd(model);
                char lastChar = model.getCharAt(endAfter - 1L);
                if (layoutKind != 98 && balancedBreak <= 0L
                        && styleManager.isSkippable(model.getLeafElement(endAfter), paragraph, charStyle)
                        && !LayoutHooks.getInstance().hasPendingContent(line) && !LineBreakUtil.isLineEnd(lastChar)
                        && layoutKind != 14 && layoutKind != 16 && layoutKind != 27) {
                    long cursor = endAfter;
                    while (cursor < limit) {
                        TextRun textRun = model.getLeafElement(cursor);
                        long cursorRunStart = model.getRunStart(cursor);
                        long cursorRunEnd = model.getRunEnd(cursor);
                        LayoutHooks.getInstance().prepareRun(model, charStyle, paraStyle, shapeStyle, paragraph,
                                textRun, line, cursor, cursorRunEnd, workFlags, mode);
                        if (styleManager.isSkippable(textRun, paragraph, charStyle)) {
                            cursor = cursorRunEnd;
                            continue;
                        }
                        TextSegment runText = shapeStyle.textStyle == null
                                ? model.getText(cursorRunStart, cursorRunEnd - cursorRunStart)
                                : shapeStyle.textStyle.getText(model, cursorRunStart, cursorRunStart - paraStart,
                                        cursorRunEnd - cursorRunStart);
                        if (runText != null && runText.count == 1
                                && runText.charAt(runText.getBeginIndex()) == '\n') {
                            CellRef newlineRun = (CellRef) DrawObjectFactory.createFromType(textRun, (short) 0, model);
                            CellRef lastRun = (CellRef) line.getLastChild();
                            state = layoutRun(model, charStyle, paraStyle, shapeStyle, paragraph, line, newlineRun,
                                    runIndent, lastRun.getX() + lastRun.getWidth(), 0.0F, availableWidth,
                                    directionLevel, 2, cursorRunStart, cursorRunEnd, paraStart, workFlags, true,
                                    cursorRunStart, 0);
                            line.setEndOffset((int) (cursorRunEnd - paraStart));
                            break;
                        }
                        line.setEndOffset((int) (cursor - paraStart));
                        break;
                    }
                }
                if (balancedBreak > 0L && endAfter > endBefore && endAfter < paragraphEnd) {
                    int relativeEnd = (int) (endBefore - paraStart);
                    CellRef lastRun = (CellRef) line.getLastChild();
                    if (lastRun.getType() == 0) {
                        ((TextRun7) lastRun).setEnd(relativeEnd, true);
                    } else {
                        lastRun.setEndOffset(relativeEnd);
                    }
                    line.setEndOffset(relativeEnd);
                }
            }
            if (pendingRun != null) {
                alignVertical(pendingRun, null, false, 0.0F, charStyle, availableWidth - pendingRun.getX());
            }
            if (mode != 2) {
                relayoutLines(line, model, charStyle, paraStyle, shapeStyle);
            }
            float alignWidth = availableWidth;
            if (gridMode != 0) {
                if (firstLineGrid != 0 && gridBrokeAtStart == 0) {
                    shapeStyle.gridSize -= 2.0F;
                    shapeStyle.gridSize = Math.max(shapeStyle.gridSize, 1.0F);
                    RangeOperations.alignToGrid(charStyle, paraStyle, shapeStyle, line,
                            (CellRef) line.getLastChild(), line.getEnd(model) - line.getStart(model) <= 1L, 2, model,
                            shapeStyle.gridSize - shapeStyle.leftPadding - shapeStyle.rightPadding - leftIndent,
                            attrOps);
                } else {
                    shapeStyle.lineStyle = savedAlignMode;
                    alignWidth = Math.min(
                            shapeStyle.gridSize - shapeStyle.leftPadding - shapeStyle.rightPadding - leftIndent,
                            alignWidth);
                }
            }
            if (optimized && !LayoutChecks.isSpecialParagraph(model, paraStart)
                    && attrStyles.getDirectionKind(paragraph.getCellRef()) == 0 && storyType == 0L) {
                line.setTrailingIndent(trailingIndent);
            }
            line.align(charStyle, paraStyle, shapeStyle, attrOps, alignWidth, (short) 2,
                    !FlagUtil.isSet(workFlags, 9) || mode == 1 || mode == 2, model);
            if (lastSingleRun != null) {
                int orientation = styleManager.getOrientation(paragraph);
                if (orientation == 1 || orientation == 2) {
                    adjustOrientedRun(model, line, lastSingleRun, false, (byte) 0);
                }
            }
            if (charStyle.direction != 1 && charStyle.direction != 2) {
                joinSimilarRuns(line, model, shapeStyle, paraStart);
            } else {
                layoutRuns(line, model, charStyle, paraStyle, shapeStyle, attrOps, false);
            }
            if (paraStyle.anchors != null && paraStyle.anchors.size() > 0) {
                for (int i = paraStyle.anchors.size() - 1; i >= 0; i--) {
                    FloatingAnchor anchor = (FloatingAnchor) paraStyle.anchors.get(i);
                    if (BitMaskUtil.getTypeBits(anchor.getStart(model)) != BitMaskUtil.getTypeBits(
                            line.getEnd(model)) || anchor.getParent() != line
                            || anchor.getStart(model) < line.getEnd(model)) {
                        break;
                    }
                    paraStyle.anchors.remove(anchor);
                }
            }
            if (model.isLineMarkEnabled()) {
                line.setMarked(LineMarkUtil.needsMark(lineStart, line.getEnd(model), model,
                        line.getPrevious() == null));
            }
            shapeStyle.lineStyle = savedAlignMode;
            shapeStyle.gridOverflow = false;
            line.setBreakState(state);
            return state;
        }
        return DirectionalLineLayout.layoutLine(model, line, attrStyles, paragraph, charStyle, paraStyle, shapeStyle,
                attrOps, inlineObjects, floatingObjects, leftIndent, runIndent, extraIndent, availableWidth,
                trailingIndent, paraStart, paragraphEnd, limit, flags, mode);
    }

    public static int layoutPiece(DocumentModel doc, CharStyle charStyle, ParaStyle paraStyle,
            ShapeStyle shapeStyle, TextRun run, ParaLine line, CellRef cell, float baseX, float x, float y,
            float width, byte dir, int mode, long start, long end, long base, int docId,
            boolean addToLine, long lineStart, int levelShift) {
        int status = 0;
        if (addToLine) {
            line.addItem(cell);
        }
        cell.setRunInfo(FontStyleUtil.buildLineCharStyle(doc, charStyle, paraStyle, shapeStyle, cell.getKind(), cell.getKindMask()));
        cell.setStyleBits(FontStyleUtil.buildParaStyleFlags(charStyle, cell.getStyleBits()));
        cell.setLevel(FontStyleUtil.adjustCharIndex(cell.getLevel(), levelShift));
        boolean layoutChange = true;
        LayoutNode prev = cell.getPrevious();
        if (prev != null && cell.getKind() == 0 && prev.getKind() == 0
                && prev.getAnchorInfo() == cell.getAnchorInfo()) {
            if (cell.getPending() > 0) {
                layoutChange = true;
            } else {
                cell.setStartOffset((int) (start - base));
                cell.setEndOffset((int) (end - base));
                if (PreviewController.hasEndpointAt(cell, doc, start)) {
                    layoutChange = true;
                } else {
                    // continues the previous run, so take over its layout
                    layoutChange = false;
                    ((TextRun7) cell).updateFrom(doc, run, charStyle, (TextRun7) prev);
                }
            }
        }
        cell.setPosition(start - lineStart);
        applyCharacterStyle(doc, paraStyle, shapeStyle, dir, cell);
        cell.setFlagA(mode == 1);
        cell.setFlagB(dir == 1);

        cell.setStartOffset((int) (start - base));
        cell.setEndOffset((int) (end - base));
        cell.setOrigin(x, y);
        if (layoutChange) {
            if (mode == 2 && prev != null) {
                ((TextRun7) cell).setStyle(Color.black, ((CellRef) prev).getSpanStart(), ((CellRef) prev).getSpanEnd());
            } else {
                cell.initLayout(doc, run, charStyle, shapeStyle, paraStyle, docId);
            }
        }

        float height = cell.measureHeight(doc);
        float extraWidth = 0.0F;
        PooledFrameBorder border = (PooledFrameBorder) cell.getBorder();
        if (border != null) {
            extraWidth = border.getLeftSize() + border.getRightSize();
            PooledFrameBorder prevBorder = (prev == null ? null : (PooledFrameBorder) prev.getBorder());
            if (prevBorder != null && prevBorder.hasRightJoin() && border.hasLeftJoin()) {
                // adjoining borders share their common edge
                float toReduce = prevBorder.getJoinWidth();
                width += toReduce;
                prev.setWidth(prev.getWidth() - toReduce);
                cell.setX(x - toReduce);
            }
        }
        float w;
        if (mode == 1) {
            FlowIndent.applyIndent(shapeStyle, start - base);
            w = tabAdvance(doc, cell, charStyle, paraStyle, shapeStyle, baseX + x,
                    run, (int) (cell.getStartOffset(doc) - line.getBaseX(doc)), line, width, false, docId);
            if (PositionUtil.highBits(start) == 0L && paraStyle.marginA == 1) {
                float bullet_x = w;
                while (bullet_x > paraStyle.bulletSize) {
                    bullet_x -= paraStyle.bulletSize;
                }
                if (bullet_x > paraStyle.bulletSize / 2.0F) {
                    bullet_x -= paraStyle.bulletSize;
                }
                w -= bullet_x;
            }
            if ((shapeStyle.snapX && w > width || w <= 0.0F && width <= 0.0F) && start > line.getStartX(doc)
                    || charStyle.level < 15 && width > w && width < w * 1.1F
                    && doc.getCharAt(start + 1L) == '\t' && doc.getCharAt(start - 1L) == '\t') {
                status = 2;
                w = 0.0F;
                cell.setEndOffset((int) (start - base));
            }
        } else {
            status = cell.layoutCellRun(doc, charStyle, paraStyle, shapeStyle, width - extraWidth, docId, run);
            w = cell.getWidth();
        }
        FieldHandler handler = (FieldHandler) doc.getHandler(24);
        boolean specialField = false;
        if (handler != null) {
            CharInfo ci = handler.getFieldAt(doc, start);
            if (ci != null && ci.getType() == 132) {
                specialField = true;
            }
        }
        if (border != null && !specialField) {
            w += extraWidth;
        }

        cell.setSize(w, height);
        return status;
    }

    public static float computeIndent(ParaStyle paraStyle, LayoutElement li, ShapeStyle shapeStyle, boolean flag) {
        float indent = 0.0F;
        if (flag) {
            if (shapeStyle.dashStyle == 1) {
                indent = shapeStyle.dashOffset;
            }
        } else {
            if (shapeStyle.dashStyle == 2) {
                indent = shapeStyle.dashOffset;
            }
            if (paraStyle.marginA == 1) {
                indent /= 2.0F;
            }
        }
        return indent;
    }

    public static TextRun[] getRunsInRange(DocumentModel model, long position, long end) {
        long run_type = PositionUtil.runKey(position);
        if (run_type == 0L) {
            return model.getRuns(position, (end - position));
        } else {
            return null;
        }
    }

    public static void positionChildren(LayoutBox box, int direction) {
        positionLeading(box, direction);
        positionTrailing(box, direction);
    }

    private static void positionTrailing(LayoutBox box, int direction) {
        if (direction == 0) {
            return;
        }
        LayoutNode li = box.getTrailingItems();
        if (li != null) {
            short align = box.getAlignment();
            if (align == 2) {
                float bottom = box.childrenSizeOf((byte) 1) + box.getLeadingSize() + LayoutUtils.defaultFontSizePx;
                while (li != null) {
                    li.setY(bottom);
                    bottom += li.getHeight();
                    li = li.getNext();
                }
            } else if (align == 1) {
                float right = box.getWidth() - box.childrenSizeOf((byte) 0) - box.getLeadingSize() - LayoutUtils.defaultFontSizePx;
                while (li != null) {
                    right -= li.getWidth();
                    li.setX(right);
                    li = li.getNext();
                }
            } else if (align == 0) {
                float left = box.childrenSizeOf((byte) 0) + box.getLeadingSize() + LayoutUtils.defaultFontSizePx;
                while (li != null) {
                    li.setX(left);
                    left += li.getWidth();
                    li = li.getNext();
                }
            } else {
                float top = box.getHeight() - box.childrenSizeOf((byte) 1) - box.getLeadingSize() - LayoutUtils.defaultFontSizePx;
                while (li != null) {
                    top -= li.getHeight();
                    li.setY(top);
                    li = li.getNext();
                }
            }
        }
    }

    private static void positionLeading(LayoutBox box, int direction) {
        box.updateLeadingSize();
        LayoutNode li = box.getLeadingItems();
        if (li != null) {
            short align = box.getAlignment();
            if (align == 2) {
                float bottom = box.getHeight() - box.getLeadingSize();
                if (direction == 1) {
                    float temp = box.childrenSizeOf((byte) 1);
                    if (bottom > temp) {
                        bottom = temp;
                    }
                }
                bottom += LayoutUtils.defaultFontSizePx;
                while (li != null) {
                    li.setY(bottom);
                    bottom += li.getHeight();
                    li = li.getNext();
                }
            } else if (align == 1) {
                float right = box.getLeadingSize();
                if (direction == 1) {
                    float temp = box.getWidth() - box.childrenSizeOf((byte) 0);
                    if (temp > right) {
                        right = temp;
                    }
                }
                right -= LayoutUtils.defaultFontSizePx;
                while (li != null) {
                    right -= li.getWidth();
                    li.setX(right);
                    li = li.getNext();
                }
            } else if (align == 0) {
                float left = box.getWidth() - box.getLeadingSize();
                if (direction == 1) {
                    float temp = box.childrenSizeOf((byte) 0);
                    if (left > temp) {
                        left = temp;
                    }
                }
                left += LayoutUtils.defaultFontSizePx;
                while (li != null) {
                    li.setX(left);
                    left += li.getWidth();
                    li = li.getNext();
                }
            } else {
                float top = box.getLeadingSize();
                if (direction == 1) {
                    float temp = box.getHeight() - box.childrenSizeOf((byte) 1);
                    if (top > temp) {
                        top = temp;
                    }
                }
                top -= LayoutUtils.defaultFontSizePx;
                while (li != null) {
                    top -= li.getHeight();
                    li.setY(top);
                    li = li.getNext();
                }
            }
        }
    }

    /** Cuts the obstacles out of the given area; null when none of them overlaps it. */
    public static LinkedBounds subtractRects(Vector obs,
            float x, float y, float width, float height) {
        int count = (obs == null ? 0 : obs.size());
        if (count < 1) {
            return null;
        }

        boolean do_it = false;
        LinkedBounds ret = new LinkedBounds(x, y, width, height);
        for (int i = 0; i < count; i++) {
            LinkedBounds ro = (LinkedBounds) obs.get(i);
            LinkedBounds pb = null;
            for (LinkedBounds cb = ret; cb != null; cb = cb.next) {
                if (ro.intersectsBounds(cb.x, cb.y, cb.width, cb.height)) {
                    do_it = true;
                    float diff_x, diff_width;

                    diff_x = ro.x + ro.width;
                    diff_width = (cb.x + cb.width) - diff_x;
                    if (diff_width > 0.0F) {
                        LinkedBounds nb = new LinkedBounds(diff_x, cb.y, diff_width, cb.height);
                        nb.next = cb.next;
                        cb.next = nb;
                    }
                    cb.width = ro.x - cb.x;
                }

                if (cb.width <= 0.0F) {
                    if (pb == null) {
                        ret = cb.next;
                    } else {
                        pb.next = cb.next;
                    }
                } else {
                    pb = cb;
                }
            }
        }
        if (!do_it) {
            return null;
        }
        if (ret == null) {
            ret = new LinkedBounds(0.0F, 0.0F, 0.0F, 0.0F);
        }
        return ret;
    }

    public static void replaceNode(LayoutNode li, LayoutNode newLi) {
        LayoutNode parent = li.getParent();
        if (parent != null && li == parent.getFirst()) {
            parent.setFirst(newLi);
        }
        newLi.setParent(parent);
        LayoutNode previous = li.getPrevious();
        if (previous != null) {
            newLi.setPrevious(previous);
            previous.setNext(newLi);
        }
        LayoutNode next = li.getNext();
        if (next != null) {
            newLi.setNext(next);
            next.setPrevious(newLi);
        }
    }

    public static short getAlignmentCode(byte align, byte writingMode) {
        int code = 0;
        if (writingMode == 0) {
            switch (align) {
            case 1:
            case 3:
            case 5:
                code = 2;
                break;
            case 2:
                code = 3;
                break;
            default:
                break;
            }
        } else {
            switch (align) {
            case 0:
            case 4:
                code = 1;
                break;
            case 1:
            case 3:
            case 5:
                code = 3;
                break;
            case 2:
                code = 2;
                break;
            default:
                break;
            }
        }
        return (short) code;
    }

    public static byte mapStyleCode(byte lineStyle, byte writingMode) {
        int code = 0;

        switch (lineStyle) {
        case 1:
            code = 1;
            break;
        case 2:
            code = 51;
            break;
        case 3:
            code = 17;
            break;
        case 4:
            code = 48;
            break;
        case 5:
            code = 0;
            break;
        default:
            break;
        }

        return (byte) code;
    }

    private static void applyCharacterStyle(DocumentModel doc, ParaStyle pstyle,
            ShapeStyle shapeStyle, byte dir, CellRef cell) {
        int doc_type = doc.getBlockType();
        byte writing_mode = pstyle.writingMode;
        if (writing_mode == 7) {
            writing_mode = 1;
        } else if (writing_mode == 1 && doc_type == 14) {
            LayoutContainer container = cell.getContainer();
            if (container instanceof TextFrame) {
                ISolidObject outline = ((TextFrame) container).getShape();
                if (outline != null && outline.getTotalAngle() == 270.0F) {
                    writing_mode = 3;
                }
            }
        }
        cell.setDirection(getAlignmentCode(writing_mode, dir));
        cell.setAlign(mapStyleCode(writing_mode, dir));
    }

    public static void relayoutLines(ParaLine paraLine, DocumentModel doc,
            CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle) {
        final TextRunIndex index = shapeStyle.textBody;
        long offset = paraLine.getStartX(doc);

        TextRun run = doc.getNodeAtWithType(offset, index);
        long end = (run != null ? run.getEndPosition(doc) : Long.MAX_VALUE);
        if (end >= paraLine.getEndX(doc)) {
            LayoutNode fli = paraLine.getFirst();
            if (fli != null) {
                boolean retry = ((CellRef) fli).isFlagged();
                paraLine.setEnabled(retry);
                if (!retry) {
                    return;
                }
            }
        }
        paraLine.setEnabled(true);
        byte run_style = run != null ? run.getStyleCode(doc) : (byte) 0;

        int variable_fields = 10;
        int fld_len = variable_fields;
        byte[] run_flags = new byte[fld_len];
        LayoutNode[] lines = new LayoutNode[fld_len];
        int lines_index = 0;
        LayoutNode li = paraLine.getFirst();
        while (li != null) {
            if (lines_index >= fld_len) {
                fld_len += variable_fields;
                byte[] old_flags = run_flags;
                run_flags = new byte[fld_len];
                System.arraycopy(old_flags, 0, run_flags, 0, (fld_len - variable_fields));
                LayoutNode[] old_lines = lines;
                lines = new LayoutNode[fld_len];
                System.arraycopy(old_lines, 0, lines, 0, (fld_len - variable_fields));
                old_flags = null;
            }
            lines[lines_index] = li;

            offset = li.getStartOffset(doc);
            if (end <= offset) {
                TextRun nextRun = doc.getNodeAtWithType(offset, index);
                if (nextRun != null) {
                    end = nextRun.getEndPosition(doc);
                    run_style = nextRun.getStyleCode(doc);
                } else {
                    end = Long.MAX_VALUE;
                    run_style = 0;
                }
            }
            run_flags[lines_index] = run_style;
            li = li.getNext();
            lines_index++;
        }
        if (lines_index < fld_len) {
            byte[] old_flags = run_flags;
            run_flags = new byte[lines_index];
            System.arraycopy(old_flags, 0, run_flags, 0, lines_index);
            LayoutNode[] old_lines = lines;
            lines = new LayoutNode[lines_index];
            System.arraycopy(old_lines, 0, lines, 0, lines_index);
            old_flags = null;
        }
        if (!CharArrayOps.validPair(run_flags, lines)) {
            return;
        }

        float left = 0.0F;
        float top = 0.0F;
        short text_align = paraLine.getAlignment();
        boolean r_2l = charStyle.effects.cellMode && !charStyle.effects.wrapMode;

        for (int i = 0; i < lines_index; i++) {
            if (text_align != 0 && text_align != 1) {
                lines[i].setY(top + lines[i].getY());
            } else {
                lines[i].setX(left + lines[i].getOffsetX());
            }
            if (text_align != 0 && text_align != 1) {
                top += lines[i].getSpacingBefore((byte) 1);
            } else {
                left += lines[i].getSpacingBefore((byte) 0);
            }
            if (i == 0) {
                paraLine.setFirst(lines[i]);
                lines[i].setPrevious(null);
            } else {
                lines[i].setPrevious(lines[i - 1]);
            }
            if ((i + 1) < lines_index) {
                lines[i].setNext(lines[i + 1]);
            } else {
                lines[i].setNext(null);
            }
            if (r_2l) {
                PooledFrameBorder border = (PooledFrameBorder) lines[i].getBorder();
                if (border != null) {
                    border.setLeftEmpty(false);
                    border.setRightEmpty(false);
                    border.setTopEmpty(false);
                    border.setBottomEmpty(false);
                }
            }
        }
        run = null;
        if (r_2l) {
            LayoutNode current = paraLine.getFirst();
            while (current != null) {
                LayoutUtils.linkPairedFlags(current, text_align);
                current = current.getNext();
            }
        }
        if (FontStyleUtil.isBreakAfter(offset, charStyle, paraStyle, shapeStyle)) {
            long run_key = PositionUtil.runKey(offset);
            for (CellRef cell = (CellRef) paraLine.getFirst(); cell != null; cell = (CellRef) cell.getNext()) {
                int char_level = cell.getLevel();
                byte line_style = 15;
                if (FontStyleUtil.hasStyleFlag(char_level, (byte) 12)) {
                    line_style = 12;
                } else if (FontStyleUtil.hasStyleFlag(char_level, (byte) 13)) {
                    line_style = 13;
                } else if (FontStyleUtil.hasStyleFlag(char_level, (byte) 14)) {
                    line_style = 14;
                } else if (FontStyleUtil.hasStyleFlag(char_level, (byte) 11)) {
                    line_style = 11;
                }
                FontStyleUtil.applyCharRun(cell, paraLine, line_style, paraStyle, shapeStyle, run_key);
            }
        }
    }

    public static short getBreakKind(DocumentModel doc, TextRun run) {
        if (PositionUtil.isLayoutFlagged(run, doc)) {
            return 1;
        }
        if (PositionUtil.hasRunContent(run, doc)) {
            return 2;
        }
        if (PositionUtil.hasRunObject(run, doc)) {
            return 3;
        }
        return 0;
    }

    public final static long findBreakPoint(DocumentModel doc, DecodedText charArray,
            CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, TextRun run,
            long start, long end, long textBase, short breakKind, boolean byChars, int docId) {
        if (breakKind == 1) {
            long _pos = start;
            _pos += PositionUtil.getRunTrailOffset(doc, _pos);
            return _pos;
        } else if (breakKind == 2) {
            return end;
        } else if (breakKind == 3) {
            return end;
        } else if (shapeStyle.opacity > 0.0F && FlagUtil.isSet(docId, 28)) {
            return ThreadedFlow.findCursor(doc, charArray, shapeStyle, start, end, textBase, breakKind, byChars);
        }
        if (charStyle.effects.lineMode == 27) {
            int max_index = (int) (end - start);
            int startIndx = charArray.start + (int) (start - textBase);
            int nTab = 0;
            for (; nTab < max_index; nTab++) {
                char f = charArray.charAt(startIndx + nTab);
                if (nTab + 1 < max_index
                        && CharClassifier.isSurrogatePair(f, charArray.charAt(startIndx + nTab + 1))) {
                    return start + nTab;
                }
            }
            return start + nTab;
        }
        if (byChars) {    // find position by characters
            int topSeperator = 0;
            long rt = PositionUtil.runKey(start);

            CellFormat cfmt = doc.getEditor();
            boolean iscfmt = ((AttrStyleManager) cfmt).getFlagAttr((DocumentModel) doc);
            boolean isAtt = ((AttrStyleManager) cfmt).isVisibleAttr((DocumentModel) doc);

            int i = 0;
            int max_index = (int) (end - start);
            int startIndx = charArray.start + (int) (start - textBase);
            char[] ca = charArray.chars();
            while (i < max_index) {
                char ch = charArray.charAt(startIndx + i);
                if (ch == '\t') {
                    return start + i;
                }
                if (i + 1 < max_index && Character.isHighSurrogate(ch)
                        && Character.isLowSurrogate(charArray.charAt(startIndx + i + 1))) {
                    return start + i;
                }
                if (iscfmt && isAtt) {
                    AppContext2 m = ((TextDocument) doc).getSystemContext();
                    if (CharClassifier.hasCachedEntry(String.valueOf(ch), m)) {
                        int t = CharClassifier.cachedStyleIndex(doc, start + i, m);
                        if (t > 0) {
                            topSeperator = t;
                            if (i > 0) {
                                return start + i;
                            }
                        }
                    }
                }
                i++;
                int maxRun = 30;
                if (AppContext2.extendedScan) {
                    maxRun = 120;
                }
                if (paraStyle.marginA == 1) {
                    maxRun = 120;
                }
                if (i >= maxRun && i < max_index && !FontUtils.isBreakableChar(charArray.charAt(startIndx + i))) {
                    break;
                }
                // only control characters 0x0a..0x0f end the scan here
                if (ch < '\n' || ch > '\u000f') {
                    continue;
                }
                if (cfmt.getSecondaryArray(run) != null && i >= 2) {
                    i--;
                }
                if (ch == '\u000f' && rt == 0L && !charStyle.subscript && i < max_index) {
                    char y = ca[startIndx + i];
                    if (y == '\r' || y == '\n') {
                        i++;
                    }
                }
                break;
            }

            if (i < topSeperator && topSeperator <= max_index) {
                i = topSeperator;
            }
            shapeStyle.lastModified = start + i;
            return start + i;
        }
        shapeStyle.lastModified = end;
        return end;
    }

	public static final float measureTab(DocumentModel doc, CellRef run, CharStyle style, ParaStyle para,
	                                     ShapeStyle shape, float position, ParagraphInfo paragraph, int flags,
	                                     LineContext line, float maxAdvance, boolean measuring, int mode) {
		int fontFlags = run.getFontFlags();
		int newFlags;
		if (!FontLayoutUtil.testBit(fontFlags, (byte) 0) && !FontLayoutUtil.testBit(fontFlags, (byte) 1)) {
			newFlags = FontLayoutUtil.setBit(fontFlags, (byte) 1);
		} else {
			newFlags = FontLayoutUtil.setBit(fontFlags, (byte) 3);
		}
		run.setFontFlags(newFlags);
		if (run.getNodeType() == 0) {
			((app.text.layout3.TextRun) run).setTabAlignment(0);
		}
		// Documents of type 28 use a fixed advance of two spaces.
		if (doc.getDocType() == 28) {
			if (run.getNodeType() == 0) {
				shape.usedDefaultTab = true;
				return ((app.text.layout3.TextRun) run).getFontMetrics().getAdvance(' ', ((app.text.layout3.TextRun) run).font, true, 0) * 2.0F;
			}
			return 0.0F;
		}
		if (style.flowMode != 1 && style.flowMode != 3) {
			float advance = 0.0F;
			boolean found = false;
			int count = shape.tabCount;
			boolean stopped = false;
			float indentLimit = shape.indentKind == 2 ? shape.indentStart + shape.indentHang : position;
			for (int i = 0; i < count; i++) {
				if (FloatUtil.compare(shape.tabPositions[i], position, 4)) {
					if (style.clampToIndent && (int) (indentLimit + 0.95F) > (int) (position + 0.95F)
							&& (int) (shape.tabPositions[i] + 0.95F) > (int) (indentLimit + 0.95F)) {
						advance = indentLimit - position;
						run.setLeaderType(0);
					} else {
						advance = shape.tabPositions[i] - position;
						run.setLeaderType(shape.tabLeaders[i]);
						int alignment = shape.tabAlignments[i];
						if (advance > 0.0F) {
							advance = style.level >= 15 && advance > maxAdvance ? maxAdvance : advance;
							switch (alignment) {
								case 1:
									if (run.getNodeType() == 0) {
										((app.text.layout3.TextRun) run).setTabAlignment(1);
									}
									break;
								case 2:
									if (run.getNodeType() == 0) {
										((app.text.layout3.TextRun) run).setTabAlignment(2);
									}
									break;
								case 3:
									if (run.getNodeType() == 0) {
										((app.text.layout3.TextRun) run).setTabAlignment(3);
									}
									break;
								case 4:
									continue;
								default:
									break;
							}
						}
						if (advance < 0.0F) {
							advance = 0.0F;
						}
					}
					stopped = true;
					found = true;
					break;
				}
			}
			shape.usedDefaultTab = !found;
			if (!found) {
				if (style.clampToIndent && (int) (indentLimit + 0.95F) > (int) (position + 0.95F)) {
					advance = indentLimit - position;
				} else {
					float interval = para.tabMode == 1 ? para.tabInterval : style.defaultTabWidth;
					if (DocumentKinds.isPresentation(doc.getDocType())) {
						interval = doc.getStyleManager().getDefaultTabInterval(paragraph) * DlgUtility.POINT_TO_PIXEL;
					}
					// Advance to the next multiple of the default tab interval.
					if (position >= 0.0F) {
						advance = ((int) (position / interval) + 1) * interval - position;
					} else {
						advance = -position - (int) (-position / interval) * interval;
					}
					if (advance < 0.0001) {
						advance = interval;
					}
					shape.usedDefaultTab = !shape.noDefaultTab && !stopped;
				}
				run.setLeaderType(0);
			}
			float firstLineIndent = doc.getStyleManager().getFirstLineIndent(paragraph);
			if (indentLimit > position && advance > maxAdvance && firstLineIndent < 0.0F && style.clampToIndent) {
				return 0.0F;
			}
			return advance;
		}
		if (run.getNodeType() == 0) {
			shape.usedDefaultTab = true;
			return ((app.text.layout3.TextRun) run).getFontMetrics().getCharWidth(' ', ((app.text.layout3.TextRun) run).font, true, 0);
		}
		return 0.0F;
	}

	protected static LayoutNode findBreakNode(DocumentModel slot,
	                                          CharStyle text, ParaStyle range,
	                                          ShapeStyle container, LeaderResolver anchor,
	                                          float patternA, long immutable,
	                                          boolean keepFirst) {
		LayoutNode last = anchor.getFirstChild();
		LayoutNode candidate = null;
		short horizon = anchor.getDirection();
		AttrStyleManager sm = (AttrStyleManager) slot.getStyleManager();
		long offset = immutable;
		while (last != null) {
			candidate = last;
			long n0 = last.getStartOffset(slot);
			long n1 = n0 + ((CellRef) last).getLength();
			if (offset <= n0) {
				if (last != anchor.getFirstChild() || !keepFirst
						|| sm.compareAttrs(slot.getAttributesAt(offset), anchor.getModel()) > 0) {
					candidate = last.getPrevious();
					if (n0 == n1 && n0 > candidate.getEndOffset(slot)) {
						long prevEnd = candidate.getEndOffset(slot);
						// Step back over '\b' and '\u0001' characters in front of an empty node.
						for (long pos = n0 - 1L; pos >= prevEnd; pos -= 1L) {
							char ch = slot.getCharAt(pos);
							if ((ch != '\b' || sm.isDisplayed(slot.getAttributesAt(pos), slot.getParagraphAt(pos), text))
									&& ch != '\u0001') {
								break;
							}
							offset = pos;
						}
					}
					break;
				}
				offset = n0 + 1L;
			}
			if (offset == n1) {
				candidate = last;
				last = last.getNext();
				break;
			}
			if (offset <= n0 || offset >= n1) {
				last = last.getNext();
				continue;
			}
			if (last.getNodeType() == 0) {
				CellRef run = (CellRef) last;
				CellRef carrier = (CellRef) run.splitRange(slot, n0, offset);
				anchor.replaceChild(run.getPrevious(), carrier);
				carrier.setPosition(last.getX(), last.getY());
				PooledFrameBorder oldBorder = (PooledFrameBorder) run.getBorderDecor();
				float b;
				float length;
				if (horizon != 0 && horizon != 1) {
					b = run.getWidth();
					length = carrier.measureWidth(slot, text, range, container);
					if (oldBorder != null) {
						if (!oldBorder.isTopEmpty()) {
							length += oldBorder.getTopSize();
						}
						if (!oldBorder.isBottomEmpty()) {
							length += oldBorder.getBottomSize();
						}
					}
				} else {
					b = carrier.measureWidth(slot, text, range, container);
					length = run.getExtent();
					if (oldBorder != null) {
						if (!oldBorder.isLeftEmpty()) {
							b += oldBorder.getLeftSize();
						}
						if (!oldBorder.isRightEmpty()) {
							b += oldBorder.getRightSize();
						}
					}
				}
				carrier.setSize(b, length);
				candidate = carrier;
				last = carrier.getNext();
			} else if (last == anchor.getFirstChild() && keepFirst) {
				offset = n1;
				candidate = last;
				last = last.getNext();
			} else {
				offset = n0;
				candidate = last.getPrevious();
			}
			break;
		}
		PooledFrameBorder frameColor;
		if (candidate != null && (frameColor = (PooledFrameBorder) candidate.getBorderDecor()) != null) {
			if (horizon == 0) {
				if (frameColor.isRightEmpty()) {
					frameColor.setRightEmpty(false);
					candidate.setBottom(candidate.getWidth() + frameColor.getRightSize());
				}
			} else if (horizon == 2) {
				if (frameColor.isBottomEmpty()) {
					frameColor.setBottomEmpty(false);
					candidate.setTop(candidate.getExtent() + frameColor.getBottomSize());
				}
			} else if (frameColor.isTopEmpty()) {
				frameColor.setTopEmpty(false);
				candidate.setTop(candidate.getExtent() + frameColor.getTopSize());
			}
		}
		if (last != null) {
			anchor.removeChild(last, true);
		}
		anchor.setExtraOffset((int) (offset - anchor.getModel().getBaseOffset(slot)));
		return candidate;
	}

	public static LayoutNode layoutElementDefault(DocumentModel slot,
	                                              CharStyle object,
	                                              ParaStyle offset_pair,
	                                              ShapeStyle emphasis_span,
	                                              LayoutElement position,
	                                              float maxWidth, float depthEst, float fontBaseline,
	                                              float insetTop,
	                                              long i_alphabetical, boolean skipFloating,
	                                              int nextpos) {
		position.setDirectionValue((short) 1);
		position.setBorderFlag(emphasis_span.rounded);
		return layoutLine(slot, object, offset_pair, emphasis_span, position,
				maxWidth, depthEst, fontBaseline, insetTop, skipFloating, nextpos,
				-1L, -1L, i_alphabetical, null);
	}

    public static LayoutNode layoutLine(DocumentModel doc, CharStyle charStyle, ParaStyle paraStyle,
            ShapeStyle shapeStyle, LayoutElement layoutElement, float x, float y, float initialX, float initialY,
            boolean enableHyphen, int inlineFlags, long startHint, long contentHint, long contentEnd, Bounds bounds) {
        if (layoutElement.getLayoutCache() == null) {
            PooledHolder layoutCacheEntry = PooledHolder.obtain(layoutElement);
            LayoutElement.sharedCache.register(layoutCacheEntry);
            layoutElement.setLayoutCache(layoutCacheEntry);
        }
        layoutElement.updateMaxLength(-1.0F);
        layoutElement.getLayoutCache().lock();
        layoutElement.setDisabled(true);
        LayoutElement overflowElement = null;
        AttrStyleManager attrStyleManager = (AttrStyleManager) doc.getEditor();
        TextRun textRun = layoutElement.getModel();
        boolean isFollowedPara = FlagUtil.isSet(inlineFlags, 6);
        long runStart = textRun.getStart(doc);
        long runEnd = textRun.getEnd(doc);
        if (runStart > contentEnd) {
            return null;
        }
        long scopeEnd = runEnd;
        // textEnd is the run start plus the length of this literal, five chars. It is not runEnd.
        long textEnd = runStart + "[文本]\n".length();
        long layoutStart = layoutElement.getRangeStart(doc);
        long paraMinOffset = paraStyle.timeC > layoutStart ? paraStyle.timeC : layoutStart;
        long paraMaxOffset = paraStyle.endLimit;
        // The end is clamped to the paragraph limit only when the element starts before that limit
        // and the run goes past it.
        long layoutEnd = layoutStart < paraMaxOffset && runEnd > paraMaxOffset ? paraMaxOffset : runEnd;
        LayoutNode parentContainerForClear = layoutElement.getParent();
        boolean isInsideFrameForClear = parentContainerForClear != null && parentContainerForClear.getIndex() == 29;
        if (bounds != null) {
            LayoutUtils.clearNodeBinding(layoutElement, layoutElement.getFirstChild(), bounds, (byte) 1);
        }
        boolean afterStaying = !isFollowedPara && layoutStart == runStart;
        long offset = runStart;
        boolean isOpen = false;
        if (!FlagUtil.isSet(inlineFlags, 22)) {
            // skip leading 0x0E / 0x0F control characters
            for (; offset <= layoutStart; offset++) {
                char c = doc.getCharAt(offset);
                if (c != '\017' && c != '\016') {
                    afterStaying = offset == layoutStart;
                    if (afterStaying) {
                        // isOpen marks a run that begins with control characters before
                        // layoutStart. It keeps the leading spacing from being dropped below.
                        isOpen = runStart != layoutStart;
                    }
                    break;
                }
            }
        } else {
            afterStaying = layoutStart == runStart;
        }
        // Dropping the leading spacing here covers an element that starts at the run start without
        // counting as afterStaying, for example when bit 6 is set.
        if (!afterStaying && runStart == layoutStart) {
            shapeStyle.dashLength = 0.0F;
        }
        if (!(layoutElement.getParent() instanceof PageStateExtended) && paraStyle.gridMode >= 2
                && initialY < Float.MAX_VALUE) {
            long s = TextEditUtil.getTypeBits(runStart);
            if (s != 1152921504606846976L && s != 2305843009213693952L && s != 5764607523034234880L) {
                // align to the grid in steps of 0.05 pt
                shapeStyle.miterLimit += (int) (initialY % paraStyle.gridPitch / DlgUtility.POINT_TO_PIXEL * 100.0F)
                        / 5 * 5 / 100.0F * DlgUtility.POINT_TO_PIXEL;
            }
        }
        float remaining = initialY - (shapeStyle.lineWidth + shapeStyle.miterLimit);
        float contentWidth = initialX;
        float remainingResidue = remaining;
        float textCapWidth = 0.0F;
        boolean hasPrevSibling = layoutElement.getPrevious() != null;
        if (charStyle.italic) {
            // Next to a contextual paragraph in the same block, the spacing on the joining side is
            // dropped.
            if (shapeStyle.flipH && runStart > doc.getParagraphStart(runStart)
                    && SpacingRules.isContextual(doc, textRun, doc.getParagraphFrom(runStart - 1L))) {
                shapeStyle.dashLength = 0.0F;
            }
            if (shapeStyle.joinAfter && scopeEnd < doc.getParagraphEnd(scopeEnd)
                    && SpacingRules.isContextual(doc, textRun, doc.getParagraphFrom(scopeEnd))) {
                shapeStyle.scale = 0.0F;
            }
        }
        if (!hasPrevSibling && shapeStyle.dashLength != 0.0F) {
            if (layoutElement.getParent() != null && layoutElement.getParent().getModel() != null
                    && layoutStart != layoutElement.getParent().getStartOffset(doc) && !isOpen
                    && !shapeStyle.hasFill) {
                shapeStyle.dashLength = 0.0F;
            } else if (charStyle.italic && shapeStyle.flipH
                    && layoutStart == doc.getParagraphStart(layoutStart)) {
                shapeStyle.dashLength = 0.0F;
            }
        }
        if (shapeStyle.clipped) {
            if (afterStaying && shapeStyle.dashLength != 0.0F && runStart > doc.getParagraphStart(runStart)) {
                TextRun previousRun = doc.getParagraphElement(runStart - 1L);
                // With clipped, a neighbouring run of the same style cancels the spacing
                // between them.
                if (StyleMatcher.isSameStyle(doc, textRun.getCellRef(), previousRun.getCellRef())) {
                    shapeStyle.dashLength = 0.0F;
                }
            }
            if (shapeStyle.scale != 0.0F && scopeEnd < doc.getParagraphEnd(runStart)) {
                TextRun nextRun = doc.getParagraphElement(scopeEnd);
                if (StyleMatcher.isSameStyle(doc, textRun.getCellRef(), nextRun.getCellRef())) {
                    shapeStyle.scale = 0.0F;
                }
            }
        } else if (charStyle.italic && shapeStyle.dashLength != 0.0F) {
            LayoutNode previousNode = layoutElement.getPrevious();
            if (previousNode == null && doc.getParagraphStart(runStart) == 0L) {
                // look for the node laid out just before this container
                LayoutNode container = layoutElement.getParent();
                if (container != null && container.getIndex() == 29) {
                    // The cast assumes a container with index 29 is a PageStateExtended.
                    PageStateNode holder = ((PageStateExtended) container).getHolder();
                    if (holder != null) {
                        LayoutNode lastChild = holder.getLastChild();
                        if (lastChild != null && lastChild.getIndex() == 3) {
                            container = lastChild;
                        } else {
                            container = null;
                        }
                    } else {
                        container = null;
                    }
                } else {
                    // Climb to the nearest ancestor with index 8, step to its previous sibling,
                    // then descend through last children until a node with index 3. If none is
                    // found, previousNode stays null and the spacing is kept.
                    for (; container != null && container.getIndex() != 8; container = container.getParent()) {
                    }
                    if (container != null) {
                        container = container.getPrevious();
                    }
                    for (; container != null && container.getIndex() != 3; container = container.getLastChild()) {
                    }
                }
                previousNode = container;
            }
            if (afterStaying && previousNode != null) {
                // The previous node's left margin absorbs part of the leading spacing, clamped at
                // zero. Example: 12 - 8 leaves 4, and 5 - 8 becomes 0.
                shapeStyle.dashLength -= previousNode.getMarginLeft();
                if (shapeStyle.dashLength < 0.0F) {
                    shapeStyle.dashLength = 0.0F;
                }
            }
        }
        PooledFrameBorder border = (PooledFrameBorder) layoutElement.getBorderDecor();
        float leftInset = 0.0F;
        float rightInset = 0.0F;
        if (border != null) {
            // leftSpace is counted even when the left border is hidden, but rightSpace only counts
            // with a visible right border. Example: leftSpace 2 and left width 1 give a leftInset
            // of 3.
            leftInset = border.leftSpace;
            if (!border.isLeftEmpty()) {
                leftInset += border.getLeftWidth();
            }
            if (!border.isRightEmpty()) {
                rightInset += border.getRightWidth() + border.rightSpace;
            }
        }
        if (afterStaying) {
            contentWidth -= shapeStyle.scale;
        }
        if (enableHyphen) {
            if (afterStaying) {
                layoutElement.setMarginTop(shapeStyle.scale);
            } else if (enableHyphen) {
                layoutElement.setMarginTop(0.0F);
            }
            // shapeType 1 swaps which margins receive miterLimit and lineWidth. setOrientation
            // records the same type.
            if (shapeStyle.shapeType == 1) {
                layoutElement.setMarginBottom(shapeStyle.miterLimit);
                layoutElement.setMarginRight(shapeStyle.lineWidth);
            } else {
                layoutElement.setMarginBottom(shapeStyle.lineWidth);
                layoutElement.setMarginRight(shapeStyle.miterLimit);
            }
            layoutElement.setPosition(x - layoutElement.getMarginTop() - rightInset,
                    y + layoutElement.getMarginBottom());
            layoutElement.setLineExtent(remaining);
        }
        float usableWidth = contentWidth - (leftInset + rightInset);
        layoutElement.setOrientation(shapeStyle.shapeType);
        // Old lines are removed before rebuilding, so the element's children come only from this
        // pass.
        layoutElement.removeChild(layoutElement.getFirstChild(), true);
        boolean wasLinked = shapeStyle.linked;
        // Bit 29 keeps the search hint at contentEnd. Otherwise the hint extends to the run end
        // when that is larger.
        long searchHint = FlagUtil.isSet(inlineFlags, 29) ? contentEnd : Math.max(contentEnd, scopeEnd);
        LayoutHelper.prepareRange(doc, runStart, scopeEnd, searchHint, charStyle, shapeStyle);

        LayoutNode lineElement = DrawObjectFactory.createFromType(textRun, (short) 2, null);
        layoutElement.appendChild(lineElement);
        ((app.text.layout3.LayoutNode) lineElement).setBaseOffset((int) (layoutStart - runStart));
        ((app.text.layout3.LayoutNode) lineElement).setExtraOffset((int) (textEnd - runStart));
        lineElement.setType((short) 2);
        float extraX = 0.0F;
        float maxHeight = 0.0F;
        float textExtraX = 0.0F;
        float baseOffset = shapeStyle.lineWidth;
        boolean caretDisplayedAtStart = FlagUtil.isSet(inlineFlags, 4);
        boolean areaSplitLines = caretDisplayedAtStart;
        int resultCode = 0;
        boolean isBaseCost = true;
        boolean persistParagraphStyle = FlagUtil.isSet(inlineFlags, 11);
        boolean flag = false;
        boolean fillSpaceWhenInTable = false;
        float pendingExtent = 0.0F;
        boolean direction = paraStyle.textDirection == 1;

        // The loop also runs while text or width is exhausted in two cases: once for the first
        // line when bit 4 asks for a caret at the start, and while the reflection toggle in flag
        // is set.
        while (usableWidth > 0.0F && textEnd > layoutStart
                || caretDisplayedAtStart && lineElement == layoutElement.getFirstChild() || flag) {
            float lineStartOffset = computeIndent(paraStyle, layoutElement, shapeStyle, afterStaying);
            TextObject textObj = null;
            // The decoration is built only for the first line, because afterStaying is reset to
            // false once a line has been placed.
            if (afterStaying) {
                float lineIndent = computeIndent(paraStyle, layoutElement, shapeStyle, false);
                TextRun processRun = textRun;
                long processStart = textRun.getEnd(doc);
                TextRun processLastRun = doc.getParagraphAt(processStart - 1L);
                AttributeSource attrSource = doc.getEditor();
                // Unless bit 29 is set, the walk follows continuing paragraphs up to contentEnd.
                // The decoration is then created for the last of them. An empty paragraph (end
                // equal to start) ends the walk so it cannot repeat the same offset.
                if (!FlagUtil.isSet(inlineFlags, 29)) {
                    // follow the paragraphs that continue this one
                    boolean needMove = ((AttrStyleManager) attrSource).isContinuation(processLastRun, textRun,
                            charStyle);
                    long processLast = -1L;
                    TextRun lastRunBefore;
                    for (; needMove && processLast <= contentEnd; needMove = ((AttrStyleManager) attrSource)
                            .isContinuation(lastRunBefore, processRun, charStyle)) {
                        processRun = doc.getParagraphFrom(processStart);
                        processLast = processRun.getEnd(doc);
                        if (processLast == processStart) {
                            break;
                        }
                        lastRunBefore = doc.getParagraphAt(processLast - 1L);
                        processStart = processLast;
                    }
                }
                textObj = layoutElement.createDecoration(doc, processRun, baseOffset, lineStartOffset, lineIndent,
                        (short) 2, paraStyle.decorationType, shapeStyle, paraStyle, charStyle, inlineFlags);
                // isBaseCost stays true only if no decoration was ever attempted. In that case any
                // old decoration is disposed after the loop.
                isBaseCost = false;
                if (textObj != null) {
                    if (charStyle.mode == 2) {
                        lineStartOffset = 0.0F;
                    }
                    // With textDirection 1 and a nonzero line indent, only half the decoration's
                    // indent width is added.
                    if (direction) {
                        lineStartOffset += lineIndent == 0.0F ? textObj.getIndentWidth()
                                : textObj.getIndentWidth() / 2.0F;
                    } else {
                        lineStartOffset += textObj.getIndentWidth();
                    }
                }
            }
            ((app.text.layout3.LayoutNode) lineElement).setLocked(textObj != null);
            float indent = lineStartOffset;
            if (shapeStyle.shapeType == 1) {
                lineElement.setMarginRight(lineStartOffset);
            } else {
                lineElement.setMarginBottom(lineStartOffset);
            }
            float remainingHeight = remaining - lineStartOffset;
            lineElement.setPosition(maxHeight, lineElement.getMarginBottom());
            lineElement.setDisabled(true);
            resultCode = layoutText(doc, (app.text.layout3.LayoutNode) lineElement, attrStyleManager, textRun, charStyle, paraStyle,
                    shapeStyle, textObj, baseOffset + indent, maxHeight, indent, usableWidth, remainingHeight,
                    runStart, textEnd, textEnd, inlineFlags, 0);
            lineElement.setDisabled(false);
            float lineHeight = lineElement.getExtent((byte) 0);
            // A zero-height line means nothing could be placed. Stopping here keeps the loop from
            // spinning on the same layoutStart.
            if (lineHeight <= 0.0F) {
                break;
            }
            long lineOffsetEnd = lineElement.getRangeEnd(doc);
            if (!caretDisplayedAtStart && paraMaxOffset == layoutEnd && lineOffsetEnd > layoutEnd) {
                if (lineElement.getPrevious() != null) {
                    textCapWidth = lineElement.getExtent((byte) 0);
                } else {
                    textCapWidth = 0.0F;
                }
                break;
            }
            afterStaying = false;
            float lineTotal = lineHeight + pendingExtent;
            pendingExtent = 0.0F;
            // Lines stack toward negative x. Each line is placed at the running maxHeight.
            // Example: lines 20 and 18 high sit at 0 and -20, and maxHeight ends at -38.
            maxHeight -= lineTotal;
            // This break happens before the line is added to textCapWidth, so the line that ran
            // out of width is not counted in the element's size.
            if (enableHyphen && !caretDisplayedAtStart && LayoutUtils.compareLengthsTwips(usableWidth, 0.0F, 1)
                    && usableWidth + (shapeStyle.arrowType != 4 && !isInsideFrameForClear
                            ? lineElement.getMarginLeft() : 0.0F) < 0.0F) {
                break;
            }
            textCapWidth += lineTotal;
            layoutStart = lineOffsetEnd;
            if (lineElement.getParent() != layoutElement) {
                lineElement.setParent(layoutElement);
            }
            // Bit 11 limits the element to one line. lineElement is cleared so nothing is moved
            // into an overflow element.
            if (persistParagraphStyle) {
                lineElement = null;
                break;
            }
            LayoutNode lastLineElement = lineElement;
            if ((!isFollowedPara || resultCode != 4 || resultCode == 8) && layoutStart < textEnd) {
                lineElement = DrawObjectFactory.createFromType(textRun, (short) 2, null);
                insertNodeAfter(layoutElement, lastLineElement, lineElement);
                ((app.text.layout3.LayoutNode) lineElement).setBaseOffset((int) (layoutStart - runStart));
                ((app.text.layout3.LayoutNode) lineElement).setExtraOffset((int) (textEnd - runStart));
                lineElement.setType((short) 2);
                if (shapeStyle.hasReflection && usableWidth < 0.0F) {
                    flag = !flag;
                }
                // The caret-at-start request applies to the first line only. Both the local copy
                // and bit 4 are cleared so that later layoutText calls see it off.
                if (caretDisplayedAtStart) {
                    caretDisplayedAtStart = false;
                    inlineFlags = FlagUtil.set(inlineFlags, 4, false);
                }
                continue;
            }
            // Inside a container with index 29, a scale wider than the usable width rewinds
            // layoutStart to this line's start. fillSpaceWhenInTable then sends the whole element
            // down the zero-size overflow branch below.
            if (isInsideFrameForClear && shapeStyle.scale > usableWidth && !caretDisplayedAtStart) {
                fillSpaceWhenInTable = true;
                layoutStart = lineElement.getRangeStart(doc);
            } else {
                lineElement = null;
            }
            break;
        }

        if (isBaseCost) {
            layoutElement.disposeDecoration();
        }
        // When no width was used, or the table fill case applies, the whole element becomes the
        // overflow with size zero.
        if (!(textCapWidth <= 0.0F) && !fillSpaceWhenInTable) {
            layoutElement.setDisabled(false);
            layoutElement.setSize(textCapWidth, remaining);
            if (persistParagraphStyle) {
                layoutElement.getLayoutCache().unlock();
                return null;
            }
            // All text fits. Exactly at textEnd gives state 0. Past it gives state 1 with the
            // offset past the run start.
            if (textEnd <= layoutStart) {
                layoutElement.clearAll();
                overflowElement = null;
                if (textEnd == layoutStart) {
                    layoutElement.setState(0);
                    layoutElement.setMarginLeft(shapeStyle.scale);
                } else {
                    layoutElement.setState(1);
                    layoutElement.setRangeOffset(layoutStart - runStart);
                    if (!attrStyleManager.isBlockedNone(doc.getParagraphAt(scopeEnd - 1L), layoutElement.getModel(),
                            charStyle, false)) {
                        layoutElement.setMarginLeft(shapeStyle.scale);
                    } else {
                        float width = 0.0F;
                        if (layoutStart < contentEnd) {
                            TextRun currentLastTextRun = doc.getParagraphElement(layoutStart - 1L);
                            if (currentLastTextRun != null && layoutStart == currentLastTextRun.getEnd(doc)) {
                                if (attrStyleManager.isSpaceAfterAuto(currentLastTextRun)) {
                                    // Auto spacing is 5 pt in pixels. Otherwise the point value is
                                    // used, scaled by the line unit when it is given in lines.
                                    // Example: 1.5 lines at a 12 pt unit gives 18 pt.
                                    width = 5.0F * DlgUtility.POINT_TO_PIXEL;
                                } else {
                                    float cw = attrStyleManager.getSpaceAfter(currentLastTextRun);
                                    if (attrStyleManager.isSpaceAfterRelative(currentLastTextRun)) {
                                        cw *= LayoutUtils.getFontSize(doc, layoutStart);
                                    }
                                    width = cw * DlgUtility.POINT_TO_PIXEL;
                                }
                            }
                        }
                        layoutElement.setMarginLeft(width);
                    }
                }
            } else if (enableHyphen) {
                // With text left over, this part loses its left border and left space.
                layoutElement.setMarginLeft(0.0F);
                if (border != null) {
                    border.setLeftEmpty(true);
                    border.leftSpace = 0.0F;
                }
                boolean dropInadequateLines = true;
                // Widow and orphan control applies only when reflection is on, the break is not
                // resultCode 4, and a line was left over. lineCount counts the lines that stay
                // before lineElement. At least two must stay, or three when the leftover line ends
                // the scope. Otherwise the whole element overflows unless bit 4 was set on entry.
                if (resultCode != 4 && shapeStyle.hasReflection && lineElement != null) {
                    LayoutNode lineNode = lineElement.getPrevious();
                    int lineCount = 0;
                    for (; lineNode != null; lineNode = lineNode.getPrevious()) {
                        lineCount++;
                    }
                    boolean lastLineInPage = lineElement.getRangeEnd(doc) >= scopeEnd;
                    if (lineCount >= 2 && (!lastLineInPage || lineCount >= 3)) {
                        // When the leftover line is the last one, one more line moves with it so
                        // that two lines go over together. Example: 3 lines stay and 1 is left, so
                        // 2 stay and 2 move, and textCapWidth drops by the moved line's extent.
                        if (lastLineInPage) {
                            // carry one more line over with the last one
                            lineElement = lineElement.getPrevious();
                            layoutStart = lineElement.getRangeStart(doc);
                            textCapWidth -= lineElement.getExtent((byte) 0);
                            layoutElement.setSize(textCapWidth, remaining);
                        }
                    } else if (!areaSplitLines) {
                        overflowElement = layoutElement;
                        layoutElement.setSize(0.0F, 0.0F);
                        dropInadequateLines = false;
                    }
                }
                if (dropInadequateLines) {
                    // The overflow element is reused from the linked node, or created with type 4
                    // under the same parent.
                    LayoutElement overflowParaElement = (LayoutElement) layoutElement.getLinkedNode();
                    if (overflowParaElement == null) {
                        overflowParaElement = (LayoutElement) DrawObjectFactory.createFromType(textRun, (short) 4,
                                null);
                        layoutElement.setLinkedNode(overflowParaElement);
                        overflowParaElement.setParent(layoutElement.getParent());
                    }
                    overflowParaElement.setDisabled(true);
                    overflowParaElement.setCursorOffset(layoutStart, doc);
                    // The leftover line and those after it are cut from this element and become
                    // the overflow's children. Their frame markers' children are cleared.
                    if (lineElement != null) {
                        overflowParaElement.removeChild(overflowParaElement.getFirstChildRaw(), true);
                        if (lineElement.getPrevious() != null) {
                            lineElement.getPrevious().setNext(null);
                        }
                        overflowParaElement.setFirstChild(lineElement);
                        lineElement.setPrevious(null);
                        if (((app.text.layout3.LayoutNode) lineElement).hasFrame()) {
                            RulerIndentMarker marker = ((app.text.layout3.LayoutNode) lineElement).getFrame();
                            while (marker != null) {
                                LayoutNode node = marker;
                                marker = (RulerIndentMarker) marker.getNext();
                                node.clearChildren();
                            }
                        }
                        ((app.text.layout3.LayoutNode) lineElement).replaceFrame(null);
                    }
                    layoutElement.setNext(null);
                    overflowElement = overflowParaElement;
                }
            }
            layoutElement.finishLayout();
        } else {
            PageLayout3.getInstance().removeItems(lineElement, paraStyle, shapeStyle, doc, null);
            overflowElement = layoutElement;
            layoutElement.setSize(0.0F, 0.0F);
        }

        // Children are placed right to left from textCapWidth. Example: width 50 with lines of 20
        // and 18 puts them at 30 and 12, each plus its left margin. The decoration takes the first
        // child's x.
        LayoutNode child = layoutElement.getFirstChild();
        float usedExtent = 0.0F;
        TextObject currentTextObject = layoutElement.getDecoration();
        for (; child != null; child = child.getNext()) {
            usedExtent += child.getExtent((byte) 0);
            child.setX(textCapWidth - usedExtent + child.getMarginLeft());
            if (currentTextObject != null) {
                currentTextObject.setX(textCapWidth - usedExtent + currentTextObject.getMarginLeft());
                currentTextObject = null;
            }
        }
        if (bounds != null) {
            LayoutUtils.layoutNodeBounds(layoutElement, layoutElement.getFirstChild(), null, bounds, charStyle,
                    (short) 1, (byte) 1, textCapWidth);
        }
        layoutElement.getLayoutCache().unlock();
        return overflowElement;
    }

    /**
     * The block is laid out after its old extent. Its X2 then moves back by however much the
     * extent grew. Example: extent 100 becoming 120 with X2 at 40 gives a new X of 20, and bounds
     * shift by the same change.
     */
    public static Bounds layoutBlock(DocumentModel doc, CharStyle charStyle, ParaStyle paraStyle,
            ShapeStyle shapeStyle, LayoutElement layoutElement, Vector itemsBefore, Vector itemsAfter, Bounds bounds,
            float x, float y, float width, float height, int inlineFlags, long textStart, long itemId,
            long bitLength) {
        float oldPosX = layoutElement.getExtent((byte) 0);
        float oldOffsetCenterX = layoutElement.getX2();
        layoutParagraph(doc, charStyle, paraStyle, shapeStyle, layoutElement, itemsBefore, itemsAfter, x + oldPosX,
                y, width, height, true, inlineFlags, textStart, itemId, bitLength, bounds);
        float moveDeltaX = layoutElement.getExtent((byte) 0) - oldPosX;
        float newOffsetCenterX = oldOffsetCenterX - moveDeltaX;
        if (bounds != null) {
            bounds.x += newOffsetCenterX - layoutElement.getX2();
        }
        layoutElement.setX(newOffsetCenterX);

        // Items are distributed only when bits 8 and 2 are clear, both vectors are present, and at
        // least one of them holds an item.
        if (!FlagUtil.isSet(inlineFlags, 8) && !FlagUtil.isSet(inlineFlags, 2) && itemsAfter != null
                && itemsBefore != null && (itemsAfter.size() > 0 || itemsBefore.size() > 0)) {
            long layoutStart = layoutElement.getRangeStart(doc);
            long layoutEnd = layoutElement.getRangeEnd(doc);
            FlowUtil.distributeItems(doc, layoutElement, layoutStart, layoutEnd, itemsBefore, itemsAfter);
        }
        return bounds;
    }

    private static LayoutNode layoutInlineRun(DocumentModel doc, CharStyle charStyle, ParaStyle paraStyle,
            ShapeStyle shapeStyle, LayoutElement layoutElement, Vector itemsBefore, Vector itemsAfter, float x,
            float y, float width, float height, long textEnd, boolean enableHyphen, int inlineFlags) {
        // No start or item hints and no bounds are passed on this path.
        return layoutParagraph(doc, charStyle, paraStyle, shapeStyle, layoutElement, itemsBefore, itemsAfter, x, y,
                width, height, enableHyphen, inlineFlags, -1L, -1L, textEnd, null);
    }

    private static LayoutNode fitLineToWidth(DocumentModel doc, CharStyle charStyle, ParaStyle paraStyle,
            ShapeStyle shapeStyle, LayoutElement layoutElement, Vector itemsBefore, Vector itemsAfter, float x,
            float y, float width, float height, long textEnd, boolean enableHyphen, int inlineFlags) {
        LayoutNode lastNode = layoutElement.getLastChild();
        // an untouched element only moves its lines to or from the linked element
        if (!layoutElement.isDisabled() && !(layoutElement.getHeight() <= 0.0F) && lastNode != null
                && (layoutElement.getStartOffset(doc) >= charStyle.dirtyEnd
                        || layoutElement.getEndOffset(doc) <= charStyle.dirtyStart)
                && layoutElement.getRangeEnd(doc) == lastNode.getRangeEnd(doc) && shapeStyle.anchorOffset == -1L
                && ((app.text.layout3.LayoutNode) layoutElement.getFirstChild()).getFrame() == null) {
            if (layoutElement.getLayoutCache() == null) {
                PooledHolder layoutCacheEntry = PooledHolder.obtain(layoutElement);
                LayoutElement.sharedCache.register(layoutCacheEntry);
                layoutElement.setLayoutCache(layoutCacheEntry);
            }
            layoutElement.getLayoutCache().lock();
            layoutElement.setDisabled(false);
            PooledFrameBorder border = (PooledFrameBorder) layoutElement.getBorderDecor();
            layoutElement.setX(x + layoutElement.getMarginLeft()
                    + (border != null ? border.getLeftWidth() + border.leftSpace : 0.0F));
            float extent = layoutElement.getExtent((byte) 0);
            float offsetRemaining = extent - layoutElement.getMarginTop();
            LayoutElement newLayoutElement = (LayoutElement) layoutElement.getLinkedNode();
            boolean needUpdatePosition = false;
            LayoutNode newFirstNode = lastNode;
            boolean persistParagraphStyle = FlagUtil.isSet(inlineFlags, 4);
            // Spare width pulls lines back. The push branch runs only when the width is less than
            // the extent minus the top margin. Between the two, nothing moves.
            if (width - extent >= 0.0F) {
                // pull lines back from the linked elements while they fit
                float extraOffsetRemaining = width - extent;
                while (newLayoutElement != null && extraOffsetRemaining > 0.0F) {
                    char c = doc.getCharAt(layoutElement.getRangeEnd(doc) - 1L);
                    // Lines are never pulled back past a trailing 0x0E, 0x0F or form feed.
                    if (c == '\017' || c == '\016' || c == '\f') {
                        break;
                    }
                    LayoutNode removeNode = newLayoutElement.getFirstChild();
                    float remainingOffset = 0.0F;
                    while (removeNode != null) {
                        float removeNodeWidth = removeNode.getExtent((byte) 0);
                        extraOffsetRemaining -= removeNodeWidth;
                        // A line is taken only if the remaining space plus its left margin stays
                        // non-negative.
                        if (!(extraOffsetRemaining + removeNode.getMarginLeft() >= 0.0F)) {
                            break;
                        }
                        LayoutNode nextNode = removeNode.getNext();
                        insertNodeAfter(layoutElement, newFirstNode, removeNode);
                        newFirstNode = removeNode;
                        remainingOffset += removeNodeWidth;
                        newLayoutElement.setFirstChild(nextNode);
                        if (nextNode != null) {
                            nextNode.setPrevious(null);
                            removeNode = nextNode;
                            continue;
                        }
                        // Once the linked element is emptied, the chain skips to its own linked
                        // element and the emptied one is cleared.
                        LayoutNode model = newLayoutElement;
                        newLayoutElement = (LayoutElement) newLayoutElement.getLinkedNode();
                        layoutElement.setLinkedNode(newLayoutElement);
                        offsetRemaining += remainingOffset;
                        model.clearChildren();
                        removeNode = null;
                    }
                    if (remainingOffset != 0.0F) {
                        if (!needUpdatePosition) {
                            needUpdatePosition = true;
                        }
                        layoutElement.setWidth(layoutElement.getWidth() + remainingOffset);
                        if (removeNode != null) {
                            newLayoutElement.setWidth(newLayoutElement.getWidth() - remainingOffset);
                            newLayoutElement.setCursorOffset(removeNode.getRangeStart(doc), doc);
                        }
                    }
                }
            } else if (width - offsetRemaining < 0.0F) {
                // push trailing lines over to the linked element
                float extraOffsetRemaining = width - offsetRemaining;
                float remainingOffset = 0.0F;
                LayoutNode removeNode = lastNode;
                LayoutNode parentRemoveNode = null;
                while (removeNode != null) {
                    float removeNodeWidth = removeNode.getExtent((byte) 0);
                    remainingOffset += removeNodeWidth;
                    extraOffsetRemaining += removeNodeWidth;
                    // With bit 4 set, a first line that is also the last is kept rather than
                    // moved. The check applies only on the first step.
                    if (extraOffsetRemaining - removeNodeWidth + removeNode.getMarginLeft() >= 0.0F
                            || persistParagraphStyle && removeNode.getPrevious() == null) {
                        parentRemoveNode = removeNode.getNext();
                        break;
                    }
                    persistParagraphStyle = false;
                    parentRemoveNode = removeNode;
                    removeNode = removeNode.getPrevious();
                    if (extraOffsetRemaining >= 0.0F) {
                        break;
                    }
                }
                // No line needs to move, so the current linked element is returned.
                if (parentRemoveNode == null) {
                    layoutElement.getLayoutCache().unlock();
                    return newLayoutElement;
                }
                // Every line would move, so the element itself is returned as the overflow.
                if (removeNode == null) {
                    layoutElement.getLayoutCache().unlock();
                    return layoutElement;
                }
                layoutElement.setWidth(layoutElement.getWidth() - remainingOffset);
                removeNode.setNext(null);
                parentRemoveNode.setPrevious(null);
                LayoutNode currentNode = parentRemoveNode;
                LayoutNode parentNode;
                if (newLayoutElement != null) {
                    newLayoutElement.setWidth(newLayoutElement.getWidth() + remainingOffset);
                    parentNode = newLayoutElement.getFirstChild();
                    // Moved lines are placed ahead of the linked element's existing lines, and the
                    // two chains are joined in the loop below.
                    newLayoutElement.setFirstChild(currentNode);
                    newLayoutElement.setCursorOffset(currentNode.getRangeStart(doc), doc);
                } else {
                    newLayoutElement = (LayoutElement) DrawObjectFactory.createFromType(layoutElement.getModel(),
                            (short) 4, null);
                    if (newLayoutElement.getLayoutCache() == null) {
                        PooledHolder layoutCacheEntry = PooledHolder.obtain(newLayoutElement);
                        LayoutElement.sharedCache.register(layoutCacheEntry);
                        newLayoutElement.setLayoutCache(layoutCacheEntry);
                    }
                    newLayoutElement.getLayoutCache().lock();
                    layoutElement.setLinkedNode(newLayoutElement);
                    newLayoutElement.setParent(layoutElement.getParent());
                    newLayoutElement.setMarginBottom(layoutElement.getMarginBottom());
                    newLayoutElement.setMarginRight(layoutElement.getMarginRight());
                    newLayoutElement.setMarginLeft(layoutElement.getMarginLeft());
                    newLayoutElement.setY(newLayoutElement.getMarginBottom());
                    // The left margin moves from this element to the new linked element.
                    layoutElement.setMarginLeft(0.0F);
                    newLayoutElement.setCursorOffset(currentNode.getRangeStart(doc), doc);
                    newLayoutElement.setFirstChild(currentNode);
                    newLayoutElement.setSize(remainingOffset, layoutElement.getHeight());
                    parentNode = null;
                    newLayoutElement.getLayoutCache().unlock();
                }
                float newOffsetRemaining = newLayoutElement.getWidth();
                while (currentNode != null) {
                    float currentNodeWidth = currentNode.getExtent((byte) 0);
                    // Moved lines are placed right to left from the linked element's width, as in
                    // the main layout.
                    currentNode.setX(newOffsetRemaining - currentNodeWidth + currentNode.getMarginLeft());
                    newOffsetRemaining -= currentNodeWidth;
                    currentNode.setParent(newLayoutElement);
                    if (currentNode.getNext() == null && parentNode != null) {
                        currentNode.setNext(parentNode);
                        parentNode.setPrevious(currentNode);
                        currentNode = parentNode;
                        parentNode = null;
                        continue;
                    }
                    currentNode = currentNode.getNext();
                }
                if (!needUpdatePosition) {
                    needUpdatePosition = true;
                }
            }
            if (needUpdatePosition) {
                float alignOffset = layoutElement.getWidth();
                LayoutNode node = layoutElement.getFirstChild();
                float usedOffset = 0.0F;
                TextObject currentTextObject = layoutElement.getDecoration();
                for (; node != null; node = node.getNext()) {
                    usedOffset += node.getExtent((byte) 0);
                    node.setX(alignOffset - usedOffset + node.getMarginLeft());
                    if (currentTextObject != null) {
                        currentTextObject.setX(alignOffset - usedOffset + currentTextObject.getMarginLeft());
                        currentTextObject = null;
                    }
                }
            }
            layoutElement.getLayoutCache().unlock();
            return newLayoutElement;
        }
        long oldEnd = layoutElement.getRangeStart(doc);
        long endOffset = TextEditUtil.getTypeBits(oldEnd);
        // Unless the start has one of these two kinds, the enclosing anchor is invalidated over
        // the element's range before a full layout.
        if (endOffset != 1152921504606846976L && endOffset != 2305843009213693952L) {
            Anchor anchor = LayoutUtils.findAncestorByType(layoutElement);
            if (anchor != null) {
                anchor.invalidate(doc, oldEnd, layoutElement.getRangeEnd(doc));
            }
        }
        return layoutParagraph(doc, charStyle, paraStyle, shapeStyle, layoutElement, itemsBefore, itemsAfter, x, y,
                width, height, enableHyphen, inlineFlags, -1L, -1L, textEnd, null);
    }

    /**
     * Lays out the lines of one paragraph element, wrapping around floating items,
     * and returns the element that takes the overflow, or null when all of it fits.
     */
    private static LayoutNode layoutParagraph(DocumentModel model, CharStyle aux, ParaStyle paraStyle,
            ShapeStyle shapeStyle, LayoutElement parent, Vector listA, Vector listB, float x, float y,
            float available, float width, boolean layout, int flags, long timeA, long timeB, long timeC,
            Bounds bounds) {
        boolean needAdjust = false;
        long savedTimeB = paraStyle.timeB;
        if (parent.getLayoutCache() == null) {
            PooledHolder holder = PooledHolder.obtain(parent);
            LayoutElement.sharedCache.register(holder);
            parent.setLayoutCache(holder);
            needAdjust = captureStartPosition(model, parent, paraStyle);
        }
        parent.updateMaxLength(-1.0F);
        float fullWidth = width;
        parent.getLayoutCache().lock();
        parent.setDisabled(true);
        LayoutElement newParent = null;
        AttrStyleManager styles = (AttrStyleManager) model.getStyleManager();
        TextRun textRun = parent.getModel();
        boolean columnZone = FlagUtil.isSet(flags, 6);
        int skipped = 0;
        long nMin = textRun.getStartOffset(model);
        long nTmpMax = textRun.getEndOffset(model);
        if (nMin > timeC) {
            return null;
        }
        long nMax = nTmpMax;
        long nCaret = parent.getStartOffset(model);
        long nRangeEnd = parent.getEndOffset(model);
        long paraStart = paraStyle.timeC;
        long start = paraStart > nCaret ? paraStart : nCaret;
        long rangeEnd = paraStyle.timeB;
        long clip = nCaret < rangeEnd && nTmpMax > rangeEnd ? rangeEnd : nTmpMax;
        LayoutNode parentNode = parent.getParent();
        boolean table = parentNode != null && parentNode.getIndex() == 29;
        boolean collectItems = start < clip && !FlagUtil.isSet(flags, 2) && listB != null && listA != null;
        if (bounds != null) {
            LayoutUtils.clearNodeBinding(parent, parent.getFirstChild(), bounds, (byte) 1);
        }
        boolean first = !columnZone && nCaret == nMin;
        long n = nMin;
        boolean indent = false;
        if (!FlagUtil.isSet(flags, 22)) {
            // leading 0x0E/0x0F marks do not count as content before the caret
            for (; n <= nCaret; n += 1L) {
                char c = model.getCharAt(n);
                if (c != '\u000f' && c != '\u000e') {
                    first = n == nCaret;
                    if (first) {
                        indent = nMin != nCaret;
                    }
                    break;
                }
            }
        } else {
            first = nCaret == nMin;
        }
        if (!first && nMin == nCaret) {
            shapeStyle.dashLength = 0.0F;
        }
        long oid = TextEditUtil.getTypeBits(nMin);
        if (paraStyle.layoutMode >= 2 && oid != 1152921504606846976L && oid != 2305843009213693952L
                && width < Float.MAX_VALUE) {
            FontFeatureUtil.applyFeatures(width, aux, paraStyle, shapeStyle, parentNode, textRun, oid, styles);
        }
        float lineWidth = width - (shapeStyle.lineWidth + shapeStyle.miterLimit);
        float room = available;
        float initialWidth = lineWidth;
        float extent = 0.0F;
        boolean hasPrev = parent.getPrevious() != null;
        if (aux.italic) {
            if (shapeStyle.flipH && nMin > model.getParagraphStart(nMin)
                    && ListNumbering.isSameList(model, textRun, model.getLeafElement(nMin - 1L))) {
                shapeStyle.dashLength = 0.0F;
            }
            if (shapeStyle.flipV && nMax < model.getParagraphEnd(nMax)
                    && ListNumbering.isSameList(model, textRun, model.getLeafElement(nMax))) {
                shapeStyle.scale = 0.0F;
            }
        }
        if (!hasPrev && shapeStyle.dashLength != 0.0F) {
            if (parent.getParent() != null && parent.getParent().getModel() != null
                    && nCaret != parent.getParent().getCaretOffset(model) && !indent
                    && !shapeStyle.hasFill) {
                shapeStyle.dashLength = 0.0F;
            } else if (aux.italic && shapeStyle.flipH && nCaret == model.getParagraphStart(nCaret)) {
                shapeStyle.dashLength = 0.0F;
            }
        }
        if (shapeStyle.clipped) {
            if (first && shapeStyle.dashLength != 0.0F && nMin > model.getParagraphStart(nMin)) {
                TextRun prevRun = model.getLeafElement(nMin - 1L);
                if (SprmUtil.sameStyle(model, textRun.getIndex(), prevRun.getIndex())) {
                    shapeStyle.dashLength = 0.0F;
                }
            }
            if (shapeStyle.scale != 0.0F && nMax < model.getParagraphEnd(nMin)) {
                TextRun nextRun = model.getLeafElement(nMax);
                if (SprmUtil.sameStyle(model, textRun.getIndex(), nextRun.getIndex())) {
                    shapeStyle.scale = 0.0F;
                }
            }
        } else if (aux.italic && shapeStyle.dashLength != 0.0F) {
            LayoutNode prev = parent.getPrevious();
            if (prev == null && model.getParagraphStart(nMin) == 0L) {
                LayoutNode node = parent.getParent();
                if (node != null && node.getIndex() == 29) {
                    PageState pageState = ((PageStateExtended) node).getPageState();
                    if (pageState != null) {
                        LayoutNode last = pageState.getLastChild();
                        if (last != null && last.getIndex() == 3) {
                            node = last;
                        } else {
                            node = null;
                        }
                    } else {
                        node = null;
                    }
                } else {
                    while (node != null && node.getIndex() != 8) {
                        node = node.getParent();
                    }
                    if (node != null) {
                        node = node.getPrevious();
                    }
                    while (node != null && node.getIndex() != 3) {
                        node = node.getLast();
                    }
                }
                prev = node;
            }
            if (indent && !hasPrev) {
                if (aux.version >= 15) {
                    shapeStyle.dashLength = 0.0F;
                } else if (prev != null) {
                    prev = prev.getPrevious();
                }
            }
            if (first && prev != null) {
                shapeStyle.dashLength -= prev.getSpacing();
                if (shapeStyle.dashLength < 0.0F) {
                    shapeStyle.dashLength = 0.0F;
                }
            }
        }
        PooledFrameBorder fb = (PooledFrameBorder) parent.getBorderDecor();
        float totalDecoSizeA = 0.0F;
        float totalDecoSizeB = 0.0F;
        if (fb != null) {
            totalDecoSizeA = fb.fixedTop;
            if (!fb.isLeftEmpty()) {
                totalDecoSizeA += fb.getLeftSize();
            }
            if (!fb.isRightEmpty()) {
                totalDecoSizeB += fb.getRightSize() + fb.fixedBottom;
            }
        }
        if (first) {
            room -= shapeStyle.dashLength;
        }
        if (layout) {
            if (first) {
                parent.setMarginTop(shapeStyle.dashLength);
            } else if (layout) {
                parent.setMarginTop(0.0F);
            }
            if (shapeStyle.shapeType == 1) {
                parent.setMarginBottom(shapeStyle.miterLimit);
                parent.setMarginRight(shapeStyle.lineWidth);
            } else {
                parent.setMarginBottom(shapeStyle.lineWidth);
                parent.setMarginRight(shapeStyle.miterLimit);
            }
            parent.setPosition(x - parent.getMarginTop() - totalDecoSizeB, y + parent.getMarginBottom());
            parent.setWidth(lineWidth);
        }
        float remaining = room - (totalDecoSizeA + totalDecoSizeB);
        parent.setOrientation(shapeStyle.shapeType);
        parent.removeChild(parent.getFirstChild(), true);
        FlowSetup.applyFlowFlags(model, nMin, nMax, FlagUtil.isSet(flags, 29) ? timeC : Math.max(timeC, nMax),
                aux, shapeStyle);
        LayoutNode newLine = DrawObjectFactory.createFromType(textRun, (short) 2, null);
        parent.appendChild(newLine);
        ((app.text.layout3.LayoutNode) newLine).setBaseOffset((int) (nCaret - nMin));
        ((app.text.layout3.LayoutNode) newLine).setExtraOffset((int) (nMax - nMin));
        newLine.setType((short) 2);
        float shift = 0.0F;
        float wrapBefore = 0.0F;
        float shiftTotal = 0.0F;
        float wrapShift = 0.0F;
        float lineOffset = 0.0F;
        float wrapAfter = 0.0F;
        float indentLeft = shapeStyle.lineWidth;
        boolean breakInRange = FlagUtil.isSet(flags, 4);
        boolean initialBreak = breakInRange;
        int result = 0;
        boolean registerItems = FlagUtil.isSet(flags, 3);
        int segLen = 0;
        Object lastLine = null;
        boolean noDecoration = true;
        boolean combine = false;
        Object lastBlock = null;
        boolean keepLast = false;
        float extraHeight = 0.0F;
        boolean halfMarker = paraStyle.marginA == 1;
        float paraFirstIndent = 0.0F;
        boolean zoneNumeric = false;
        for (LayoutNode node = parentNode; node != null; node = node.getParent()) {
            if (node instanceof TextFrame) {
                TextFrame frame = (TextFrame) node;
                if (frame.getShape() != null) {
                    zoneNumeric = frame.getShape().getJalsaLio_NodeType() > 0;
                    break;
                }
            }
        }
        int guard = 0;
        layoutLoop:
        while ((remaining > 0.0F && clip > nCaret || breakInRange && newLine == parent.getFirstChild() || combine)
                && ++guard <= 100) {
            float lineIndent = computeIndent(paraStyle, parent, shapeStyle, first);
            if (!first && zoneNumeric) {
                lineIndent = (aux.properties.flags == 16 ? lineIndent : 0.0F) + paraFirstIndent;
            }
            LineProps marker = null;
            if (first) {
                float baseIndent = computeIndent(paraStyle, parent, shapeStyle, false);
                TextRun markerRun = textRun;
                long nEnd = textRun.getEndOffset(model);
                TextRun prevRun = model.getLeafElement(nEnd - 1L);
                CellFormat cellFormat = model.getEditor();
                if (!FlagUtil.isSet(flags, 29)) {
                    boolean same = ((AttrStyleManager) cellFormat).isConflicting(prevRun, textRun, aux);
                    long next = -1L;
                    TextRun prevNext;
                    for (; same && next <= timeC;
                            same = ((AttrStyleManager) cellFormat).isConflicting(prevNext, markerRun, aux)) {
                        markerRun = model.getLeafElement(nEnd);
                        next = markerRun.getEndOffset(model);
                        if (next == nEnd) {
                            break;
                        }
                        prevNext = model.getLeafElement(next - 1L);
                        nEnd = next;
                    }
                }
                marker = parent.createDecoration(model, markerRun, indentLeft, lineIndent, baseIndent, (short) 2,
                        paraStyle.writingMode, shapeStyle, paraStyle, aux, flags);
                noDecoration = false;
                if (marker != null) {
                    if (aux.startOffset == 2) {
                        lineIndent = 0.0F;
                    }
                    if (halfMarker) {
                        lineIndent += baseIndent == 0.0F ? marker.getTextEnd() : marker.getTextEnd() / 2.0F;
                    } else {
                        lineIndent += marker.getTextEnd();
                        paraFirstIndent = marker.getTextEnd();
                    }
                } else if (zoneNumeric && cellFormat.getLevelF(textRun) == -1) {
                    LayoutNode node = parent.getPrevious();
                    while (node != null && node instanceof LayoutElement
                            && cellFormat.getLevelF(node.getModel()) == -1) {
                        node = node.getPrevious();
                    }
                    if (node != null && node instanceof LayoutElement
                            && ((LayoutElement) node).getDecoration() != null) {
                        lineIndent += ((LayoutElement) node).getDecoration().getTextEnd();
                        paraFirstIndent = ((LayoutElement) node).getDecoration().getTextEnd();
                    }
                }
            }
            ((app.text.layout3.LayoutNode) newLine).setLocked(marker != null);
            float lineLeft = lineIndent;
            if (shapeStyle.shapeType == 1) {
                newLine.setMarginRight(lineIndent);
            } else {
                newLine.setMarginBottom(lineIndent);
            }
            float remainW = lineWidth - lineIndent;
            newLine.setPosition(lineOffset, newLine.getMarginBottom());
            newLine.setDisabled(true);
            result = layoutLine(model, (app.text.layout3.LayoutNode) newLine, styles, textRun, aux, paraStyle, shapeStyle, marker,
                    collectItems ? listA : null, collectItems ? listB : null, indentLeft + lineLeft, lineOffset,
                    lineLeft, remaining, remainW, nMin, nMax, timeC, flags, 0);
            newLine.setDisabled(false);
            float lineSize = newLine.getSpacingBefore((byte) 0);
            if (result == 6) {
                ParagraphBox paraBox = (ParagraphBox) DrawObjectFactory.createFromType(textRun, (short) 14, null);
                result = LineBreakLayout.getInstance()
                        .layoutLineMode2(model, styles, textRun, parent, parent, paraBox, newLine, marker, aux,
                        paraStyle, shapeStyle, listA, listB, lineOffset, lineLeft, remaining, remainW,
                        indentLeft + lineLeft, nMin, nMax, timeC, flags, collectItems, result);
                if (!paraBox.isFinished()) {
                    paraBox.setLocked(marker != null);
                    lineSize = paraBox.getSpacingBefore((byte) 0);
                    newLine = paraBox;
                }
            } else if (result == 9) {
                ParagraphBox paraBox = (ParagraphBox) DrawObjectFactory.createFromType(textRun, (short) 14, null);
                result = ExtLineLayout.getInstance()
                        .layoutFragment(model, styles, textRun, parent, parent, paraBox, newLine, marker, aux,
                        paraStyle, shapeStyle, listA, listB, lineOffset, lineLeft, remaining, remainW,
                        indentLeft + lineLeft, nMin, nMax, timeC, flags, collectItems, result);
                if (!paraBox.isFinished()) {
                    paraBox.setLocked(marker != null);
                    lineSize = paraBox.getSpacingBefore((byte) 0);
                    newLine = paraBox;
                }
            } else if (result == 11) {
                boolean isTableAnchor = EditUtil.isBoundaryItem(model, newLine.getEndOffset(model));
                ParagraphBox paraBox = (ParagraphBox) DrawObjectFactory.createFromType(textRun, (short) 14, null);
                result = LineLayout.layoutRun(model, styles, textRun, parent, parent, paraBox, newLine, marker, aux,
                        paraStyle, shapeStyle, listA, listB, lineOffset, lineLeft, remainW, remaining, indentLeft,
                        nMin, nMax, timeC, flags, collectItems, result, isTableAnchor);
                if (!paraBox.isFinished()) {
                    paraBox.setLocked(marker != null);
                    lineSize = paraBox.getSpacingBefore((byte) 0);
                    newLine = paraBox;
                    if (isTableAnchor) {
                        newLine.setAscent((remainW - newLine.getSpacingBefore((byte) 1) - newLine.getAscent()) / 2.0F);
                    }
                }
            }
            if (lineSize <= 0.0F) {
                break;
            }
            if (breakInRange && newLine.getFirstChild() == null
                    || result == 4 && newLine.getFirstChild() instanceof TextSegment
                    && ((TextSegment) newLine.getFirstChild()).charCount == 1
                    && newLine.getFirstChild().getPrevious() == null
                    && newLine.getFirstChild().getNext() == null) {
                registerItems = false;
            }
            if (newLine.getPrevious() == null && listA != null && listA.size() > 0) {
                if (collectItems && !FlagUtil.isSet(flags, 8)) {
                    FlowUtil.layoutItems(model, null, parent, start, newLine.getEndOffset(model), listA,
                            FlagUtil.isSet(flags, 16));
                }
            } else if (newLine.getPrevious() == null) {
                registerItems = false;
            }
            newLine.setMarginTop(newLine.getMarginTop() + shift);
            boolean manualBlock = false;
            LinkedBounds blocks = null;
            float wrapSize = lineSize;
            if (registerItems) {
                if (first) {
                    wrapSize += totalDecoSizeB + shapeStyle.dashLength;
                }
                long lineEnd = newLine.getEndOffset(model);
                if (nMax == lineEnd) {
                    wrapSize += totalDecoSizeA + shapeStyle.scale;
                } else if (nMax < lineEnd) {
                    float withDeco = wrapSize + totalDecoSizeA;
                    if (!styles.isBlockedNone(model.getLeafElement(nMax - 1L), parent.getModel(), aux, false)) {
                        wrapSize = withDeco + shapeStyle.scale;
                    } else {
                        float gap = 0.0F;
                        if (lineEnd < timeC) {
                            TextRun run = model.getLeafElement(lineEnd - 1L);
                            if (run != null && lineEnd == run.getEndOffset(model)) {
                                if (styles.isSpaceAfterAuto(run)) {
                                    gap = 5.0F * DlgUtility.POINT_TO_PIXEL;
                                } else {
                                    float weight = styles.getSpaceAfter(run);
                                    if (styles.isSpaceAfterRelative(run)) {
                                        weight *= LayoutUtils.getFontSize(model, lineEnd);
                                    }
                                    gap = weight * DlgUtility.POINT_TO_PIXEL;
                                }
                            }
                        }
                        wrapSize = withDeco + gap;
                    }
                }
            }
            // shift the line past floating items that leave no room beside it
            while (blocks == null && registerItems) {
                if (aux.version < 15 && styles.isUnderlined2((CellRef) model)) {
                    lineIndent -= shapeStyle.lineWidth;
                }
                if (first) {
                    blocks = FlowUtil.computeWrapLine(model, parent, 6, x + lineOffset - shift - wrapSize,
                            y + indentLeft, wrapSize, remainW + lineIndent, listA);
                } else {
                    blocks = FlowUtil.computeWrapLine(model, parent, 6,
                            (layout ? parent.getOriginX() : x) + lineOffset - shift - wrapSize, y + indentLeft,
                            wrapSize, remainW + lineIndent, listA);
                }
                if (shapeStyle.shapeType == 1 && blocks != null) {
                    blocks = FlowUtil.shiftList(blocks, shapeStyle);
                }
                if (blocks == null || blocks.span != 0.0F || !(blocks.width > 0.0F)) {
                    break;
                }
                if (LayoutUtils.compareLengthsTwips(lineSize, remaining, 1) || breakInRange) {
                    shift += blocks.width;
                    wrapShift += blocks.width;
                }
                blocks = null;
                if (!(shift > 0.0F) || !(shift + lineSize <= remaining)) {
                    break;
                }
            }
            int localFlags = blocks != null && blocks.next != null && !shapeStyle.noWrapPush
                    ? FlagUtil.set(flags, 12, true) : flags;
            float minSpan = 0.25F * DlgUtility.PIXEL_UNIT;
            float lastSpan = minSpan;
            if (shift != 0.0F) {
                if (LayoutUtils.compareLengthsTwips(shift + lineSize, remaining, 4)) {
                    if (parent.getFirstChild() != newLine || !breakInRange && layout) {
                        if (parent.getFirstChild() == newLine) {
                            extent = 0.0F;
                            break;
                        }
                        nCaret = newLine.getEndOffset(model);
                        extent += lineSize;
                        LayoutNode prevLine = newLine;
                        if (columnZone && result == 4 || (!layout || nCaret >= clip) && (layout || nCaret >= nRangeEnd)) {
                            newLine = null;
                            break;
                        }
                        newLine = DrawObjectFactory.createFromType(textRun, (short) 2, null);
                        insertNodeAfter(parent, prevLine, newLine);
                        ((app.text.layout3.LayoutNode) newLine).setBaseOffset((int) (nCaret - nMin));
                        ((app.text.layout3.LayoutNode) newLine).setExtraOffset((int) (nMax - nMin));
                        newLine.setType((short) 2);
                        if (shapeStyle.hasReflection && remaining < 0.0F) {
                            boolean toggled = !combine;
                        }
                        break;
                    }
                    shift = remaining - lineSize;
                    registerItems = false;
                    blocks = null;
                }
                lineOffset -= shift;
                remaining -= shift;
                extent += shift;
                shiftTotal += shift;
                if (blocks == null) {
                    blocks = new LinkedBounds();
                    blocks.startX = x - lineOffset - shift;
                    blocks.startY = y + lineLeft;
                    blocks.span = remainW + lineLeft;
                    blocks.width = lineSize;
                    localFlags = flags;
                    lastSpan = 0.0F;
                    manualBlock = true;
                    minSpan = 0.0F;
                }
            }
            segLen = (int) (newLine.getEndOffset(model) - newLine.getStartOffset(model));
            if (blocks != null) {
                // split the line into segments, one per free span beside the floating items
                float blockLineSize = lineSize;
                LayoutNode row = DrawObjectFactory.createFromType(textRun, (short) 3, null);
                ((app.text.layout3.LayoutNode) row).setBaseOffset((int) (nCaret - nMin));
                LayoutNode prevLine = newLine.getPrevious();
                PageLayout3.getInstance().removeItems(newLine, paraStyle, shapeStyle, model, listA);
                if (prevLine != null) {
                    prevLine.setNext(row);
                    row.setPrevious(prevLine);
                    newLine.clearChildren();
                    newLine = row;
                    newLine.setParent(parent);
                } else {
                    parent.removeChild(newLine, true);
                    parent.appendChild(row);
                    newLine = row;
                }
                newLine.setType((short) 2);
                if (shapeStyle.shapeType == 1) {
                    newLine.setMarginBottom(lineIndent);
                } else {
                    newLine.setMarginRight(lineIndent);
                }
                newLine.setMarginTop(shiftTotal);
                newLine.setPosition(lineOffset, newLine.getMarginBottom());
                newLine.setDisabled(true);
                if (marker != null) {
                    marker.setLeft(lineOffset);
                    marker.setMarginLeft(0.0F);
                    marker.setMarginTop(0.0F);
                }
                long segStart = nCaret;
                long segEnd = nCaret;
                float maxSize = 0.0F;
                float maxExtent = 0.0F;
                float minWidth = 2.1474836E09F;
                while (true) {
                    if (blocks != null) {
                        minWidth = Math.min(minWidth, blocks.width);
                        if (!(lineLeft > 0.0F) && !(indentLeft > 0.0F)) {
                            if (blocks.span <= lastSpan && lastSpan > 0.0F) {
                                blocks = blocks.next;
                                continue;
                            }
                        } else {
                            float offsetY = 0.0F;
                            if (first) {
                                if (paraStyle.layoutMode == 3) {
                                    float gridY = paraStyle.bulletSize - shapeStyle.lineWidth;
                                    while (gridY < blocks.startY) {
                                        gridY += paraStyle.bulletSize;
                                    }
                                    blocks.span -= gridY - blocks.startY;
                                    blocks.startY = gridY;
                                } else {
                                    if (newLine.getFirstChild() == null) {
                                        offsetY = lineLeft;
                                    }
                                    blocks.startY += offsetY;
                                }
                            } else if (lineLeft > blocks.startY) {
                                blocks.span -= lineLeft - blocks.startY;
                                blocks.startY = lineLeft;
                            }
                            if (first && newLine.getFirstChild() == null && blocks.span - offsetY <= minSpan
                                    && blocks.next == null) {
                                blocks.span = minSpan + 1.0F;
                            } else {
                                if (first && blocks.span - offsetY <= lastSpan || blocks.span - offsetY <= 0.0F) {
                                    blocks = blocks.next;
                                    continue;
                                }
                                blocks.span -= offsetY;
                            }
                        }
                        LayoutNode segment = DrawObjectFactory.createFromType(textRun, (short) 2, null);
                        newLine.appendChild(segment);
                        segment.setDisabled(true);
                        ((app.text.layout3.LayoutNode) segment).setBaseOffset((int) (segStart - nMin));
                        segment.setType((short) 2);
                        if (segment == newLine.getFirstChild()) {
                            if (shapeStyle.shapeType != 0) {
                                LinkedBounds tail = blocks;
                                while (tail.next != null) {
                                    tail = tail.next;
                                }
                                newLine.setAscent(tail.startY);
                                newLine.setMarginBottom(tail.startY);
                            } else {
                                newLine.setAscent(blocks.startY);
                                newLine.setMarginBottom(blocks.startY);
                            }
                        }
                        segment.setPosition(0.0F, blocks.startY - newLine.getAscent());
                        float usedSize = 0.0F;
                        if (blocks.span > minSpan) {
                            FlowSetup.arrangeLines(shapeStyle);
                            if (blocks.startY + blocks.span < (int) fullWidth) {
                                ((app.text.layout3.LayoutNode) segment).setLineHeight(blocks.span);
                            }
                            boolean savedOverflow = shapeStyle.selected;
                            shapeStyle.selected = false;
                            result = layoutLine(model, (app.text.layout3.LayoutNode) segment, styles, textRun, aux, paraStyle, shapeStyle,
                                    segment == newLine.getFirstChild() ? marker : null, null, null,
                                    indentLeft + blocks.startY + lineLeft, blocks.startX + lineOffset,
                                    blocks.startY + lineLeft, remaining, blocks.span, nMin, clip, timeC, localFlags, 0);
                            shapeStyle.selected = savedOverflow;
                            segment.setDisabled(false);
                            if (result == 6) {
                                ParagraphBox paraBox = (ParagraphBox) DrawObjectFactory.createFromType(textRun,
                                        (short) 14, null);
                                result = LineBreakLayout.getInstance()
                                        .layoutLineMode2(model, styles, textRun, parent, row, paraBox, segment,
                                        segment == newLine.getFirstChild() ? marker : null, aux, paraStyle, shapeStyle,
                                        listA, listB, lineOffset, blocks.startY - newLine.getAscent(), remaining,
                                        blocks.span, indentLeft, nMin, nMax, timeC, flags, collectItems, result);
                                if (!paraBox.isFinished()) {
                                    segment = paraBox;
                                }
                            } else if (result == 9) {
                                ParagraphBox paraBox = (ParagraphBox) DrawObjectFactory.createFromType(textRun,
                                        (short) 14, null);
                                result = ExtLineLayout.getInstance()
                                        .layoutFragment(model, styles, textRun, parent, row, paraBox, segment,
                                        segment == newLine.getFirstChild() ? marker : null, aux, paraStyle, shapeStyle,
                                        listA, listB, lineOffset, blocks.startY, remaining, blocks.span, indentLeft,
                                        nMin, nMax, timeC, flags, collectItems, result);
                                if (!paraBox.isFinished()) {
                                    segment = paraBox;
                                }
                            } else if (result == 3) {
                                LayoutNode last = segment.getLast();
                                float outerSize = 0.0F;
                                if (segment.getParent() != null && segment.getParent().getParent() != null
                                        && segment.getParent().getParent().getParent() != null) {
                                    outerSize = segment.getParent().getParent().getParent().getHeight();
                                }
                                if (styles.getAnchorType(last.getModel().getIndex()) == 3) {
                                    extraHeight = blocks.width - segment.getSpacingBefore((byte) 0);
                                    blocks.next = null;
                                    if (extraHeight < 0.0F || outerSize != 0.0F && blocks.width >= outerSize) {
                                        extraHeight = 0.0F;
                                    }
                                }
                            }
                            float segSize = segment.getSpacingBefore((byte) 0);
                            float segCross = segment.getSpacingBefore((byte) 1);
                            segEnd = segment.getEndOffset(model);
                            boolean accepted = manualBlock;
                            if (segSize > 0.0F && segEnd > segStart && !accepted) {
                                if (segCross == 0.0F) {
                                    if (result > 2) {
                                        accepted = true;
                                    }
                                } else if (segCross > 0.0F) {
                                    if (result != 2 && result != 1) {
                                        if (LayoutUtils.compareLengthsTwips(
                                                segCross - ((app.text.layout3.LayoutNode) segment).getLineHeight(), blocks.span, 2)) {
                                            accepted = true;
                                        }
                                    } else {
                                        accepted = true;
                                    }
                                }
                            }
                            if (accepted) {
                                usedSize = segment.getSpacingBefore((byte) 0);
                                maxExtent = Math.max(segCross, segment.getAscent() + segCross);
                            } else {
                                usedSize = 0.0F;
                            }
                        }
                        if (usedSize == 0.0F || segment.getFirstChild() == null) {
                            PageLayout3.getInstance().removeItems(segment, paraStyle, shapeStyle, model, listA);
                            newLine.removeChild(segment, true);
                            lastSpan = Math.max(blocks.span, lastSpan);
                            blocks = blocks.next;
                            continue;
                        }
                        boolean wideNext = blocks.next != null && blocks.next.span > UIConstants.DPIAdjust(22.4);
                        segStart = segEnd;
                        lastSpan = minSpan;
                        maxSize = Math.max(maxSize, usedSize);
                        ((app.text.layout3.LayoutNode) newLine).setExtraOffset((int) (segEnd - nMin));
                        if (segEnd < clip && result != 4 && (result != 3 || wideNext)) {
                            blocks = blocks.next;
                            continue;
                        }
                    }
                    float lineMax = maxSize;
                    newLine.setSize(maxSize, maxExtent <= 0.0F ? lineWidth : maxExtent);
                    newLine.setDisabled(false);
                    if (lineMax > 0.0F && newLine.getFirstChild() != null) {
                        ((TextObject) newLine).alignContent(aux, paraStyle, shapeStyle, marker, lineWidth, (short) 1,
                                !FlagUtil.isSet(flags, 9));
                        lineSize = newLine.getSpacingBefore((byte) 0) - shiftTotal;
                        Object finished = null;
                        break;
                    }
                    // nothing fit beside the items: retry the line further on
                    nCaret = newLine.getStartOffset(model);
                    shift = Math.max(Math.max(minWidth, 1.0F), blockLineSize);
                    if (remaining < lineIndent + blockLineSize) {
                        if (parent.getFirstChild() != newLine) {
                            break layoutLoop;
                        }
                        if (!breakInRange) {
                            extent = 0.0F;
                            break layoutLoop;
                        }
                        registerItems = false;
                    }
                    parent.removeChild(newLine, true);
                    newLine = DrawObjectFactory.createFromType(textRun, (short) 2, null);
                    parent.appendChild(newLine);
                    ((app.text.layout3.LayoutNode) newLine).setBaseOffset((int) (nCaret - nMin));
                    newLine.setType((short) 3);
                    continue layoutLoop;
                }
            }
            long lineEnd = newLine.getEndOffset(model);
            if (!breakInRange && rangeEnd == clip && lineEnd > clip) {
                if (newLine.getPrevious() != null) {
                    extent = parent.getSpacingBefore((byte) 0);
                    break;
                }
                extent = 0.0F;
                break;
            }
            float advance = lineSize + extraHeight;
            extraHeight = 0.0F;
            lineOffset -= advance;
            if (blocks != null) {
                wrapShift = wrapShift == 0.0F ? blocks.startX + blocks.width : blocks.width;
            }
            float blockAdvance = blocks != null && parent.getPrevious() != null
                    && (!registerItems || !(parent.getPrevious() instanceof BlockNode)) ? blocks.width : advance;
            remaining -= aux.version >= 15 && blocks != null && !(blocks.span >= lineWidth) ? blockAdvance : advance;
            if (layout && !breakInRange && LayoutUtils.compareLengthsTwips(remaining, 0.0F, 1)) {
                extent -= shift;
                if (shapeStyle.verticalAlign == 4 || table) {
                    break;
                }
                float spacing = newLine.getSpacing();
                if (FontUtils.hasOverhang(((app.text.layout3.LayoutNode) newLine).getFontFlags())) {
                    spacing -= FontUtils.getOverhang(newLine.getFontInfo());
                }
                if (remaining + spacing < 0.0F) {
                    break;
                }
            }
            extent += advance;
            nCaret = lineEnd;
            if (newLine.getParent() != parent) {
                newLine.setParent(parent);
            }
            shiftTotal = 0.0F;
            shift = 0.0F;
            first = false;
            LayoutNode prevLine = newLine;
            if (columnZone && result == 4 && result != 8
                    || (!layout || nCaret >= clip) && (layout || nCaret >= nRangeEnd)) {
                if (table && shapeStyle.scale > remaining && !breakInRange && !parent.locked) {
                    keepLast = true;
                    nCaret = newLine.getStartOffset(model);
                    break;
                }
                newLine = null;
                break;
            }
            newLine = DrawObjectFactory.createFromType(textRun, (short) 2, null);
            insertNodeAfter(parent, prevLine, newLine);
            ((app.text.layout3.LayoutNode) newLine).setBaseOffset((int) (nCaret - nMin));
            ((app.text.layout3.LayoutNode) newLine).setExtraOffset((int) (nMax - nMin));
            newLine.setType((short) 2);
            if (shapeStyle.hasReflection && remaining < 0.0F) {
                combine = !combine;
            }
            if (breakInRange) {
                breakInRange = false;
                flags = FlagUtil.set(flags, 4, false);
            }
        }
        if (noDecoration) {
            parent.disposeDecoration();
        }
        paraStyle.timeB = needAdjust ? savedTimeB : paraStyle.timeB;
        if (!(extent <= 0.0F) && !keepLast) {
            parent.setDisabled(false);
            parent.setSize(extent, lineWidth);
            if (nMax <= nCaret) {
                parent.markComplete();
                newParent = null;
                if (nMax == nCaret) {
                    if (LayoutUtils.isParagraphEnd(model, styles, aux, paraStyle, textRun)) {
                        parent.setState(2);
                    } else {
                        parent.setState(0);
                    }
                    parent.setMarginLeft(shapeStyle.scale);
                } else {
                    parent.setState(1);
                    parent.setRangeOffset(nCaret - nMin);
                    if (!styles.isBlockedNone(model.getLeafElement(nMax - 1L), parent.getModel(), aux, false)) {
                        parent.setMarginLeft(shapeStyle.scale);
                    } else {
                        float gap = 0.0F;
                        if (nCaret < timeC) {
                            TextRun run = model.getLeafElement(nCaret - 1L);
                            if (run != null && nCaret == run.getEndOffset(model)) {
                                if (styles.isSpaceAfterAuto(run)) {
                                    gap = 5.0F * DlgUtility.POINT_TO_PIXEL;
                                } else {
                                    float weight = styles.getSpaceAfter(run);
                                    if (styles.isSpaceAfterRelative(run)) {
                                        weight *= LayoutUtils.getFontSize(model, nCaret);
                                    }
                                    gap = weight * DlgUtility.POINT_TO_PIXEL;
                                }
                            }
                        }
                        parent.setMarginLeft(gap);
                    }
                }
            } else if (layout) {
                parent.setMarginLeft(0.0F);
                if (fb != null) {
                    fb.setSplit(true);
                    fb.fixedTop = 0.0F;
                }
                boolean split = true;
                // widow and orphan control: move a line along or the whole paragraph
                if (result != 4 && shapeStyle.hasReflection && newLine != null) {
                    LayoutNode node = newLine.getPrevious();
                    int before = 0;
                    for (; node != null; node = node.getPrevious()) {
                        before++;
                    }
                    boolean lastFits = newLine.getStartOffset(model) + segLen >= nMax;
                    if (before >= 2 && (!lastFits || before >= 3)) {
                        if (lastFits) {
                            newLine = newLine.getPrevious();
                            nCaret = newLine.getStartOffset(model);
                            extent -= newLine.getSpacingBefore((byte) 0);
                            parent.setSize(extent, lineWidth);
                        }
                    } else if (!initialBreak) {
                        newParent = parent;
                        parent.setSize(0.0F, 0.0F);
                        split = false;
                    }
                }
                if (split) {
                    LayoutElement next = (LayoutElement) parent.getContinuation();
                    if (next == null) {
                        next = (LayoutElement) DrawObjectFactory.createFromType(textRun, (short) 4, null);
                        parent.setContinuation(next);
                        next.setParent(parent.getParent());
                    }
                    next.setDisabled(true);
                    next.initRange(nCaret, model);
                    if (newLine != null) {
                        next.removeChild(next.getContent(), true);
                        if (newLine.getPrevious() != null) {
                            newLine.getPrevious().setNext(null);
                        }
                        next.setFirstChild(newLine);
                        newLine.setPrevious(null);
                        if (((app.text.layout3.LayoutNode) newLine).hasFrame()) {
                            RulerIndentMarker anchor = ((app.text.layout3.LayoutNode) newLine).getFrame();
                            while (anchor != null) {
                                LayoutNode done = anchor;
                                anchor = (RulerIndentMarker) anchor.getNext();
                                done.clearChildren();
                            }
                        }
                        ((app.text.layout3.LayoutNode) newLine).replaceFrame(null);
                    }
                    parent.setNext(null);
                    newParent = next;
                }
            }
            if (!FlagUtil.isSet(flags, 8) && !FlagUtil.isSet(flags, 2)) {
                long end = nCaret;
                if (listA != null && listB != null && (listA.size() > 0 || listB.size() > 0)) {
                    FlowUtil.layoutItemsInRange(model, null, parent, start, clip, listB, listA,
                            FlagUtil.isSet(flags, 16));
                    FlowUtil.distributeItems(model, parent, start, end, listA, listB);
                }
            }
            parent.finishLayout();
        } else {
            PageLayout3.getInstance().removeItems(newLine, paraStyle, shapeStyle, model, listA);
            newParent = parent;
            parent.setSize(0.0F, 0.0F);
            if (listB != null && listB.size() > 0) {
                listB.clear();
            }
        }
        LayoutNode node = parent.getFirstChild();
        float accumulated = 0.0F;
        LineProps marker = parent.getDecoration();
        for (; node != null; node = node.getNext()) {
            accumulated += node.getSpacingBefore((byte) 0);
            node.setLeft(extent - accumulated + node.getSpacing());
            if (marker != null) {
                marker.setLeft(extent - accumulated + marker.getSpacing());
                marker = null;
            }
        }
        if (bounds != null) {
            LayoutUtils.layoutNodeBounds(parent, parent.getFirstChild(), null, bounds, aux, (short) 1, (byte) 1,
                    extent);
        }
        parent.getLayoutCache().unlock();
        return newParent;
    }

    public static app.core.doc.render.LayoutNode layoutItem(app.doc.model.DocumentModel doc, app.text.run.CharStyle charStyle, app.text.run.ParaStyle paraStyle, app.text.run.ShapeStyle flowState, LayoutElement element, Vector floatItems, Vector wrapItems, float isTableCell, float isAllowRow, float retryExtra, float startPos, long endPosLimit, boolean fromLine, int isEndPos) {
        // A one-character range of type 1 that is not dirty takes the inline path. It skips the
        // node-type dispatch and float collection.
        if (element.position != null && doc.getEditor().getRangeType(element.position) == 1 && element.getEndOffset(doc) - element.getStartOffset(doc) == 1L && !((app.attrs.FtRangeAttr) element.position).isDirty()) {
            return layoutInline(doc, charStyle, paraStyle, flowState, element, isTableCell, isAllowRow, retryExtra, startPos, endPosLimit, fromLine, isEndPos);
        }
        element.setLayoutState((short) 0);
        element.setRounded(flowState.rounded);
        int nodeType = element.getNodeType();
        app.core.doc.render.LayoutNode cache;
        // Type 4 delegates. Types 24 and 25 skip layout in rounded flow but always collect
        // revisions. Type 66 relays the frame and yields null.
        if (nodeType == 4) {
            cache = delegateLayout(doc, charStyle, paraStyle, flowState, element, floatItems, wrapItems, isTableCell, isAllowRow, retryExtra, startPos, fromLine, isEndPos, (short) 0);
        } else if (nodeType == 24 || nodeType == 25) {
            if (flowState.rounded) {
                cache = null;
            } else {
                cache = app.text.edit.link.LinkRemover.layout(doc, charStyle, paraStyle, flowState, (FlowItem) element, isTableCell, isAllowRow, retryExtra, startPos, fromLine, isEndPos);
            }
            ((FlowItem) element).setRevisions(app.style2.RevisionTips.collect(element.getRangeStart(doc), element.getRangeEnd(doc), doc));
        } else if (nodeType == 66) {
            ((FrameLayoutBox) element).relayout(charStyle, paraStyle, floatItems, wrapItems);
            cache = null;
        } else if (FlagUtil.isSet(isEndPos, 19) && !FlagUtil.isSet(isEndPos, 25) && !charStyle.simpleLayout) {
            cache = wrapLine(doc, charStyle, paraStyle, flowState, element, floatItems, wrapItems, isTableCell, isAllowRow, retryExtra, startPos, endPosLimit, fromLine, isEndPos);
        } else {
            cache = layoutSegment(doc, charStyle, paraStyle, flowState, element, floatItems, wrapItems, isTableCell, isAllowRow, retryExtra, startPos, endPosLimit, fromLine, isEndPos);
        }
        // Floats are gathered only in rounded flow, when layout produced a node other than
        // element, for non-type-3 nodes, and when both vectors are given. The contains check keeps
        // element from being added twice.
        if (cache != element && flowState.rounded && element.getNodeType() != 3 && wrapItems != null && floatItems != null) {
            if (!floatItems.contains(element)) {
                floatItems.add(element);
            }
            long wrapPosition = paraStyle.timeC;
            long rangeStart = element.getRangeStart(doc);
            long rangeEnd = element.getRangeEnd(doc);
            // Flag 8 suppresses collection. A startLimit of 0 means no lower bound; otherwise only
            // elements starting at or after it collect floats.
            if (!FlagUtil.isSet(isEndPos, 8) && (wrapPosition == 0 || rangeStart >= wrapPosition)) {
                FlowUtil.collectFloats(doc, null, element, rangeStart, rangeEnd, floatItems, false);
                // Flag 2 suppresses wrapping. There must be at least one float or wrap item to
                // wrap around.
                if (!FlagUtil.isSet(isEndPos, 2) && floatItems != null && wrapItems != null && (floatItems.size() > 0 || wrapItems.size() > 0)) {
                    FlowUtil.wrapAround(doc, element, rangeStart, rangeEnd, floatItems, wrapItems);
                }
            }
        }
        return cache;
    }

    private static app.core.doc.render.LayoutNode layoutInline(app.doc.model.DocumentModel doc, app.text.run.CharStyle charStyle, app.text.run.ParaStyle paraStyle, app.text.run.ShapeStyle flowState, LayoutElement element, float isTableCell, float isAllowRow, float retryExtra, float startPos, long endPosLimit, boolean fromLine, int isEndPos) {
        element.setLayoutState((short) 0);
        element.setRounded(flowState.rounded);
        return layoutFragment(doc, charStyle, paraStyle, flowState, element, isTableCell, isAllowRow, retryExtra, startPos, fromLine, isEndPos, -1L, -1L, endPosLimit, null);
    }

    private static app.core.doc.render.LayoutNode layoutFragment(app.doc.model.DocumentModel doc, app.text.run.CharStyle charStyle, app.text.run.ParaStyle paraStyle, app.text.run.ShapeStyle flowState, LayoutElement element, float startX, float startY, float retryExtra, float verticalOffset, boolean force, int adaptivePosition, long rangeStart, long rangeEnd, long endLimit, app.core.doc.render.RenderContext context) {
        // The cache is made once per element and registered in the shared cache; begin is paired
        // with the end calls below.
        if (element.getLayoutCache() == null) {
            PooledHolder pooled = PooledHolder.obtain(element);
            LayoutElement.sharedCache.register(pooled);
            element.setLayoutCache(pooled);
        }
        element.updateMaxLength(-1.0f);
        element.getLayoutCache().lock();
        element.setDisabled(true);
        LayoutElement item = null;
        app.style2.AttrStyleManager styleFormat = (app.style2.AttrStyleManager) doc.getEditor();
        app.doc.model.TextRun textRun = element.getModel();
        boolean pagebreakBefore = FlagUtil.isSet(adaptivePosition, 6);
        int unusedCount = 0;
        long start = textRun.getStart(doc);
        long end = textRun.getEnd(doc);
        if (start > endLimit) {
            return null;
        }
        long plainEnd = end;
        long end2 = start + "[文本]\n".length();
        long linePos = element.getRangeStart(doc);
        long paraEnd = paraStyle.timeC;
        long minStart = paraEnd > linePos ? paraEnd : linePos;
        long limitEnd = paraStyle.endLimit;
        // The end is clamped to endLimit only when the line starts before that limit and the run
        // goes past it. Example: linePos 10, endLimit 50, end 80 gives 50. A line crossing the
        // clamp stops layout unless at EOF.
        long maxEnd = linePos < limitEnd && end > limitEnd ? limitEnd : end;
        app.core.doc.render.LayoutNode parentNode = element.getParent();
        boolean isPageStartPos = parentNode != null && parentNode.getNodeType() == 29;
        if (context != null) {
            LayoutUtils.beginBinding(element, element.getFirstChild(), context, (byte) 1);
        }
        boolean startOfParagraph = !pagebreakBefore && linePos == start;
        long scanPos = start;
        int indentLevel = 0;
        // Unless flag 22 is set, characters 14 and 15 before linePos are skipped. The line counts
        // as a paragraph start only if the first other character is at linePos. indentLevel
        // becomes 1 when such characters preceded it within the run.
        if (!FlagUtil.isSet(adaptivePosition, 22)) {
            // skip leading 0x0E / 0x0F control characters
            while (scanPos <= linePos) {
                char ch = doc.getCharAt(scanPos);
                if (ch != 15 && ch != 14) {
                    startOfParagraph = scanPos == linePos;
                    if (startOfParagraph) {
                        indentLevel = start != linePos ? 1 : 0;
                    }
                    break;
                }
                scanPos++;
            }
        } else {
            startOfParagraph = linePos == start;
        }
        // A line at the run start that is not treated as a paragraph start gets no space before.
        if (!startOfParagraph && start == linePos) {
            flowState.dashLength = 0.0f;
        }
        // Extent minus both insets. Example: 500 with insets 20 and 30 gives 450.
        float fntH = verticalOffset - (flowState.miterLimit + flowState.lineWidth);
        float maxWidth = retryExtra;
        float initialExtent = fntH;
        float layoutedTotal = 0.0f;
        boolean hasPrevNode = element.getPrevious() != null;
        boolean hasChars = paraStyle.labelAlignment == 1;
        // Word-compatible contextual spacing drops the space next to a paragraph of the same list
        // within the block.
        if (charStyle.italic) {
            if (flowState.flipH && start > doc.getParagraphStart(start) && app.list.format.ListNumbering.isSameList(doc, textRun, doc.getParagraphElement(start - 1))) {
                flowState.dashLength = 0.0f;
            }
            if (flowState.flipV && plainEnd < doc.getParagraphEnd(plainEnd) && app.list.format.ListNumbering.isSameList(doc, textRun, doc.getParagraphElement(plainEnd))) {
                flowState.scale = 0.0f;
            }
        }
        // A first node that does not begin its parent loses space before unless indented or
        // keepSpaceBefore is set.
        if (!hasPrevNode && flowState.dashLength != 0.0f) {
            if (element.getParent() != null && element.getParent().getModel() != null && linePos != element.getParent().getStartOffset(doc) && indentLevel == 0 && !flowState.hasFill) {
                flowState.dashLength = 0.0f;
            } else if (charStyle.italic && flowState.flipH && linePos == doc.getParagraphStart(linePos)) {
                flowState.dashLength = 0.0f;
            }
        }
        // Contextual spacing drops the space next to an adjacent paragraph of the same style in
        // the block.
        if (flowState.clipped) {
            if (startOfParagraph && flowState.dashLength != 0.0f && start > doc.getParagraphStart(start)) {
                app.doc.model.TextRun previousRun = doc.getParagraphElement(start - 1);
                if (app.style2.SprmUtil.isSameStyle(doc, textRun.getCachedAttr(), previousRun.getCachedAttr())) {
                    flowState.dashLength = 0.0f;
                }
            }
            if (flowState.scale != 0.0f && plainEnd < doc.getParagraphEnd(start)) {
                app.doc.model.TextRun nextRun = doc.getParagraphElement(plainEnd);
                if (app.style2.SprmUtil.isSameStyle(doc, textRun.getCachedAttr(), nextRun.getCachedAttr())) {
                    flowState.scale = 0.0f;
                }
            }
        } else if (charStyle.italic && flowState.dashLength != 0.0f) {
            app.core.doc.render.LayoutNode prevSibling = element.getPrevious();
            // With no sibling and block start 0, the previous line is searched for in one of two
            // ways. One climbs to a type-8 ancestor, takes its previous sibling and descends last
            // children to a type-3 node. The other, under a type-29 parent, takes the page state's
            // last child if it is type 3.
            if (prevSibling == null && doc.getParagraphStart(start) == 0) {
                app.core.doc.render.LayoutNode parent = element.getParent();
                if (parent == null || parent.getNodeType() != 29) {
                    while (parent != null && parent.getNodeType() != 8) {
                        parent = parent.getParent();
                    }
                    if (parent != null) {
                        parent = parent.getPrevSibling();
                    }
                    while (parent != null && parent.getNodeType() != 3) {
                        parent = parent.getLastChild();
                    }
                } else {
                    app.layout.pagestate.PageState pageState = ((app.layout.pagestate.PageStateExtended) parent).getPageState();
                    if (pageState != null) {
                        app.core.doc.render.LayoutNode lastChild = pageState.getLastChild();
                        parent = (lastChild == null || lastChild.getNodeType() != 3) ? null : lastChild;
                    } else {
                        parent = null;
                    }
                }
                prevSibling = parent;
            }
            if (startOfParagraph && prevSibling != null) {
                flowState.dashLength -= prevSibling.getSpaceAfter();
                if (flowState.dashLength < 0.0f) {
                    flowState.dashLength = 0.0f;
                }
            }
        }
        app.draw.pattern.PooledFrameBorder pooledFrameBorder = (app.draw.pattern.PooledFrameBorder) element.getBorderDecor();
        float marginLeft = 0.0f;
        float marginRight = 0.0f;
        // Hidden border sides add no margin; shown ones add width plus spacing.
        if (pooledFrameBorder != null) {
            if (!pooledFrameBorder.isLeftEmpty()) {
                marginLeft = pooledFrameBorder.getLeftWidth() + pooledFrameBorder.leftSpacing;
            }
            if (!pooledFrameBorder.isRightEmpty()) {
                marginRight = pooledFrameBorder.getRightWidth() + pooledFrameBorder.rightSpacing;
            }
        }
        if (startOfParagraph) {
            maxWidth -= flowState.dashLength;
        }
        if (force) {
            if (startOfParagraph) {
                element.setSpaceBefore(flowState.dashLength);
            } else if (force) {
                element.setSpaceBefore(0.0f);
            }
            // Orientation 1 keeps the inset order; other orientations swap it.
            if (flowState.shapeType == 1) {
                element.setLeftIndent(flowState.miterLimit);
                element.setRightIndent(flowState.lineWidth);
            } else {
                element.setLeftIndent(flowState.lineWidth);
                element.setRightIndent(flowState.miterLimit);
            }
            element.setPosition(startX + element.getSpaceBefore() + marginLeft, startY + element.getStartInset());
            element.setWidth(fntH);
        }
        // Example: budget 300, space before 10, border margins 5 and 5 give 280.
        float remainingWidth = maxWidth - (marginLeft + marginRight);
        element.setOrientation(flowState.shapeType);
        element.removeFrom(element.getFirstChild(), true);
        boolean adjustedFlag = flowState.adjusted;
        // Flag 29 takes endLimit as is; otherwise at least plainEnd.
        LayoutHelper.prepare(doc, start, plainEnd, FlagUtil.isSet(adaptivePosition, 29) ? endLimit : Math.max(endLimit, plainEnd), charStyle, flowState);
        app.core.doc.render.LayoutNode line = DrawObjectFactory.createFromType(textRun, (short) 2, null);
        element.appendChild(line);
        ((app.text.layout3.LayoutNode) line).setBaseOffset((int) (linePos - start));
        ((app.text.layout3.LayoutNode) line).setExtraOffset((int) (end2 - start));
        line.setLayoutState((short) 3);
        float width2 = 0.0f;
        float current = 0.0f;
        float layoutedHeight = 0.0f;
        float layoutedWidth2d = flowState.miterLimit;
        boolean isEof = FlagUtil.isSet(adaptivePosition, 4);
        boolean wasEof = isEof;
        int lineResult = 0;
        boolean clearNumbering = true;
        boolean paragraphOverflow = FlagUtil.isSet(adaptivePosition, 11);
        boolean hasLeftwardShift = false;
        boolean pushedBack = false;
        // Runs while budget and text remain, once more for the first line at EOF, or while
        // hasLeftwardShift is set.
        while (remainingWidth > 0.0f && end2 > linePos || isEof && line == element.getFirstChild() || hasLeftwardShift) {
            float gapFromMax = computeIndent(paraStyle, element, flowState, startOfParagraph);
            NumberingBox numbering = null;
            if (startOfParagraph) {
                float plainIndent = computeIndent(paraStyle, element, flowState, false);
                app.doc.model.TextRun textRun2 = textRun;
                long paraEndPos = textRun.getEnd(doc);
                app.doc.model.TextRun lastRun = doc.getParagraphByOffset(paraEndPos - 1);
                app.attrs.CellFormat attributes = doc.getEditor();
                // Unless flag 29 is set, numbering is built for the last paragraph of a chain
                // joined by continuesParagraph. The walk stops at an empty paragraph or once an
                // end passes endLimit.
                if (!FlagUtil.isSet(adaptivePosition, 29)) {
                    // extend over the following paragraphs that continue this one
                    boolean continued = ((app.style2.AttrStyleManager) attributes).continuesParagraph(lastRun, textRun, charStyle);
                    long nextEnd = -1;
                    while (continued && nextEnd <= endLimit) {
                        textRun2 = doc.getParagraphElement(paraEndPos);
                        nextEnd = textRun2.getEnd(doc);
                        if (nextEnd == paraEndPos) {
                            break;
                        }
                        lastRun = doc.getParagraphByOffset(nextEnd - 1);
                        paraEndPos = nextEnd;
                        continued = ((app.style2.AttrStyleManager) attributes).continuesParagraph(lastRun, textRun2, charStyle);
                    }
                }
                numbering = element.createNumbering(doc, textRun2, layoutedWidth2d, gapFromMax, plainIndent, (short) 3, paraStyle.viewMode, flowState, paraStyle, charStyle, adaptivePosition);
                clearNumbering = false;
                if (numbering != null) {
                    // Numbering mode 2 drops the indent. Under label alignment 1 only half the
                    // label width is added when there is an indent. Example: width 40 and indent
                    // 20 add 20; indent 0 adds 40.
                    if (charStyle.numberingMode == 2) {
                        gapFromMax = 0.0f;
                    }
                    if (hasChars) {
                        gapFromMax += plainIndent == 0.0f ? numbering.getWidth() : numbering.getWidth() / 2.0f;
                    } else {
                        gapFromMax += numbering.getWidth();
                    }
                }
            }
            ((app.text.layout3.LayoutNode) line).setLocked(numbering != null);
            float width92 = gapFromMax;
            if (flowState.shapeType == 1) {
                line.setStartInset(gapFromMax);
            } else {
                line.setEndInset(gapFromMax);
            }
            float width3 = fntH - gapFromMax;
            line.setPosition(current, line.getStartInset());
            line.setDisabled(true);
            lineResult = layoutLine(doc, (app.text.layout3.LayoutNode) line, styleFormat, textRun, charStyle, paraStyle, flowState, numbering, layoutedWidth2d + width92, current, width92, remainingWidth, width3, start, end2, end2, adaptivePosition, 0);
            line.setDisabled(false);
            float width22 = line.getExtent((byte) 0);
            // A line with no extent makes no progress, so layout stops.
            if (width22 <= 0.0f) {
                break;
            }
            long lineEnd = line.getRangeEnd(doc);
            if (!isEof && limitEnd == maxEnd && lineEnd > maxEnd) {
                break;
            }
            startOfParagraph = false;
            current += width22;
            remainingWidth -= width22;
            // With force and not at EOF, a line that leaves the budget below zero stops layout
            // before it is added to layoutedTotal, so that line goes to the continuation. The
            // line's space after also counts toward the budget, except under line rule 4 or at a
            // page start.
            if (force && !isEof && LayoutUtils.isBelow(remainingWidth, 0.0f, 1) && remainingWidth + (flowState.lineRule != 4 && !isPageStartPos ? line.getSpaceAfter() : 0.0f) < 0.0f) {
                break;
            }
            layoutedTotal += width22;
            linePos = lineEnd;
            if (line.getParent() != element) {
                line.setParent(element);
            }
            // With flag 11 only the first line is laid out. line is cleared so nothing is
            // continued, and a null result is returned further down.
            if (paragraphOverflow) {
                line = null;
                break;
            }
            app.core.doc.render.LayoutNode previousLine = line;
            if ((!pagebreakBefore || lineResult != 4 || lineResult == 8) && linePos < end2) {
                line = DrawObjectFactory.createFromType(textRun, (short) 2, null);
                linkLines(element, previousLine, line);
                ((app.text.layout3.LayoutNode) line).setBaseOffset((int) (linePos - start));
                ((app.text.layout3.LayoutNode) line).setExtraOffset((int) (end2 - start));
                line.setLayoutState((short) 3);
                // Under widow control each over-budget line toggles hasLeftwardShift, which can
                // keep the loop running.
                if (flowState.hasReflection && remainingWidth < 0.0f) {
                    hasLeftwardShift = !hasLeftwardShift;
                }
                // EOF forcing applies to the first line only, so flag 4 is cleared for later
                // lines.
                if (isEof) {
                    isEof = false;
                    adaptivePosition = FlagUtil.set(adaptivePosition, 4, false);
                }
                continue;
            }
            // At a page-start parent, if the space after no longer fits and the element may split,
            // the whole layout is pushed back. pushedBack then routes to the release branch below,
            // and the element comes back with zero size.
            if (isPageStartPos && flowState.scale > remainingWidth && !isEof && !element.noSplit) {
                pushedBack = true;
                linePos = line.getRangeStart(doc);
            } else {
                line = null;
            }
            break;
        }
        if (clearNumbering) {
            element.clearNumber();
        }
        if (context != null) {
            LayoutUtils.endBinding(element, element.getFirstChild(), null, context, charStyle, (short) 0, (byte) 1, layoutedTotal);
        }
        // Nothing laid out, or pushed back: lines are released and the element is returned as
        // itself with zero size.
        if (!(layoutedTotal <= 0.0f) && !pushedBack) {
            element.setDisabled(false);
            element.setSize(layoutedTotal, fntH);
            if (paragraphOverflow) {
                element.getLayoutCache().unlock();
                return null;
            }
            // All text was consumed: split state 0 when the end is hit exactly, 1 with the offset
            // when linePos overshoots.
            if (end2 <= linePos) {
                element.clearContinuation();
                item = null;
                if (end2 == linePos) {
                    element.setSplitState(0);
                    element.setSpaceAfter(flowState.scale);
                } else {
                    element.setSplitState(1);
                    element.setSplitOffset(linePos - start);
                    // With adjusted spacing, space after comes from the paragraph ending at
                    // linePos. That is 5 points under auto spacing, or else its space after,
                    // multiplied by the line height when given in lines. Example: 1.5 lines with
                    // height 10 gives 15 points.
                    if (!styleFormat.isBlockedNone(doc.getParagraphByOffset(plainEnd - 1), element.getModel(), charStyle, false)) {
                        element.setSpaceAfter(flowState.scale);
                    } else {
                        float f6 = 0.0f;
                        if (linePos < endLimit) {
                            app.doc.model.TextRun previousRun = doc.getParagraphElement(linePos - 1);
                            if (previousRun != null && linePos == previousRun.getEnd(doc)) {
                                if (styleFormat.isSpaceAfterAuto(previousRun)) {
                                    f6 = 5.0f * DlgUtility.POINT_TO_PIXEL;
                                } else {
                                    float spacing = styleFormat.getSpaceAfter(previousRun);
                                    if (styleFormat.isSpaceAfterRelative(previousRun)) {
                                        spacing *= LayoutUtils.getFontSize(doc, linePos);
                                    }
                                    f6 = spacing * DlgUtility.POINT_TO_PIXEL;
                                }
                            }
                        }
                        element.setSpaceAfter(f6);
                    }
                }
            } else if (force) {
                // Split piece: no space after, and the right border is hidden.
                element.setSpaceAfter(0.0f);
                if (pooledFrameBorder != null) {
                    pooledFrameBorder.setRightEmpty(true);
                    pooledFrameBorder.rightSpacing = 0.0f;
                }
                boolean createContinuation = true;
                // Widow and orphan rule: lineCount is the number of kept lines before the first
                // line that does not fit. Keeping at least two is accepted unless the rest then
                // reaches the paragraph end. In that case three or more are needed, and one more
                // line moves to the continuation so the tail is not a single line. Otherwise,
                // unless the call started at EOF, the whole element is handed back with zero size.
                if (lineResult != 4 && flowState.hasReflection && line != null) {
                    app.core.doc.render.LayoutNode earlierLine = line.getPrevSibling();
                    int lineCount = 0;
                    while (earlierLine != null) {
                        lineCount++;
                        earlierLine = earlierLine.getPrevSibling();
                    }
                    boolean reachesEnd = line.getRangeEnd(doc) >= plainEnd;
                    if (lineCount >= 2 && (!reachesEnd || lineCount >= 3)) {
                        if (reachesEnd) {
                            line = line.getPrevSibling();
                            linePos = line.getRangeStart(doc);
                            element.setSize(layoutedTotal - line.getExtent((byte) 0), fntH);
                        }
                    } else if (!wasEof) {
                        item = element;
                        element.setSize(0.0f, 0.0f);
                        createContinuation = false;
                    }
                }
                // An existing linked continuation is reused, otherwise a type-4 one is created. It
                // takes the lines from line onward: the chain is cut before line, and line's
                // markers are disposed.
                if (createContinuation) {
                    // move the remaining lines into a continuation element
                    LayoutElement continuation = (LayoutElement) element.getLinkedNode();
                    if (continuation == null) {
                        continuation = (LayoutElement) DrawObjectFactory.createFromType(textRun, (short) 4, null);
                        element.setLinkedNode(continuation);
                        continuation.setParent(element.getParent());
                    }
                    continuation.setDisabled(true);
                    continuation.setCursorOffset(linePos, doc);
                    if (line != null) {
                        continuation.removeFrom(continuation.getFirstLine(), true);
                        if (line.getPrevSibling() != null) {
                            line.getPrevSibling().setNextSibling(null);
                        }
                        continuation.setFirstChild(line);
                        line.setPrevSibling(null);
                        if (((app.text.layout3.LayoutNode) line).hasFrame()) {
                            RulerIndentMarker marker = ((app.text.layout3.LayoutNode) line).getFrame();
                            while (marker != null) {
                                app.core.doc.render.LayoutNode disposed = marker;
                                marker = (RulerIndentMarker) marker.getNext();
                                disposed.dispose();
                            }
                        }
                        ((app.text.layout3.LayoutNode) line).replaceFrame(null);
                    }
                    element.setNext(null);
                    item = continuation;
                }
            }
            element.finishLayout();
        } else {
            PageLayout3.getInstance().release(line, paraStyle, flowState, doc, null);
            item = element;
            element.setSize(0.0f, 0.0f);
        }
        element.getLayoutCache().unlock();
        return item;
    }

    private static LayoutNode wrapLine(DocumentModel doc, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, LayoutElement element, Vector contextA, Vector contextB, float originX, float spaceAbove, float limitX, float spaceBelow, long offset, boolean breakable, int flags) {
        LayoutNode lastChild = element.getLastChild();

        // fast path: only nodes move between this element and its linked successors
        if (!element.isClosed2() && !(element.getHeight() <= 0.0F) && lastChild != null
                && (element.getStartOffset(doc) >= charStyle.endTime || element.getEndOffset(doc) <= charStyle.startTime)
                && element.getRangeEnd(doc) == lastChild.getRangeEnd(doc) && shapeStyle.startTime == -1L
                && ((app.text.layout3.LayoutNode) element.getFirstChild()).getFrame() == null) {
            if (element.getLayoutCache() == null) {
                PooledHolder holder = PooledHolder.obtain(element);
                LayoutElement.sharedCache.register(holder);
                element.setLayoutCache(holder);
            }
            element.getLayoutCache().lock();
            element.setDisabled(false);
            PooledFrameBorder border = (PooledFrameBorder) element.getBorderDecor();
            element.setX(originX + element.getMarginLeft() + (border != null ? border.getLeftSize() + border.fixedTop : 0.0F));
            float extent = element.getExtent((byte) 0);
            float shift = extent - element.getMarginTop();
            LayoutElement next = (LayoutElement) element.getLinkedNode();
            LayoutNode tail = lastChild;
            boolean keepLast = FlagUtil.isSet(flags, 4);
            if (limitX - extent >= 0.0F) {
                // pull nodes back from the following linked elements while room remains
                float room = limitX - extent;
                while (next != null && room > 0.0F) {
                    char ch = doc.getCharAt(element.getRangeEnd(doc) - 1L);
                    if (ch == '\u000f' || ch == '\u000e' || ch == '\f') {
                        break;
                    }
                    LayoutNode node = next.getFirstChild();
                    float moved = 0.0F;
                    while (node != null) {
                        float nodeExtent = node.getExtent((byte) 0);
                        room -= nodeExtent;
                        if (!(room + node.getMarginTop() >= 0.0F)) {
                            break;
                        }
                        node.setX(node.getX() + shift);
                        LayoutNode following = node.getNext();
                        insertNodeAfter(element, tail, node);
                        tail = node;
                        moved += nodeExtent;
                        next.setFirstChild(following);
                        if (following != null) {
                            following.setPrevious(null);
                            node = following;
                            continue;
                        }
                        // the linked element is now empty: skip to the one after it
                        LayoutNode emptied = next;
                        next = (LayoutElement) next.getLinkedNode();
                        element.setLinkedNode(next);
                        shift += moved;
                        emptied.clearChildren();
                        node = null;
                    }
                    if (moved != 0.0F) {
                        element.setContentWidth(element.getContentWidth() + moved);
                        if (node != null) {
                            next.setContentWidth(next.getContentWidth() - moved);
                            next.setCursorOffset(node.getRangeStart(doc), doc);
                            for (; node != null; node = node.getNext()) {
                                node.setX(node.getX() - moved);
                            }
                        }
                    }
                }
            } else if (limitX - shift < 0.0F) {
                // push trailing nodes over to the following linked element
                float room = limitX - shift;
                float moved = 0.0F;
                LayoutNode firstMoved = null;
                while (lastChild != null) {
                    float nodeExtent = lastChild.getExtent((byte) 0);
                    moved += nodeExtent;
                    room += nodeExtent;
                    if (room - nodeExtent + lastChild.getMarginTop() >= 0.0F || keepLast && lastChild.getPrevious() == null) {
                        firstMoved = lastChild.getNext();
                        break;
                    }
                    keepLast = false;
                    firstMoved = lastChild;
                    lastChild = lastChild.getPrevious();
                    if (room >= 0.0F) {
                        break;
                    }
                }
                if (firstMoved == null) {
                    element.getLayoutCache().unlock();
                    return next;
                }
                if (lastChild == null) {
                    element.getLayoutCache().unlock();
                    return element;
                }
                element.setContentWidth(element.getContentWidth() - moved);
                lastChild.setNext(null);
                firstMoved.setPrevious(null);
                LayoutNode node = firstMoved;
                LayoutNode oldFirst;
                if (next != null) {
                    next.setContentWidth(next.getContentWidth() + moved);
                    oldFirst = next.getFirstChild();
                    next.setFirstChild(node);
                    next.setCursorOffset(node.getRangeStart(doc), doc);
                } else {
                    next = (LayoutElement) NodeFactory.create(element.getContext(), (short) 4, null);
                    if (next.getLayoutCache() == null) {
                        PooledHolder holder = PooledHolder.obtain(next);
                        LayoutElement.sharedCache.register(holder);
                        next.setLayoutCache(holder);
                    }
                    next.getLayoutCache().lock();
                    element.setLinkedNode(next);
                    next.setParent(element.getParent());
                    next.setStyle(element.getStyle());
                    next.setFormat(element.getFormat());
                    next.setMarginTop(element.getMarginTop());
                    next.applyStyle(next.getStyle());
                    element.setMarginTop(0.0F);
                    next.setCursorOffset(node.getRangeStart(doc), doc);
                    next.setFirstChild(node);
                    next.setSize(moved, element.getHeight());
                    oldFirst = null;
                    next.getLayoutCache().unlock();
                }
                // reposition the moved nodes and chain the old children behind them
                float x = 0.0F;
                while (node != null) {
                    node.setX(node.getMarginLeft() + x);
                    x += node.getExtent((byte) 0);
                    node.setParent(next);
                    if (node.getNext() == null && oldFirst != null) {
                        node.setNext(oldFirst);
                        oldFirst.setPrevious(node);
                        node = oldFirst;
                        oldFirst = null;
                        continue;
                    }
                    node = node.getNext();
                }
            }
            element.getLayoutCache().unlock();
            return next;
        }

        long start = element.getRangeStart(doc);
        long kind = TextEditUtil.getTypeBits(start);
        if (kind != 1152921504606846976L && kind != 2305843009213693952L) {
            Anchor anchor = LayoutUtils.findAncestorByType(element);
            if (anchor != null) {
                anchor.updateRange(doc, start, element.getRangeEnd(doc));
            }
        }
        return layoutLine2(doc, charStyle, paraStyle, shapeStyle, element, contextA, contextB, originX, spaceAbove, limitX, spaceBelow, breakable, flags, -1L, -1L, offset, null);
    }

	private static LayoutNode layoutLine2(DocumentModel doc, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shpStyle, LayoutElement paraNode, Vector vItem, Vector vMiscItem, float fLeft, float fTop, float fAdjustHeight, float fAdjWidth, boolean doLayout, int flag, long layoutStart, long layoutEnd, long intrinsicEnd, Bounds bounds) {
		boolean releaseCache = false;
		long startPosOld = paraStyle.timeB;
		if (paraNode.getHolder() == null){
			PooledHolder cache = PooledHolder.obtain(paraNode);
			LayoutElement.sharedCache.register(cache);
			paraNode.setHolder(cache);
			releaseCache = captureStartPosition(doc, paraNode, paraStyle);
		}
		paraNode.setPreferredHeight(-1f);
		paraNode.getHolder().lock();
		paraNode.setLayouting(true);
		LayoutElement text = null;
		AttrStyleManager asm = (AttrStyleManager) doc.getEditor();
		TextRun tl = paraNode.getTextRun();
		boolean attached = FlagUtil.isSet(flag, 6);
		int col = 0;
		
		long lineStart = tl.getStart(doc);
		long lineEnd = tl.getEnd(doc);
		
		if (lineStart > intrinsicEnd)
			return null;
		
		long lineEne = lineEnd;
		long startPos = paraNode.getStartOffset(doc);
		long endPos = paraNode.getEndOffset(doc);
		long paraRangeStart = paraStyle.rangeStart;
		// The later of the paragraph range start and this node's start, e.g. max(30, 10) = 30.
		long rangeStart = paraRangeStart > startPos ? paraRangeStart : startPos;
		long paraRangeEnd = paraStyle.timeB;
		// Clamped to the paragraph range end only when that end falls inside the line; e.g.
		// startPos 10, rangeEnd 40, lineEnd 60 gives 40, while startPos 50 gives 60.
		long rangeEnd = startPos < paraRangeEnd && lineEnd > paraRangeEnd ? paraRangeEnd : lineEnd;
		
		LayoutNode parent = paraNode.getParent();
		boolean inTable = parent != null && parent.getType() == 29;
		boolean objsToProcess = rangeStart < rangeEnd && !FlagUtil.isSet(flag, 2) && vMiscItem != null && vItem != null;

		// temporarily detach the floating objects bound to this paragraph
		if (bounds != null)
			LayoutUtils.clearNodeBinding(paraNode, paraNode.getFirstChild(), bounds, (byte) 1);
        
		boolean wordLayout = !attached && startPos == lineStart;
		long c = lineStart;
		boolean hasRack = false;
		if (!FlagUtil.isSet(flag, 22)){
			// skip the 0x0e/0x0f marks in front of the layout start
			for (; c <= startPos; c++){
				char cx = doc.getCharAt(c);
				if (cx != 0x000f && cx != 0x000e){
					wordLayout = c == startPos;
					if (wordLayout){
						hasRack = lineStart != startPos;
					}
					break;
				}
			}
		}else{
			wordLayout = (startPos == lineStart);
		}
			
		// Reached only when flag bit 6 is set and bit 22 is not: the mark-skipping loop above
		// leaves wordLayout at its initial !attached when the node starts the line, so only an
		// attached line start loses its space before.
		if (!wordLayout && lineStart == startPos)
		{
			shpStyle.dashLength = 0;
		}

		long bits = TextEditUtil.getTypeBits(lineStart);
		if (paraStyle.scriptLevel >= 2 && bits != 0x1000000000000000L && bits != 0x2000000000000000L &&
                fAdjWidth < Float.MAX_VALUE) {
			FontFeatureUtil.applyFeatures(fAdjWidth, charStyle, paraStyle, shpStyle, parent, tl, bits, asm);
		}
		
		// Content width less both indents, e.g. 400 - (20 + 10) = 370.
		float fWidth = fAdjWidth - (shpStyle.indentStart + shpStyle.indentEnd);
		float fLeftHeight = fAdjustHeight;
		float fLineWidth = fWidth;
		float usedHeight = 0;
		boolean bOldLayoutHeader = paraNode.getPrevious() != null;
		
		if (charStyle.italic){
			// check if the first line is same list with last line
			if (shpStyle.flipH && lineStart > doc.getLineStart(lineStart) && ListNumbering.isSameList(doc, tl, doc.getLeafElement(lineStart - 1)))
			{
				shpStyle.dashLength = 0;
			}
			
			if (shpStyle.checkNextList && lineEne < doc.getLineEnd(lineEne) && ListNumbering.isSameList(doc, tl, doc.getLeafElement(lineEne))){
				shpStyle.scale = 0;
			}
		}
		
		if (!bOldLayoutHeader && shpStyle.dashLength != 0){
			if (paraNode.getParent() != null && paraNode.getParent().getTextRun() != null && startPos != paraNode.getParent().getContentStart(doc) && !hasRack && !shpStyle.hasFill)
				shpStyle.dashLength = 0;
			else if (charStyle.italic && shpStyle.flipH && startPos == doc.getLineStart(startPos)){
				shpStyle.dashLength = 0;
			}
		}
		
		if (shpStyle.clipped){
			// next paragraph follow is same as current one
			if (wordLayout && shpStyle.dashLength != 0 && lineStart > doc.getLineStart(lineStart))
			{
				TextRun prev = doc.getLeafElement(lineStart - 1);
				if (SprmUtil.isSameValue(doc, tl.getCellRef(), prev.getCellRef()))
					shpStyle.dashLength = 0;
			}
			
			if (shpStyle.scale != 0 && lineEne < doc.getLineEnd(lineStart)){
				TextRun next = doc.getLeafElement(lineEne);
				if (SprmUtil.isSameValue(doc, tl.getCellRef(), next.getCellRef()))
					shpStyle.scale = 0;
			}
		}
		else if (charStyle.italic && shpStyle.dashLength != 0){
			// space before is reduced by the space after of the previous node
			LayoutNode n = paraNode.getPrevious();
			// A first node at document line 0 looks for the previous paragraph: through the page
			// head when the parent is type 29, else in the last type 3 descendant of the previous
			// type 8 ancestor.
			if (n == null && doc.getLineStart(lineStart) == 0){
				LayoutNode nn = paraNode.getParent();
				if (nn != null && nn.getType() == 29){
					PageState ps = ((PageStateExtended) nn).getPageState();
					if (ps != null){
						LayoutNode nodepg = ps.getLastChild();
						if (nodepg != null && nodepg.getType() == 3) {
							nn = nodepg;
						} else {
							nn = null;
						}
					} else {
						nn = null;
					}
				}
				else{
					while (nn != null && nn.getType() != 8){
						nn = nn.getParent();
					}
					if (nn != null)
						nn = nn.getPrevious();
                    
	                while (nn != null && nn.getType() != 3)
	                    nn = nn.getLastChild();
				}
				n = nn;
			}
			// From compatLevel 15 a node after skipped 0x0e/0x0f marks gets no space before;
			// earlier levels compare against the node before the previous one.
			if (hasRack && !bOldLayoutHeader){
				if (charStyle.level >= 15)
				{
					shpStyle.dashLength = 0;
				}
				else if (n != null)
					n = n.getPrevious();
			}
            
			if (wordLayout && n != null)
			{
				// Space before shrinks by the previous node's space after, never below 0; e.g. 12
				// - 18 gives 0.
				shpStyle.dashLength -= n.getSpaceAfter();
				if (shpStyle.dashLength < 0)
					shpStyle.dashLength = 0;				
			}
		}
		
		PooledFrameBorder fb = (PooledFrameBorder) paraNode.getBorder();
		float fpad1 = 0, fpad2 = 0;
		if (fb != null){
			if (!fb.isStartMerged()){
				fpad1 = fb.getStartWidth() + fb.startSpace;
			}
			if (!fb.isEndMerged()){
				fpad2 = fb.getEndWidth() + fb.endSpace;
			}
		}
		
		if (wordLayout){
			// Space before is used only by the paragraph's first line.
			fLeftHeight -= shpStyle.dashLength;
		}
		
		if (doLayout)
		{
			if (wordLayout)
				paraNode.setSpaceBefore(shpStyle.dashLength);
			else if (doLayout){
				paraNode.setSpaceBefore(0);
			}
            
			if (shpStyle.shapeType == 1){
				paraNode.setStartIndent(shpStyle.indentStart);
				paraNode.setEndIndent(shpStyle.indentEnd);
			}
			else{
				paraNode.setStartIndent(shpStyle.indentEnd);
				paraNode.setEndIndent(shpStyle.indentStart);
			}
            
			paraNode.setLocation(fLeft + paraNode.getSpaceBefore() + fpad1, fTop + paraNode.getStartIndent());
			paraNode.setContentWidth(fWidth);
		}
		
		// Both border pads count against the height, and only unmerged edges add padding.
		float fAvailHeight = fLeftHeight - (fpad1 + fpad2);

		paraNode.setDirection(shpStyle.shapeType);
		paraNode.removeFrom(paraNode.getFirstChild(), true);
		// With flag bit 29 the range stops at intrinsicEnd; otherwise it reaches at least the line
		// end.
		LayoutHelper.initRange(doc, lineStart, lineEne, FlagUtil.isSet(flag, 29) ? intrinsicEnd : Math.max(intrinsicEnd, lineEne), charStyle, shpStyle);
		
		LayoutNode nextLine = DrawObjectFactory.createFromType(tl, (short) 2, null);// always have a line
		paraNode.appendChild(nextLine);
		((app.text.layout3.LayoutNode) nextLine).setBaseOffset((int) (startPos - lineStart));
		((app.text.layout3.LayoutNode) nextLine).setExtraOffset((int) (lineEne - lineStart));
		nextLine.setState((short) 3);
		float add = 0f, sub = 0f, controlWidth = 0f, off = 0f, icon = 0f;

		float lineAdjHeight = shpStyle.indentStart;
		boolean bOccupied = FlagUtil.isSet(flag, 4);
		boolean bNeedCalcRange = bOccupied;
		int result = 0;
		boolean isFormat = FlagUtil.isSet(flag, 3);
		int wordCount = 0;
		Object pn = null;
		boolean drawLine = true;
		boolean bChange = false;
		boolean stopped = false;
		float flowHeight = 0;
		boolean vjustify = paraStyle.verticalJustify == 1;
		float vadj = 0;
		boolean bSmart = false;
		
		for (LayoutNode pr = parent; pr != null; pr = pr.getParent()){
			if (pr instanceof TextFrame){
				TextFrame tf = ((TextFrame)pr);
				if (tf.getJalsaLioInfo() != null){
					bSmart = tf.getJalsaLioInfo().getJalsaLio_NodeType() > 0;
					break;
				}
			}
		}
		
		lines:
		while (fAvailHeight > 0 && rangeEnd > startPos || bOccupied && (nextLine == paraNode.getFirstChild()) || bChange){
			float emsi = computeIndent(paraStyle, paraNode, shpStyle, wordLayout);
			if (!wordLayout && bSmart){
				// Later lines inside smart art are indented by vadj, the bullet advance from the
				// first line; the computed indent is kept only in layout mode 16.
				emsi = (charStyle.settings.layoutMode == 16 ? emsi : 0) + vadj;
			}
			
			TextObject pdrwr = null;
			if (wordLayout){
				float offPos = computeIndent(paraStyle, paraNode, shpStyle, false);
				
				TextRun tmp = tl;
				long cur = tl.getEnd(doc);
				TextRun prevRun = doc.getRunBefore(cur - 1);
				FormatManager csm = doc.getEditor();
				if (!FlagUtil.isSet(flag, 29)) {
					// extend over the following runs while they keep the same style
					boolean bIsSameP = ((AttrStyleManager) csm).isConflicting(prevRun, tl, charStyle);
					long cur1 = -1;
					// Widens the run used for the bullet across following runs while isConflicting
					// holds, stopping when a run end does not advance or passes intrinsicEnd.
					while (bIsSameP && cur1 <= intrinsicEnd) {
						tmp = doc.getLeafElement(cur);
						cur1 = tmp.getEnd(doc);
						if (cur1 == cur) {
							//already the last para
							break;
						}
						TextRun nextRun = doc.getRunBefore(cur1 - 1);
						cur = cur1;
						bIsSameP = ((AttrStyleManager) csm).isConflicting(nextRun, tmp, charStyle);
					}
				}

				pdrwr = paraNode.layoutBullet(doc, tmp, lineAdjHeight, emsi, offPos, (short) 3, paraStyle.listLevel, shpStyle, paraStyle, charStyle, flag);
				drawLine = false;
				
				if (pdrwr != null)
				{
					// Bullet mode 2 discards the indent so only the bullet advance counts.
					if (charStyle.bulletMode == 2)
						emsi = 0;
	
					// In vertical justify the bullet adds half its advance when offPos is nonzero,
					// e.g. advance 20 adds 10.
					if (vjustify)
						emsi += offPos == 0 ? pdrwr.getAdvance() : pdrwr.getAdvance() / 2f;
					else {
						emsi += pdrwr.getAdvance();
						vadj = pdrwr.getAdvance();
					}
				}
				else if (bSmart && 
						csm.getStyleIndex(tl) == -1)
				{
					// consider dummy run
					LayoutNode aux = paraNode.getPrevious();
					while (aux != null && aux instanceof LayoutElement &&
							csm.getStyleIndex(aux.getTextRun()) == -1)
					   aux = aux.getPrevious();
					
					if (aux != null && aux instanceof LayoutElement 
							&& ((LayoutElement)aux).getBullet() != null){
						 emsi += ((LayoutElement)aux).getBullet().getAdvance();
						 vadj = ((LayoutElement)aux).getBullet().getAdvance();
					}
				}
			}
			
			float lineIndent = emsi;
			if (shpStyle.shapeType == 1)
				nextLine.setLeftIndent(emsi);
			else
				nextLine.setRightIndent(emsi);
			
			float fLeftWidth = fWidth - emsi;
			nextLine.setLocation(off, nextLine.getIndent());
			nextLine.setLayingOut(true);
			
			result = fillLine(doc, (app.text.layout3.LayoutNode) nextLine, asm, tl, charStyle, paraStyle, shpStyle, pdrwr, objsToProcess ? vItem : null, objsToProcess ? vMiscItem : null, lineAdjHeight + lineIndent, off, lineIndent, fAvailHeight, fLeftWidth, lineStart, lineEne, intrinsicEnd, flag, 0);

			nextLine.setLayingOut(false);
			float height = nextLine.getExtent((byte)0);
			if (result == 6) {
				ParagraphBox p = (ParagraphBox) DrawObjectFactory.createFromType(tl, (short) 14, null); 
				result = CheckBoxUtility.getInstance().layoutParagraphBox(doc, asm, tl, paraNode, paraNode, p, nextLine, pdrwr, charStyle, paraStyle, shpStyle, vItem, vMiscItem, off, lineIndent, fAvailHeight, fLeftWidth, lineAdjHeight, lineStart, lineEne, intrinsicEnd, flag, objsToProcess, result);
				if (!p.isEmptyPage()){
					p.setHasBullet(pdrwr != null);
					height = p.getExtent((byte)0);
					nextLine = p;
				}					
			}
			else if (result == 9){
				ParagraphBox p = (ParagraphBox) DrawObjectFactory.createFromType(tl, (short) 14, null);
				result = FormControlLayout.getInstance().layoutParagraphBox(doc, asm, tl, paraNode, paraNode, p, nextLine, pdrwr, charStyle, paraStyle, shpStyle, vItem, vMiscItem, off, lineIndent, fAvailHeight, fLeftWidth, lineAdjHeight, lineStart, lineEne, intrinsicEnd, flag, objsToProcess, result);
				if (!p.isEmptyPage()){
					p.setHasBullet(pdrwr != null);
					height = p.getExtent((byte)0);
					nextLine = p;
				}					
			}
			
			if (height <= 0)
				break;

			// Wrap search is skipped for an empty line in an occupied area and for a lone
			// one-character line ending with result 4.
			if (bOccupied && nextLine.getFirstChild() == null || 
					result == 4 && 
					nextLine.getFirstChild() instanceof TextRun7 && 
					((TextRun7)nextLine.getFirstChild()).length == 1 && 
					nextLine.getFirstChild().getPrevious() == null && 
					nextLine.getFirstChild().getNext() == null)
			{
				// empty line or a single character: no wrapping around objects
				isFormat = false;
			}
			
			// Floating objects are placed only before the first line; a first line with no objects
			// does no wrap search.
			if (nextLine.getPrevious() == null && vItem != null && vItem.size() > 0)
			{
				if (objsToProcess && !FlagUtil.isSet(flag, 8))
					FlowUtil.placeObjects(doc, null, paraNode, rangeStart, nextLine.getEndOffset(doc), vItem, FlagUtil.isSet(flag, 16));
			}
			else if (nextLine.getPrevious() == null) 
				isFormat = false;
			
			nextLine.setSpaceBefore(nextLine.getSpaceBefore() + add);
			
			boolean created = false;
			LinkedBounds pdObj = null;
			float needHeight = height;
			// Wrap search must cover the whole extent: the first line adds border pad and space
			// before, the last line pad and space after, and a line past lineEne adds space after
			// or the paragraph mark width.
			if (isFormat){
				if (wordLayout)
					needHeight += fpad1 + shpStyle.dashLength;
				long lineEndPos = nextLine.getEndOffset(doc);
				if (lineEne == lineEndPos)
					needHeight += fpad2 + shpStyle.scale;
				else if (lineEne < lineEndPos){
					float withPad = needHeight + fpad2;
					if (!asm.isBlockedNone(doc.getRunBefore(lineEne - 1), paraNode.getTextRun(), charStyle, false)){
						needHeight = withPad + shpStyle.scale;
					}
					else{
						// width of the paragraph mark
						float markWidth = 0;
						if (lineEndPos < intrinsicEnd) {
							TextRun right = doc.getLeafElement(lineEndPos - 1);
							if (right != null && lineEndPos == right.getEnd(doc)){
								if (asm.isSpaceAfterAuto(right)){
									// Mark width is converted from points to pixels, e.g. 5 ×
									// POINT_TO_PIXEL.
									markWidth = 5 * DlgUtility.POINT_TO_PIXEL;
								}else{
									float fontSize = asm.getSpaceAfter(right);
									if (asm.isSpaceAfterRelative(right))
										fontSize *= LayoutUtils.getFontSize(doc, lineEndPos);
									markWidth = fontSize * DlgUtility.POINT_TO_PIXEL;
								}
							}
						}
						needHeight = withPad + markWidth;
					}
				}
			}
			
			// look for the floating objects this line has to flow around
			while (pdObj == null && isFormat)
			{	
				if (wordLayout){
					pdObj = FlowUtil.findWrapBounds(doc, paraNode, 5, paraNode.getAbsolutePos((byte)0) + off + add, fTop, needHeight, fLeftWidth, vItem);
				}else{
					pdObj = FlowUtil.findWrapBounds(doc, paraNode, 5, paraNode.getY() + off + add, fTop, needHeight, fLeftWidth, vItem);
				}
				if (shpStyle.shapeType == 1 && pdObj != null){
					pdObj = FlowUtil.mirrorBounds(pdObj, shpStyle);
				}
				
				// A bounds of zero width and positive height is a band with no usable gap. Its
				// height is gathered into add and the search repeats below it; the loop ends when
				// add is not positive or the line no longer fits under it.
				if (pdObj == null || pdObj.width != 0 || !(pdObj.height > 0))
					break;
				if (LayoutUtils.compareLengthsTwips(height, fAvailHeight, 1) || bOccupied){
					add += pdObj.height;
				}
				pdObj = null;
				// !(add > 0) also ends the loop when add is NaN.
				if (!(add > 0) || !(add + height <= fAvailHeight))
					break;
			}
			
			// Bit 12 is set only when more than one gap is found and the text is not justified.
			int seg = pdObj != null && pdObj.next != null && !shpStyle.justified ? FlagUtil.set(flag, 12, true) : flag;
			float margin = 0.25f * DlgUtility.pixelScale;
			
			if (add != 0){
				if (LayoutUtils.compareLengthsTwips(add + height, fAvailHeight, 4)){
					// A skip that overflows the area ends the paragraph. On its first line nothing
					// is used; otherwise the current line is kept and an empty line starts the
					// continuation. Both breaks leave the lines loop.
					if (paraNode.getFirstChild() != nextLine || !bOccupied && doLayout){
						if (paraNode.getFirstChild() == nextLine){
							// line height is not enough to have one empty line
							usedHeight = 0;
							break;
						}
						startPos = nextLine.getEndOffset(doc);
						usedHeight += height;
						LayoutNode last = nextLine;
						if (attached && result == 4 || (!doLayout || startPos >= rangeEnd) && (doLayout || startPos >= endPos)){
							nextLine = null;
							break;
						}
						nextLine = DrawObjectFactory.createFromType(tl, (short) 2, null);
						insertNodeAfter(paraNode, last, nextLine);
						((app.text.layout3.LayoutNode) nextLine).setBaseOffset((int) (startPos - lineStart));
						((app.text.layout3.LayoutNode) nextLine).setExtraOffset((int) (lineEne - lineStart));
						nextLine.setState((short) 3);
						if (shpStyle.hasReflection && fAvailHeight < 0){
							boolean toggled = !bChange;
						}
						break;
					}
					// Otherwise the skip is clamped to the remaining height and wrapping is turned
					// off for this line.
					add = fAvailHeight - height;
					isFormat = false;
					pdObj = null;
				}
				
				off += add;
				fAvailHeight -= add;
				usedHeight += add;
				controlWidth += add;

				// With no gap found after a skip, one bounds spanning the full line is made so the
				// cell path still runs; it is always accepted, so margin is 0 and seg drops bit
				// 12.
				if (pdObj == null){
					pdObj = new LinkedBounds();
					pdObj.x = fLeft + off + add;
					pdObj.y = fTop + lineIndent;
					pdObj.width = fLeftWidth + lineIndent;
					pdObj.height = height;
					seg = flag; 
					created = true;
					margin = 0;
				}
			}
			
			wordCount = (int)(nextLine.getEndOffset(doc) - nextLine.getStartOffset(doc));
			
			if (pdObj != null)
			{ 
				// the line flows around objects: rebuild it as a row of cells
				float lineHeight = height;
				LayoutNode wrapLine = DrawObjectFactory.createFromType(tl, (short) 3, null);
				((app.text.layout3.LayoutNode) wrapLine).setBaseOffset((int) (startPos - lineStart));
				LayoutNode prevLine = nextLine.getPrevious();
				NodeRecycler.getInstance().recycle(nextLine, paraStyle, shpStyle, doc, vItem);
				
				if (prevLine != null){
					prevLine.setNext(wrapLine);
					wrapLine.setPrevious(prevLine);
					nextLine.dispose();
					nextLine = wrapLine;
					nextLine.setParent(paraNode);
				}
				else{
					paraNode.removeFrom(nextLine, true);
					paraNode.appendChild(wrapLine);
					nextLine = wrapLine;
				}
				nextLine.setState((short) 3);
				if (shpStyle.shapeType == 1)
					nextLine.setLeftIndent(emsi);
				else
					nextLine.setRightIndent(emsi);
				
				nextLine.setLocation(off, nextLine.getIndent());
				nextLine.setSpaceBefore(controlWidth);
				nextLine.setLayingOut(true);
				
				if (pdrwr != null)
				{
					pdrwr.setLinePosition(off);
					pdrwr.setSpaceBefore(0);
					pdrwr.setSpaceAfter(0);
				}
				
				long cellStart = startPos;
				long cellEnd = cellStart;
				float maxCellHeight = 0;
				float maxCellWidth = 0;
				// Starts near 2^31 so the first gap height replaces it.
				float minGap = 2.1474836E09f;
				while (true){
					if (pdObj != null){
						LayoutNode cell = DrawObjectFactory.createFromType(tl, (short) 2, null);
						nextLine.appendChild(cell);
						
						cell.setLayingOut(true);
						cell.setState((short) 3);
						cell.setLocation(0, 0);
						((app.text.layout3.LayoutNode) cell).setBaseOffset((int) (cellStart - lineStart));
						cell.setState((short) 3);
						if (cell == nextLine.getFirstChild()){
							if (shpStyle.shapeType == 0){
								LinkedBounds cand = pdObj;
								while (cand.next != null)
									cand = cand.next;
								
								nextLine.setLineOffset(cand.y);
								nextLine.setRightIndent(fLeftWidth - cand.width - cand.y);
							}
							else{
								nextLine.setLineOffset(pdObj.y);
								nextLine.setRightIndent(fLeftWidth - pdObj.y);
							}
						}
						
						minGap = Math.min(minGap, pdObj.height);
						float cellHeight = 0;
						// Gaps no wider than margin get no text and are dropped below.
						if (pdObj.width > margin){
							LayoutHelper.clearJustify(shpStyle);
							if (pdObj.y > 0)
								((app.text.layout3.LayoutNode) cell).setLineHeight(pdObj.width);
							
							float _h = 0;
							
							if (wordLayout)
								pdObj.width -= lineIndent;
							
							boolean sJusti = shpStyle.selected;
							// fitText is off only while a cell is filled and must be restored
							// after.
							shpStyle.selected = false;
							result = fillLine(doc, (app.text.layout3.LayoutNode) cell, asm, tl, charStyle, paraStyle, shpStyle, cell == nextLine.getFirstChild() ? pdrwr : null, null, null, 0, off, 0, fAvailHeight, pdObj.width, lineStart, rangeEnd, intrinsicEnd, seg, 0);
							cell.setLineOffset(pdObj.y - nextLine.getLineOffset() + cell.getLineOffset());
							shpStyle.selected = sJusti;
							cell.setLayingOut(false);
							
							if (result == 6){
								ParagraphBox pp = (ParagraphBox) DrawObjectFactory.createFromType(tl, (short) 14, null);
								result = CheckBoxUtility.getInstance().layoutParagraphBox(doc, asm, tl, paraNode, wrapLine, pp, cell, cell == nextLine.getFirstChild() ? pdrwr : null, charStyle, paraStyle, shpStyle, vItem, vMiscItem, off, pdObj.y, fAvailHeight, pdObj.width, lineAdjHeight, lineStart, lineEne, intrinsicEnd, flag, objsToProcess, result);
								if (!pp.isEmptyPage()){
									cell = pp;
									cell.setLineOffset(pdObj.y - nextLine.getLineOffset() + cell.getLineOffset());
								}
							}
							else if (result == 9){
								ParagraphBox pp = (ParagraphBox) DrawObjectFactory.createFromType(tl, (short) 14, null);
								result = FormControlLayout.getInstance().layoutParagraphBox(doc, asm, tl, paraNode, wrapLine, pp, cell, cell == nextLine.getFirstChild() ? pdrwr : null, charStyle, paraStyle, shpStyle, vItem, vMiscItem, off, pdObj.y, fAvailHeight, pdObj.width, lineAdjHeight, lineStart, lineEne, intrinsicEnd, flag, objsToProcess, result);
								if (!pp.isEmptyPage()){
									cell = pp;
									cell.setLineOffset(pdObj.y - nextLine.getLineOffset() + cell.getLineOffset());
								}
							}
							else if (result == 3){
								LayoutNode lastCell = cell.getLastChild();
								float bottomSpace = 0;
								if (cell.getParent() != null && cell.getParent().getParent() != null && cell.getParent().getParent().getParent() != null)
									bottomSpace = cell.getParent().getParent().getParent().getBottom();
								// For result 3 with indent kind 3, the unused gap width becomes
								// flowHeight, which is added to this line's step. Clearing
								// pdObj.next ends the gap chain; a negative value, or a gap
								// reaching bottomSpace, gives 0.
								if (asm.getIndent(lastCell.getTextRun().getCellRef()) == 3){
									flowHeight = pdObj.width - cell.getExtent((byte) 1);
									pdObj.next = null;
									if (flowHeight < 0 || bottomSpace != 0 && pdObj.height >= bottomSpace){
										flowHeight = 0;
									}
								}
							}
							
							cellEnd = cell.getEndOffset(doc);
							float cellExtent = cell.getExtent((byte) 0);
							float cellWidth = cell.getExtent((byte) 1);
							// A cell from a made-up bounds is always accepted. Otherwise it must
							// have extent and advance the text; a zero-width cell needs result >
							// 2, and a wider one must fill the gap width within the compareFloat
							// tolerance unless result is 1 or 2 and its height does not match the
							// gap.
							boolean accepted = created;
							if (cellExtent > 0 && cellEnd > cellStart && !accepted){
								if (cellWidth == 0){
									if (result > 2)
										accepted = true;
								}
								else if (cellWidth > 0){
									if (result != 2 && result != 1 || !LayoutUtils.compareLengthsTwips(cellExtent, pdObj.height, 2)){
										if (LayoutUtils.compareLengthsTwips(cellWidth - ((app.text.layout3.LayoutNode) cell).getAvailableWidth(), pdObj.width, 2))
											accepted = true;
									}
									else
										accepted = true;
								}
							}
							if (accepted){
								cellHeight = cell.getExtent((byte) 0);
								maxCellWidth = Math.max(cellWidth, cell.getLineOffset() + cellWidth);
							}
							else
								cellHeight = 0;
						}
						
						// A rejected or empty cell is dropped without moving cellStart, so the
						// next gap retries the same text.
						if (cellHeight == 0 || cell.getFirstChild() == null){
							// nothing fits in this gap, drop the cell
							NodeRecycler.getInstance().recycle(cell, paraStyle, shpStyle, doc, vItem);
							nextLine.removeFrom(cell, true);
							pdObj = pdObj.next;
							continue;
						}
						
						boolean cdt_nextPdObj = pdObj.next != null && pdObj.next.width > UIConstants.DPIAdjust(22.4);
						cellStart = cellEnd;
						maxCellHeight = Math.max(maxCellHeight, cellHeight);
						((app.text.layout3.LayoutNode) nextLine).setExtraOffset((int) (cellEnd - lineStart));
						// Further gaps are filled while text remains and result is not 4; after
						// result 3 only if the next gap is wider than DPIAdjust(22.4).
						if (cellEnd < rangeEnd && result != 4 && (result != 3 || cdt_nextPdObj)){
							pdObj = pdObj.next;
							continue;
						}
					}
					
					float finalHeight = maxCellHeight;
					nextLine.setSize(maxCellHeight, maxCellWidth <= 0 ? fWidth : maxCellWidth);
					nextLine.setLayingOut(false);
					if (finalHeight > 0 && nextLine.getFirstChild() != null){
						((AlignedLine) nextLine).align(charStyle, paraStyle, shpStyle, pdrwr, fWidth, (short) 0, !FlagUtil.isSet(flag, 9));
						// controlWidth was stored as the line's space before, so it is taken back
						// out of height.
						height = nextLine.getExtent((byte) 0) - controlWidth;
						Object pending = null;
						break;
					}
					
					// no cell could be placed: retry below the objects
					startPos = nextLine.getStartOffset(doc);
					paraNode.removeFrom(nextLine, true);
					add = Math.max(Math.max(minGap, 1f), lineHeight);
					// If the skip plus one line no longer fits, layout stops, except for the first
					// line of an occupied area, which is retried with wrapping turned off.
					if (fAvailHeight <= add + lineHeight){
						if (paraNode.getFirstChild() != nextLine){
							break lines;
						}
						if (!bOccupied){
							usedHeight = 0;
							break lines;
						}
						isFormat = false;
					}
					nextLine = DrawObjectFactory.createFromType(tl, (short) 2, null);
					paraNode.appendChild(nextLine);
					((app.text.layout3.LayoutNode) nextLine).setBaseOffset((int) (startPos - lineStart));
					nextLine.setState((short) 3);
					continue lines;
				}
			}
			
			long ne = nextLine.getEndOffset(doc);
			// Stops only when rangeEnd was clamped to the paragraph range and this line ran past
			// it.
			if (!bOccupied && paraRangeEnd == rangeEnd && ne > rangeEnd){
				break;
			}
			
			float lineStep = height + flowHeight;
			flowHeight = 0;
			off += lineStep;
			
			// From compatLevel 15, a line wrapped beside a partial-width object consumes the gap
			// height rather than the line step, but only when a previous node exists and the line
			// is unformatted or not after a text box.
			float usedStep = pdObj != null && paraNode.getPrevious() != null && (!isFormat || !(paraNode.getPrevious() instanceof TextBoxNode)) ? pdObj.height : lineStep;
			fAvailHeight -= (charStyle.level >= 15 && pdObj != null && !(pdObj.width >= fWidth)) ? usedStep : lineStep;
			
			// With the area used up, the skip is taken back out of usedHeight. Region 4 and table
			// cells stop here; elsewhere the line's space after, less any extra leading, may hang
			// past the bottom.
			if (doLayout && !bOccupied && LayoutUtils.compareLengthsTwips(fAvailHeight, 0, 1))
			{
				usedHeight -= add;
				
				if (shpStyle.region == 4 || inTable) {
					break;
				}
				
				float spaceAfter = nextLine.getSpaceAfter();
				if (FontUtils.hasExtraLeading(((app.text.layout3.LayoutNode) nextLine).getFontInfo()))
					spaceAfter -= FontUtils.getExtraLeading(nextLine.getBottom());
				if (fAvailHeight + spaceAfter < 0)
					break;
			}
			
			usedHeight += lineStep;
			startPos = ne;
			if (nextLine.getParent() != paraNode)
				nextLine.setParent(paraNode);
			
			add = 0;
			controlWidth = 0;
			wordLayout = false;
			
			LayoutNode last = nextLine;
			
			// In layout mode lines stop at rangeEnd, in measuring mode at endPos. In a table, if
			// the space after no longer fits, the last line is pushed back and stopped makes the
			// whole call report that nothing fit.
			if (attached && result == 4 && result != 8 || (!doLayout || startPos >= rangeEnd) && (doLayout || startPos >= endPos)){
				if (inTable && shpStyle.scale > fAvailHeight && !bOccupied && !paraNode.noSplit){
					stopped = true;
					startPos = nextLine.getStartOffset(doc);
					break;
				}
				nextLine = null;
				break;
			}
			
			nextLine = DrawObjectFactory.createFromType(tl, (short) 2, null);
			insertNodeAfter(paraNode, last, nextLine);
			((app.text.layout3.LayoutNode) nextLine).setBaseOffset((int) (startPos - lineStart));
			((app.text.layout3.LayoutNode) nextLine).setExtraOffset((int) (lineEne - lineStart));
			nextLine.setState((short) 3);
			if (shpStyle.hasReflection && fAvailHeight < 0)
				bChange = !bChange;
			// The occupied state applies to the first line only; clearing flag bit 4 keeps later
			// fills from seeing it.
			if (bOccupied){
				bOccupied = false;
				flag = FlagUtil.set(flag, 4, false);
			}
		}
		
		if (drawLine)
			paraNode.clearBullet();
		
		// savedStart is put back only when captureStartPosition asked for it.
		paraStyle.timeB = releaseCache ? startPosOld : paraStyle.timeB;
		
		if (bounds != null)
			LayoutUtils.restoreNodeBinding(paraNode, paraNode.getFirstChild(), null, bounds, charStyle, (short) 0, (byte) 1, usedHeight);
		
		if (!(usedHeight <= 0) && !stopped){
			paraNode.setLayouting(false);
			paraNode.setSize(usedHeight, fWidth);
			// All text up to the line end is laid out; endKind 1 records a break past it with the
			// offset relative to lineStart.
			if (lineEne <= startPos){
				// the whole paragraph has been laid out
				paraNode.markComplete();
				text = null;
				if (lineEne == startPos){
					if (LayoutUtils.isParagraphEnd(doc, asm, charStyle, paraStyle, tl))
						paraNode.setEndKind(2);
					else
						paraNode.setEndKind(0);
					
					paraNode.setSpaceAfter(shpStyle.scale);
				}
				else{
					paraNode.setEndKind(1);
					paraNode.setBreakOffset(startPos - lineStart);
					if (!asm.isBlockedNone(doc.getRunBefore(lineEne - 1), paraNode.getTextRun(), charStyle, false)){
						paraNode.setSpaceAfter(shpStyle.scale);
					}
					else{
						// width of the paragraph mark
						float last = 0;
						if (startPos < intrinsicEnd) {
							TextRun right = doc.getLeafElement(startPos - 1);
							if (right != null && startPos == right.getEnd(doc)){
								if (asm.isSpaceAfterAuto(right)){
									last = 5 * DlgUtility.POINT_TO_PIXEL;
								}else{
									float fontSize = asm.getSpaceAfter(right);
									if (asm.isSpaceAfterRelative(right))
										fontSize *= LayoutUtils.getFontSize(doc, startPos);
									last = fontSize * DlgUtility.POINT_TO_PIXEL;
								}
							}
						}
						paraNode.setSpaceAfter(last);
					}
				}
			} else if (doLayout){
				// the paragraph continues: move the rest into a continuation element
				paraNode.setSpaceAfter(0);
				// The border's end edge merges into the continuation, so this part gets no end
				// space.
				if (fb != null){
					fb.setEndMerged(true);
					fb.endSpace = 0;
				}
				boolean keepLines = true;
				
				// With overlapToggle, lines before nextLine are counted. With two or more, the
				// last line also moves to the continuation when the rest would fit in it, but only
				// if three or more lines were kept. With fewer than two lines, the whole paragraph
				// is returned unplaced unless flag bit 4 was set on entry.
				if (result != 4 && shpStyle.hasReflection && nextLine != null){
					LayoutNode cl = nextLine.getPrevious();
					int lastLineIndex = 0;
					while (cl != null){
						lastLineIndex++;
						cl = cl.getPrevious();
					}
					
					// True when the text left from nextLine is no longer than the last laid-out
					// line (wordCount characters).
					boolean nextRange = nextLine.getStartOffset(doc) + wordCount >= lineEne;
					
					if (lastLineIndex >= 2 && (!nextRange || lastLineIndex >= 3)){
						if (nextRange){
							nextLine = nextLine.getPrevious();
							startPos = nextLine.getStartOffset(doc);
							paraNode.setSize(usedHeight - nextLine.getExtent((byte) 0), fWidth);
						}
					}
					else if (!bNeedCalcRange){
						text = paraNode;
						paraNode.setSize(0, 0);
						keepLines = false;
					}
				}
				
				if (keepLines){
					// The continuation is reused when present, else made as type 4 with the same
					// parent.
					LayoutElement cell = (LayoutElement) paraNode.getContinuation();
					if (cell == null){
						cell = (LayoutElement) DrawObjectFactory.createFromType(tl, (short) 4, null);
						paraNode.setContinuation(cell);
						cell.setParent(paraNode.getParent());
					}
					cell.setLayouting(true);
					cell.setCursorOffset(startPos, doc);

					if (nextLine != null) {
						// transfer the remaining lines to the continuation
						cell.removeFrom(cell.getLineHead(), true);
						
						if (nextLine.getPrevious() != null)
							nextLine.getPrevious().setNext(null);
						
						cell.setFirstChild(nextLine);
						nextLine.setPrevious(null);
						
						// Ruler markers on a moved line are disposed before it becomes the
						// continuation's first line.
						if (((app.text.layout3.LayoutNode) nextLine).hasFrame()) {
							RulerIndentMarker rnx = ((app.text.layout3.LayoutNode) nextLine).getFrame();
							while (rnx != null){
								LayoutNode rn = rnx;
								rnx = (RulerIndentMarker) rnx.getNext();
								rn.dispose();
							}
						}
						((app.text.layout3.LayoutNode) nextLine).replaceFrame(null);
					}
					paraNode.setNext(null);
					text = cell;
				}
			}
			
			// Floating objects are updated only when flag bits 8 and 2 are clear.
			if (!FlagUtil.isSet(flag, 8) && !FlagUtil.isSet(flag, 2)){
				long end = startPos;
				if (vItem != null && vMiscItem != null && (vItem.size() > 0 || vMiscItem.size() > 0))
				{
					FlowUtil.updateObjects(doc, null, paraNode, rangeStart, rangeEnd, vMiscItem, vItem, FlagUtil.isSet(flag, 16));
					FlowUtil.attachObjects(doc, paraNode, rangeStart, end, vItem, vMiscItem);
				}
			}
			
			paraNode.finishLayout();
		}
		else {
			// Nothing fit: the pending line is recycled and paraNode returned with zero size for
			// the caller to place elsewhere.
			NodeRecycler.getInstance().recycle(nextLine, paraStyle, shpStyle, doc, vItem);
			text = paraNode;
			paraNode.setSize(0, 0);
			if (vMiscItem != null && vMiscItem.size() > 0)
				vMiscItem.clear();
		}
		
		paraNode.getHolder().unlock();
		return text;
	}

  public static int layoutLine(DocumentModel model, LeaderResolver leader, AttrStyleManager styleMgr,
                      TextRun run, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, AttrOps attrOps, float availWidth, float lineBound, float spacing, float fullHeight, float limitWidth, long rowStart, long rowEnd, long limit, int flagsIn, int mode)
  {
    paraStyle.tabStop = limitWidth;
    leader.setKerningEnabled(charStyle.bold);
    leader.setDeferred(false);
    byte savedLineStyle = shapeStyle.lineStyle;
    long runStart = run.getStart(model);
    long cursorStart = leader.getStartX(model);
    long cursor = cursorStart;
    char[] text = "[\u6587\u672c]\n".toCharArray();
    float lineWidthSum = 0.0F;
    long lastOffset = -1L;
    boolean lastFull = false;
    CellRef lastCell = null;
    TextRun firstRun = model.getLeafElement(cursor);
    long segmentEnd; 
    byte segmentAlign;
    if (firstRun != null)
    {
      segmentEnd = rowEnd;
      segmentAlign = firstRun.getAlign(model);
    }
    else
    {
      segmentEnd = Long.MAX_VALUE;
      segmentAlign = 0;
    }
    int result = 0;
    long firstKind = BitMaskUtil.getTypeBits(cursor);
    int breakFlag = firstKind == 1152921504606846976L || firstKind == 2305843009213693952L || (paraStyle.hasNumber && firstKind == 5764607523034234880L) ? 1 : 0;
    int emptyLine = 1;
    int padWithCommas = 0;
    int segIndex = 1;
    boolean noWrap = !FlagUtil.isSet(flagsIn, 13);
    int wrapMode = FlagUtil.set(flagsIn, 4, true);
    long anchorA = paraStyle.anchorA;
    long timeC = paraStyle.timeC;
    long anchorB = firstKind == BitMaskUtil.getTypeBits(anchorA) ? anchorA : 0L;
    long anchorC = firstKind == BitMaskUtil.getTypeBits(timeC) ? timeC : 0L;
    long anchorD = firstKind == BitMaskUtil.getTypeBits(paraStyle.timeB) ? paraStyle.timeB : 0L;
    long aiOffset = model.lineIndexAt(cursor);
    CellRef prevCell = null;
    int grouped = 0;
    int splitGroup = 0;
    int splitPending = 0;
    int groupComplete = 1;
    int groupEnd = 0;
    byte markBits = 0;
    boolean groupFlag = false;
    int widened = 0;
    shapeStyle.snapY = false;
    int layoutKind = charStyle.config.layoutKind;
    int useGroups = charStyle.config.grouping && layoutKind != 23 && (paraStyle.marginA != 1 && paraStyle.marginA != 2 || breakFlag != 0) || layoutKind == 21 || model.getDocType() == 11 && layoutKind == 18 ? 1 : 0;
    if (anchorD > 0L)
    {
      limit = Math.min(limit, anchorD);
    }
    while (cursor < limit && (result == 0 || groupComplete == 0))
    {
      TextRun curRun = model.getLeafElement(runStart);
      long lineEnd = rowEnd;
      if (useGroups != 0)
      {
        splitGroup = 0;
        short groupCount = styleMgr.countFor(curRun, run);
        grouped = groupCount > 0? 1 : 0;
        if (grouped != 0)
        {
          // bit 4: next mark level, bit 3: split, bit 2: complete, bit 1: group end, bit 0: group flag
          int groupBits = LayoutUtils.computeLayoutWidth(model, curRun, run, styleMgr, charStyle, leader, lineEnd, rowStart, groupCount);
          markBits = (groupBits >>> 4 & 1) == 1 ? (byte)(markBits + 1) : markBits;
          splitGroup = (groupBits >>> 3 & 1) == 1? 1 : 0;
          groupComplete = (groupBits >>> 2 & 1) == 1? 1 : 0;
          groupEnd = (groupBits >>> 1 & 1) == 1? 1 : 0;
          groupFlag = (groupBits & 1) == 1;
        }
      }
      emptyLine = 0;
      long segStart = cursor;
      int moreSegments = 1;
      DecodedText decoded = DecodedText.obtain().set(text, rowStart, (int)(cursor - rowStart), text.length - (int)(cursor - rowStart));
      long cursorCopy = cursor;
      while (moreSegments != 0)
      {
        long segLimit = lineEnd;
        if (segmentEnd < lineEnd)
        {
          segLimit = segmentEnd;
        }
        else
        {
          moreSegments = 0;
        }
        if (anchorD > 0L)
        {
          segLimit = Math.min(segLimit, anchorD);
        }
        short breakKind = getBreakKind(model, curRun);
        segment:
        while (true)
        {
          if (segStart >= segLimit)
          {
            break;
          }
          int forced = 0;
          long segEnd = findSegmentEnd(model, decoded, charStyle, paraStyle, shapeStyle, curRun, cursor, segLimit, cursorCopy, breakKind, noWrap, wrapMode);
          segStart = anchorD != 0L ? Math.min(segEnd, anchorD) : segEnd;
          if (splitGroup != 0)
          {
            if (splitPending != 0)
            {
              groupEnd = 1;
              splitPending = 0;
            }
            else if (segStart == lineEnd)
            {
              if (segStart - cursor <= 1L)
              {
                groupEnd = 1;
                splitPending = 0;
              }
              else
              {
                segStart -= 1L;
                splitPending = 1;
              }
            }
          }
          if (segStart == cursor && splitGroup == 0 && grouped == 0)
          {
            forced = 1;
            segStart += 1L;
          }
          if (forced == 1)
          {
            lastCell = (CellRef) FormulaRefs.createCell(curRun, (short)1, model);
          }
          else
          {
            lastCell = (CellRef) FormulaRefs.createCell(curRun, (short)0, model);
          }
          if (lastCell instanceof TextRun7)
          {
            ((TextRun7)lastCell).specialRun = run != null && styleMgr.getRunKind(run) == 1 && !((FtRangeAttr)run).isCollapsed();
          }
          if (forced == 1 && prevCell != null)
          {
            distributeCells(prevCell, lastCell, false, 0.0F, charStyle, limitWidth - prevCell.getX());
            lineWidthSum += prevCell.getWidth();
          }
          if (grouped != 0)
          {
            lastCell.setMarkLevel(markBits);
          }
          result = layoutCell(model, charStyle, paraStyle, shapeStyle, run, leader, lastCell, availWidth, 0.0F, lineWidthSum, limitWidth - lineWidthSum, segmentAlign, forced, cursor, segStart, rowStart, wrapMode, true, aiOffset, 0);
          if (lastCell.getKind() == 23)
          {
            ((LevelCommand)lastCell).commitLevel();
          }
          if (result == 0 && anchorD != 0L && lastCell.getEndOffset(model) >= anchorD)
          {
            result = 8;
          }
          if (groupEnd != 0 && grouped != 0)
          {
            LayoutUtils.applyGroupMark(model, charStyle, paraStyle, shapeStyle, leader, lastCell, groupFlag, 1);
          }
          if (lineWidthSum != lastCell.getX())
          {
            lineWidthSum = lastCell.getX();
          }
          float cellWidth = lastCell.getWidth();
          if (forced == 1 && !shapeStyle.snapX && LayoutUtils.exceeds(limitWidth - lineWidthSum, cellWidth, 2) && widened == 0 && paraStyle.fitMode == 0)
          {
            // the forced cell does not fit: widen the limit to the full page width once
            shapeStyle.snapY = true;
            widened = 1;
            shapeStyle.lineStyle = 0;
            float fullWidth = DrawingDefaults.pageWidth;
            if (shapeStyle.shapeType == 1)
            {
              limitWidth = fullWidth - leader.getRightGap();
            }
            else
            {
              limitWidth = fullWidth - leader.getLeftGap();
            }
          }
          if (forced == 1)
          {
            prevCell = null;
            if (((TextRun7)lastCell).getLevelBits() > 0)
            {
              cellWidth -= lastCell.getWidth();
              prevCell = lastCell;
            }
          }
          else if (prevCell != null && ((TextRun7)prevCell).getLevelBits() == 3)
          {
            if (adjustNumericRun(model, prevCell, lastCell, decoded, shapeStyle, charStyle, paraStyle, cursor, lineEnd, cursorCopy, true))
            {
              cellWidth += prevCell.getWidth();
              prevCell = null;
            }
          }
          lineWidthSum += cellWidth;
          cursor = segStart;
          if (groupEnd != 0 && grouped != 0 && result == 0)
          {
            result = limitWidth - lineWidthSum < 0.0F ? 2 : result;
          }
          if (result != 0)
          {
            lastOffset = lastCell.getEndOffset(model);
            lastFull = lineWidthSum >= limitWidth;
            if (result == 3 && lastOffset + 1L == paraStyle.startPos && lastOffset + 1L <= limit && !FlagUtil.isSet(wrapMode, 5) && model.getCharAt(lastOffset) == '\f')
            {
              lastOffset += 1L;
              lastFull = true;
              if (lastCell.getKind() == 0)
              {
                ((TextRun7)lastCell).setEnd((int)(lastOffset - rowStart), true);
              }
              else
              {
                lastCell.setEnd((int)(lastOffset - rowStart));
              }
            }
            if (result == 4 && lastOffset == lastCell.getStartOffset(model))
            {
              leader.removeChildrenFrom(lastCell, true);
            }
            if (result != 2 || grouped == 0)
            {
              moreSegments = 0;
              break;
            }
            result = limitWidth - lineWidthSum > 0.0F ? 0 : result;
          }
          else if (paraStyle.bulletType == 3)
          {
            cursor = lastCell.getEndOffset(model);
            segStart = cursor;
            byte alignFlags = lastCell.getAlignFlags();
            if ((alignFlags & 0x10) == 16)
            {
              byte groupAlign = (byte)(alignFlags & 0xF);
              float groupWidth = lastCell.getWidth() + lastCell.getLeftGap();
              if ((groupAlign & 7) == 6)
              {
                groupWidth += lastCell.getRightGap();
                lineWidthSum += lastCell.getRightGap();
              } 
              int cellCount = 1;
              CellRef groupCell = lastCell;
              while (true)
              {
                CellRef prevInGroup = (CellRef)groupCell.getPrevious();
                if (prevInGroup == null || prevInGroup.getAlignFlags() != groupAlign)
                {
                  // round the group width up to whole grid steps and center it
                  float gridWidth = 0.0F;
                  for (float rest = groupWidth; rest > 0.0F; rest -= paraStyle.gridStep)
                  {
                    gridWidth += paraStyle.gridStep;
                  }
                  float pad = (gridWidth - groupWidth) / 2.0F;
                  byte newFlags = (byte)(groupAlign & 7);
                  int overflowed = 0;
                  int index = 0;
                  while (index < cellCount)
                  {
                    groupCell.setAlignFlags(newFlags);
                    if (index == 0)
                    {
                      groupCell.setLeftGap(groupCell.getLeftGap() + pad);
                      lineWidthSum += pad;
                    }
                    groupCell.setX(groupCell.getX() + pad);
                    if (index == cellCount - 1)
                    {
                      groupCell.setRightGap(groupCell.getRightGap() + pad);
                      lineWidthSum += pad;
                    }
                    if (!(groupCell.getOrigin((byte)1) + groupCell.getExtent((byte)1) > limitWidth))
                    {
                      groupCell = (CellRef)groupCell.getNext();
                      index++;
                    }
                    else
                    {
                      float basePos = lineWidthSum - groupCell.getExtent((byte)1);
                      aiOffset = model.lineIndexAt(groupCell.getStartOffset(model));
                      result = layoutCell(model, charStyle, paraStyle, shapeStyle, run, leader, groupCell, availWidth, 0.0F, groupCell.getX(), limitWidth - groupCell.getX(), segmentAlign, forced, groupCell.getStartOffset(model), groupCell.getEndOffset(model), rowStart, wrapMode, false, aiOffset, 0);
                      if (basePos != groupCell.getX())
                      {
                        basePos = groupCell.getX();
                      }
                      lineWidthSum = basePos + groupCell.getExtent((byte)1);
                      cursor = segStart;
                      lastOffset = groupCell.getEndOffset(model);
                      lastFull = lineWidthSum >= limitWidth;
                      moreSegments = 0;
                      overflowed = 1;
                      lastCell = groupCell;
                      leader.removeChildrenFrom(groupCell.getNext(), true);
                      break;
                    }
                  }
                  if (overflowed != 0)
                  {
                    break segment;
                  }
                  break;
                }
                groupCell = prevInGroup;
                cellCount++;
                groupWidth += groupCell.getWidth();
              }
            }
          }
          if (segIndex != 0)
          {
            segIndex = 0;
            wrapMode = FlagUtil.set(wrapMode, 4, false);
          }
        }
        if (moreSegments != 0)
        {
          TextRun nextRun = model.getLeafElement(cursor);
          if (nextRun != null)
          {
            segmentEnd = nextRun.getEnd(model);
            segmentAlign = nextRun.getAlign(model);
            continue;
          }
          segmentEnd = Long.MAX_VALUE;
          segmentAlign = 0;
        }
      }
      if (cursor == lineEnd)
      {
        aiOffset = lineEnd;
        if (grouped != 0 && groupEnd != 0 && result != 0)
        {
          char endChar = model.getCharAt(lineEnd);
          if (endChar == '\u000b' || endChar == '\n' || endChar == '\r')
          {
            result = 0;
          }
        }
      }
      if (lastOffset != -1L && result == 2)
      {
        DecodedText decodedAll = DecodedText.obtain().set(text, cursorStart, 0, text.length);
        long lineCopy = cursorStart;
        boolean keepBreak = FlagUtil.isSet(wrapMode, 5);
        long breakEnd = lineCopy + (FontUtils.computeBreak(model, decodedAll, lastFull, (int)(lastOffset - cursorStart), FlagUtil.isSet(wrapMode, 12) && !FlagUtil.isSet(wrapMode, 30), segmentAlign, shapeStyle.shapeType, keepBreak, shapeStyle, charStyle) & 0xFFFFFFF);
      }
    }
    long lineEndCopy;
    if (lastOffset != -1L && result != 2)
    {
      leader.setLineEnd((int)(lastOffset - rowStart));
      lineEndCopy = lastOffset;
    }
    else
    {
      leader.setLineEnd((int)(cursor - rowStart));
      lineEndCopy = cursor;
    }
    if (emptyLine != 0)
    {
      leader.setWidth(1.0F);
      leader.setLeadingSpace(0.0F);
      shapeStyle.lineStyle = savedLineStyle;
      leader.setBreakResult(result);
      return result;
    }
    if (lastOffset != -1L && result == 2)
    {
      DecodedText decodedLine = DecodedText.obtain().set(text, cursorStart, 0, text.length);
      if (padWithCommas != 0)
      {
        // replace the text between the laid out nodes with separators
        decodedLine = decodedLine.copy();
        LayoutNode node = leader.getFirstChild();
        long lineCursor = cursorStart;
        for (; node != null; node = node.getNext())
        {
          long nodeStart = node.getStartOffset(model);
          if (nodeStart > lineCursor)
          {
            int pos = (int)(lineCursor - cursorStart) + decodedLine.start;
            for (; lineCursor < nodeStart; lineCursor += 1L)
            {
              decodedLine.setCharAt(pos, ',');
              pos++;
            }
          }
          lineCursor = node.getEndOffset(model);
        }
        if (lineCursor < lastOffset)
        {
          int pos = (int)(lineCursor - cursorStart) + decodedLine.start;
          for (; lineCursor < lastOffset; lineCursor += 1L)
          {
            decodedLine.setCharAt(pos, ',');
            pos++;
          }
        }
      }
      int groupedAtEnd = styleMgr.countFor(model.getLeafElement(lastOffset - 1L), run) != 0? 1 : 0;
      long startKind = BitMaskUtil.getTypeBits(rowStart);
      int extendPunct = 0;
      if (paraStyle.bulletType >= 3 && startKind != 1152921504606846976L && startKind != 2305843009213693952L)
      {
        // a trailing punctuation mark or symbol is pulled into the line
        int type = Character.getType(model.getCharAt(lastOffset));
        if (type >= 20 && type <= 24 || type >= 29 && type <= 30)
        {
          extendPunct = 1;
        }
      }
      if (extendPunct != 0 && lastCell != null)
      {
        shapeStyle.locked = false;
        shapeStyle.hiddenShape = true;
        lastCell.setWidth(lastCell.getWidth() + 1.0F);
        lastCell.setEnd((int)(lastCell.getEndOffset(model) - rowStart + 1L));
        lastOffset += 1L;
        lastFull = true;
      }
      long lineStart = cursorStart;
      if (useGroups != 0 && groupedAtEnd != 0)
      {
        long[] range = LayoutUtils.getLayoutRanges(model, lastOffset, true);
        if (range != null)
        {
          if (leader.getFirstChild() != null && leader.getFirstChild().getStartOffset(model) >= range[0])
          {
            lineStart = lastOffset;
          }
          else
          {
            lineStart = range[0];
          }
        }
      }
      else
      {
        int breakInfo = FontUtils.computeBreak(model, decodedLine, lastFull, (int)(lastOffset - cursorStart), FlagUtil.isSet(wrapMode, 12) && !FlagUtil.isSet(wrapMode, 30), segmentAlign, shapeStyle.shapeType, FlagUtil.isSet(wrapMode, 5), shapeStyle, charStyle);
        lineStart += (long)(breakInfo & 0xFFFFFFF);
        if ((breakInfo & 0x80000000) != 0)
        {
          result = 1;
        }
        if (useGroups != 0 && LayoutUtils.groupCountAt(model, lineStart) > 0)
        {
          long[] range = LayoutUtils.getLayoutRanges(model, lineStart, true);
          if (range != null)
          {
            if (range[0] == cursorStart)
            {
              lineStart = lastOffset;
            }
            else
            {
              lineStart = range[0];
            }
          }
        }
      }
      if (lineStart == cursorStart)
      {
        leader.removeChildrenFrom(leader.getFirstChild(), true);
        leader.setBreakResult(result);
        return result;
      }
      if (lineStart > lastOffset && lastCell != null)
      {
        PooledFrameBorder border = (PooledFrameBorder)lastCell.getBorder();
        lastCell.setEnd((int)(lineStart - rowStart));
        lastCell.setWidth(lastCell.measureWidth(model, charStyle, paraStyle, shapeStyle) + (border != null ? border.getLeftWidth() + border.getRightWidth() : 0.0F));
        char lastChar = decodedLine.charAt((int)(lineStart - cursorStart - 1L) + decodedLine.start);
        if (lastChar == '\u000b' || lastChar == '\n' || lastChar == '\r')
        {
          result = 3;
          lastCell.setWidth(lastCell.getWidth() - GlyphSpacing.spacing);
        }
      }
      int spaceSplit = 0;
      Object placeholder = null;
      if (charStyle.visible && result != 4 && result != 3 && segmentAlign == 1 && shapeStyle.shapeType == 1)
      {
        int[] split = FontUtils.splitSpaces(decodedLine.chars(), (int)(lineStart - cursorStart), (int)(lastOffset - cursorStart));
        if (split != null)
        {
          lineStart = split[0] + cursorStart;
          spaceSplit = split[1] == 1? 1 : 0;
        }
      }
      LayoutNode rebuilt = relayoutTo(model, charStyle, paraStyle, shapeStyle, leader, availWidth, lineStart - 0L, 1 != 0);
      if (result == 3)
      {
        LayoutNode lastNode = leader.getLastChild();
        if (lastNode != null && lastNode.getKind() == 0)
        {
          if (((CellRef)lastNode).getBreakType() == 1)
          {
            ((TextRun7)lastNode).setForcedBreak(true);
          }
          ((CellRef)lastNode).setBreakType((byte)2);
        }
      }
      if (spaceSplit != 0 && rebuilt != null)
      {
        GlyphPainter glyphs = new GlyphPainter();
        glyphs.init(model, paraStyle, shapeStyle, run, rebuilt.getAnchorInfo());
        float usedWidth = 0.0F;
        for (LayoutNode node = leader.getFirstChild(); node != null; node = node.getNext())
        {
          usedWidth += node.getWidth();
        }
        if (fullHeight - usedWidth - glyphs.getWidth() <= 0.0F)
        {
          relayoutTo(model, charStyle, paraStyle, shapeStyle, leader, availWidth, FontUtils.splitSpaces(decodedLine.chars(), (int)(lineStart - cursorStart), (int)(lastOffset - cursorStart))[0] + cursorStart, 1 != 0);
        }
        glyphs.setBounds(leader.getY(), leader.getOffset());
        leader.setGlyphs(glyphs);
        leader.setBounds(glyphs.getWidth() + glyphs.getSpacing(), leader.getOffset());
      }
      DecodedText.release(decodedLine);
    }
    if (prevCell != null)
    {
      distributeCells(prevCell, null, false, 0.0F, charStyle, limitWidth - prevCell.getX());
    }
    Object placeholderTwo = null;
    if (mode != 2)
    {
      completeLine(leader, model, charStyle, paraStyle, shapeStyle);
    }
    leader.applyMetrics(charStyle, paraStyle, shapeStyle, attrOps, limitWidth, (short)1, !FlagUtil.isSet(wrapMode, 9) || mode == 1 || mode == 2, model);
    if (charStyle.alignMode == 1 || charStyle.alignMode == 2)
    {
      placeCellsAligned(leader, model, charStyle, paraStyle, shapeStyle, attrOps, false);
    }
    else
    {
      placeCells(leader, model, shapeStyle, rowStart);
    }
    if (paraStyle.children != null && paraStyle.children.size() > 0)
    {
      for (int index = paraStyle.children.size() - 1; index >= 0; index--)
      {
        HistorySnapshot snapshot = (HistorySnapshot)paraStyle.children.get(index);
        if (BitMaskUtil.getTypeBits(snapshot.getStartX(model)) == BitMaskUtil.getTypeBits(leader.getEndX(model)) && snapshot.getLine() == leader && snapshot.getStartX(model) >= leader.getEndX(model))
        {
          paraStyle.children.remove(snapshot);
        }
        else
        {
          break;
        }
      }
    }
    if (model.isTrackChanges())
    {
      leader.setDeferred(RevisionTips.hasRevisionIn(cursorStart, leader.getEndX(model), model, leader.getPrevious() == null));
    }
    shapeStyle.lineStyle = savedLineStyle;
    leader.setBreakResult(result);
    return result;
  }

    /**
     * Lays out one line of document text into {@code paraFrame}, starting at the node's start
     * position and stopping at {@code paraLimit} or at the first break condition. Returns the
     * reason the line was ended (0 when it was not cut).
     */
    public static int layoutLine(DocumentModel doc, LayoutNode paraFrame, AttrStyleManager styleManager, TextRun para,
            CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, TextObject dpage, List shapeOffsets,
            List fixedOffsets, float frameLeft, float lineTopOffset, float frameRight, float frameWidth,
            float lineAvailWidth, long lineStart, long paraEnd, long paraLimit, int lineFlags, int lineBreakMode) {
        if (charStyle.flowMode == 1 || charStyle.flowMode == 2) {
            return LineLayout.layoutLineWithRuns(doc, paraFrame, styleManager, para, charStyle, paraStyle, shapeStyle,
                    dpage, shapeOffsets, fixedOffsets, frameLeft, lineTopOffset, frameRight, frameWidth,
                    lineAvailWidth, lineStart, paraEnd, paraLimit, lineFlags, lineBreakMode);
        }
        CellFormat cellFormat = doc.getEditor();
        paraStyle.availWidth = lineAvailWidth;
        paraFrame.setLevel(charStyle.level);
        paraFrame.setHidden(false);
        byte savedAlignment = shapeStyle.lineStyle;
        long nodeStart = paraFrame.getStart(doc);
        long lineStory = EditorHelper.getStyleIndex(lineStart);
        long pos = nodeStart;
        if (paraFrame.getParent().getParent() instanceof PageStateExtended && shapeStyle.wrapModes != null
                && shapeStyle.wrapModes.length == 1 && shapeStyle.wrapModes[0] == 3) {
            TextRunIndex runs = doc.getRunIndex(nodeStart, lineStart - nodeStart, charStyle, TextRunIndex.obtain());
            TextRun prePara = doc.getLeafElement(nodeStart);
            if (prePara != null) {
                long preEnd = prePara.getEnd(doc);
                byte preBreak = prePara.getBreakType(doc);
                if (preEnd < lineStart || preBreak != 0) {
                    runs.resetStart();
                }
            }
            float space = LayoutUtils.measureRunWidth(doc, charStyle, paraStyle, shapeStyle, runs, paraFrame,
                    nodeStart > 0L ? -1 : 0, 1, lineAvailWidth, true, lineFlags);
            if (shapeStyle.insets[0] - space > 0.0F) {
                paraFrame.setLeadingSpace(paraFrame.getLeadingSpace() + shapeStyle.insets[0] - space);
                paraFrame.setPlacement(paraFrame.getBaseX(), paraFrame.getOffset() + shapeStyle.insets[0] - space);
            }
            TextRunIndex.release(runs);
        }
        float usedWidth = 0.0F;
        long breakPos = -1L;
        boolean overflow = false;
        CellRef cell = null;
        TextRun breakRun = doc.getLeafElement(pos);
        long nextChange;
        byte breakType;
        if (breakRun != null) {
            nextChange = breakRun.getEnd(doc);
            breakType = breakRun.getBreakType(doc);
        } else {
            nextChange = Long.MAX_VALUE;
            breakType = 0;
        }
        int stopReason = 0;
        AttributeSet2 paraAttrs = para.getCellRef();
        long storyType = EditorHelper.getStyleIndex(pos);
        boolean isNoteStory = storyType == 1152921504606846976L || storyType == 2305843009213693952L
                || paraStyle.hasNumber && storyType == 5764607523034234880L;
        boolean nothingLaidOut = true;
        boolean skippedObject = false;
        boolean firstPiece = true;
        boolean layoutNumWholeLine = !FlagUtil.isSet(lineFlags, 13);
        boolean breakWhenNode = !FlagUtil.isSet(lineFlags, 14);
        int layoutFlags = FlagUtil.set(lineFlags, 4, true);
        long markStart = paraStyle.markStart;
        long markEnd = paraStyle.markEnd;
        long inStoryMarkStart = storyType == EditorHelper.getStyleIndex(markStart) ? markStart : 0L;
        long inStoryMarkEnd = storyType == EditorHelper.getStyleIndex(markEnd) ? markEnd : 0L;
        long stopLimit = storyType == EditorHelper.getStyleIndex(paraStyle.stopPos) ? paraStyle.stopPos : 0L;
        long wordStart = doc.getWordStart(pos);
        TextRun tableRun = null;
        boolean firstParaCheck = true;
        CellRef pendingCell = null;
        CellRef lastCell = null;
        boolean gridRun = false;
        boolean splitWord = false;
        boolean splitting = false;
        boolean canStop = true;
        boolean alignAfter = false;
        byte gridLevel = 0;
        boolean alignFlag = false;
        boolean widthReset = false;
        shapeStyle.overflowReset = false;
        int alignment = charStyle.effects.alignment;
        boolean recalAlign = charStyle.effects.gridEnabled && alignment != 23
                && (paraStyle.wrapType != 1 && paraStyle.wrapType != 2 || isNoteStory) || alignment == 21
                || doc.getDocType() == 11 && alignment == 18;
        if (stopLimit > 0L) {
            paraLimit = Math.min(paraLimit, stopLimit);
        }
        app.preview.ShapeStyle previewArea = PreviewController.findOverlappingPreview(paraFrame, doc);
        long[] previewRanges = previewArea != null ? previewArea.getRanges() : null;
        boolean stopped = false;
        TextRun prevRun = null;
        TextLayoutState layoutState = FontLayoutUtil.obtainLayoutState();
        boolean hasLayoutInfo = shapeStyle.textStyle != null;
        DecodedText decodedText = hasLayoutInfo ? shapeStyle.textStyle.getDecodedText() : null;
        boolean isAlternatePaper = hasLayoutInfo ? shapeStyle.textStyle.isAlternate() : true;
        while (pos < paraLimit && !stopped && (stopReason == 0 || !canStop)) {
            TextRun run = doc.getLeafElement(pos);
            long runEnd = doc.getRunEnd(pos);
            short breakKind = getBreakKind(doc, run);
            layoutState = FontLayoutUtil.layoutSegmentWithStyle(decodedText, pos, runEnd,
                    charStyle.verticalType == 2 ? Math.min(paraLimit, paraEnd) : paraLimit, run, prevRun, paraFrame,
                    nodeStart, lineStart, para, lineStart, shapeStyle, styleManager, charStyle, breakWhenNode, doc,
                    isAlternatePaper, hasLayoutInfo, nextChange, breakType, (short) charStyle.verticalType, breakKind,
                    layoutState);
            prevRun = run;
            while (pos < layoutState.position && (stopReason == 0 || !canStop)) {
                long pieceEnd;
                if (pos < runEnd) {
                    pieceEnd = runEnd;
                } else {
                    run = doc.getLeafElement(pos);
                    pieceEnd = doc.getRunEnd(pos);
                }
                long previewEnd = PreviewController.findEdgeInRange(previewRanges, pos, pieceEnd);
                if (previewEnd > 0L) {
                    pieceEnd = previewEnd;
                }
                AttributeSet2 runAttrs = run.getCellRef();
                if (alignment != 14 && alignment != 16 && alignment != 27) {
                    PageLayout3.getInstance().processRange(doc, charStyle, paraStyle, shapeStyle, para, run,
                            paraFrame, pos, pieceEnd, layoutFlags, lineBreakMode);
                }
                if (recalAlign) {
                    splitWord = false;
                    short indent = styleManager.getCharIndent(run, para);
                    gridRun = indent > 0;
                    if (gridRun) {
                        // The result packs five flags, highest bit first.
                        int gridInfo = LayoutUtils.computeLayoutWidth(doc, run, para, styleManager, charStyle,
                                paraFrame, Math.min(layoutState.position, pieceEnd), lineStart, indent);
                        gridLevel = (gridInfo >>> 4 & 1) == 1 ? (byte) (gridLevel + 1) : gridLevel;
                        splitWord = (gridInfo >>> 3 & 1) == 1;
                        canStop = (gridInfo >>> 2 & 1) == 1;
                        alignAfter = (gridInfo >>> 1 & 1) == 1;
                        alignFlag = (gridInfo & 1) == 1;
                    }
                }
                boolean skip = styleManager.isHidden(runAttrs)
                        || styleManager.isSkipped(runAttrs, paraAttrs, charStyle, breakWhenNode)
                                && !FlagUtil.isSet(layoutFlags, 29);
                if (!skip) {
                    int anchor = styleManager.getObjectIndex(runAttrs);
                    if (anchor >= 0) {
                        skip = !breakWhenNode || collectVisibleObject(doc, charStyle, paraFrame, paraStyle, pos,
                                inStoryMarkEnd, inStoryMarkStart, anchor, shapeOffsets, fixedOffsets,
                                paraStyle.footnoteOffsets, layoutFlags);
                    }
                }
                if (skip) {
                    if (pieceEnd != paraLimit || !FlagUtil.isSet(layoutFlags, 21) || FlagUtil.isSet(layoutFlags, 29)) {
                        pos = pieceEnd;
                        skippedObject = true;
                        wordStart = previewEnd == -1L ? pieceEnd : wordStart;
                        if (pos >= paraEnd && pos < paraLimit) {
                            if (firstParaCheck) {
                                para = doc.getParagraphAt(pos);
                                if (para.getStart(doc) >= pos
                                        && styleManager.getOrder(para.getCellRef()) != Integer.MIN_VALUE) {
                                    shapeStyle.zOrder = true;
                                    stopped = true;
                                    break;
                                }
                                if (styleManager.getOrder(para.getCellRef()) == 0) {
                                    tableRun = doc.getTableRunAt(pos);
                                }
                                firstParaCheck = false;
                            }
                            if (tableRun != null) {
                                para = tableRun.findAt(doc, pos);
                            } else {
                                para = doc.getParagraphAt(pos);
                                paraAttrs = para.getCellRef();
                            }
                            if (styleManager.getOrder(para.getCellRef()) != Integer.MIN_VALUE) {
                                shapeStyle.zOrder = true;
                                stopped = true;
                                break;
                            }
                            paraEnd = para.getEnd(doc);
                        }
                        if (nextChange <= pos && pos < paraLimit) {
                            TextRun nextBreakRun = doc.getLeafElement(pos);
                            if (nextBreakRun != null) {
                                nextChange = nextBreakRun.getEnd(doc);
                                breakType = nextBreakRun.getBreakType(doc);
                            } else {
                                nextChange = Long.MAX_VALUE;
                                breakType = 0;
                            }
                        }
                        continue;
                    }
                    pos = pieceEnd - 1L;
                }
                if (styleManager.getLineBreakType(runAttrs) == 2 && lineBreakMode != 1 && lineBreakMode != 2
                        && paraStyle.nestLevel == 0 && charStyle.effects.gridEnabled && frameWidth > 0.0F
                        && styleManager.getCharIndent(runAttrs, para) <= 0
                        && !CheckBoxUtility.getInstance().isCheckBox(doc.getCharAt(pos))) {
                    stopReason = 6;
                    shapeStyle.lineStyle = 0;
                    stopped = true;
                    break;
                }
                if (styleManager.getRubyFlag(runAttrs) > 0 && styleManager.getObjectIndex(runAttrs) == -2) {
                    stopReason = 9;
                    shapeStyle.lineStyle = 0;
                    stopped = true;
                    break;
                }
                if (styleManager.getCombineFlag(runAttrs) > 0 && styleManager.getObjectIndex(runAttrs) == -2) {
                    stopReason = 11;
                    shapeStyle.lineStyle = 0;
                    break;
                }
                nothingLaidOut = false;
                long segStart = pos;
                boolean moreSegments = true;
                DecodedText pieceText = doc.getText(pos, pieceEnd - pos);
                long pieceStart = pos;
                while (moreSegments && pos < layoutState.position) {
                    long segLimit = pieceEnd;
                    short segBreakKind = run == prevRun ? breakKind : getBreakKind(doc, run);
                    if (nextChange >= pieceEnd) {
                        moreSegments = false;
                    } else {
                        segLimit = nextChange;
                    }
                    if (stopLimit > 0L) {
                        segLimit = Math.min(segLimit, stopLimit);
                    }
                    long min = Math.min(segLimit, layoutState.position);
                    segmentLoop:
                    while (segStart < min) {
                        boolean singleChar = false;
                        long nextBreak = findBreakPoint(doc, pieceText, charStyle, paraStyle, shapeStyle, run, pos,
                                min, pieceStart, segBreakKind, layoutNumWholeLine, layoutFlags);
                        segStart = stopLimit != 0L ? Math.min(nextBreak, stopLimit) : nextBreak;
                        boolean surrogatePair = false;
                        char high = '\0';
                        char low = '\0';
                        if (segStart + 1L < min) {
                            high = doc.getCharAt(segStart);
                            low = doc.getCharAt(segStart + 1L);
                        }
                        if (segStart == pos && low != '\0' && Character.isHighSurrogate(high)
                                && Character.isLowSurrogate(low)) {
                            surrogatePair = true;
                        }
                        if (splitWord) {
                            if (splitting) {
                                alignAfter = true;
                                splitting = false;
                            } else if (segStart == pieceEnd) {
                                if (segStart - pos <= 1L) {
                                    alignAfter = true;
                                    splitting = false;
                                } else {
                                    segStart -= 1L;
                                    if (layoutState.flags != 0) {
                                        BreakSegment segment = FontLayoutUtil.findBreakSegment((int) (pos - lineStart),
                                                (int) (segStart - pos), paraFrame);
                                        if (segment != null) {
                                            long segmentStart = segment.getStart(doc);
                                            segStart = Math.max(
                                                    segment.nextBreak((int) (segStart - segmentStart), false)
                                                            + segmentStart,
                                                    pos + 1L);
                                        }
                                    }
                                    splitting = true;
                                }
                            } else if (surrogatePair && segStart == pieceEnd - 2L) {
                                alignAfter = true;
                                splitting = false;
                            }
                        }
                        if (!surrogatePair && segStart == pos && !splitWord && !gridRun) {
                            singleChar = true;
                            segStart += 1L;
                        }
                        if (surrogatePair) {
                            cell = (CellRef) DrawObjectFactory.createFromType(run, (short) 33, doc);
                            ((CodePointNode) cell).setCodePoint(Character.toCodePoint(high, low));
                        } else if (singleChar) {
                            cell = (CellRef) DrawObjectFactory.createFromType(run, (short) 1, doc);
                        } else if (TextEditUtil.isRunFlagged(run, doc)) {
                            int fieldType = TextEditUtil.getRunLevel(pos, doc);
                            if (isNoteStory) {
                                if (fieldType != 55 && fieldType != 98 && fieldType != 57 && fieldType != 58) {
                                    if (fieldType == 74) {
                                        cell = (CellRef) DrawObjectFactory.createFromType(run, (short) 18, doc);
                                    } else if (fieldType == 60) {
                                        CharInfo entry = ((FieldManager) doc.getHandler(5)).fieldNear(pos, true);
                                        int innerType = 0;
                                        if (entry.getChild(doc) != null) {
                                            innerType = entry.getChild(doc).getType();
                                        }
                                        if (innerType == 98) {
                                            cell = (CellRef) DrawObjectFactory.createFromType(run, (short) 11, doc);
                                            ((FieldTextRun) cell).setFieldType(3);
                                        } else if (innerType == 58) {
                                            cell = (CellRef) DrawObjectFactory.createFromType(run, (short) 11, doc);
                                            ((FieldTextRun) cell).setFieldType(4);
                                        } else if (innerType == 55) {
                                            cell = (CellRef) DrawObjectFactory.createFromType(run, (short) 11, doc);
                                            ((FieldTextRun) cell).setFieldType(5);
                                        } else {
                                            cell = (CellRef) DrawObjectFactory.createFromType(run, (short) 0, doc);
                                        }
                                    } else {
                                        cell = (CellRef) DrawObjectFactory.createFromType(run, (short) 0, doc);
                                    }
                                } else {
                                    cell = (CellRef) DrawObjectFactory.createFromType(run, (short) 11, doc);
                                    int markType;
                                    switch (fieldType) {
                                        case 55:
                                            markType = 0;
                                            break;
                                        case 57:
                                            markType = 8;
                                            break;
                                        case 58:
                                            markType = 2;
                                            break;
                                        case 98:
                                            markType = 1;
                                            break;
                                        default:
                                            markType = 0;
                                            break;
                                    }
                                    ((FieldTextRun) cell).setFieldType(markType);
                                }
                            } else if (fieldType != 132 && fieldType != 133) {
                                cell = (CellRef) DrawObjectFactory.createFromType(run, (short) 0, doc);
                            } else {
                                cell = (CellRef) DrawObjectFactory.createFromType(run, (short) 32, doc);
                            }
                        } else {
                            cell = (CellRef) DrawObjectFactory.createFromType(run, (short) 0, doc);
                        }
                        if (charStyle.effects.alignment == 27
                                && (cellFormat.getRunKind(run) == 19 || cellFormat.getRunKind(run) == 13)) {
                            cell = (CellRef) DrawObjectFactory.createFromType(run, (short) 1, doc);
                        }
                        if (singleChar && pendingCell != null) {
                            alignVertical(pendingCell, cell, false, 0.0F, charStyle,
                                    lineAvailWidth - pendingCell.getX());
                            usedWidth += pendingCell.getWidth();
                        }
                        if (gridRun) {
                            cell.setGridLevel(gridLevel);
                        } else {
                            cell.setGridLevel((byte) 0);
                        }
                        int kind = cell.getType();
                        if (kind == 0) {
                            ((TextRun7) cell).setBorderBits(layoutState.flags);
                        } else if (kind == 68) {
                            cell.setEndOffset((int) (pos + 1L));
                            segStart = pos + 1L;
                        } else if (kind == 69) {
                            cell.setEndOffset((int) (pos + 2L));
                            segStart = pos + 2L;
                        }
                        stopReason = layoutElement(doc, charStyle, paraStyle, shapeStyle, para, paraFrame, cell,
                                frameLeft, 0.0F, usedWidth, lineAvailWidth - usedWidth, breakType, singleChar ? 1 : 0,
                                pos, segStart, lineStart, layoutFlags, true, wordStart, 0);
                        if (cell.getType() == 23) {
                            ((FieldTextRun) cell).finishMark();
                        }
                        if (stopReason == 0 && stopLimit != 0L && cell.getEnd(doc) >= stopLimit) {
                            stopReason = 8;
                        }
                        if (alignAfter && gridRun) {
                            LayoutUtils.applyGridAlign(doc, charStyle, paraStyle, shapeStyle, paraFrame, cell,
                                    alignFlag, 1);
                        }
                        if (usedWidth != cell.getX()) {
                            usedWidth = cell.getX();
                        }
                        float cellWidth = cell.getWidth();
                        if (singleChar && !shapeStyle.fixedWidth
                                && LayoutUtils.compareLengthsTwips(lineAvailWidth - usedWidth, cellWidth, 2) && !widthReset
                                && paraStyle.lineNumber <= 1) {
                            shapeStyle.overflowReset = true;
                            widthReset = true;
                            shapeStyle.lineStyle = 0;
                            float maxWidth = LayoutLimits.maxWidth;
                            if (shapeStyle.shapeType == 1) {
                                lineAvailWidth = maxWidth - paraFrame.getTrailingSpace();
                            } else {
                                lineAvailWidth = maxWidth - paraFrame.getLeadingSpace();
                            }
                        }
                        if (singleChar) {
                            pendingCell = null;
                            lastCell = cell;
                            if (((TextRun7) cell).getLevelBits() > 0) {
                                cellWidth -= cell.getWidth();
                                pendingCell = cell;
                            }
                        } else if (pendingCell != null && ((TextRun7) pendingCell).getLevelBits() == 3
                                && adjustNumericRun(doc, pendingCell, cell, pieceText, shapeStyle, charStyle,
                                        paraStyle, pos, pieceEnd, pieceStart, true)) {
                            cellWidth += pendingCell.getWidth();
                            pendingCell = null;
                        }
                        usedWidth += cellWidth;
                        pos = segStart;
                        boolean fits = true;
                        if (alignAfter && gridRun && stopReason == 0) {
                            stopReason = lineAvailWidth - usedWidth < 0.0F ? 2 : stopReason;
                            TextRun nextRun = doc.getLeafElement(pieceEnd);
                            if (nextRun != null && styleManager.getCharIndent(nextRun, para) / 20
                                    * DlgUtility.POINT_TO_PIXEL > lineAvailWidth - usedWidth) {
                                stopReason = 2;
                                fits = false;
                            }
                        }
                        if (!gridRun && pos == pieceEnd && pos < paraEnd && lineBreakMode != 1 && lineBreakMode != 2
                                && paraStyle.bulletType != 3) {
                            TextRun nextRun = doc.getLeafElement(pieceEnd);
                            if (nextRun != null) {
                                short nextIndent = styleManager.getCharIndent(nextRun, para);
                                if (nextIndent > 0
                                        && nextIndent / 20 * DlgUtility.POINT_TO_PIXEL > lineAvailWidth - usedWidth) {
                                    stopReason = 2;
                                    fits = false;
                                }
                            }
                        }
                        if (stopReason != 0) {
                            breakPos = cell.getEnd(doc);
                            overflow = usedWidth >= lineAvailWidth;
                            if (stopReason == 3 && breakPos + 1L == paraStyle.pageBreakPos && breakPos + 1L <= paraLimit
                                    && !FlagUtil.isSet(layoutFlags, 5) && doc.getCharAt(breakPos) == '\f') {
                                breakPos += 1L;
                                overflow = true;
                                if (cell.getType() == 0) {
                                    ((TextRun7) cell).setEnd((int) (breakPos - lineStart), true);
                                } else {
                                    cell.setEndOffset((int) (breakPos - lineStart));
                                }
                            }
                            if (stopReason == 3 && breakPos + 1L <= paraLimit && !FlagUtil.isSet(layoutFlags, 5)
                                    && doc.getCharAt(breakPos - 1L) == '\u000f'
                                    && (doc.getCharAt(breakPos) == '\n' || doc.getCharAt(breakPos) == '\r')
                                    && lineStory == 0L && !charStyle.inCell) {
                                breakPos += 1L;
                                overflow = true;
                                if (cell.getType() == 0) {
                                    ((TextRun7) cell).setEnd((int) (breakPos - lineStart), true);
                                } else {
                                    cell.setEndOffset((int) (breakPos - lineStart));
                                }
                            }
                            if (stopReason == 4 && breakPos == cell.getStart(doc)) {
                                paraFrame.removeFrom(cell, true);
                            }
                            if (stopReason != 2 || !gridRun || !fits) {
                                moreSegments = false;
                                break segmentLoop;
                            }
                            stopReason = lineAvailWidth - usedWidth > 0.0F ? 0 : stopReason;
                        } else if (paraStyle.bulletType == 3) {
                            pos = cell.getEnd(doc);
                            segStart = pos;
                            byte combineFlags = cell.getCombineFlags();
                            if ((combineFlags & 0x10) == 16) {
                                // Snap the width of a combined group of cells to the grid pitch.
                                byte group = (byte) (combineFlags & 0xf);
                                float groupWidth = cell.getWidth() + cell.getLeadingSpace();
                                if ((group & 7) == 6) {
                                    groupWidth += cell.getTrailingSpace();
                                    usedWidth += cell.getTrailingSpace();
                                }
                                int count = 1;
                                CellRef member = cell;
                                while (true) {
                                    CellRef previous = (CellRef) member.getPrevious();
                                    if (previous == null || previous.getCombineFlags() != group) {
                                        float snapped = 0.0F;
                                        for (float rest = groupWidth; rest > 0.0F; rest -= paraStyle.gridPitch) {
                                            snapped += paraStyle.gridPitch;
                                        }
                                        float pad = (snapped - groupWidth) / 2.0F;
                                        byte memberAlign = (byte) (group & 7);
                                        boolean relaid = false;
                                        int index = 0;
                                        while (index < count) {
                                            member.setCombineFlags(memberAlign);
                                            if (index == 0) {
                                                member.setLeadingSpace(member.getLeadingSpace() + pad);
                                                usedWidth += pad;
                                            }
                                            member.setX(member.getX() + pad);
                                            if (index == count - 1) {
                                                member.setTrailingSpace(member.getTrailingSpace() + pad);
                                                usedWidth += pad;
                                            }
                                            if (!(member.getOuterLeft((byte) 1)
                                                    + member.getOuterWidth((byte) 1) > lineAvailWidth)) {
                                                member = (CellRef) member.getNext();
                                                index++;
                                                continue;
                                            }
                                            float memberStart = usedWidth - member.getOuterWidth((byte) 1);
                                            wordStart = doc.getWordStart(member.getStart(doc));
                                            stopReason = layoutElement(doc, charStyle, paraStyle, shapeStyle, para,
                                                    paraFrame, member, frameLeft, 0.0F, member.getX(),
                                                    lineAvailWidth - member.getX(), breakType,
                                                    singleChar ? 1 : 0, member.getStart(doc), member.getEnd(doc),
                                                    lineStart, layoutFlags, false, wordStart, 0);
                                            if (memberStart != member.getX()) {
                                                memberStart = member.getX();
                                            }
                                            usedWidth = memberStart + member.getOuterWidth((byte) 1);
                                            pos = segStart;
                                            breakPos = member.getEnd(doc);
                                            overflow = usedWidth >= lineAvailWidth;
                                            moreSegments = false;
                                            relaid = true;
                                            cell = member;
                                            paraFrame.removeFrom(member.getNext(), true);
                                            break;
                                        }
                                        if (relaid) {
                                            break segmentLoop;
                                        }
                                        break;
                                    }
                                    member = previous;
                                    count++;
                                    groupWidth += member.getWidth();
                                }
                            }
                        }
                        if (firstPiece) {
                            firstPiece = false;
                            layoutFlags = FlagUtil.set(layoutFlags, 4, false);
                        }
                    }
                    if (moreSegments) {
                        TextRun nextBreakRun = doc.getLeafElement(pos);
                        if (nextBreakRun != null) {
                            nextChange = nextBreakRun.getEnd(doc);
                            breakType = nextBreakRun.getBreakType(doc);
                        } else {
                            nextChange = Long.MAX_VALUE;
                            breakType = 0;
                        }
                    }
                }
                if (pos == pieceEnd) {
                    wordStart = previewEnd == -1L ? pieceEnd : wordStart;
                    if (gridRun && alignAfter && stopReason != 0) {
                        char endChar = doc.getCharAt(pieceEnd);
                        if (endChar == '\u000b' || endChar == '\n' || endChar == '\r') {
                            stopReason = 0;
                        }
                    }
                }
                if (breakPos != -1L && stopReason == 2) {
                    DecodedText lineText = shapeStyle.textStyle == null
                            ? doc.getText(nodeStart, Math.min(Math.max(paraEnd, segStart), segStart + 200L) - nodeStart)
                            : shapeStyle.textStyle.getTextRange(doc, nodeStart, nodeStart - lineStart,
                                    Math.min(Math.max(paraEnd, segStart), segStart + 200L) - nodeStart);
                    long textStart = nodeStart;
                    boolean keepPageBreak = FlagUtil.isSet(layoutFlags, 5);
                    // The low 28 bits of the result hold the break offset.
                    long wrapPos = textStart + (FontUtils.findLineBreak(doc, lineText, overflow,
                            (int) (breakPos - nodeStart),
                            FlagUtil.isSet(layoutFlags, 12) && !FlagUtil.isSet(layoutFlags, 30), breakType,
                            shapeStyle.shapeType, keepPageBreak, shapeStyle, charStyle) & 0xfffffff);
                    LayoutNode lastChild = paraFrame.getLastChild();
                    if (paraFrame.getParent().getType() == 2 && lastChild != null && lastChild.getType() == 69
                            && wrapPos == nodeStart) {
                        wrapPos = cell.getEnd(doc);
                    }
                    if (wrapPos > breakPos && cell != null) {
                        BorderInfo border = (BorderInfo) cell.getBorder();
                        long breakRunEnd = doc.getRunEnd(breakPos);
                        gridRun = styleManager.getCharIndent(doc.getLeafElement(breakPos - 1L), para) != 0;
                        if (wrapPos < breakRunEnd && layoutState.flags == 0) {
                            cell.setEndOffset((int) (wrapPos - lineStart));
                            cell.setWidth(cell.measureWidth(doc, charStyle, paraStyle, shapeStyle)
                                    + (border != null ? border.getLeftWidth() + border.getRightWidth() : 0.0F));
                            continue;
                        }
                        if (recalAlign && gridRun) {
                            continue;
                        }
                        long scanPos;
                        if (layoutState.flags != 0) {
                            scanPos = cell.getEnd(doc);
                        } else {
                            cell.setEndOffset((int) (breakRunEnd - lineStart));
                            cell.setWidth(cell.measureWidth(doc, charStyle, paraStyle, shapeStyle)
                                    + (border != null ? border.getLeftWidth() + border.getRightWidth() : 0.0F));
                            scanPos = breakRunEnd;
                        }
                        while (scanPos < wrapPos) {
                            boolean keepBreaks = FlagUtil.isSet(layoutFlags, 5);
                            char scanChar = doc.getCharAt(scanPos);
                            if (keepBreaks && (scanChar == '\f' || scanChar == '\u000e' || scanChar == '\u000f')) {
                                break;
                            }
                            run = doc.getLeafElement(scanPos);
                            long scanEnd = doc.getRunEnd(scanPos);
                            if (alignment != 14 && alignment != 16 && alignment != 27) {
                                PageLayout3.getInstance().processRange(doc, charStyle, paraStyle, shapeStyle, para,
                                        run, paraFrame, scanPos, scanEnd, layoutFlags, lineBreakMode);
                            }
                            if (styleManager.isSkipped(run, para, charStyle, false)) {
                                scanPos = scanEnd;
                                continue;
                            }
                            CellRef extraCell = (CellRef) DrawObjectFactory.createFromType(run, (short) 0, doc);
                            wordStart = doc.getWordStart(scanPos);
                            TextRun scanBreakRun = doc.getLeafElement(scanPos);
                            byte scanBreakType;
                            if (scanBreakRun != null) {
                                scanBreakType = scanBreakRun.getBreakType(doc);
                            } else {
                                scanBreakType = 0;
                            }
                            layoutElement(doc, charStyle, paraStyle, shapeStyle, para, paraFrame, extraCell, frameLeft,
                                    0.0F, usedWidth, 10000.0F, scanBreakType, 0, scanPos,
                                    scanEnd < wrapPos ? scanEnd : wrapPos, lineStart, layoutFlags, true, wordStart, 0);
                            usedWidth += cell.getWidth();
                            cell = extraCell;
                            scanPos = cell.getEnd(doc);
                        }
                        if (!styleManager.isSkipped(run, para, charStyle, false)
                                && (scanPos >= paraEnd || !LayoutUtils.isWhitespace(doc.getCharAt(scanPos)))) {
                            if (doc.getCharAt(wrapPos) == '\f') {
                                stopReason = 0;
                                pos = wrapPos;
                                continue;
                            }
                            if (doc.getCharAt(wrapPos - 1L) == '\u000f') {
                                stopReason = 4;
                                breakPos = wrapPos + 1L;
                            }
                        } else {
                            stopReason = 0;
                            pos = scanPos;
                        }
                    }
                }
            }
        }
        FontLayoutUtil.releaseLayoutState(layoutState);
        long lineEnd;
        if (breakPos != -1L && stopReason != 2) {
            paraFrame.setEndOffset((int) (breakPos - lineStart));
            lineEnd = breakPos;
        } else {
            paraFrame.setEndOffset((int) (pos - lineStart));
            lineEnd = pos;
        }
        if (nothingLaidOut) {
            paraFrame.setHeightScale(1.0F);
            paraFrame.setWidth(0.0F);
            shapeStyle.lineStyle = savedAlignment;
            paraFrame.setStopReason(stopReason);
            return stopReason;
        }
        if (breakPos != -1L && stopReason == 2) {
            DecodedText lineText = doc.getText(nodeStart, Math.min(Math.max(paraEnd, lineEnd), lineEnd + 200L) - nodeStart);
            char[] chars = lineText.getChars();
            boolean hasFieldMark = false;
            CellFormat format = doc.getEditor();
            for (int k = 0; k < chars.length; k++) {
                if (chars[k] == '\u0014' && format.getFieldCode(doc.getLeafElement(lineText.baseOffset + k)) > 0) {
                    hasFieldMark = true;
                    break;
                }
            }
            if (hasFieldMark) {
                lineText = lineText.copy();
                LayoutNode child = paraFrame.getFirstChild();
                long childPos = nodeStart;
                for (; child != null; child = child.getNext()) {
                    if (child.getType() == 68) {
                        lineText.setCharAt((int) (childPos - nodeStart) + lineText.start, ',');
                    }
                    childPos = child.getEnd(doc);
                }
            }
            if (skippedObject) {
                // Replace skipped text between the laid-out children so it is not taken as a break point.
                lineText = lineText.copy();
                LayoutNode child = paraFrame.getFirstChild();
                long childPos = nodeStart;
                for (; child != null; child = child.getNext()) {
                    long childStart = child.getStart(doc);
                    if (childStart > childPos) {
                        int index = (int) (childPos - nodeStart) + lineText.start;
                        for (; childPos < childStart; childPos += 1L) {
                            if (lineText.charAt(index) == '\b') {
                                lineText.setCharAt(index, '\u2018');
                            } else {
                                lineText.setCharAt(index, ',');
                            }
                            index++;
                        }
                    }
                    childPos = child.getEnd(doc);
                }
                if (childPos < breakPos) {
                    int index = (int) (childPos - nodeStart) + lineText.start;
                    for (; childPos < breakPos; childPos += 1L) {
                        lineText.setCharAt(index, ',');
                        index++;
                    }
                }
            }
            boolean prevGrid = styleManager.getCharIndent(doc.getLeafElement(breakPos - 1L), para) != 0;
            boolean punctuationStart = false;
            if (paraStyle.bulletType >= 3 && lineStory != 1152921504606846976L && lineStory != 2305843009213693952L) {
                int type = Character.getType(doc.getCharAt(breakPos));
                if (type >= 20 && type <= 24 || type >= 29 && type <= 30) {
                    punctuationStart = true;
                }
            }
            if (punctuationStart && cell != null) {
                shapeStyle.stretchLine = false;
                shapeStyle.squeezePunctuation = true;
                overflow = true;
            }
            long wrapPos = nodeStart;
            if (recalAlign && prevGrid) {
                long[] gridRange = LayoutUtils.getLayoutRanges(doc, breakPos, true);
                if (gridRange != null) {
                    if (paraFrame.getFirstChild() != null && paraFrame.getFirstChild().getStart(doc) >= gridRange[0]) {
                        wrapPos = breakPos;
                    } else {
                        wrapPos = gridRange[0];
                    }
                }
            } else {
                int breakInfo = FontUtils.findLineBreak(doc, lineText, overflow, (int) (breakPos - nodeStart),
                        FlagUtil.isSet(layoutFlags, 12) && !FlagUtil.isSet(layoutFlags, 30), breakType,
                        shapeStyle.shapeType, FlagUtil.isSet(layoutFlags, 5), shapeStyle, charStyle);
                wrapPos += (long) (breakInfo & 0xfffffff);
                if ((breakInfo & 0x80000000) != 0) {
                    stopReason = 1;
                }
                AppContext2 context = ((TextDocument) doc).getAppContext();
                AttrObject attrs = (AttrObject) cell.getAttributes();
                boolean special = attrs.getEmbedding() != null && attrs.getEmbedding().isInline()
                        || charStyle.scriptMode != 0;
                boolean compatMode = LayoutOptions.isCompatMode(context) && !special;
                if (cell.getType() == 68 && stopReason == 2 && compatMode) {
                    wrapPos = pos - 1L;
                }
                if (recalAlign && LayoutUtils.getGridCount(doc, wrapPos) > 0) {
                    long[] gridRange = LayoutUtils.getLayoutRanges(doc, wrapPos, true);
                    if (gridRange != null) {
                        if (gridRange[0] == nodeStart) {
                            wrapPos = breakPos;
                        } else {
                            wrapPos = gridRange[0];
                        }
                    }
                }
            }
            if (wrapPos == nodeStart) {
                paraFrame.removeFrom(paraFrame.getFirstChild(), true);
                paraFrame.setStopReason(stopReason);
                return stopReason;
            }
            long cellEnd;
            if (cell != null && cell.getType() == 15 && (cellEnd = cell.getEnd(doc)) < wrapPos) {
                TextRun endBreakRun = doc.getLeafElement(cellEnd);
                byte endBreakType;
                if (endBreakRun != null) {
                    endBreakType = endBreakRun.getBreakType(doc);
                } else {
                    endBreakType = 0;
                }
                layoutPiece(doc, charStyle, paraStyle, shapeStyle, para, paraFrame,
                        (CellRef) DrawObjectFactory.createFromType(doc.getLeafElement(cellEnd), (short) 0, doc), frameRight,
                        cell.getOffset() + cell.getWidth(), cell.getBaseX(), 10000.0F, endBreakType, 0, cellEnd,
                        wrapPos, lineStart, layoutFlags, true, cellEnd, 0);
            }
            boolean addNumbering = false;
            Object placeholder = null;
            if (charStyle.wordWrap && stopReason != 4 && stopReason != 3 && breakType == 1
                    && shapeStyle.shapeType == 1) {
                int[] wordBreak = FontUtils.findWordBreak(lineText.getChars(), (int) (wrapPos - nodeStart),
                        (int) (breakPos - nodeStart));
                if (wordBreak != null) {
                    wrapPos = wordBreak[0] + nodeStart;
                    addNumbering = wordBreak[1] == 1;
                }
            }
            LayoutNode breakNode = findBreakNode(doc, charStyle, paraStyle, shapeStyle, paraFrame, frameLeft, wrapPos,
                    true);
            if (stopReason == 3) {
                LayoutNode last = paraFrame.getLastChild();
                if (last != null && last.getType() == 0) {
                    if (((CellRef) last).getJustifyMode() == 1) {
                        ((TextRun7) last).setTrailing(true);
                    }
                    ((CellRef) last).setJustifyMode((byte) 2);
                }
            }
            if (addNumbering && breakNode != null) {
                NumberingBox box = new NumberingBox();
                box.measure(doc, paraStyle, shapeStyle, para, breakNode.getSource());
                float childrenWidth = 0.0F;
                for (LayoutNode child = paraFrame.getFirstChild(); child != null; child = child.getNext()) {
                    childrenWidth += child.getWidth();
                }
                if (frameWidth - childrenWidth - box.getWidth() <= 0.0F) {
                    findBreakNode(doc, charStyle, paraStyle, shapeStyle, paraFrame, frameLeft,
                            FontUtils.findWordBreak(lineText.getChars(), (int) (wrapPos - nodeStart),
                                    (int) (breakPos - nodeStart))[0] + nodeStart,
                            true);
                }
                box.setPlacement(paraFrame.getBaseX(), paraFrame.getOffset());
                paraFrame.setNumberingBox(box);
                paraFrame.setPlacement(box.getWidth() + box.getIndent(), paraFrame.getOffset());
            }
            DecodedText.release(lineText);
        }
        if (pendingCell != null) {
            alignVertical(pendingCell, null, false, 0.0F, charStyle, lineAvailWidth - pendingCell.getX());
        }
        Object placeholder = null;
        if (stopReason != 8 && (paraStyle.bulletType < 3 || lineStory == 1152921504606846976L
                || lineStory == 2305843009213693952L)) {
            paraFrame.alignLine(paraFrame.getEnd(doc), lineStart, lineAvailWidth, charStyle, paraStyle, shapeStyle,
                    charStyle.effects, breakType, layoutFlags, lineStory);
        }
        if (lineBreakMode != 2) {
            relayoutLines(paraFrame, doc, charStyle, paraStyle, shapeStyle);
        }
        paraFrame.finishLine(charStyle, paraStyle, shapeStyle, dpage, lineAvailWidth, (short) 1,
                !FlagUtil.isSet(layoutFlags, 9) || lineBreakMode == 1 || lineBreakMode == 2, doc);
        if (lastCell != null) {
            int frameAlign = styleManager.getFrameAlign(para);
            if (frameAlign == 1 || frameAlign == 2) {
                fitTextInFrame(doc, paraFrame, lastCell, true, (byte) 0);
            }
        }
        if (charStyle.flowMode != 1 && charStyle.flowMode != 2) {
            joinSimilarRuns(paraFrame, doc, shapeStyle, lineStart);
        } else {
            layoutRuns(paraFrame, doc, charStyle, paraStyle, shapeStyle, dpage, false);
        }
        if (paraStyle.pendingObjects != null && paraStyle.pendingObjects.size() > 0) {
            for (int k = paraStyle.pendingObjects.size() - 1; k >= 0; k--) {
                PendingObject item = (PendingObject) paraStyle.pendingObjects.get(k);
                if (EditorHelper.getStyleIndex(item.getStart(doc)) != EditorHelper
                        .getStyleIndex(paraFrame.getEnd(doc)) || item.getParent() != paraFrame
                        || item.getStart(doc) < paraFrame.getEnd(doc)) {
                    break;
                }
                paraStyle.pendingObjects.remove(item);
            }
        }
        if (doc.isTrackChanges()) {
            paraFrame.setHidden(HiddenTextUtils.isHiddenRange(nodeStart, paraFrame.getEnd(doc), doc,
                    paraFrame.getPrevious() == null));
        }
        shapeStyle.lineStyle = savedAlignment;
        paraFrame.setStopReason(stopReason);
        return stopReason;
    }

    public static int layoutLine2(DocumentModel doc, LayoutNode lineNode, AttrStyleManager attrStyleManager,
            TextRun initialRun, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, AttrOps attrOps,
            List cellList, List sideList, float startX, float wrapY, float tailY, float lineWidth, float availW,
            long lineStartPos, long maxPos, long limitPos, int layoutFlag, int layoutMode) {
        if (charStyle.flowMode != 1 && charStyle.flowMode != 2) {
            CellFormat cellFormat = doc.getEditor();
            paraStyle.availableWidth = availW;
            lineNode.setEmphasis(charStyle.emphasis);
            lineNode.setHidden(false);
            byte savedLineStyle = shapeStyle.lineStyle;
            long nodeStart = lineNode.getStartOffset(doc);
            long startKey = BitMaskUtil.getTypeBits(lineStartPos);
            long pos = nodeStart;
            if (lineNode.getParentNode().getParent() instanceof PageStateExtended && shapeStyle.layoutKinds != null
                    && shapeStyle.layoutKinds.length == 1 && shapeStyle.layoutKinds[0] == 3) {
                TextRunIndex runIndex = doc.findRunIndex(nodeStart, maxPos - nodeStart, charStyle, TextRunIndex.obtain());
                TextRun styledRun = doc.findRunWithStyle(nodeStart, shapeStyle.textStyle);
                if (styledRun != null) {
                    long styledEnd = styledRun.getEnd(doc);
                    byte styledFlag = styledRun.getFlagByte(doc);
                    if (styledEnd < maxPos || styledFlag != 0) {
                        runIndex.reset();
                    }
                }
                float measured = LayoutUtils.measureRunWidth(doc, charStyle, paraStyle, shapeStyle, runIndex, lineNode,
                        nodeStart > 0L ? -1 : 0, 1, availW, true, layoutFlag);
                if (shapeStyle.pointsY[0] - measured > 0.0F) {
                    lineNode.setOffsetX(lineNode.getOffsetX() + shapeStyle.pointsY[0] - measured);
                    lineNode.setPosition(lineNode.getX(), lineNode.getY() + shapeStyle.pointsY[0] - measured);
                }
                TextRunIndex.release(runIndex);
            }
            float used = 0.0F;
            long breakPos = -1L;
            boolean filled = false;
            CellRef element = null;
            TextRun markRun = doc.getLeafElement(pos);
            long markEnd;
            byte markFlag;
            if (markRun != null) {
                markEnd = markRun.getEnd(doc);
                markFlag = markRun.getFlagByte(doc);
            } else {
                markEnd = Long.MAX_VALUE;
                markFlag = 0;
            }
            int status = 0;
            AttributeSet2 paraAttrs = initialRun.getCellRef();
            long posKey = BitMaskUtil.getTypeBits(pos);
            boolean specialKey = posKey == 1152921504606846976L || posKey == 2305843009213693952L
                    || paraStyle.hasNumber && posKey == 5764607523034234880L;
            boolean nothingLaid = true;
            boolean skippedHidden = false;
            boolean firstPiece = true;
            boolean allowWordBreak = !FlagUtil.isSet(layoutFlag, 13);
            boolean honorHidden = !FlagUtil.isSet(layoutFlag, 14);
            int flags = FlagUtil.set(layoutFlag, 4, true);
            long startMark = paraStyle.startMark;
            long endMark = paraStyle.endMark;
            long startMarkHere = posKey == BitMaskUtil.getTypeBits(startMark) ? startMark : 0L;
            long endMarkHere = posKey == BitMaskUtil.getTypeBits(endMark) ? endMark : 0L;
            long limitMarkHere = posKey == BitMaskUtil.getTypeBits(paraStyle.limitMark) ? paraStyle.limitMark : 0L;
            long runMark = doc.getWordStart(pos);
            TextRun splitSource = null;
            boolean firstParaCheck = true;
            CellRef pendingElement = null;
            CellRef lastEmptyElement = null;
            boolean spaced = false;
            boolean spacedWrap = false;
            boolean splitPending = false;
            boolean spacedContinue = true;
            boolean spacedFit = false;
            byte gapCount = 0;
            boolean gapFlag = false;
            boolean widthReset = false;
            shapeStyle.snapY = false;
            int effectKind = charStyle.effects.flags;
            boolean checkSpacing = charStyle.effects.visible && effectKind != 23
                    && (paraStyle.alignment != 1 && paraStyle.alignment != 2 || specialKey) || effectKind == 21
                    || doc.getDocType() == 11 && effectKind == 18;
            if (limitMarkHere > 0L) {
                limitPos = Math.min(limitPos, limitMarkHere);
            }
            app.preview.ShapeStyle preview = PreviewController.findOverlappingPreview(lineNode, doc);
            long[] previewRanges = preview != null ? preview.getRanges() : null;
            TextRun prevSegRun = null;
            boolean stop = false;
            TextLayoutState layoutState = FontLayoutUtil.obtainLayoutState();
            boolean hasTextStyle = shapeStyle.textStyle != null;
            DecodedText decodedStyle = hasTextStyle ? shapeStyle.textStyle.getDecoded() : null;
            boolean styleFlagged = hasTextStyle ? shapeStyle.textStyle.isFlagged() : true;
            while (pos < limitPos && !stop && (status == 0 || !spacedContinue)) {
                TextRun run = doc.getLeafElement(pos);
                long runEnd = doc.getRunEnd(pos);
                short breakKind = getBreakKind(doc, run);
                layoutState = FontLayoutUtil.layoutSegmentWithStyle(decodedStyle, pos, runEnd,
                        charStyle.layoutPass == 2 ? Math.min(limitPos, maxPos) : limitPos, run, prevSegRun, lineNode,
                        nodeStart, lineStartPos, initialRun, lineStartPos, shapeStyle, attrStyleManager, charStyle,
                        honorHidden, doc, styleFlagged, hasTextStyle, markEnd, markFlag, (short) charStyle.layoutPass,
                        breakKind, layoutState);
                prevSegRun = run;
                while (pos < layoutState.position && (status == 0 || !spacedContinue)) {
                    long pieceEnd;
                    if (pos < runEnd) {
                        pieceEnd = runEnd;
                    } else {
                        run = doc.getLeafElement(pos);
                        pieceEnd = doc.getRunEnd(pos);
                    }
                    long edge = PreviewController.findEdgeInRange(previewRanges, pos, pieceEnd);
                    if (edge > 0L) {
                        pieceEnd = edge;
                    }
                    AttributeSet2 attrs = run.getCellRef();
                    if (effectKind != 14 && effectKind != 16 && effectKind != 27) {
                        PageLayout3.getInstance().processRange(doc, charStyle, paraStyle, shapeStyle, initialRun, run,
                                lineNode, pos, pieceEnd, flags, layoutMode);
                    }
                    if (checkSpacing) {
                        spacedWrap = false;
                        short spacing = attrStyleManager.resolveShortValue(run, initialRun);
                        spaced = spacing > 0;
                        if (spaced) {
                            int widthBits = LayoutUtils.computeLayoutWidth(doc, run, initialRun, attrStyleManager,
                                    charStyle, lineNode, Math.min(layoutState.position, pieceEnd), lineStartPos, spacing);
                            // the low five bits carry separate flags for the spaced run
                            if ((widthBits >>> 4 & 1) == 1) {
                                gapCount++;
                            }
                            spacedWrap = (widthBits >>> 3 & 1) == 1;
                            spacedContinue = (widthBits >>> 2 & 1) == 1;
                            spacedFit = (widthBits >>> 1 & 1) == 1;
                            gapFlag = (widthBits & 1) == 1;
                        }
                    }
                    boolean hidden = attrStyleManager.isHiddenText(attrs)
                            || attrStyleManager.isHidden(attrs, paraAttrs, charStyle, honorHidden)
                                    && !FlagUtil.isSet(flags, 29);
                    if (!hidden) {
                        int textIndex = attrStyleManager.getObjectIndex(attrs);
                        if (textIndex >= 0) {
                            hidden = !honorHidden || collectVisibleObject(doc, charStyle, lineNode, paraStyle, pos,
                                    endMarkHere, startMarkHere, textIndex, cellList, sideList, paraStyle.tabList, flags);
                        }
                    }
                    if (hidden) {
                        if (pieceEnd != limitPos || !FlagUtil.isSet(flags, 21) || FlagUtil.isSet(flags, 29)) {
                            pos = pieceEnd;
                            skippedHidden = true;
                            runMark = edge == -1L ? pieceEnd : runMark;
                            if (pos >= maxPos && pos < limitPos) {
                                if (firstParaCheck) {
                                    initialRun = doc.getParagraphAt(pos);
                                    if (initialRun.getStart(doc) >= pos
                                            && attrStyleManager.getOrder(initialRun.getCellRef()) != Integer.MIN_VALUE) {
                                        shapeStyle.zOrder = true;
                                        stop = true;
                                        break;
                                    }
                                    if (attrStyleManager.getOrder(initialRun.getCellRef()) == 0) {
                                        splitSource = doc.getLeafElement(pos);
                                    }
                                    firstParaCheck = false;
                                }
                                if (splitSource != null) {
                                    initialRun = splitSource.splitAt(doc, pos);
                                } else {
                                    initialRun = doc.getParagraphAt(pos);
                                    paraAttrs = initialRun.getCellRef();
                                }
                                if (attrStyleManager.getOrder(initialRun.getCellRef()) != Integer.MIN_VALUE) {
                                    shapeStyle.zOrder = true;
                                    stop = true;
                                    break;
                                }
                                maxPos = initialRun.getEnd(doc);
                            }
                            if (markEnd <= pos && pos < limitPos) {
                                TextRun nextMark = doc.getLeafElement(pos);
                                if (nextMark != null) {
                                    markEnd = nextMark.getEnd(doc);
                                    markFlag = nextMark.getFlagByte(doc);
                                    continue;
                                }
                                markEnd = Long.MAX_VALUE;
                                markFlag = 0;
                            }
                            continue;
                        }
                        pos = pieceEnd - 1L;
                    }
                    if (attrStyleManager.getBorderWidth(attrs) == 2 && layoutMode != 1 && layoutMode != 2
                            && paraStyle.nestLevel == 0 && charStyle.effects.visible && lineWidth > 0.0F
                            && attrStyleManager.resolveAttrShortValue(attrs, initialRun) <= 0
                            && !LineBreakLayout.getInstance().isLineBreakChar(doc.getCharAt(pos))) {
                        status = 6;
                        shapeStyle.lineStyle = 0;
                        stop = true;
                        break;
                    }
                    if (attrStyleManager.getKind(attrs) > 0 && attrStyleManager.getObjectIndex(attrs) == -2) {
                        status = 9;
                        shapeStyle.lineStyle = 0;
                        stop = true;
                        break;
                    }
                    if (attrStyleManager.getPatternIndex(attrs) > 0 && attrStyleManager.getObjectIndex(attrs) == -2) {
                        status = 11;
                        shapeStyle.lineStyle = 0;
                        break;
                    }
                    nothingLaid = false;
                    long cursor = pos;
                    boolean more = true;
                    DecodedText pieceText = doc.getText(pos, pieceEnd - pos);
                    long pieceStart = pos;
                    while (more && pos < layoutState.position) {
                        long segEnd = pieceEnd;
                        short segBreakKind = run == prevSegRun ? breakKind : getBreakKind(doc, run);
                        if (markEnd >= pieceEnd) {
                            more = false;
                        } else {
                            segEnd = markEnd;
                        }
                        if (limitMarkHere > 0L) {
                            segEnd = Math.min(segEnd, limitMarkHere);
                        }
                        long segLimit = Math.min(segEnd, layoutState.position);
                        while (true) {
                            pieceDone: {
                                if (cursor < segLimit) {
                                    boolean emptyPiece = false;
                                    long found = findBreakPoint(doc, pieceText, charStyle, paraStyle, shapeStyle, run,
                                            pos, segLimit, pieceStart, segBreakKind, allowWordBreak, flags);
                                    cursor = limitMarkHere != 0L ? Math.min(found, limitMarkHere) : found;
                                    boolean surrogatePair = false;
                                    char high = '\0';
                                    char low = '\0';
                                    if (cursor + 1L < segLimit) {
                                        high = doc.getCharAt(cursor);
                                        low = doc.getCharAt(cursor + 1L);
                                    }
                                    if (cursor == pos && low != '\0' && Character.isHighSurrogate(high)
                                            && Character.isLowSurrogate(low)) {
                                        surrogatePair = true;
                                    }
                                    if (spacedWrap) {
                                        if (splitPending) {
                                            spacedFit = true;
                                            splitPending = false;
                                        } else if (cursor == pieceEnd) {
                                            if (cursor - pos <= 1L) {
                                                spacedFit = true;
                                                splitPending = false;
                                            } else {
                                                cursor -= 1L;
                                                if (layoutState.flags != 0) {
                                                    FontRun5 glyphRun = FontLayoutUtil.findRunInList(
                                                            (int) (pos - lineStartPos), (int) (cursor - pos), lineNode);
                                                    if (glyphRun != null) {
                                                        long runStart = glyphRun.getStartPosition(doc);
                                                        cursor = Math.max(glyphRun.findCharacterIndex(
                                                                (int) (cursor - runStart), false) + runStart, pos + 1L);
                                                    }
                                                }
                                                splitPending = true;
                                            }
                                        } else if (surrogatePair && cursor == pieceEnd - 2L) {
                                            spacedFit = true;
                                            splitPending = false;
                                        }
                                    }
                                    if (!surrogatePair && cursor == pos && !spacedWrap && !spaced) {
                                        emptyPiece = true;
                                        cursor += 1L;
                                    }
                                    if (surrogatePair) {
                                        element = (CellRef) DrawObjectFactory.createFromType(run, (short) 33, doc);
                                        ((TextRun6) element).setCodePoint(Character.toCodePoint(high, low));
                                    } else if (emptyPiece) {
                                        element = (CellRef) DrawObjectFactory.createFromType(run, (short) 1, doc);
                                    } else if (TextEditUtil.isRunFlagged(run, doc)) {
                                        int level = TextEditUtil.getRunLevel(pos, doc);
                                        if (specialKey) {
                                            if (level != 55 && level != 98 && level != 57 && level != 58) {
                                                if (level == 74) {
                                                    element = (CellRef) DrawObjectFactory.createFromType(run, (short) 18, doc);
                                                } else if (level == 60) {
                                                    CharInfo fieldInfo = ((FieldManager) doc.getHandler(5)).fieldNear(pos, true);
                                                    int fieldCode = 0;
                                                    if (fieldInfo.getNext(doc) != null) {
                                                        fieldCode = fieldInfo.getNext(doc).getType();
                                                    }
                                                    if (fieldCode == 98) {
                                                        element = (CellRef) DrawObjectFactory.createFromType(run, (short) 11, doc);
                                                        ((FieldTextRun) element).setFieldType(3);
                                                    } else if (fieldCode == 58) {
                                                        element = (CellRef) DrawObjectFactory.createFromType(run, (short) 11, doc);
                                                        ((FieldTextRun) element).setFieldType(4);
                                                    } else if (fieldCode == 55) {
                                                        element = (CellRef) DrawObjectFactory.createFromType(run, (short) 11, doc);
                                                        ((FieldTextRun) element).setFieldType(5);
                                                    } else {
                                                        element = (CellRef) DrawObjectFactory.createFromType(run, (short) 0, doc);
                                                    }
                                                } else {
                                                    element = (CellRef) DrawObjectFactory.createFromType(run, (short) 0, doc);
                                                }
                                            } else {
                                                element = (CellRef) DrawObjectFactory.createFromType(run, (short) 11, doc);
                                                int fieldType;
                                                switch (level) {
                                                    case 55:
                                                        fieldType = 0;
                                                        break;
                                                    case 57:
                                                        fieldType = 8;
                                                        break;
                                                    case 58:
                                                        fieldType = 2;
                                                        break;
                                                    case 98:
                                                        fieldType = 1;
                                                        break;
                                                    default:
                                                        fieldType = 0;
                                                        break;
                                                }
                                                ((FieldTextRun) element).setFieldType(fieldType);
                                            }
                                        } else if (level != 132 && level != 133) {
                                            element = (CellRef) DrawObjectFactory.createFromType(run, (short) 0, doc);
                                        } else {
                                            element = (CellRef) DrawObjectFactory.createFromType(run, (short) 32, doc);
                                        }
                                    } else {
                                        element = (CellRef) DrawObjectFactory.createFromType(run, (short) 0, doc);
                                    }
                                    if (charStyle.effects.flags == 27
                                            && (cellFormat.classifyKind(run) == 19 || cellFormat.classifyKind(run) == 13)) {
                                        element = (CellRef) DrawObjectFactory.createFromType(run, (short) 1, doc);
                                    }
                                    if (emptyPiece && pendingElement != null) {
                                        alignVertical(pendingElement, element, false, 0.0F, charStyle,
                                                availW - pendingElement.getY());
                                        used += pendingElement.getHeight();
                                    }
                                    if (spaced) {
                                        element.setLineBreak(gapCount);
                                    } else {
                                        element.setLineBreak((byte) 0);
                                    }
                                    if (element.getKind() == 0) {
                                        ((TextRun7) element).setBorderBits(layoutState.flags);
                                    } else if (element.getKind() == 69) {
                                        element.setLength((int) (pos + 2L));
                                        cursor = pos + 2L;
                                    }
                                    status = layoutElement(doc, charStyle, paraStyle, shapeStyle, initialRun, lineNode,
                                            element, startX, 0.0F, used, availW - used, markFlag, emptyPiece ? 1 : 0, pos,
                                            cursor, lineStartPos, flags, true, runMark, 0);
                                    if (element.getKind() == 23) {
                                        ((FieldTextRun) element).applyFieldFlags();
                                    }
                                    if (status == 0 && limitMarkHere != 0L && element.getEndOffset(doc) >= limitMarkHere) {
                                        status = 8;
                                    }
                                    if (spacedFit && spaced) {
                                        LayoutUtils.applyLayoutParams(doc, charStyle, paraStyle, shapeStyle, lineNode,
                                                element, gapFlag, 0);
                                    }
                                    if (used != element.getY()) {
                                        used = element.getY();
                                    }
                                    float height = element.getHeight();
                                    if (emptyPiece && !shapeStyle.fixedWidth
                                            && LayoutUtils.compareLengthsTwips(availW - used, height, 2) && !widthReset
                                            && paraStyle.columnCount <= 1) {
                                        shapeStyle.snapY = true;
                                        widthReset = true;
                                        shapeStyle.lineStyle = 0;
                                        float pageWidth = DrawingDefaults.pageWidth;
                                        if (shapeStyle.shapeType == 1) {
                                            availW = pageWidth - lineNode.getOffsetX();
                                        } else {
                                            availW = pageWidth - lineNode.getLeadingSpace();
                                        }
                                    }
                                    if (emptyPiece) {
                                        pendingElement = null;
                                        lastEmptyElement = element;
                                        if (((TextRun7) element).getLevelBits() > 0) {
                                            height -= element.getHeight();
                                            pendingElement = element;
                                        }
                                    } else if (pendingElement != null && ((TextRun7) pendingElement).getLevelBits() == 3
                                            && adjustNumericRun(doc, pendingElement, element, pieceText, shapeStyle,
                                                    charStyle, paraStyle, pos, pieceEnd, pieceStart, true)) {
                                        height += pendingElement.getHeight();
                                        pendingElement = null;
                                    }
                                    used += height;
                                    pos = cursor;
                                    boolean fits = true;
                                    if (spacedFit && spaced && status == 0) {
                                        status = availW - used < 0.0F ? 2 : status;
                                        TextRun nextRun = doc.getLeafElement(pieceEnd);
                                        if (nextRun != null && attrStyleManager.resolveShortValue(nextRun, initialRun) / 20
                                                * DlgUtility.POINT_TO_PIXEL > availW - used) {
                                            status = 2;
                                            fits = false;
                                        }
                                    }
                                    if (!spaced && pos == pieceEnd && pos < maxPos && layoutMode != 1 && layoutMode != 2
                                            && paraStyle.bulletType != 3) {
                                        TextRun nextRun = doc.getLeafElement(pieceEnd);
                                        if (nextRun != null) {
                                            short spacing = attrStyleManager.resolveShortValue(nextRun, initialRun);
                                            if (spacing > 0 && spacing / 20 * DlgUtility.POINT_TO_PIXEL > availW - used) {
                                                status = 2;
                                                fits = false;
                                            }
                                        }
                                    }
                                    if (status != 0) {
                                        breakPos = element.getEndOffset(doc);
                                        filled = used >= availW;
                                        if (status == 3 && breakPos + 1L == paraStyle.pageBreakPos
                                                && breakPos + 1L <= limitPos && !FlagUtil.isSet(flags, 5)
                                                && doc.getCharAt(breakPos) == '\f') {
                                            breakPos += 1L;
                                            filled = true;
                                            if (element.getKind() == 0) {
                                                ((TextRun7) element).updateLength((int) (breakPos - lineStartPos), true);
                                            } else {
                                                element.setLength((int) (breakPos - lineStartPos));
                                            }
                                        }
                                        if (status == 3 && breakPos + 1L <= limitPos && !FlagUtil.isSet(flags, 5)
                                                && doc.getCharAt(breakPos - 1L) == '\u000f'
                                                && (doc.getCharAt(breakPos) == '\n' || doc.getCharAt(breakPos) == '\r')
                                                && startKey == 0L && !charStyle.inTable) {
                                            breakPos += 1L;
                                            filled = true;
                                            if (element.getKind() == 0) {
                                                ((TextRun7) element).updateLength((int) (breakPos - lineStartPos), true);
                                            } else {
                                                element.setLength((int) (breakPos - lineStartPos));
                                            }
                                        }
                                        if (status == 4 && breakPos == element.getStartOffset(doc)) {
                                            lineNode.removeFrom(element, true);
                                        }
                                        if (status != 2 || !spaced || !fits) {
                                            more = false;
                                            break pieceDone;
                                        }
                                        status = availW - used > 0.0F ? 0 : status;
                                    } else if (paraStyle.bulletType == 3) {
                                        pos = element.getEndOffset(doc);
                                        cursor = pos;
                                        byte styleBits = element.getStyleBits();
                                        if ((styleBits & 0x10) == 16) {
                                            // spread a group of elements with the same style bits over whole grid steps
                                            byte groupBits = (byte) (styleBits & 0xf);
                                            float groupHeight = element.getHeight() + element.getLeading();
                                            if ((groupBits & 7) == 6) {
                                                groupHeight += element.getOffsetX();
                                                used += element.getOffsetX();
                                            }
                                            int groupSize = 1;
                                            CellRef member = element;
                                            while (true) {
                                                CellRef previous = (CellRef) member.getPrevious();
                                                if (previous == null || previous.getStyleBits() != groupBits) {
                                                    float gridSpan = 0.0F;
                                                    for (float rest = groupHeight; rest > 0.0F; rest -= paraStyle.gridPitch) {
                                                        gridSpan += paraStyle.gridPitch;
                                                    }
                                                    float pad = (gridSpan - groupHeight) / 2.0F;
                                                    byte alignBits = (byte) (groupBits & 7);
                                                    boolean overflowed = false;
                                                    int index = 0;
                                                    while (index < groupSize) {
                                                        member.setAlignment(alignBits);
                                                        if (index == 0) {
                                                            member.setLeading(member.getLeading() + pad);
                                                            used += pad;
                                                        }
                                                        member.setY(member.getY() + pad);
                                                        if (index == groupSize - 1) {
                                                            member.setOffsetX(member.getOffsetX() + pad);
                                                            used += pad;
                                                        }
                                                        if (!(member.getSpacingAfter((byte) 1)
                                                                + member.getSpacingBefore((byte) 1) > availW)) {
                                                            member = (CellRef) member.getNext();
                                                            index++;
                                                            continue;
                                                        }
                                                        float start = used - member.getSpacingBefore((byte) 1);
                                                        runMark = doc.getWordStart(member.getStartOffset(doc));
                                                        status = layoutElement(doc, charStyle, paraStyle, shapeStyle,
                                                                initialRun, lineNode, member, startX, 0.0F, member.getY(),
                                                                availW - member.getY(), markFlag, emptyPiece ? 1 : 0,
                                                                member.getStartOffset(doc), member.getEndOffset(doc),
                                                                lineStartPos, flags, false, runMark, 0);
                                                        if (start != member.getY()) {
                                                            start = member.getY();
                                                        }
                                                        used = start + member.getSpacingBefore((byte) 1);
                                                        pos = cursor;
                                                        breakPos = member.getEndOffset(doc);
                                                        filled = used >= availW;
                                                        more = false;
                                                        overflowed = true;
                                                        element = member;
                                                        lineNode.removeFrom(member.getNext(), true);
                                                        break;
                                                    }
                                                    if (overflowed) {
                                                        break pieceDone;
                                                    }
                                                    break;
                                                }
                                                member = previous;
                                                groupSize++;
                                                groupHeight += member.getHeight();
                                            }
                                        }
                                    }
                                    if (firstPiece) {
                                        firstPiece = false;
                                        flags = FlagUtil.set(flags, 4, false);
                                    }
                                    continue;
                                }
                            }
                            if (more) {
                                TextRun nextMark = doc instanceof WpDocument
                                        ? ((WpDocument) doc).findRunWithStyle(pos, shapeStyle.textStyle)
                                        : doc.getLeafElement(pos);
                                if (nextMark != null) {
                                    markEnd = nextMark.getEnd(doc);
                                    markFlag = nextMark.getFlagByte(doc);
                                    break;
                                }
                                markEnd = Long.MAX_VALUE;
                                markFlag = 0;
                            }
                            break;
                        }
                    }
                    if (pos == pieceEnd) {
                        runMark = edge == -1L ? pieceEnd : runMark;
                        if (spaced && spacedFit && status != 0) {
                            char ch = doc.getCharAt(pieceEnd);
                            if (ch == '\u000b' || ch == '\n' || ch == '\r') {
                                status = 0;
                            }
                        }
                    }
                    if (breakPos != -1L && status == 2) {
                        DecodedText text = shapeStyle.textStyle == null
                                ? doc.getText(nodeStart, Math.min(Math.max(maxPos, cursor), cursor + 200L) - nodeStart)
                                : shapeStyle.textStyle.decodeRange(doc, nodeStart, nodeStart - lineStartPos,
                                        Math.min(Math.max(maxPos, cursor), cursor + 200L) - nodeStart);
                        long textStart = nodeStart;
                        boolean stopAtMarks = FlagUtil.isSet(flags, 5);
                        long breakAt = textStart + (FontUtils.computeBreakCode(doc, text, filled, (int) (breakPos - nodeStart),
                                FlagUtil.isSet(flags, 12) && !FlagUtil.isSet(flags, 30), markFlag,
                                shapeStyle.shapeType, stopAtMarks, shapeStyle, charStyle) & 0xfffffff);
                        LayoutNode lastChild = lineNode.getLastChild();
                        if (lineNode.getParentNode().getKind() == 2 && lastChild != null && lastChild.getType() == 69
                                && breakAt == nodeStart) {
                            breakAt = element.getEndOffset(doc);
                        }
                        if (breakAt > breakPos && element != null) {
                            FrameBorder border = (FrameBorder) element.getBorder();
                            long breakRunEnd = doc.getRunEnd(breakPos);
                            spaced = attrStyleManager.resolveShortValue(doc.getLeafElement(breakPos - 1L), initialRun) != 0;
                            if (breakAt < breakRunEnd && layoutState.flags == 0) {
                                element.setLength((int) (breakAt - lineStartPos));
                                element.setWidth(element.measureWidth(doc, charStyle, paraStyle, shapeStyle)
                                        + (border != null ? border.getLeftSize() + border.getRightSize() : 0.0F));
                                continue;
                            }
                            if (checkSpacing && spaced) {
                                continue;
                            }
                            long scan;
                            if (layoutState.flags != 0) {
                                scan = element.getEndOffset(doc);
                            } else {
                                element.setLength((int) (breakRunEnd - lineStartPos));
                                element.setWidth(element.measureWidth(doc, charStyle, paraStyle, shapeStyle)
                                        + (border != null ? border.getLeftSize() + border.getRightSize() : 0.0F));
                                scan = breakRunEnd;
                            }
                            while (scan < breakAt) {
                                boolean stopAtMarksHere = FlagUtil.isSet(flags, 5);
                                char ch = doc.getCharAt(scan);
                                if (stopAtMarksHere && (ch == '\f' || ch == '\u000e' || ch == '\u000f')) {
                                    break;
                                }
                                run = doc.getLeafElement(scan);
                                long scanEnd = doc.getRunEnd(scan);
                                if (effectKind != 14 && effectKind != 16 && effectKind != 27) {
                                    PageLayout3.getInstance().processRange(doc, charStyle, paraStyle, shapeStyle,
                                            initialRun, run, lineNode, scan, scanEnd, flags, layoutMode);
                                }
                                if (attrStyleManager.isHiddenRun(run, initialRun, charStyle, false)) {
                                    scan = scanEnd;
                                    continue;
                                }
                                CellRef extra = (CellRef) DrawObjectFactory.createFromType(run, (short) 0, doc);
                                runMark = doc.getWordStart(scan);
                                TextRun extraMark = doc.getLeafElement(scan);
                                byte extraFlag;
                                if (extraMark != null) {
                                    extraFlag = extraMark.getFlagByte(doc);
                                } else {
                                    extraFlag = 0;
                                }
                                layoutPiece(doc, charStyle, paraStyle, shapeStyle, initialRun, lineNode, extra, wrapY,
                                        element.getX() + element.getWidth(), element.getY(), 10000.0F, extraFlag, 0, scan,
                                        scanEnd < breakAt ? scanEnd : breakAt, lineStartPos, flags, true, runMark, 0);
                                used += element.getHeight();
                                element = extra;
                                scan = element.getEndOffset(doc);
                            }
                            if (!attrStyleManager.isHiddenRun(run, initialRun, charStyle, false)
                                    && (scan >= maxPos || !LayoutUtils.isWhitespace(doc.getCharAt(scan)))) {
                                if (doc.getCharAt(breakAt) == '\f') {
                                    status = 0;
                                    pos = breakAt;
                                    continue;
                                }
                                if (doc.getCharAt(breakAt - 1L) == '\u000f') {
                                    status = 4;
                                    breakPos = breakAt + 1L;
                                }
                            } else {
                                status = 0;
                                pos = scan;
                            }
                        }
                    }
                }
            }
            FontLayoutUtil.releaseLayoutState(layoutState);
            long endPos;
            if (breakPos != -1L && status != 2) {
                lineNode.setEndOffset((int) (breakPos - lineStartPos));
                endPos = breakPos;
            } else {
                lineNode.setEndOffset((int) (pos - lineStartPos));
                endPos = pos;
            }
            if (nothingLaid) {
                lineNode.setScale(1.0F);
                lineNode.setExtent(0.0F);
                shapeStyle.lineStyle = savedLineStyle;
                lineNode.setBreakStatus(status);
                return status;
            }
            if (breakPos != -1L && status == 2) {
                DecodedText lineText = doc.getText(nodeStart,
                        Math.min(Math.max(maxPos, endPos), endPos + 200L) - nodeStart);
                char[] chars = lineText.getChars();
                boolean hasFieldMark = false;
                CellFormat format = doc.getEditor();
                for (int i = 0; i < chars.length; i++) {
                    if (chars[i] == '\u0014' && format.getFieldDepth(doc.getLeafElement(lineText.baseOffset + i)) > 0) {
                        hasFieldMark = true;
                        break;
                    }
                }
                if (hasFieldMark) {
                    lineText = lineText.copy();
                    LayoutNode node = lineNode.getFirstChild();
                    long nodeEnd = nodeStart;
                    for (; node != null; node = node.getNext()) {
                        if (node.getType() == 68) {
                            lineText.setCharAt((int) (nodeEnd - nodeStart) + lineText.start, ',');
                        }
                        nodeEnd = node.getEndOffset(doc);
                    }
                }
                if (skippedHidden) {
                    // mask skipped text between laid-out nodes so the break search passes over it
                    lineText = lineText.copy();
                    LayoutNode node = lineNode.getFirstChild();
                    long nodeEnd = nodeStart;
                    for (; node != null; node = node.getNext()) {
                        long nodeBegin = node.getStartOffset(doc);
                        if (nodeBegin > nodeEnd) {
                            int index = (int) (nodeEnd - nodeStart) + lineText.start;
                            for (; nodeEnd < nodeBegin; nodeEnd += 1L) {
                                if (lineText.charAt(index) == '\b') {
                                    lineText.setCharAt(index, '\u2018');
                                } else {
                                    lineText.setCharAt(index, ',');
                                }
                                index++;
                            }
                        }
                        nodeEnd = node.getEndOffset(doc);
                    }
                    if (nodeEnd < breakPos) {
                        int index = (int) (nodeEnd - nodeStart) + lineText.start;
                        for (; nodeEnd < breakPos; nodeEnd += 1L) {
                            lineText.setCharAt(index, ',');
                            index++;
                        }
                    }
                }
                boolean punctBreak = false;
                if (paraStyle.bulletType >= 3 && startKey != 1152921504606846976L && startKey != 2305843009213693952L) {
                    int type = Character.getType(doc.getCharAt(breakPos));
                    if (type >= 20 && type <= 24 || type >= 29 && type <= 30) {
                        punctBreak = true;
                    }
                }
                if (punctBreak && element != null) {
                    shapeStyle.allowShrink = false;
                    shapeStyle.hangPunctuation = true;
                    filled = true;
                }
                long breakAt = nodeStart;
                boolean spacedBefore = attrStyleManager.resolveShortValue(doc.getLeafElement(breakPos - 1L), initialRun) != 0;
                if (checkSpacing && spacedBefore) {
                    long[] bounds = LayoutUtils.getLayoutRanges(doc, breakPos, true);
                    if (bounds != null) {
                        if (lineNode.getFirstChild() != null && lineNode.getFirstChild().getStartOffset(doc) >= bounds[0]) {
                            breakAt = breakPos;
                        } else {
                            breakAt = bounds[0];
                        }
                    }
                } else {
                    int code = FontUtils.computeBreakCode(doc, lineText, filled, (int) (breakPos - nodeStart),
                            FlagUtil.isSet(flags, 12) && !FlagUtil.isSet(flags, 30), markFlag,
                            shapeStyle.shapeType, FlagUtil.isSet(flags, 5), shapeStyle, charStyle);
                    breakAt += (long) (code & 0xfffffff);
                    if ((code & 0x80000000) != 0) {
                        status = 1;
                    }
                    AppContext2 context = ((WpDocument) doc).getAppContext();
                    StyleHolder holder = (StyleHolder) element.getStyleSource();
                    boolean fixedFont = holder.getTextFont() != null && holder.getTextFont().isFixedPitch()
                            || charStyle.scriptMode != 0;
                    boolean asianLayout = ViewOptions.isAsianLayout(context) && !fixedFont;
                    if (element.getKind() == 68 && status == 2 && asianLayout) {
                        breakAt = pos - 1L;
                    }
                    if (checkSpacing && LayoutUtils.wordCountAt(doc, breakAt) > 0) {
                        long[] bounds = LayoutUtils.getLayoutRanges(doc, breakAt, true);
                        if (bounds != null) {
                            if (bounds[0] == nodeStart) {
                                breakAt = breakPos;
                            } else {
                                breakAt = bounds[0];
                            }
                        }
                    }
                }
                if (breakAt == nodeStart) {
                    lineNode.removeFrom(lineNode.getFirstChild(), true);
                    lineNode.setBreakStatus(status);
                    return status;
                }
                long lastEnd;
                if (element != null && element.getKind() == 15 && (lastEnd = element.getEndOffset(doc)) < breakAt) {
                    TextRun tailMark = doc.getLeafElement(lastEnd);
                    byte tailFlag;
                    if (tailMark != null) {
                        tailFlag = tailMark.getFlagByte(doc);
                    } else {
                        tailFlag = 0;
                    }
                    layoutPiece(doc, charStyle, paraStyle, shapeStyle, initialRun, lineNode,
                            (CellRef) DrawObjectFactory.createFromType(doc.getLeafElement(lastEnd), (short) 0, doc), tailY,
                            element.getY(), element.getX(), 10000.0F, tailFlag, 0, lastEnd, breakAt, lineStartPos, flags,
                            true, lastEnd, 0);
                }
                boolean compressed = false;
                if (charStyle.compressPunctuation && status != 4 && status != 3 && markFlag == 1
                        && shapeStyle.shapeType == 1) {
                    int[] range = FontUtils.findWordBreak(lineText.getChars(), (int) (breakAt - nodeStart),
                            (int) (breakPos - nodeStart));
                    if (range != null) {
                        breakAt = range[0] + nodeStart;
                        compressed = range[1] == 1;
                    }
                }
                LayoutNode breakNode = findBreakNode(doc, charStyle, paraStyle, shapeStyle, lineNode, startX, breakAt, true);
                if (status == 3) {
                    LayoutNode last = lineNode.getLastChild();
                    if (last != null && last.getKind() == 0) {
                        if (((CellRef) last).getBreakType() == 1) {
                            ((TextRun7) last).setForcedBreak(true);
                        }
                        ((CellRef) last).setBreakType((byte) 2);
                    }
                }
                if (compressed && breakNode != null) {
                    NumberBox numberBox = new NumberBox();
                    numberBox.measure(doc, paraStyle, shapeStyle, initialRun, breakNode.getSource());
                    float total = 0.0F;
                    for (LayoutNode child = lineNode.getFirstChild(); child != null; child = child.getNext()) {
                        total += child.getWidth();
                    }
                    if (lineWidth - total - numberBox.getWidth() <= 0.0F) {
                        findBreakNode(doc, charStyle, paraStyle, shapeStyle, lineNode, startX,
                                FontUtils.findWordBreak(lineText.getChars(), (int) (breakAt - nodeStart),
                                        (int) (breakPos - nodeStart))[0], true);
                    }
                    numberBox.setPosition(lineNode.getX(), lineNode.getY());
                    lineNode.setNumbering(numberBox);
                    lineNode.setPosition(numberBox.getWidth() + numberBox.getGap(), lineNode.getY());
                }
                DecodedText.release(lineText);
            }
            if (pendingElement != null) {
                alignVertical(pendingElement, null, false, 0.0F, charStyle, availW - pendingElement.getY());
            }
            if (status != 8 && (paraStyle.bulletType < 3 || startKey == 1152921504606846976L
                    || startKey == 2305843009213693952L)) {
                lineNode.finishLine(lineNode.getEndOffset(doc), lineStartPos, availW, charStyle, paraStyle, shapeStyle,
                        charStyle.effects, markFlag, flags, startKey);
            }
            if (layoutMode != 2) {
                relayoutLines(lineNode, doc, charStyle, paraStyle, shapeStyle);
            }
            Container2 container = lineNode.getContainer();
            boolean inContainer18 = container != null && container.getType() == 18;
            lineNode.computeMetrics(charStyle, paraStyle, shapeStyle, attrOps, availW, (short) 0,
                    !FlagUtil.isSet(flags, 9) || layoutMode == 1 || layoutMode == 2
                            || inContainer18 && (status == 6 || lineNode.getParentNode().getKind() == 40),
                    doc);
            if (lastEmptyElement != null) {
                int fitMode = attrStyleManager.getFitMode(initialRun);
                if (fitMode == 1 || fitMode == 2) {
                    fitTextInFrame(doc, lineNode, lastEmptyElement, true, (byte) 2);
                }
            }
            if (charStyle.flowMode != 1 && charStyle.flowMode != 2) {
                joinSimilarRuns(lineNode, doc, shapeStyle, lineStartPos);
            } else {
                layoutRuns(lineNode, doc, charStyle, paraStyle, shapeStyle, attrOps, false);
            }
            if (paraStyle.pendingAnchors != null && paraStyle.pendingAnchors.size() > 0) {
                for (int i = paraStyle.pendingAnchors.size() - 1; i >= 0; i--) {
                    FloatAnchor anchor = (FloatAnchor) paraStyle.pendingAnchors.get(i);
                    if (BitMaskUtil.getTypeBits(anchor.getStartOffset(doc)) != BitMaskUtil.getTypeBits(lineNode.getEndOffset(doc))
                            || anchor.getLine() != lineNode || anchor.getStartOffset(doc) < lineNode.getEndOffset(doc)) {
                        break;
                    }
                    paraStyle.pendingAnchors.remove(anchor);
                }
            }
            if (doc.isTrackChanges()) {
                lineNode.setTracked(RevisionTips.hasRevisionsIn(nodeStart, lineNode.getEndOffset(doc), doc,
                        lineNode.getPrevious() == null));
            }
            shapeStyle.lineStyle = savedLineStyle;
            lineNode.setBreakStatus(status);
            return status;
        }
        return VerticalLineLayout.layoutLine(doc, lineNode, attrStyleManager, initialRun, charStyle, paraStyle,
                shapeStyle, attrOps, cellList, sideList, startX, wrapY, tailY, lineWidth, availW, lineStartPos, maxPos,
                limitPos, layoutFlag, layoutMode);
    }

    /**
     * Lays out one cell of a line. Returns 2 when the line must wrap at a tab, otherwise 0 for tab
     * cells or the value of layoutBreak.
     */
    public static int layoutElement( DocumentModel model, CharStyle style,
            ParaStyle paraStyle, ShapeStyle shapeStyle, TextRun textRun, LineLayout parent, CellRef cell,
            float posY, float startOffset, float endOffset, float availableWidth,
            byte mode, int layoutMode, long charOffset, long textStyle, long paraStart,
            int charCount, boolean layoutNode, long justified, int fontChanged) {
        int result = 0;

        // When inserting a fresh layout node, register the cell with the line first.
        if (layoutNode) {
            parent.appendCell(cell);
        }

        // Apply paragraph-level text feature flags to the current cell run.
        cell.setFlags(FontFeatureUtil.resolveFeatures(model, style,
                paraStyle, shapeStyle, cell.getIndex(), cell.getStyleFlags()));
        cell.setStyleMask(FontFeatureUtil.resolveFeatureFlags(style,
                cell.getStyleMask()));
        cell.setPropState(FontFeatureUtil.scaleFeature(cell.getPropState(), fontChanged));

        // Reuse the previous adjacent fragment when it still matches the same type and anchor.
        boolean needLayout = true;
        LayoutNode previous = cell.getPrevious();
        // A fragment is reused only when both cells have index 0 and share the very same anchor
        // object, compared with ==.
        if (previous != null && cell.getIndex() == 0 && previous.getIndex() == 0
                && previous.getAnchorInfo() == cell.getAnchorInfo()) {
            if (cell.getSpanState() > 0) {
                needLayout = true;
            } else {
                // These are set before the selection check so the cell carries its range there.
                // They are set again below on every path.
                cell.setStartOffset(( int ) ( charOffset - paraStart ));
                cell.setLength(( int ) ( textStyle - paraStart ));

                if ( SelectionUtil.hasEndpointAt( cell, model, charOffset ) ) {
                    needLayout = true;
                } else {
                    // Carry over the previous laid-out fragment's metrics.
                    needLayout = false;
                    ((TextRun7) cell).updateFrom(model, textRun, style, (TextRun7) previous);
                }
            }
        }
        cell.setPositionOffset( charOffset - justified );
        applyCharacterStyle( model, paraStyle, shapeStyle, mode, cell );
        cell.setAlignedFlag(layoutMode == 1);
        cell.setActive(mode == 1);

        // Both values are relative to paraStart. With paraStart 100, charOffset 120 and textStyle
        // 135 they become 20 and 35. The int casts assume paragraph-relative offsets fit in an
        // int.
        cell.setStartOffset(( int ) ( charOffset - paraStart ));
        cell.setLength(( int ) ( textStyle - paraStart ));
        float textWidth = 0.0f;

        // Lay out the fragment unless the previous fragment's metrics were carried over.
        if (needLayout) {
            // In mode 2 the cell copies its style and metrics from the previous cell instead of
            // measuring text, with black as the color.
            if ( layoutMode == 2 && previous != null ) {
                ((TextRun7) cell).setStyle( Color.black,
                        ((CellRef) previous).getFill(), ((CellRef) previous).getFontMetrics() );
            } else {
                cell.layoutText( model, textRun, style, shapeStyle,
                        paraStyle, charCount );
            }
        }
        // The ascent becomes the first argument of setSize at the end.
        float textW = cell.getAscent( model );
        cell.setPosition(startOffset, endOffset);

        float borderHeight = 0.0f;

        PooledFrameBorder cellBorder = ( PooledFrameBorder ) cell.getColorModel();
        if ( cellBorder != null ) {
            borderHeight = cellBorder.getTopSize() + cellBorder.getBottomSize();
            PooledFrameBorder prevBorder = previous == null ? null
                    : ( PooledFrameBorder ) previous.getColorModel();
            if ( prevBorder != null ) {
                // Adjacent fragments share the border between them.
                if ( (parent.getDirection() == 2)
                        ? ( prevBorder.isBottomEmpty() && cellBorder.isTopEmpty() )
                        : ( prevBorder.isTopEmpty() && cellBorder.isBottomEmpty() ) ) {
                    float offset = prevBorder.getRightSize();
                    availableWidth += offset;
                    previous.setHeight(previous.getHeight() - offset);
                    cell.setY(endOffset - offset);
                }
            }
        }

        if ( layoutMode == 1 ) {
            LayoutHelper.adjustStart(shapeStyle,
                    ( charOffset - paraStart ));

            float tabW = tabAdvance(model, cell, style, paraStyle, shapeStyle,
                    posY + endOffset, textRun,
                    ( int ) ( cell.getStartOffset( model ) - parent.getBoundWidth( model ) ), parent,
                    availableWidth, true, charCount);
            // Wrap when snapping makes the tab overrun the space, or when both the tab and the
            // space are used up. A tab at the very start of the line is kept, because charOffset
            // must be past the line start.
            if ( (shapeStyle.snapX && tabW > availableWidth)
                    || ( tabW <= 0 && availableWidth <= 0 )) {
                // Wrap at this tab, but only if there is already text on the line.
                if ( charOffset > parent.getStartOffset( model ) ) {
                    result = 2;
                    tabW = 0.0f;
                    // The cell is cut back to end at charOffset, and the tab gets zero width.
                    cell.setLength(( int ) ( charOffset - paraStart ));
                }
            }
            textWidth = tabW;
        } else {
            // The width given to the break is reduced by the border so the border still fits after
            // it is added below.
            result = cell.layoutBreak( model,
                    style, paraStyle, shapeStyle,
                    ( availableWidth - borderHeight ), charCount, textRun );
            textWidth = cell.getHeight();
        }
        // Fields of type 132 do not take the border size.
        FieldHandler fh = (FieldHandler) model.getHandler( 24 );
        boolean frag = false;
        if ( fh != null ) {
            FieldInfo field = fh.getFieldAt(model, charOffset);
            if ( field != null && field.getCharCode() == 132 ) {
                frag = true;
            }
        }
        if ( cellBorder != null && !frag ) {
            textWidth += borderHeight;
        }
        cell.setSize(textW, textWidth);

        return result;
    }

    public static void joinSimilarRuns( LineLayout container,
            DocumentModel model, ShapeStyle shapeStyle, long offset ) {
        LayoutNode joinEnd = null;
        LayoutNode nextCell = container.getFirstChild();
        while ( nextCell != null ) {
            FillStyle next = ((CellRef) nextCell).getFill();
            if ( next.fillType > 1 ) {
                // Collect the following runs whose fill matches this one.
                LayoutNode markerRun = nextCell;
                for ( nextCell = nextCell.getNext(); nextCell != null; nextCell = nextCell.getNext() ) {
                    joinEnd = nextCell;
                    // A run made of a single break character is compared through its predecessor.
                    if ( nextCell.getIndex() == 0 && ((TextRun7) nextCell).isBreakOnly() ) {
                        joinEnd = nextCell.getPrevious();
                    }
                    if ( joinEnd == null ) {
                        joinEnd = nextCell;
                    }

                    FillStyle tmp = ((CellRef) joinEnd).getFill();

                    boolean next2 = (next.mode == 2);
                    boolean item = (tmp.mode == 2);
                    boolean item2 = (next2 != item);
                    boolean item3 = next.shiftY >= 0.0f ? tmp.shiftY < 0.0f : tmp.shiftY >= 0.0f;
                    boolean item4 = (next.mode == 1 && item);

                    // When the line's first child has index 19, every group shrinks to its opening
                    // run alone.
                    if ( ((CellRef) container.getFirstChild()).getIndex() == 19 ) {
                        joinEnd = markerRun;
                        container.adjustLineSpacing( model, markerRun, joinEnd );
                        break;
                    }

                    // A group closes at the first run whose fill type differs, whose mode-2 state
                    // differs from the opening run's, whose shiftY sign differs, that has mode 2
                    // after an opening run of mode 1, or that has mode 2 like the opening run but
                    // a different FillStyle object. The last case compares by identity, not by
                    // value.
                    if ( next.fillType != tmp.fillType || item2 || item3 || item4
                            || next2 && item && next != tmp ) {
                        joinEnd = joinEnd.getPrevious();
                        container.adjustLineSpacing( model, markerRun, joinEnd );
                        break;
                    }
                }
                // The loop ran off the end of the line, so the open group ends at the last run and
                // nothing is left to scan.
                if ( nextCell == null ) {
                    container.adjustLineSpacing( model, markerRun, joinEnd );
                    return;
                }
                // The scan resumes from the run that broke the group, so that run may open the
                // next group.
                continue;
            }
            nextCell = nextCell.getNext();
        }
    }

    /**
     * Justifies runs whose fill type is above 0, or whose alternate style's is for index 19, or
     * all runs when force is set. The extents array is created only when needed and is shared by
     * every justifyLine call.
     */
    public static void layoutRuns(LineLayout parent, DocumentModel model,
            CharStyle style, ParaStyle paraStyle,
            ShapeStyle shapeStyle, TextObject textWork, boolean force) {
        float[] extents = null;
        if ( textWork != null && textWork.getLayoutRun().fillType > 0 ) {
            extents = new float[2];
            textWork.computeSizes(style, paraStyle, shapeStyle, extents);
        }

        // Hide this line temporarily while its runs are justified.
        boolean visible = parent.isVisibleFlag();
        // This is restored only at the normal end of the method.
        parent.setVisibleFlag(false);

        CellRef cell = (CellRef) parent.getFirstChild();
        while (cell != null) {
            CellRef current = cell;
            int index = cell.getIndex();
            FillStyle fill = cell.getFill();
            FillStyle alt = null;
            if (index == 19) {
                alt = ((CompositeRun) cell).getAltStyle();
            }
            if (fill.fillType > 0
                    || alt != null && alt.fillType > 0
                    || force) {
                if (extents == null) {
                    extents = new float[2];
                }

                if (isSkippableRun(index, cell, parent, style,
                        shapeStyle)) {
                    cell = (CellRef) current.getNext();
                    continue;
                }

                // Index 19 runs are justified on their own.
                if (index == 19) {
                    parent.justifyLine(cell, current, style,
                            paraStyle, shapeStyle, extents, false, force);
                } else {
                    byte spanState;
                    if ((spanState = cell.getSpanState()) <= 0) {
                        // Extend the range over following runs with a compatible fill.
                        CellRef rightmost = (CellRef) cell.getNext();
                        boolean shiftUp = (fill.shiftY < 0.0f);
                        boolean exacted = (fill.mode == 2);
                        boolean hasDefaultMode = (fill.mode == 0);
                        FillStyle tmp;

                        // The range is extended while the fill type matches, or always under
                        // force. It stops at index 19, at a change in mode-2 state or shiftY sign,
                        // at a raised run with a different shiftY, at a skippable run, or at a
                        // spanned run. hasDefaultMode becomes true if any covered run has mode 0.
                        for (; rightmost != null
                                && ((tmp = rightmost.getStyle()).fillType == fill.fillType || force);
                                rightmost = (CellRef) rightmost.getNext()) {
                            int fillIdx = rightmost.getIndex();
                            if (fillIdx == 19
                                    || exacted != (tmp.mode == 2)
                                    || shiftUp != (tmp.shiftY < 0.0f)
                                    || shiftUp && fill.shiftY != tmp.shiftY
                                    || isSkippableRun(fillIdx, rightmost, parent, style, shapeStyle)
                                    || rightmost.getSpanState() > 0) {
                                break;
                            }
                            hasDefaultMode = hasDefaultMode || tmp.mode == 0;
                            current = rightmost;
                        }
                        parent.justifyLine(cell, current, style,
                                paraStyle, shapeStyle, extents, hasDefaultMode, force);
                    } else if (spanState == 3) {
                        parent.justifyLine(cell, current, style,
                                paraStyle, shapeStyle, extents, false, force);
                    } else {
                        // Extend the range over following spanned runs that end within the same bounds.
                        boolean hasDefaultMode = (fill.mode == 0);
                        TextSpacingAdjuster avoider = (TextSpacingAdjuster) model.getHandler(21);
                        long[] range = avoider.findRunBounds(model, cell.getStartOffset(model), false);
                        // With no bounds found, the spanned run is justified alone.
                        if (range != null) {
                            long runEnd = range[1];
                            CellRef rightmost = (CellRef) cell.getNext();
                            boolean shiftUp = (fill.shiftY < 0.0f);
                            boolean exacted = (fill.mode == 2);
                            FillStyle tmp;

                            for (; rightmost != null
                                    && (tmp = rightmost.getStyle()).fillType == fill.fillType
                                    && rightmost.getSpanState() > 0
                                    && rightmost.getEndOffset(model) <= runEnd
                                    && (rightmost.getIndex() != 19
                                    && exacted == (tmp.mode == 2)
                                    && shiftUp == (tmp.shiftY < 0.0f)
                                    && (!shiftUp || fill.shiftY == tmp.shiftY));
                                    rightmost = (CellRef) rightmost.getNext()) {
                                hasDefaultMode = hasDefaultMode || tmp.mode == 0;
                                current = rightmost;
                            }
                        }
                        parent.justifyLine(cell, current, style,
                                paraStyle, shapeStyle, extents, hasDefaultMode, force);
                    }
                }
            }
            // The scan continues after the last covered run, so each run is justified at most
            // once.
            cell = (CellRef) current.getNext();
        }

        // Finally, change visible state back to where we started.
        parent.setVisibleFlag(visible);
    }

    /**
     * Feature 4 in propState always skips. Otherwise, when neither outline nor hiddenShape is set,
     * or endOffset is 2, bit 27 of the flags decides, which updateLeadingChars sets. The && binds
     * before the ||.
     */
    private static boolean isSkippableRun(int runType, CellRef prevRun, LineLayout parent,
                                          CharStyle style, ShapeStyle shapeStyle) {
        int nextChar = (prevRun != null) ? prevRun.getPropState() : 0;
        if (FontLayoutUtil.testBit(nextChar, (byte) 4)) {
            return true;
        } else if (!style.outline && !shapeStyle.hiddenShape || style.endOffset == 2) {
            return FontLayoutUtil.testBit(prevRun.getStyleFlags(), (byte) 27);
        }
        return false;
    }

    /**
     * Sets bit 27 on the unbroken chain of runs carrying feature 1, 3 or 4 at the end of the line
     * when top is true, else at its start. It stops at the first run without them and never clears
     * a bit.
     */
    protected static void updateLeadingChars( LineLayout parent,
            boolean top ) {
        if ( top ) {
            // Flag the trailing run of feature 1, 3 or 4 runs, walking back from the last one.
            CellRef cell = (CellRef) parent.getLastChild();
            while ( cell != null ) {
                int flags = cell.getPropState();
                if ( FontLayoutUtil.testBit( flags, (byte) 1 ) || FontLayoutUtil.testBit(
                        flags, (byte) 3 )
                        || FontLayoutUtil.testBit( flags,
                                (byte) 4 ) ) {
                    cell.setStyleFlags( FontLayoutUtil.setBit( cell.getStyleFlags(),
                            (byte) 27 ) );
                } else {
                    return;
                }
                cell = (CellRef) cell.getPrevious();
            }
        } else {
            // Flag the leading run of feature 1, 3 or 4 runs, walking forward from the first one.
            CellRef cell = (CellRef) parent.getFirstChild();
            while ( cell != null ) {
                int flags = cell.getPropState();
                if ( FontLayoutUtil.testBit( flags, (byte) 1 ) || FontLayoutUtil.testBit(
                        flags, (byte) 3 )
                        || FontLayoutUtil.testBit( flags,
                                (byte) 4 ) ) {
                    cell.setStyleFlags( FontLayoutUtil.setBit( cell.getStyleFlags(),
                            (byte) 27 ) );
                } else {
                    return;
                }
                cell = (CellRef) cell.getNext();
            }
        }
    }

    public static LayoutNode createSegment( LayoutNode marker, DocumentModel model,
            AttrStyleManager styleManager, TextRun textRun, short version, boolean textSplitFix ) {
        return null;
    }

    private static void insertNodeAfter(LayoutNode parent, LayoutNode after,
            LayoutNode insert) {
        // Whatever followed after is unlinked, so insert becomes the last node.
        after.setNext(insert);
        insert.setPrevious(after);
        insert.setParent(parent);
        insert.setNext(null);
    }

    /**
     * Sums the spacing of the runs after run, up to target or to the last run. When include is
     * set, spacing replaces target's own. The total is then turned into run's width, and the
     * following runs are shifted by it.
     */
    public static void alignHorizontal(CellRef run,
            CellRef target, boolean include, float spacing,
            CharStyle style, float maxWidth) {
        float top = 0.0f;
        float bottom = run.getWidth();
        int direction = ((TextRun7) run).getLevelBits();
        LayoutNode tail = run.getNext();
        LayoutNode last = null;
        while ( tail != null ) {
            if ( tail == target ) {
                if ( include ) {
                    top += spacing;
                }
                last = tail;
                break;
            } else {
                top += tail.getSpacingBefore( (byte) 0 );
            }
            // With no target found, the last run ends the span.
            if ( tail.getNext() == null ) {
                last = tail;
            }
            tail = tail.getNext();
        }

        // Measure trailing spaces, walking back over runs that hold nothing else.
        float correct = 0.0f;
        if ( last instanceof TextRun7 ) {
            TextRun7 lastRun = (TextRun7) last;
            DocumentModel textModel = lastRun.getDocModel();
            boolean isLine = false;
            do {
                isLine = false;
                long off0 = lastRun.getStartOffset( textModel );
                long len0 = lastRun.getEndOffset( textModel ) - off0;
                DecodedText txt = textModel.decodeRange(off0, len0);
                float space = lastRun.getSpaceWidth( style.bold );
                // Spaces are counted from the end, CR and LF are passed over, and any other
                // character ends the count. A run holding only these sends the walk to the
                // previous TextRun7.
                for ( int i = txt.getEndIndex() - 1; i >= txt.getBeginIndex(); --i ) {
                    char c = txt.charAt( i );
                    if ( c == '\u0020' ) {
                        correct += space;
                    } else {
                        if ( c == '\n' || c == '\r' ) {
                            continue;
                        }
                        isLine = true;
                        break;
                    }
                }
                DecodedText.release( txt );
                if ( !isLine && lastRun.getPrevious() instanceof TextRun7 ) {
                    lastRun = (TextRun7) lastRun.getPrevious();
                    continue;
                }
                break;
            } while ( true );
        }
        long offset = TextEditUtil.highBits( run.getStartOffset( run.getDocModel() ) );
        // Trailing spaces are subtracted only when SheetFormulaUtil is not busy and the start
        // offset's high bits equal one of these two values.
        if ( !SheetFormulaUtil.isBusy() && (offset == 1152921504606846976L || offset == 2305843009213693952L) ) {
            top -= correct;
        }
        if ( direction == 1 ) {
            // Centering: with bottom 100 and a total of 40, this gives 80.
            float newTop = bottom - top / 2.0f;
            if ( top + newTop > maxWidth ) {
                top = maxWidth - top;
            } else {
                top = newTop;
            }
        } else if ( direction == 2
                || direction == 3 ) {
            // Right alignment: with bottom 100 and a total of 40, this gives 60.
            top = bottom - top;
        }
        // A result of zero or less sets the width to 0 and leaves the following runs in place.
        if ( top > 0.0f ) {
            run.setWidth( top );
            for ( tail = run.getNext(); tail != null; tail = tail.getNext() ) {
                tail.setX( tail.getX() + top );
            }
        } else {
            run.setWidth( 0.0f );
        }
    }

    /**
     * Trims the text that overflows the frame's default text size. It returns unchanged when any
     * input is missing, the sheet kind has no document, there is no shape or default size, or the
     * attribute is enabled.
     */
    protected static void fitTextInFrame(DocumentModel model,
            LineLayout parent, CellRef cell,
            boolean vertical, byte ascent) {
        if ( cell == null ) {
            return;
        }
        if ( model == null ) {
            return;
        }
        if ( parent == null ) {
            return;
        }
        else if ( !ShapeUtil.hasDocument( model.getSheetKind() ) ) {
            return;
        }
        TextFrame frame = LayoutUtils.findTextFrame(parent);
        ISolidObject solid = (frame == null ? null : frame.getShape());
        if ( solid == null ) {
            return;
        }
        AttrTable table = solid.getShareAttLib();
        int row = solid.getTextAttRow();
        int col = solid.getTextAttLib();
        if ( CellAttributes.isEnabled( table, row, col ) ) {
            return;
        }
        Rectangle2D defaultBounds = solid.getDefaultTextSize();
        if ( defaultBounds == null ) {
            return;
        }
        if ( vertical ) {
            float ascentPixel = UnitConverter.toPixels( CellAttributes
                    .getLeft( table, row, col ) );
            float descentPixel = UnitConverter.toPixels( CellAttributes
                    .getTop( table, row, col ) );
            float width = (parent.getHeight() - (float) defaultBounds.getHeight())
                    + ascentPixel + descentPixel;
            // Only the cell's own extent is taken. Any further overflow stays, and only TextRun7
            // siblings move.
            if ( width > 0 ) {
                float itemWidth = cell.getHeight();
                if ( itemWidth > width ) {
                    itemWidth = width;
                }
                cell.setHeight( cell.getHeight() - itemWidth );
                parent.setHeight( parent.getHeight() - itemWidth );

                LayoutNode adj = cell.getNext();
                // With ascent 2 the shift is reversed.
                float pos = (ascent == 2 ? -itemWidth
                        : itemWidth);
                while ( adj != null ) {
                    if ( adj instanceof TextRun7 ) {
                        adj.setY( adj.getY() - pos);
                    }
                    adj = adj.getNext();
                }
            }
        } else {
            float ascentPixel = UnitConverter.toPixels( CellAttributes
                    .getRight( table, row, col ) );
            float descentPixel = UnitConverter.toPixels( CellAttributes
                    .getBottom( table, row, col ) );
            // The overflow is the line extent past the default size plus both insets. For width
            // 200, default 150 and insets 5 and 5 this gives 60, so an 80-wide cell drops to 20,
            // the line to 140, and later runs move left by 60.
            float width = (parent.getWidth() - (float) defaultBounds.getWidth())
                    + ascentPixel + descentPixel;
            if ( width > 0 ) {
                float cellWidth = cell.getWidth();
                float itemWidth = cellWidth;
                if ( itemWidth > width ) {
                    itemWidth = width;
                }
                cell.setWidth( cellWidth - itemWidth );
                parent.setWidth( parent.getWidth() - itemWidth );

                LayoutNode adj = cell.getNext();
                while ( adj != null ) {
                    if ( adj instanceof TextRun7 ) {
                        adj.setX( adj.getX() - itemWidth );
                    }
                    adj = adj.getNext();
                }
            }
        }
    }

    /**
     * Vertical form of alignHorizontal. It uses spacing kind 1, heights and Y, and it always
     * subtracts trailing spaces.
     */
    protected static void alignVertical(CellRef cell,
            CellRef target, boolean addTarget, float spacing,
            CharStyle charStyle, float end) {
        float bottom = cell.getHeight();
        int levelBits = ((TextRun7) cell).getLevelBits();
        float currentHeight = 0f;
        LayoutNode prev = cell.getNext();
        LayoutNode stop = null;
        while (prev != null) {
            if (prev == target) {
                if (addTarget) {
                    currentHeight += spacing;
                }
                stop = prev;
                break;
            } else {
                currentHeight += prev.getSpacingBefore((byte) 1);
            }
            if (prev.getNext() == null) {
                stop = prev;
            }
            prev = prev.getNext();
        }
        // Measure trailing spaces, walking back over runs that hold nothing else.
        float tail = 0f;
        if (stop instanceof TextRun7) {
            TextRun7 last = (TextRun7) stop;
            DocumentModel model = last.getDocModel();
            boolean textFound = false;
            do {
                textFound = false;
                long start = last.getStartOffset(model);
                long length = last.getEndOffset(model) - start;
                DecodedText text = model.decodeRange( start, length);
                float spaceHeight = last.getSpaceWidth(charStyle.bold);
                for (int i = text.getEndIndex() - 1; i >= text.getBeginIndex(); --i) {
                    char ch = text.charAt(i);
                    if (ch == 32) {
                        tail += spaceHeight;
                    } else {
                        if (ch == (char) 10 || ch == (char) 13) {
                            continue;
                        }
                        textFound = true;
                        break;
                    }
                }
                DecodedText.release(text);
                if (!textFound && last.getPrevious() instanceof TextRun7) {
                    last = (TextRun7) last.getPrevious();
                } else {
                    break;
                }
            } while (true);
        }
        currentHeight -= tail;
        if (levelBits == 1) {
            float top = bottom - currentHeight / 2f;
            if (currentHeight + top > end) {
                currentHeight = end - currentHeight;
            } else {
                currentHeight = top;
            }
        } else if (levelBits == 2
                || levelBits == 3) {
            currentHeight = bottom - currentHeight;
        }
        if (currentHeight > 0f) {
            cell.setHeight(currentHeight);
            for (LayoutNode residual = cell.getNext(); residual != null; residual = residual.getNext()) {
                residual.setY(residual.getY() + currentHeight);
            }
        } else {
            cell.setHeight(0f);
        }
    }

    // Aligns the runs on the decimal point, or after the last digit group when there is none.
    protected static final boolean adjustNumericRun(DocumentModel model, CellRef run, CellRef target,
            DecodedText txtbase, ShapeStyle shapeStyle, CharStyle style, ParaStyle paraStyle, long start,
            long end, long textStart, boolean vertical) {
        boolean stat = false;

        int cIdx;
        int dotPos;

        int length = (int) (end - start);
        // This is the index of start inside txtbase.
        int posInStr = txtbase.start + (int) (start - textStart);
        char c;

        for (cIdx = 0, dotPos = -1; cIdx < length; ++cIdx) {
            if ((c = txtbase.charAt(posInStr + cIdx)) == (char) 46) {
                stat = true;
                dotPos = -1;
                break;
            }
            if ((c >= (char) 48 && c <= (char) 57) || (dotPos >= 0 && c == (char) 44) || (ShapeUtil.isSlideViewActive() && c == (char) 45)) {
                dotPos = cIdx;
                stat = true;
            } else if (dotPos >= 0) {
                break;
            }
        }

        if (stat) {
            if (dotPos >= 0) {
                // For "1,234 kg", dotPos is 4, so the width of "1,234" is measured. For "12.5" the
                // scan stops at the period, and the width of "12" is measured.
                cIdx = dotPos + 1;
            }
            float val = target.measureWidthWithSpacing(model, style, paraStyle, shapeStyle, start, start + cIdx, true);

            if (vertical) {
                alignVertical(run, target, true, val, style, 0f);
            } else {
                alignHorizontal(run, target, true, val, style, 0f);
            }
        }

        return stat;
    }

    /**
     * Writes grid settings into paragraphStyle and firstCharStyle and mirrors them into the
     * anchor's attributes. Both styles are modified in place.
     */
    public static void applyFrameLayout(Anchor anchor,
                                         ParaStyle paragraphStyle,
                                         CharStyle firstCharStyle) {
        RowSpanElement frameAttrs = (RowSpanElement) anchor.getAttributes();
        // Frame type 1 uses grid mode 3, which fills both a line grid and a cell grid. The row and
        // column counts depend on frameStyle, and any style above 4 falls into the last case.
        if (paragraphStyle.frameType == 1) {
            float rectLeft = anchor.getLeftMargin();
            float rectRight = anchor.getRightMargin();
            float rectTop = anchor.getTopMargin();
            float rectBottom = anchor.getBottomMargin();
            int maxColumnCount;
            int maxRowCount;

            if (paragraphStyle.frameStyle == 0) {
                maxColumnCount = 10;maxRowCount = 20;
            } else if (paragraphStyle.frameStyle == 1) {
                maxColumnCount = 15;maxRowCount = 20;
            } else if (paragraphStyle.frameStyle == 2 || paragraphStyle.frameStyle == 4) {
                maxColumnCount = 20;maxRowCount = 20;
            } else {
                maxColumnCount = 20;maxRowCount = 25;
            }

            //文字方向
            boolean isVerticalText = anchor.getTextDirection() == 0 || anchor.getTextDirection() == 1;
            paragraphStyle.bulletType = 3;
            paragraphStyle.bulletChar = (short) maxRowCount;
            // The line pitch runs across the text flow. Vertical text (direction 0 or 1) divides
            // the usable width and horizontal text divides the usable height. Example: width 400,
            // margins 20 and 20, 20 rows gives 360 / 20 = 18.
            paragraphStyle.bulletSize = isVerticalText ? (anchor.getWidth() - rectLeft - rectRight) / (float) maxRowCount
                    : (anchor.getHeight() - rectTop - rectBottom) / (float) maxRowCount;
            if (paragraphStyle.bulletSize <= 0) paragraphStyle.bulletSize = 1f;
            //去掉浮点误差
            paragraphStyle.bulletSize = (int) (paragraphStyle.bulletSize * 1000) / 1000f;
            
            paragraphStyle.numberStart = (short) maxColumnCount;
            paragraphStyle.bulletIndent = isVerticalText ? (anchor.getHeight() - rectTop - rectBottom) / (float) maxColumnCount
                   : (anchor.getWidth() - rectLeft - rectRight) / (float) maxColumnCount;

            if (paragraphStyle.bulletIndent <= 0) paragraphStyle.bulletIndent = 1f;
            // 文字宽度取格高的2/3，若行宽更小则取行宽
            firstCharStyle.effects.offset = paragraphStyle.bulletSize < paragraphStyle.bulletIndent * 4 / 6f ? paragraphStyle.bulletSize : paragraphStyle.bulletIndent * 4 / 6f;
            firstCharStyle.effects.snapToGrid = false;
            firstCharStyle.effects.keepFontWidth = false;
            firstCharStyle.effects.emphasis = false;
            firstCharStyle.effects.outline = false;
            firstCharStyle.effects.engrave = false;
            firstCharStyle.effects.emboss = false;
            firstCharStyle.effects.emphasis = false;
            firstCharStyle.effects.outline = false;
            firstCharStyle.effects.engrave = false;
            firstCharStyle.effects.emboss = false;
            firstCharStyle.effects.compressed = false;
            firstCharStyle.effects.fixedWidth = false;
            // Slot 2 holds a float[5] of {lineCount, lineSize, cellCount, cellSize, spacing}. An
            // existing array is reused in place, so it must already have at least five entries.
            float[] attrs = (float[]) frameAttrs.getAttribute(2);
            if (attrs == null) {
                attrs = new float[5];
            }

            attrs[0] = paragraphStyle.bulletChar;
            attrs[1] = paragraphStyle.bulletSize;

            attrs[2] = paragraphStyle.numberStart;
            attrs[3] = paragraphStyle.bulletIndent;
            attrs[4] = firstCharStyle.effects.offset;
            frameAttrs.setAttribute(2, attrs);
        } else if (paragraphStyle.frameType == 2) {
            float rectTop = anchor.getTopMargin();
            float rectBottom = anchor.getBottomMargin();
            int maxRowCount;

            if (paragraphStyle.frameStyle == 0) {
                maxRowCount = 10;
            } else if (paragraphStyle.frameStyle == 1) {
                maxRowCount = 15;
            } else if (paragraphStyle.frameStyle == 2) {
                maxRowCount = 20;
            } else {
                maxRowCount = 24;
            }

            //文字方向
            boolean isVerticalText = anchor.getTextDirection() == 0 || anchor.getTextDirection() == 1;
            paragraphStyle.bulletType = 1;
            paragraphStyle.numberStart = (short) maxRowCount;
            // This pitch comes from the paragraph's hangIndent or firstIndent rather than the
            // anchor's size. Example: firstIndent 220, margins 10 and 10, 20 cells gives 10. That
            // puts spacing at max(6.67, 5) = 6.67.
            paragraphStyle.bulletIndent = isVerticalText ? (paragraphStyle.hangIndent - rectTop - rectBottom) / (float) maxRowCount
		    		: (paragraphStyle.firstIndent - anchor.getLeftMargin() - anchor.getRightMargin()) / (float) maxRowCount;
            if (paragraphStyle.bulletIndent <= 0) paragraphStyle.bulletIndent = 1f;
            // 文字宽度取格高的2/3，且不小于5
            firstCharStyle.effects.offset = Math.max(paragraphStyle.bulletIndent * 4 / 6f, 5);
            firstCharStyle.effects.snapToGrid = true;
            firstCharStyle.effects.keepFontWidth = false;
            firstCharStyle.effects.emphasis = false;
            firstCharStyle.effects.outline = false;
            firstCharStyle.effects.engrave = false;
            firstCharStyle.effects.emboss = false;
            firstCharStyle.effects.emphasis = false;
            firstCharStyle.effects.outline = false;
            firstCharStyle.effects.engrave = false;
            firstCharStyle.effects.emboss = false;
            firstCharStyle.effects.compressed = false;
            firstCharStyle.effects.fixedWidth = false;
            float[] attrs = (float[]) frameAttrs.getAttribute(2);
            if (attrs == null) {
                attrs = new float[5];
            }
            // Modes 2 and 3 use only a cell grid, so the line fields are zeroed rather than left
            // from an earlier mode.
            attrs[0] = 0;
            attrs[1] = 0;
            
            attrs[2] = paragraphStyle.numberStart;
            attrs[3] = paragraphStyle.bulletIndent;
            attrs[4] = firstCharStyle.effects.offset;
            frameAttrs.setAttribute(2, attrs);
        } else if(paragraphStyle.frameType == 3){
            
            anchor.getTopMargin();
            anchor.getBottomMargin();
            int maxRowCount;
            if (paragraphStyle.frameStyle == 0) {
                maxRowCount = 12;
                firstCharStyle.effects.limit = 42;
            } else {
                maxRowCount = 18;
                firstCharStyle.effects.limit = 26;
            }
            
            paragraphStyle.bulletType = 1;
            paragraphStyle.numberStart = (short) maxRowCount;
            paragraphStyle.bulletIndent = (paragraphStyle.firstIndent - anchor.getLeftMargin() - anchor.getRightMargin()) / (float)maxRowCount;
            
            if (paragraphStyle.bulletIndent <= 0) paragraphStyle.bulletIndent = 1f;
            // 文字宽度取格高的0.6倍，且不小于5
            firstCharStyle.effects.offset = Math.max(paragraphStyle.bulletIndent * 0.6f, 5);
            // The limit never exceeds the spacing. Example: 12 cells over 120 gives cell 10 and
            // spacing 6, so a limit of 42 drops to 6.
            if(firstCharStyle.effects.limit > firstCharStyle.effects.offset)
                firstCharStyle.effects.limit = firstCharStyle.effects.offset;
            firstCharStyle.effects.snapToGrid = true;
            firstCharStyle.effects.keepFontWidth = false;
            firstCharStyle.effects.emphasis = false;
            firstCharStyle.effects.outline = false;
            firstCharStyle.effects.engrave = false;
            firstCharStyle.effects.emboss = false;
            firstCharStyle.effects.emphasis = false;
            firstCharStyle.effects.outline = false;
            firstCharStyle.effects.engrave = false;
            firstCharStyle.effects.emboss = false;
            firstCharStyle.effects.fixedWidth = true;
            float[] attrs = (float[]) frameAttrs.getAttribute(2);
            if (attrs == null) {
                attrs = new float[5];
            }
            attrs[0] = 0;
            attrs[1] = 0;
            
            attrs[2] = paragraphStyle.numberStart;
            attrs[3] = paragraphStyle.bulletIndent;
            attrs[4] = firstCharStyle.effects.offset;
            frameAttrs.setAttribute(2, attrs);
        }

        // Slot 1 holds {frameType, frameStyle, frameFlags, frameOptions}. It is written for every
        // frameType, including ones no branch above handles, and ints[4] keeps whatever value it
        // already had.
        int[] ints = (int[]) frameAttrs.getAttribute(1);
        if (ints == null) {
            ints = new int[5];
        }
        ints[0] = paragraphStyle.frameType;
        ints[1] = paragraphStyle.frameStyle;
        ints[2] = paragraphStyle.frameFlags;
        ints[3] = paragraphStyle.frameOptions;
        frameAttrs.setAttribute(1, ints);
    }

    /**
     * Returns a wrap mode from 0 to 3, and 2 or 3 only for numbered or vertical-mode paragraphs.
     * bOppo selects the opposite side.
     */
    public static int getWrapMode(ParaStyle paraStyle, boolean bOppo) {
        // 按书写方向分组：0 横排，1 竖排，2 其他
        int directionGroup;
        // Directions 0 and 4 and any unknown value count as group 0, directions 1, 3 and 5 as
        // group 1, and direction 2 as group 2.
        if (paraStyle.writingMode != 0 && paraStyle.writingMode != 4) {
            if (paraStyle.writingMode != 1 && paraStyle.writingMode != 3 && paraStyle.writingMode != 5) {
                if (paraStyle.writingMode == 2) {
                    directionGroup = 2;
                } else {
                    directionGroup = 0;
                }
            } else {
                directionGroup = 1;
            }
        } else {
            directionGroup = 0;
        }
        switch (paraStyle.alignment) {
            case 0:
                // numberStyle 1 returns 2 regardless of direction, mirroring or bOppo.
                if (paraStyle.numberStyle == 1) {
                    return 2;
                }
                if (paraStyle.numberStyle == 0
                        && (directionGroup == 0 || directionGroup == 2)) {
                    // A mirrored paragraph on the opposite side swaps 0 and 1.
                    if (paraStyle.mirrored && bOppo) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (paraStyle.mirrored && bOppo) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            case 1:
                if (bOppo) {
                    return 1;
                } else {
                    return 0;
                }
            case 2:
                // A nonzero verticalMode ignores the direction group entirely.
                if (paraStyle.verticalMode == 0) {
                    if ((bOppo && directionGroup == 1)
                            || (!bOppo && (directionGroup == 0 || directionGroup == 2)))
                        return 0;
                    else
                        return 1;
                } else {
                    if (bOppo)
                        return 3;
                    else
                        return 2;
                }
            case 3:
                if (paraStyle.verticalMode == 0) {
                    if ((bOppo && (directionGroup == 0 || directionGroup == 2))
                            || (!bOppo && directionGroup == 1))
                        return 1;
                    else
                        return 0;
                } else {
                    if (bOppo)
                        return 3;
                    else
                        return 2;
                }
            case 4:
                if (paraStyle.verticalMode == 0) {
                    if ((bOppo && (directionGroup == 0 || directionGroup == 2))
                            || (!bOppo && directionGroup == 1))
                        return 0;
                    else
                        return 1;
                } else {
                    if (bOppo)
                        return 3;
                    else
                        return 2;
                }
            default:
                return 0;
        }
    }

    /**
     * Returns false only when the object was not skipped and is either layout type 6 or aFlag has
     * bit 29 set. A missing object or a skipped one returns true.
     */
    public static boolean collectVisibleObject(Document doc,
                                               CharStyle aCharStyle,
                                               LeaderResolver leader,
                                               ParaStyle aParaStyle,
                                               long runEnd,
                                               long sRunStart,
                                               long sRunEnd,
                                               int pBorderService,
                                               List vVisibleObjects,
                                               List alist,
                                               List vsobjs,
                                               int aFlag) {
        boolean skipLayout = false;
        int nBorderService = 49; //图形
        // 获得图形对象
        ISolidObject sobj = (ISolidObject) CellLookup.findObject(doc.getModel(), nBorderService, pBorderService);

        if (sobj != null) {
            if (aCharStyle != null && aCharStyle.printMode != 0 && sobj.getPrintMode() == 0) {
                skipLayout = true;
            } else if (TextEditUtil.isTextObject(sobj) && ((ShapeEditor) doc.getHandler(2)).isMarkHide()) {
                skipLayout = true;
            } else if (vVisibleObjects != null && (sRunEnd == 0 || (runEnd < sRunEnd && sRunStart <= runEnd))) {
                Level1TrigramOnly level2 = sobj;
                List targetList;
                List otherList;
                // Objects inside an owner frame, or aligned to 3 on either axis, go to alist. All
                // others go to vVisibleObjects.
                if (leader.getOwnerFrame() == null
                        && level2.getHorAlignTo() != 3
                        && level2.getVerAlignTo() != 3) {
                    targetList = vVisibleObjects;
                    otherList = alist;
                } else {
                    targetList = alist;
                    otherList = vVisibleObjects;
                }
                if (targetList != null) {
                    LayoutNode aLayoutElement = NodeLocator.locate(leader, false);
                    if (aLayoutElement instanceof TextFrame) {
                        aLayoutElement = ((TextFrame) aLayoutElement).getContentNode();
                    }

                    ItemNode obj = DrawObjectFactory.create(sobj, aLayoutElement);
                    obj.setType((short) nBorderService);
                    obj.setServiceIndex(pBorderService);
                    // Duplicates are detected with contains, so equality of ItemNode decides them.
                    // An object already present in the other list is not added again.
                    if (!targetList.contains(obj)
                            && (otherList == null || otherList == targetList || !otherList.contains(obj))) {
                        targetList.add(obj);
                    }

                    // Only objects with coordinate state 0 are recorded, each at most once.
                    if (vsobjs != null && level2.getCoordinateState() == 0
                        && !vsobjs.contains(level2)) {
                        vsobjs.add(level2);
                    }
                }
            }
        }

        // Layout runs even when the object was not collected because the list was null or the run
        // was out of range.
        if (!skipLayout && sobj != null) {
            Anchor anchor = LayoutUtils.findAnchor(leader);
            if (anchor != null) {
                ObjectLayoutManager.getInstance().layoutObject(sobj, aParaStyle, anchor);
            }
        }

        if (!skipLayout && sobj != null && (sobj.getLayoutType() == 6 || FlagUtil.isSet(aFlag, 29))) {
            return false;
        }
        return true;
    }

    /**
     * Only linked mode with application type 1 relayouts just the range, across every frame from
     * the start of the chain. In all other cases only head is laid out, and fully.
     */
    public static void layoutRange(TextFrame head, long offset, long sb2) {
        if (ObjectRenderUtil.isLinkedMode(head.getDocumentInfo()) && head.getDocumentInfo().getApplicationType() == 1) {
            for (TextFrame pe = head.getFrameChain().getFirstFrame(); pe != null; pe = SolidLinkUtils.next(pe))
                (pe).relayoutRange(offset, sb2);
        } else {
            head.relayoutAll();
        }
    }

    /**
     * Synchronized on the class. In linked mode a head that is not linked gets no relayout. A
     * linked head relayouts itself and the frames after it, not the ones before it.
     */
    public static synchronized void refreshLayout(TextFrame head) {
        if (ObjectRenderUtil.isLinkedMode(head.getDocumentInfo())
                && SolidLinkUtils.isLinked(head)) {
            for (TextFrame pe = head; pe != null; pe = SolidLinkUtils.next(pe))
                pe.relayoutAll();
        } else if (!ObjectRenderUtil.isLinkedMode(head.getDocumentInfo())) {
            head.relayoutAll();
        }
    }

    /**
     * Returns the trailing space divided by xMin. Any wrap mode other than 1 returns MIN_EXTENT.
     */
    protected static float computeTrailingSpace(PageLayoutView view, float position,
                                                float limit, float advance, float trailing, float xMin, byte wrapMode) {
        float xLimit = GlyphSpacing.MIN_EXTENT;
        if (wrapMode != 1) {
            return xLimit;
        }

        float firstCharWidth = 0f;

        LayoutNode first = LayoutUtils.isHeadOnly(view) ? view.getFirstNode()
                : view.getNodeAt(EditorHelper.getBorderService().getCaretIndex());

        TextEditor aLEParaNode = (TextEditor) view.getEditor();
        if (aLEParaNode != null && aLEParaNode.isActive() && aLEParaNode.isComposing()) {
            int nextIndex = EditorHelper.getBorderService().getCaretIndex() + 1;
            if (nextIndex < view.getNodeCount()) {
                LayoutNode mark = view.getNodeAt(nextIndex);
                // While an IME composition is active, the node after the caret supplies a
                // candidate width, scaled by xMin and rounded.
                firstCharWidth = mark != null ? Math.round(mark.getMetric((byte) 1) * xMin) : firstCharWidth;
            }
        }
        if (first == null)
            return xLimit;
        LayoutNode start = first;
        // 跳过宽度为 0 的字符
        while (first.getMetric((byte) 1) == 0.0f) {
            first = first.getNext();
            if (first == null)
                break;
        }
        LayoutNode last = start;
        // Walks backward from the start node to the nearest glyph with nonzero width. If there is
        // none, MIN_EXTENT is returned.
        while (last.getMetric((byte) 1) == 0.0f) {
            last = last.getPrevious();
            if (last == null)
                break;
        }
        if (last == null)
            return xLimit;
        firstCharWidth = Math.max(firstCharWidth, Math.round(last.getMetric((byte) 1) * xMin));
        if (firstCharWidth > 0 && 
                (trailing - firstCharWidth) > GlyphSpacing.MIN_EXTENT) {
            // Example: trailing 30, width 12, xMin 2 gives (30 - 12) / 2 = 9. The result is used
            // only when the remaining space exceeds MIN_EXTENT.
            return (trailing - firstCharWidth) / xMin;
        }
        return GlyphSpacing.MIN_EXTENT;
    }

    // 结束位置在起始位置之前且尚未记录时，记下结束位置
    private static boolean captureStartPosition(Document doc, LayoutElement element, ParaStyle paraStyle) {
        if (element == null || element.getContainer() == null) return false;

        if (element.getContainer().getType() == 47) {
            long mStart = element.getStartMark().getOffset(doc);
            long mEnd = element.getEndOffset(doc);
            if (mEnd < mStart) {
                // 0 marks "not yet recorded", so the first capture wins and an end offset of 0 is
                // indistinguishable from none.
                if (paraStyle.startPosition == 0L) {
                    paraStyle.startPosition = mEnd;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Temporarily overrides cornerMode, writeDirection, lineSpacingFlag and useColumnWidth, and
     * restores them after layout. Insets and draw flags changed here stay changed on the caller's
     * shapeStyle.
     */
    public static void layoutShapeItems(Document doc, CharStyle charStyle,
                                        ParaStyle paraStyle, ShapeStyle shapeStyle, Vector vItemList,
                                        Vector vFloatItemList, LayoutNode lineStart, float left, float top,
                                        float width, float height, final int nPrinterType) {
        // A list created here is local only and is cleared at the end anyway.
        if (vItemList == null) {
            vItemList = new Vector();
        } else {
            vItemList.clear();
        }

        byte nRounded = shapeStyle.cornerMode;

        LayoutNode pageItem = lineStart.getParent();
        if (pageItem != null && pageItem.getType() == 29) {
            PageStateExtended page = (PageStateExtended) pageItem;
            // A merged page takes its corner mode from the merge source and contributes no items.
            if (page.isMerged()) {
                shapeStyle.cornerMode = page.getMergeSource().getCornerMode();
            } else {
                ((PageStateExtended) pageItem).collectItems(vItemList);
            }
        }
        // Bit 9 is cleared from the printer type, and bits 2, 4, 8, 21, 22 and 27 are forced on
        // for this pass.
        int nLayoutFlag = FlagUtil.set(nPrinterType, 9, false);
        nLayoutFlag = FlagUtil.set(nLayoutFlag, 9, false);
        nLayoutFlag = FlagUtil.set(nLayoutFlag, 2, true);
        nLayoutFlag = FlagUtil.set(nLayoutFlag, 8, true);
        nLayoutFlag = FlagUtil.set(nLayoutFlag, 4, true);
        nLayoutFlag = FlagUtil.set(nLayoutFlag, 21, true);
        nLayoutFlag = FlagUtil.set(nLayoutFlag, 22, true);
        nLayoutFlag = FlagUtil.set(nLayoutFlag, 27, true);

        if (charStyle.italic && pageItem != null) {
            if (shapeStyle.mergeLeft) {
                // When italic is set, any parent is assumed to be a PageStateExtended. Another
                // parent type would fail this cast.
                if (((PageStateExtended) pageItem).getPrevPart() == null && lineStart == pageItem.getFirstChild()) {
                    shapeStyle.leftInset = 0f;
                }
            }
            if (shapeStyle.mergeRight) {
                if (((PageStateExtended) pageItem).getNextPart() == null && lineStart.getPrevious() == null) {
                    shapeStyle.rightInset = 0f;
                }
            }
        }
        if (charStyle.startOffset == 2) {
            shapeStyle.leftInset = 0f;
        }

        byte oldSplitEditState = paraStyle.writingMode;

        PageSetup page = null;

        if (pageItem != null) {
            PageStateExtended pageState = ((PageStateExtended) pageItem);
            page = pageState.getPageSetup();
        }

        if (page != null) {
            // A container without direction support is laid out horizontally (0) whatever the page
            // setup says.
            paraStyle.writingMode = CursorFinder.supportsDirection(lineStart.getContainer()) ? page.getWriteDirection() : (byte) 0;
        }

        if (!charStyle.shadow) {
            shapeStyle.drawShadow = false;
        }


        shapeStyle.drawOutline = false;
        shapeStyle.drawEngrave = false;
        shapeStyle.drawEmboss = false;
        shapeStyle.drawHighlight = false;

        int nType = lineStart.getContainer().getType();
        boolean bDrawShape = true;
        // Containers of type 18, 14 or 16 do not draw the shape, and for them the column width is
        // turned off during layout.
        if (nType == 18 || nType == 14 || nType == 16) {
            bDrawShape = false;
        }


        boolean oldShadordType = shapeStyle.useColumnWidth;

        if (bDrawShape == false) {
            shapeStyle.useColumnWidth = false;
        }
        int oldLineSpacingFlag = paraStyle.lineSpacingFlag;
        // Type 14 forces line spacing flag 0. Otherwise the page's flag applies, or the existing
        // one is kept when there is no page.
        if (nType == 14) {
            paraStyle.lineSpacingFlag = 0;
        } else if (pageItem != null) {

            paraStyle.lineSpacingFlag = ((PageStateExtended) pageItem).getLineSpacingFlag();
        }
        long runEnd = lineStart.getEndOffset(doc);

        // Dispatches by the direction that may have just been overridden. Unknown directions use
        // the horizontal path, like 0 and 4.
        if (paraStyle.writingMode == 0 ||
                paraStyle.writingMode == 4) {
            layoutElement3(doc, charStyle, paraStyle, shapeStyle, (LayoutElement) lineStart, vItemList,
                    null, left, top, width, height, runEnd, false, nLayoutFlag);
        } else if (paraStyle.writingMode == 1 ||
                paraStyle.writingMode == 3 ||
                paraStyle.writingMode == 5) {
            layoutElement(doc, charStyle, paraStyle, shapeStyle, (LayoutElement) lineStart, vItemList,
                    null, left, top, width, height, runEnd, false, nLayoutFlag);
        } else if (paraStyle.writingMode == 7) {
            layoutItem(doc, charStyle, paraStyle, shapeStyle, (LayoutElement) lineStart, vItemList,
                    null, left, top, width, height, runEnd, false, nLayoutFlag);
        } else if (paraStyle.writingMode == 2) {
            layoutItem2(doc, charStyle, paraStyle, shapeStyle, (LayoutElement) lineStart, vItemList,
                    null, left, top, width, height, runEnd, false, nLayoutFlag);
        } else {
            layoutElement3(doc, charStyle, paraStyle, shapeStyle, (LayoutElement) lineStart, vItemList,
                    null, left, top, width, height, runEnd, false, nLayoutFlag);
        }

        // 恢复布局前保存的状态
        if (bDrawShape == false) {
            shapeStyle.useColumnWidth = oldShadordType;
        }

        paraStyle.lineSpacingFlag = oldLineSpacingFlag;

        shapeStyle.cornerMode = nRounded;

        // The original direction must be restored last, after layout, because the layout call
        // reads the overridden value.
        paraStyle.writingMode = oldSplitEditState;
        // Items collected for this pass are dropped, so the caller never sees them in vItemList.
        vItemList.clear();
    }

	// Lays out the lines of one paragraph element, flowing them around wrap bounds.
	// Returns the element that takes the text that did not fit, the element itself when nothing fit, or null.
	private static LayoutNode layoutFlowElement(DocumentModel model, CharStyle charStyle, ParaStyle paraStyle,
			ShapeStyle shapeStyle, LayoutElement element, Vector wrapItems, Vector placedItems, float x, float y,
			float available, float extent, boolean applyPosition, int flags, long minPosition, long maxPosition,
			long line_end, Bounds bounds) {
		boolean restorePosition = false;
		long lastPosition = paraStyle.timeB;
		if (element.getHolder() == null) {
			PooledHolder pooledHolder = PooledHolder.obtain(element);
			LayoutElement.sharedCache.register(pooledHolder);
			element.setHolder(pooledHolder);
			restorePosition = captureStartPosition(model, element, paraStyle);
		}
		element.setCachedSize(-1.0F);
		element.getHolder().lock();
		element.setLayingOut(true);
		LayoutElement result = null;
		AttrStyleManager attrManager = (AttrStyleManager) model.getEditor();
		TextRun textRun = element.getAnchorInfo();
		boolean continuedLine = FlagUtil.isSet(flags, 6);
		long initialStart = textRun.getStart(model);
		long initialEnd = textRun.getEnd(model);
		if (initialStart > line_end) {
			return null;
		}
		long runEnd = initialEnd;
		long startPosition = element.getStart(model);
		long endPosition = element.getEnd(model);
		// 起始位置
		long startPositionTemp = paraStyle.rangeStart;
		long realStartPosition = startPositionTemp > startPosition ? startPositionTemp : startPosition;
		// 结束位置
		long endPositionTemp = paraStyle.timeB;
		long realEndPosition = startPosition < endPositionTemp && initialEnd > endPositionTemp ? endPositionTemp : initialEnd;
		LayoutNode parentNode = element.getParent();
		boolean inPageFrame = parentNode != null && parentNode.getType() == 29;
		boolean useBounds = realStartPosition < realEndPosition && !FlagUtil.isSet(flags, 2) && placedItems != null && wrapItems != null;
		if (bounds != null) {
			LayoutUtils.clearNodeBinding(element, element.getFirstChild(), bounds, (byte) 1);
		}
		boolean firstLine = !continuedLine && startPosition == initialStart;
		long skipPos = initialStart;
		boolean skippedMarks = false;
		if (!FlagUtil.isSet(flags, 22)) {
			for (; skipPos <= startPosition; skipPos += 1L) {
				char c = model.getCharAt(skipPos);
				if (c != '\u000f' && c != '\u000e') {
					firstLine = skipPos == startPosition;
					if (firstLine) {
						skippedMarks = initialStart != startPosition;
					}
					break;
				}
			}
		} else {
			firstLine = startPosition == initialStart;
		}
		if (!firstLine && initialStart == startPosition) {
			shapeStyle.dashLength = 0.0F;
		}
		long storyKind = BitMaskUtil.getTypeBits(initialStart);
		if (paraStyle.lineRule >= 2 && storyKind != 0x1000000000000000L && storyKind != 0x2000000000000000L && extent < Float.MAX_VALUE) {
			FontFeatureUtil.adjustLineIndents(extent, charStyle, paraStyle, shapeStyle, parentNode, textRun, storyKind, attrManager);
		}
		float lineExtent = extent - (shapeStyle.lineWidth + shapeStyle.miterLimit);
		float layoutWidth = available;
		float initialExtent = lineExtent;
		float filledWidth = 0.0F;
		boolean hasPrevious = element.getPrevious() != null;
		if (charStyle.italic) {
			if (shapeStyle.flipH && initialStart > model.getParagraphStart(initialStart) && ListNumbering.isNumbered(model, textRun, model.getLeafElement(initialStart - 1L))) {
				shapeStyle.dashLength = 0.0F;
			}
			if (shapeStyle.flipV && runEnd < model.getParagraphEnd(runEnd) && ListNumbering.isNumbered(model, textRun, model.getLeafElement(runEnd))) {
				shapeStyle.scale = 0.0F;
			}
		}
		if (!hasPrevious && shapeStyle.dashLength != 0.0F) {
			if (element.getParent() != null && element.getParent().getAnchorInfo() != null && startPosition != element.getParent().getContentStart(model) && !skippedMarks && !shapeStyle.hasFill) {
				shapeStyle.dashLength = 0.0F;
			} else if (charStyle.italic && shapeStyle.flipH && startPosition == model.getParagraphStart(startPosition)) {
				shapeStyle.dashLength = 0.0F;
			}
		}
		if (shapeStyle.clipped) {
			if (firstLine && shapeStyle.dashLength != 0.0F && initialStart > model.getParagraphStart(initialStart)) {
				TextRun previousRun = model.getParagraphAt(initialStart - 1L);
				if (SprmUtil.hasSameFormat(model, textRun.getCellRef(), previousRun.getCellRef())) {
					shapeStyle.dashLength = 0.0F;
				}
			}
			if (shapeStyle.scale != 0.0F && runEnd < model.getParagraphEnd(initialStart)) {
				TextRun nextRun = model.getParagraphAt(runEnd);
				if (SprmUtil.hasSameFormat(model, textRun.getCellRef(), nextRun.getCellRef())) {
					shapeStyle.scale = 0.0F;
				}
			}
		} else if (charStyle.italic && shapeStyle.dashLength != 0.0F) {
			LayoutNode indentSource = element.getPrevious();
			if (indentSource == null && model.getParagraphStart(initialStart) == 0L) {
				LayoutNode node = element.getParent();
				if (node != null && node.getType() == 29) {
					PageState pageState = ((PageStateExtended) node).getPageState();
					if (pageState != null) {
						LayoutNode lastNode = pageState.getLastChild();
						if (lastNode != null && lastNode.getType() == 3) {
							node = lastNode;
						} else {
							node = null;
						}
					} else {
						node = null;
					}
				} else {
					for (; node != null && node.getType() != 8; node = node.getParent()) {}
					if (node != null) {
						node = node.getPrevious();
					}
					for (; node != null && node.getType() != 3; node = node.getLastChild()) {}
				}
				indentSource = node;
			}
			if (skippedMarks && !hasPrevious) {
				if (charStyle.level >= 15) {
					shapeStyle.dashLength = 0.0F;
				} else if (indentSource != null) {
					indentSource = indentSource.getPrevious();
				}
			}
			if (firstLine && indentSource != null) {
				shapeStyle.dashLength -= indentSource.getSpaceAfter();
				if (shapeStyle.dashLength < 0.0F) {
					shapeStyle.dashLength = 0.0F;
				}
			}
		}
		PooledFrameBorder frameBorder = (PooledFrameBorder) element.getFrameBorder();
		float leadingBorder = 0.0F;
		float trailingBorder = 0.0F;
		if (frameBorder != null) {
			if (!frameBorder.isLeftEmpty()) {
				leadingBorder = frameBorder.getLeftSize() + frameBorder.fixedTop;
			}
			if (!frameBorder.isRightEmpty()) {
				trailingBorder = frameBorder.getRightSize() + frameBorder.fixedBottom;
			}
		}
		if (firstLine) {
			layoutWidth -= shapeStyle.dashLength;
		}
		if (applyPosition) {
			if (firstLine) {
				element.setStartGap(shapeStyle.dashLength);
			} else if (applyPosition) {
				element.setStartGap(0.0F);
			}
			if (shapeStyle.shapeType == 1) {
				element.setLeftIndent(shapeStyle.miterLimit);
				element.setRightIndent(shapeStyle.lineWidth);
			} else {
				element.setLeftIndent(shapeStyle.lineWidth);
				element.setRightIndent(shapeStyle.miterLimit);
			}
			element.setLocation(x + element.getStartGap() + leadingBorder, y + element.getY());
			element.setLineExtent(lineExtent);
		}
		float remaining = layoutWidth - (leadingBorder + trailingBorder);
		element.setDirection(shapeStyle.shapeType);
		element.removeFrom(element.getFirstChild(), true);
		boolean touched = shapeStyle.touched;
		LayoutHelper.prepareRange(model, initialStart, runEnd, FlagUtil.isSet(flags, 29) ? line_end : Math.max(line_end, runEnd), charStyle, shapeStyle);
		LayoutNode currentLine = DrawObjectFactory.createFromType(textRun, (short) 2, null);
		element.appendChild(currentLine);
		((app.text.layout3.LayoutNode) currentLine).setBaseOffset((int) (startPosition - initialStart));
		((app.text.layout3.LayoutNode) currentLine).setExtraOffset((int) (runEnd - initialStart));
		currentLine.setType((short) 2);
		float wrapShift = 0.0F;
		float unusedGap = 0.0F;
		float shiftTotal = 0.0F;
		float offset = 0.0F;
		float unusedOffset = 0.0F;
		float leftInset = shapeStyle.lineWidth;
		// 布局表格专用
		boolean forceSplit = FlagUtil.isSet(flags, 4);
		boolean justFirst = forceSplit;
		int status = 0;
		boolean checkWrap = FlagUtil.isSet(flags, 3);
		int lineLength = 0;
		Object unusedObject = null;
		boolean clearNumber = true;
		boolean flipped = false;
		boolean keepLastLine = false;
		float extraSpace = 0.0F;
		boolean halfNumber = paraStyle.numberMode == 1;
		float numberIndent = 0.0F;
		boolean jalsaLio = false;
		for (LayoutNode node = parentNode; node != null; node = node.getParent()) {
			if (node instanceof TextFrame) {
				TextFrame textFrame = (TextFrame) node;
				if (textFrame.getJalsaLioInfo() != null) {
					jalsaLio = textFrame.getJalsaLioInfo().getJalsaLio_NodeType() > 0;
					break;
				}
			}
		}
		lines:
		while (remaining > 0.0F && realEndPosition > startPosition || forceSplit && currentLine == element.getFirstChild() || flipped) {
			float indent = computeIndent(paraStyle, element, shapeStyle, firstLine);
			if (!firstLine && jalsaLio) {
				indent = (charStyle.effects.layoutMode == 16 ? indent : 0.0F) + numberIndent;
			}
			TextObject numberText = null;
			// 构建项目编号文本
			if (firstLine) {
				float baseIndent = computeIndent(paraStyle, element, shapeStyle, false);
				TextRun numberRun = textRun;
				long runEndPos = textRun.getEnd(model);
				TextRun prevRun = model.getElementAt(runEndPos - 1L);
				CellFormat cellFormat = model.getEditor();
				if (!FlagUtil.isSet(flags, 29)) {
					boolean conflicting = ((AttrStyleManager) cellFormat).isConflicting(prevRun, textRun, charStyle);
					long nextEnd = -1L;
					TextRun lastRun;
					for (; conflicting && nextEnd <= line_end; conflicting = ((AttrStyleManager) cellFormat).isConflicting(lastRun, numberRun, charStyle)) {
						numberRun = model.getLeafElement(runEndPos);
						nextEnd = numberRun.getEnd(model);
						if (nextEnd == runEndPos) {
							break;
						}
						lastRun = model.getElementAt(nextEnd - 1L);
						runEndPos = nextEnd;
					}
				}
				numberText = element.buildNumberText(model, numberRun, leftInset, indent, baseIndent, (short) 2, paraStyle.numberFormat, shapeStyle, paraStyle, charStyle, flags);
				clearNumber = false;
				if (numberText != null) {
					if (charStyle.numberPosition == 2) {
						indent = 0.0F;
					}
					if (halfNumber) {
						indent += baseIndent == 0.0F ? numberText.getWidth() : numberText.getWidth() / 2.0F;
					} else {
						indent += numberText.getWidth();
						numberIndent = numberText.getWidth();
					}
				} else if (jalsaLio && cellFormat.getLevelF(textRun) == -1) {
					LayoutNode otherNode;
					for (otherNode = element.getPrevious(); otherNode != null && otherNode instanceof LayoutElement && cellFormat.getLevelF(otherNode.getAnchorInfo()) == -1; otherNode = otherNode.getPrevious()) {}
					if (otherNode != null && otherNode instanceof LayoutElement && ((LayoutElement) otherNode).getNumberText() != null) {
						indent += ((LayoutElement) otherNode).getNumberText().getWidth();
						numberIndent = ((LayoutElement) otherNode).getNumberText().getWidth();
					}
				}
			}
			float firstIndent = indent;
			if (shapeStyle.shapeType == 1) {
				currentLine.setRightIndent(indent);
			} else {
				currentLine.setLeftIndent(indent);
			}
			float remainingExtent = lineExtent - indent;
			currentLine.setLocation(offset, currentLine.getY());
			currentLine.setLayingOut(true);
			status = layoutLine3(model, (app.text.layout3.LayoutNode) currentLine, attrManager, textRun, charStyle, paraStyle, shapeStyle, numberText,
					useBounds ? wrapItems : null, useBounds ? placedItems : null, leftInset + firstIndent, offset, firstIndent,
					remaining, remainingExtent, initialStart, runEnd, line_end, flags, 0);
			currentLine.setLayingOut(false);
			float lineSize = currentLine.getSize((byte) 0);
			if (status == 6) {
				ParagraphBox paragraphBox = (ParagraphBox) DrawObjectFactory.createFromType(textRun, (short) 14, null);
				status = LineBreakLayout.getInstance()
						.layoutMath(model, attrManager, textRun, element, element, paragraphBox, currentLine, numberText, charStyle, paraStyle,
						shapeStyle, wrapItems, placedItems, offset, firstIndent, remaining, remainingExtent, leftInset, initialStart, runEnd,
						line_end, flags, useBounds, status);
				if (!paragraphBox.isEmptyPage()) {
					paragraphBox.setHasNumber(numberText != null);
					lineSize = paragraphBox.getSize((byte) 0);
					currentLine = paragraphBox;
				}
			} else if (status == 9) {
				ParagraphBox paragraphBox = (ParagraphBox) DrawObjectFactory.createFromType(textRun, (short) 14, null);
				status = FormulaLayout.getInstance()
						.layoutFormula(model, attrManager, textRun, element, element, paragraphBox, currentLine, numberText, charStyle, paraStyle,
						shapeStyle, wrapItems, placedItems, offset, firstIndent, remaining, remainingExtent, leftInset, initialStart, runEnd,
						line_end, flags, useBounds, status);
				if (!paragraphBox.isEmptyPage()) {
					paragraphBox.setHasNumber(numberText != null);
					lineSize = paragraphBox.getSize((byte) 0);
					currentLine = paragraphBox;
				}
			}
			if (lineSize <= 0.0F) {
				break;
			}
			if (forceSplit && (int) (lineSize - remaining) > 0 || currentLine.getFirstChild() == null
					|| status == 4 && currentLine.getFirstChild() instanceof RunSegment && ((RunSegment) currentLine.getFirstChild()).segmentType == 1
					&& currentLine.getFirstChild().getPrevious() == null && currentLine.getFirstChild().getNext() == null) {
				checkWrap = false;
			}
			if (currentLine.getPrevious() == null && wrapItems != null && wrapItems.size() > 0) {
				if (useBounds && !FlagUtil.isSet(flags, 8)) {
					FlowUtil.registerWraps(model, null, element, realStartPosition, currentLine.getEnd(model), wrapItems, FlagUtil.isSet(flags, 16));
				}
			} else if (currentLine.getPrevious() == null) {
				checkWrap = false;
			}
			currentLine.setStartGap(currentLine.getStartGap() + wrapShift);
			boolean wrapAroundSide = false;
			LinkedBounds linkedBounds = null;
			float justifyWidth = lineSize;
			if (checkWrap) {
				if (firstLine) {
					justifyWidth += leadingBorder + shapeStyle.dashLength;
				}
				long lineEnd = currentLine.getEnd(model);
				if (runEnd == lineEnd) {
					justifyWidth += trailingBorder + shapeStyle.scale;
				} else if (runEnd < lineEnd) {
					float withBorder = justifyWidth + trailingBorder;
					if (!attrManager.isBlockedNone(model.getElementAt(runEnd - 1L), element.getAnchorInfo(), charStyle, false)) {
						justifyWidth = withBorder + shapeStyle.scale;
					} else {
						float spaceBefore = 0.0F;
						if (lineEnd < line_end) {
							TextRun nextParagraph = model.getParagraphAt(lineEnd - 1L);
							if (nextParagraph != null && lineEnd == nextParagraph.getEnd(model)) {
								if (attrManager.isSpaceAfterAuto(nextParagraph)) {
									spaceBefore = 5.0F * DlgUtility.POINT_TO_PIXEL;
								} else {
									float spacing = attrManager.getSpaceAfter(nextParagraph);
									if (attrManager.isSpaceAfterRelative(nextParagraph)) {
										spacing *= LayoutUtils.getFontSize(model, lineEnd);
									}
									spaceBefore = spacing * DlgUtility.POINT_TO_PIXEL;
								}
							}
						}
						justifyWidth = withBorder + spaceBefore;
					}
				}
			}
			while (linkedBounds == null && checkWrap) {
				if (firstLine) {
					linkedBounds = FlowUtil.findWrapBounds(model, element, 5, element.getContentOrigin((byte) 0) + offset + wrapShift, y + leftInset, justifyWidth, remainingExtent + indent, wrapItems);
				} else {
					linkedBounds = FlowUtil.findWrapBounds(model, element, 5, element.getOriginX() + offset + wrapShift, y + leftInset, justifyWidth, remainingExtent + indent, wrapItems);
				}
				if (linkedBounds != null) {
					linkedBounds = FlowUtil.adjustBounds(linkedBounds, shapeStyle);
				}
				if (linkedBounds == null || linkedBounds.width != 0.0F || !(linkedBounds.height > 0.0F)) {
					break;
				}
				if (LayoutUtils.compareLengthsTwips(lineSize, remaining, 1) || forceSplit) {
					wrapShift += linkedBounds.height;
				}
				linkedBounds = null;
				if (!(wrapShift > 0.0F) || !(wrapShift + lineSize <= remaining)) {
					break;
				}
			}
			int lineFlags = linkedBounds != null && linkedBounds.next != null && !shapeStyle.hiddenShape ? FlagUtil.set(flags, 12, true) : flags;
			float minExtent = 0.25F * DlgUtility.PIXEL_UNIT;
			if (wrapShift != 0.0F) {
				if (LayoutUtils.compareLengthsTwips(wrapShift + lineSize, remaining, 4)) {
					if (element.getFirstChild() != currentLine || !forceSplit && applyPosition) {
						if (element.getFirstChild() == currentLine) {
							filledWidth = 0.0F;
							break;
						}
						startPosition = currentLine.getEnd(model);
						filledWidth += lineSize;
						LayoutNode finishedLine = currentLine;
						if (continuedLine && status == 4 || (!applyPosition || startPosition >= realEndPosition) && (applyPosition || startPosition >= endPosition)) {
							currentLine = null;
							break;
						}
						currentLine = DrawObjectFactory.createFromType(textRun, (short) 2, null);
						insertNodeAfter(element, finishedLine, currentLine);
						((app.text.layout3.LayoutNode) currentLine).setBaseOffset((int) (startPosition - initialStart));
						((app.text.layout3.LayoutNode) currentLine).setExtraOffset((int) (runEnd - initialStart));
						currentLine.setType((short) 2);
						if (shapeStyle.hasReflection && remaining < 0.0F) {
							boolean toggled = !flipped;
						}
						break;
					}
					wrapShift = remaining - lineSize;
					checkWrap = false;
					linkedBounds = null;
				}
				offset += wrapShift;
				remaining -= wrapShift;
				filledWidth += wrapShift;
				shiftTotal += wrapShift;
				if (linkedBounds == null) {
					linkedBounds = new LinkedBounds();
					linkedBounds.x = x + offset + wrapShift;
					linkedBounds.y = y;
					linkedBounds.width = remainingExtent + firstIndent;
					linkedBounds.height = lineSize;
					lineFlags = flags;
					wrapAroundSide = true;
					minExtent = 0.0F;
				}
			}
			lineLength = (int) (currentLine.getEnd(model) - currentLine.getStart(model));
			if (linkedBounds != null) {
				float savedSize = lineSize;
				LayoutNode wrapLine = DrawObjectFactory.createFromType(textRun, (short) 3, null);
				((app.text.layout3.LayoutNode) wrapLine).setBaseOffset((int) (startPosition - initialStart));
				LayoutNode previousLine = currentLine.getPrevious();
				NodeRecycler.getInstance().recycle(currentLine, paraStyle, shapeStyle, model, wrapItems);
				if (previousLine != null) {
					previousLine.setNext(wrapLine);
					wrapLine.setPrevious(previousLine);
					currentLine.dispose();
					currentLine = wrapLine;
					currentLine.setParent(element);
				} else {
					element.removeFrom(currentLine, true);
					element.appendChild(wrapLine);
					currentLine = wrapLine;
				}
				currentLine.setType((short) 2);
				if (shapeStyle.shapeType == 1) {
					currentLine.setRightIndent(indent);
				} else {
					currentLine.setLeftIndent(indent);
				}
				currentLine.setLocation(offset, currentLine.getY());
				currentLine.setStartGap(shiftTotal);
				currentLine.setLayingOut(true);
				if (numberText != null) {
					numberText.setOffset(offset);
					numberText.setStartGap(0.0F);
					numberText.setEndGap(0.0F);
				}
				long segmentStart = startPosition;
				long segmentEnd = segmentStart;
				float maxSize = 0.0F;
				float maxExtent = 0.0F;
				float minDepth = 2.1474836E09F;
				while (true) {
					if (linkedBounds != null) {
						float minWidth = minExtent;
						minDepth = Math.min(minDepth, linkedBounds.height);
						if (!(firstIndent > 0.0F) && !(leftInset > 0.0F)) {
							if (linkedBounds.width <= minWidth && minWidth > 0.0F) {
								linkedBounds = linkedBounds.next;
								continue;
							}
						} else {
							float shift = 0.0F;
							if (firstLine) {
								if (paraStyle.lineRule == 3) {
									float gridPos;
									for (gridPos = paraStyle.bulletSize - shapeStyle.lineWidth; gridPos < linkedBounds.y; gridPos += paraStyle.bulletSize) {}
									linkedBounds.width -= gridPos - linkedBounds.y;
									linkedBounds.y = gridPos;
								} else {
									if (currentLine.getFirstChild() == null) {
										shift = firstIndent;
									}
									linkedBounds.y += shift;
								}
							} else if (firstIndent > linkedBounds.y) {
								linkedBounds.width -= firstIndent - linkedBounds.y;
								linkedBounds.y = firstIndent;
							}
							if (firstLine && currentLine.getFirstChild() == null && linkedBounds.width - shift <= minExtent && linkedBounds.next == null) {
								linkedBounds.width = minExtent + 1.0F;
							} else {
								if (firstLine && linkedBounds.width - shift <= minWidth || linkedBounds.width - shift <= 0.0F) {
									linkedBounds = linkedBounds.next;
									continue;
								}
								linkedBounds.width -= shift;
							}
						}
						LayoutNode segment = DrawObjectFactory.createFromType(textRun, (short) 2, null);
						currentLine.appendChild(segment);
						segment.setLayingOut(true);
						segment.setType((short) 2);
						segment.setLocation(0.0F, 0.0F);
						((app.text.layout3.LayoutNode) segment).setBaseOffset((int) (segmentStart - initialStart));
						segment.setType((short) 2);
						if (segment == currentLine.getFirstChild()) {
							if (shapeStyle.shapeType != 0) {
								LinkedBounds lastBounds;
								for (lastBounds = linkedBounds; lastBounds.next != null; lastBounds = lastBounds.next) {}
								currentLine.setRight(lastBounds.offset);
								currentLine.setLeftIndent(lastBounds.offset);
							} else {
								currentLine.setRight(linkedBounds.y);
								currentLine.setLeftIndent(linkedBounds.y);
							}
						}
						float segmentSize = 0.0F;
						if (linkedBounds.width > minExtent) {
							LayoutHelper.resetLineState(shapeStyle);
							if (linkedBounds.y > 0.0F) {
								((app.text.layout3.LayoutNode) segment).setLineHeight(linkedBounds.width);
							}
							boolean savedSelected = shapeStyle.selected;
							shapeStyle.selected = false;
							status = layoutLine3(model, (app.text.layout3.LayoutNode) segment, attrManager, textRun, charStyle, paraStyle, shapeStyle, segment == currentLine.getFirstChild() ? numberText : null, null, null, 0.0F, offset,
									0.0F, remaining, linkedBounds.width, initialStart, realEndPosition, line_end, lineFlags, 0);
							segment.setRight(linkedBounds.y - currentLine.getX() + segment.getX());
							shapeStyle.selected = savedSelected;
							segment.setLayingOut(false);
							if (status == 6) {
								ParagraphBox paragraphBox = (ParagraphBox) DrawObjectFactory.createFromType(textRun, (short) 14, null);
								status = LineBreakLayout.getInstance()
										.layoutMath(model, attrManager, textRun, element, wrapLine, paragraphBox, segment, segment == currentLine.getFirstChild() ? numberText : null, charStyle, paraStyle, shapeStyle, wrapItems,
										placedItems, offset, linkedBounds.y - currentLine.getX(), remaining, linkedBounds.width, leftInset, initialStart, runEnd, line_end, flags, useBounds, status);
								if (!paragraphBox.isEmptyPage()) {
									segment = paragraphBox;
								}
							} else if (status == 9) {
								ParagraphBox paragraphBox = (ParagraphBox) DrawObjectFactory.createFromType(textRun, (short) 14, null);
								status = FormulaLayout.getInstance()
										.layoutFormula(model, attrManager, textRun, element, wrapLine, paragraphBox, segment, segment == currentLine.getFirstChild() ? numberText : null, charStyle, paraStyle, shapeStyle, wrapItems,
										placedItems, offset, linkedBounds.y, remaining, linkedBounds.width, leftInset, initialStart, runEnd, line_end, flags, useBounds, status);
								if (!paragraphBox.isEmptyPage()) {
									segment = paragraphBox;
									segment.setRight(linkedBounds.y - currentLine.getX() + segment.getX());
								}
							} else if (status == 3) {
								LayoutNode lastChild = segment.getLastChild();
								float limit = 0.0F;
								if (segment.getParent() != null && segment.getParent().getParent() != null && segment.getParent().getParent().getParent() != null) {
									limit = segment.getParent().getParent().getParent().getLimit();
								}
								if (attrManager.getWrapType(lastChild.getAnchorInfo().getCellRef()) == 3) {
									extraSpace = linkedBounds.width - segment.getSize((byte) 1);
									linkedBounds.next = null;
									if (extraSpace < 0.0F || limit != 0.0F && linkedBounds.height >= limit) {
										extraSpace = 0.0F;
									}
								}
							}
							segmentEnd = segment.getEnd(model);
							float segmentDepth = segment.getSize((byte) 0);
							float segmentLength = segment.getSize((byte) 1);
							boolean accept = wrapAroundSide;
							if (segmentDepth > 0.0F && segmentEnd > segmentStart && !accept) {
								if (segmentLength == 0.0F) {
									if (status > 2) {
										accept = true;
									}
								} else if (segmentLength > 0.0F) {
									if (status != 2 && status != 1) {
										if (LayoutUtils.compareLengthsTwips(segmentLength - ((app.text.layout3.LayoutNode) segment).getLineHeight(), linkedBounds.width, 2)) {
											accept = true;
										}
									} else {
										accept = true;
									}
								}
							}
							if (accept) {
								segmentSize = segment.getSize((byte) 0);
								maxExtent = Math.max(segmentLength, segment.getX() + segmentLength);
							} else {
								segmentSize = 0.0F;
							}
						}
						if (segmentSize == 0.0F || segment.getFirstChild() == null) {
							NodeRecycler.getInstance().recycle(segment, paraStyle, shapeStyle, model, wrapItems);
							currentLine.removeChild(segment, true);
							linkedBounds = linkedBounds.next;
							continue;
						}
						boolean wideNext = linkedBounds.next != null && linkedBounds.next.extent > UIConstants.DPIAdjust(22.4);
						segmentStart = segmentEnd;
						maxSize = Math.max(maxSize, segmentSize);
						((app.text.layout3.LayoutNode) currentLine).setExtraOffset((int) (segmentEnd - initialStart));
						if (segmentEnd < realEndPosition && status != 4 && (status != 3 || wideNext)) {
							linkedBounds = linkedBounds.next;
							continue;
						}
					}
					float finalSize = maxSize;
					currentLine.setSize(maxSize, maxExtent <= 0.0F ? lineExtent : maxExtent);
					currentLine.setLayingOut(false);
					if (finalSize > 0.0F && currentLine.getFirstChild() != null) {
						((AlignedLine) currentLine).alignLine(charStyle, paraStyle, shapeStyle, numberText, lineExtent, (short) 0, !FlagUtil.isSet(flags, 9));
						lineSize = currentLine.getSize((byte) 0) - shiftTotal;
						Object unusedResult = null;
						break;
					}
					startPosition = currentLine.getStart(model);
					element.removeFrom(currentLine, true);
					wrapShift = Math.max(Math.max(minDepth, 1.0F), savedSize);
					if (remaining <= indent + savedSize) {
						if (element.getFirstChild() != currentLine) {
							break lines;
						}
						if (!forceSplit) {
							filledWidth = 0.0F;
							break lines;
						}
						checkWrap = false;
					}
					currentLine = DrawObjectFactory.createFromType(textRun, (short) 2, null);
					element.appendChild(currentLine);
					((app.text.layout3.LayoutNode) currentLine).setBaseOffset((int) (startPosition - initialStart));
					currentLine.setType((short) 2);
					continue lines;
				}
			}
			long lineEndPosition = currentLine.getEnd(model);
			if (!forceSplit && endPositionTemp == realEndPosition && lineEndPosition > realEndPosition) {
				break;
			}
			float advance = lineSize + extraSpace;
			extraSpace = 0.0F;
			offset += advance;
			float consumed = linkedBounds != null && element.getPrevious() != null && (!checkWrap || !(element.getPrevious() instanceof FrameTextNode)) ? linkedBounds.height : advance;
			remaining -= charStyle.level >= 15 && linkedBounds != null && !(linkedBounds.width >= lineExtent) ? consumed : advance;
			if (applyPosition && !forceSplit && LayoutUtils.compareLengthsTwips(remaining, 0.0F, 1)) {
				filledWidth -= wrapShift;
				if (shapeStyle.arrowType != 4 && !inPageFrame) {
					float leadingGap = currentLine.getStartGap();
					if (FontUtils.isSpecialFont(((app.text.layout3.LayoutNode) currentLine).getFontKey())) {
						leadingGap -= FontUtils.getOffset(currentLine.getLimit());
					}
				}
				break;
			}
			filledWidth += advance;
			startPosition = lineEndPosition;
			if (currentLine.getParent() != element) {
				currentLine.setParent(element);
			}
			wrapShift = 0.0F;
			shiftTotal = 0.0F;
			firstLine = false;
			LayoutNode finishedLine = currentLine;
			if (continuedLine && status == 4 && status != 8 || (!applyPosition || startPosition >= realEndPosition) && (applyPosition || startPosition >= endPosition)) {
				if (inPageFrame && shapeStyle.scale > remaining && !forceSplit && !element.continued) {
					keepLastLine = true;
					startPosition = currentLine.getStart(model);
					break;
				}
				currentLine = null;
				break;
			}
			currentLine = DrawObjectFactory.createFromType(textRun, (short) 2, null);
			insertNodeAfter(element, finishedLine, currentLine);
			((app.text.layout3.LayoutNode) currentLine).setBaseOffset((int) (startPosition - initialStart));
			((app.text.layout3.LayoutNode) currentLine).setExtraOffset((int) (runEnd - initialStart));
			currentLine.setType((short) 2);
			if (shapeStyle.hasReflection && remaining < 0.0F) {
				flipped = !flipped;
			}
			if (forceSplit) {
				forceSplit = false;
				flags = FlagUtil.set(flags, 4, false);
			}
		}
		if (clearNumber) {
			element.clearNumberText();
		}
		paraStyle.timeB = restorePosition ? lastPosition : paraStyle.timeB;
		if (bounds != null) {
			LayoutUtils.restoreNodeBinding(element, element.getFirstChild(), null, bounds, charStyle, (short) 0, (byte) 1, filledWidth);
		}
		if (!(filledWidth <= 0.0F) && !keepLastLine) {
			element.setLayingOut(false);
			element.setSize(filledWidth, lineExtent);
			if (runEnd <= startPosition) {
				element.markEnd();
				result = null;
				if (runEnd == startPosition) {
					if (LayoutUtils.endsWithBreak(model, attrManager, charStyle, paraStyle, textRun)) {
						element.setEndKind(2);
					} else {
						element.setEndKind(0);
					}
					element.setEndGap(shapeStyle.scale);
				} else {
					element.setEndKind(1);
					element.setEndOffset(startPosition - initialStart);
					if (!attrManager.isBlockedNone(model.getElementAt(runEnd - 1L), element.getAnchorInfo(), charStyle, false)) {
						element.setEndGap(shapeStyle.scale);
					} else {
						float spaceBefore = 0.0F;
						if (startPosition < line_end) {
							TextRun nextParagraph = model.getParagraphAt(startPosition - 1L);
							if (nextParagraph != null && startPosition == nextParagraph.getEnd(model)) {
								if (attrManager.isSpaceAfterAuto(nextParagraph)) {
									spaceBefore = 5.0F * DlgUtility.POINT_TO_PIXEL;
								} else {
									float spacing = attrManager.getSpaceAfter(nextParagraph);
									if (attrManager.isSpaceAfterRelative(nextParagraph)) {
										spacing *= LayoutUtils.getFontSize(model, startPosition);
									}
									spaceBefore = spacing * DlgUtility.POINT_TO_PIXEL;
								}
							}
						}
						element.setEndGap(spaceBefore);
					}
				}
			} else if (applyPosition) {
				element.setEndGap(0.0F);
				if (frameBorder != null) {
					frameBorder.setRightEmpty(true);
					frameBorder.fixedBottom = 0.0F;
				}
				boolean moveRest = true;
				if (status != 4 && shapeStyle.hasReflection && currentLine != null) {
					LayoutNode sibling = currentLine.getPrevious();
					int count = 0;
					for (; sibling != null; sibling = sibling.getPrevious()) {
						count++;
					}
					boolean lastFits = currentLine.getStart(model) + lineLength >= runEnd;
					if (count >= 2 && (!lastFits || count >= 3)) {
						if (lastFits) {
							currentLine = currentLine.getPrevious();
							startPosition = currentLine.getStart(model);
							element.setSize(filledWidth - currentLine.getSize((byte) 0), lineExtent);
						}
					} else if (!justFirst) {
						result = element;
						element.setSize(0.0F, 0.0F);
						moveRest = false;
					}
				}
				if (moveRest) {
					LayoutElement nextElement = (LayoutElement) element.getContinuation();
					if (nextElement == null) {
						nextElement = (LayoutElement) DrawObjectFactory.createFromType(textRun, (short) 4, null);
						element.setContinuation(nextElement);
						nextElement.setParent(element.getParent());
					}
					nextElement.setLayingOut(true);
					nextElement.setCursorOffset(startPosition, model);
					if (currentLine != null) {
						nextElement.removeFrom(nextElement.getFirstLine(), true);
						if (currentLine.getPrevious() != null) {
							currentLine.getPrevious().setNext(null);
						}
						nextElement.setFirstChild(currentLine);
						currentLine.setPrevious(null);
						if (((app.text.layout3.LayoutNode) currentLine).hasFrame()) {
							RulerIndentMarker anchor = ((app.text.layout3.LayoutNode) currentLine).getFrame();
							while (anchor != null) {
								LayoutNode toRemove = anchor;
								anchor = (RulerIndentMarker) anchor.getNext();
								toRemove.dispose();
							}
						}
						((app.text.layout3.LayoutNode) currentLine).replaceFrame(null);
					}
					element.setNext(null);
					result = nextElement;
				}
			}
			if (!FlagUtil.isSet(flags, 8) && !FlagUtil.isSet(flags, 2)) {
				long endPos = startPosition;
				if (wrapItems != null && placedItems != null && (wrapItems.size() > 0 || placedItems.size() > 0)) {
					FlowUtil.mergeWraps(model, null, element, realStartPosition, realEndPosition, placedItems, wrapItems, FlagUtil.isSet(flags, 16));
					FlowUtil.commitWraps(model, element, realStartPosition, endPos, wrapItems, placedItems);
				}
			}
			element.finishLayout();
		} else {
			NodeRecycler.getInstance().recycle(currentLine, paraStyle, shapeStyle, model, wrapItems);
			result = element;
			element.setSize(0.0F, 0.0F);
			if (placedItems != null && placedItems.size() > 0) {
				placedItems.clear();
			}
		}
		element.getHolder().unlock();
		return result;
	}

    private static app.doc.view.render.LayoutNode layoutElement3(
            app.doc.model.DocumentModel model,
            app.text.run.CharStyle charStyle,
            app.text.run.ParaStyle paraStyle,
            app.text.run.ShapeStyle shapeStyle,
            LayoutElement element,
            java.util.Vector items, java.util.Vector others,
            float x, float y,
            float boxX, float boxY,
            long endCp, boolean paint, int flags) {

        app.doc.view.render.LayoutNode line3Result = layoutLine3(model, charStyle, paraStyle, shapeStyle, element, items, others,
                x, y, boxX, boxY, paint, flags, -1L, -1L, endCp, null);
        return line3Result;
    }

    public static app.doc.view.render.LayoutNode layoutItem2(
            app.doc.model.DocumentModel model,
            app.text.run.CharStyle charStyle,
            app.text.run.ParaStyle paraStyle,
            app.text.run.ShapeStyle shapeStyle,
            LayoutElement element,
            java.util.Vector items, java.util.Vector others,
            float x, float y, float boxX, float boxY,
            long endCp, boolean paint, int flags) {

        app.doc.view.render.LayoutNode result = null;
        if (element.position != null
                && model.getEditor().getLevelE(element.position) == 1
                && element.getEndOffset(model) - element.getStartOffset(model) == 1L
                && !((app.attrs.FtRangeAttr) element.position).isDirty()) {
            return layoutSimpleItem(model, charStyle, paraStyle, shapeStyle, element,
                    x, y, boxX, boxY, endCp, paint, flags);
        }

        short elementDir = 0;
        element.setDirectionValue(elementDir);
        element.setBorderFlag(shapeStyle.rounded);

        int nodeType = element.getNodeType();
        if (nodeType == 4) {
            result = delegateLayout(model, charStyle, paraStyle, shapeStyle, element, items, others,
                    x, y, boxX, boxY, paint, flags, elementDir);
        } else if (nodeType == 24 || nodeType == 25) {
            if (shapeStyle.rounded) {
                result = null;
            } else {
                result = app.text.engine.links.LinkRemover.layout(model, charStyle, paraStyle, shapeStyle,
                        (FlowItem) element, x, y, boxX, boxY, paint, flags);
            }
            ((FlowItem) element).setRangeFlag(app.style2.RevisionTips.isInRange(element.getRangeStart(model), element.getRangeEnd(model), model));
        } else if (nodeType == 66) {
            ((FrameLayoutBox) element).relayout(charStyle, paraStyle, items, others);
            result = null;
        } else if (app.text.run.FlagUtil.isSet(flags, 19) && !app.text.run.FlagUtil.isSet(flags, 25) && !charStyle.smartQuotes) {
            result = fitLine(model, charStyle, paraStyle, shapeStyle, element, items, others,
                    x, y, boxX, boxY, endCp, paint, flags);
        } else {
            result = layoutElement3(model, charStyle, paraStyle, shapeStyle, element, items, others,
                    x, y, boxX, boxY, endCp, paint, flags);
        }

        if (result != element && shapeStyle.rounded && element.getNodeType() != 3) {
            if (others != null && items != null) {
                if (!items.contains(element)) {
                    items.add(element);
                }

                long startCp = paraStyle.timeC;
                long s = element.getRangeStart(model);
                long e = element.getRangeEnd(model);
                if (!app.text.run.FlagUtil.isSet(flags, 8)) {
                    if (startCp == 0L || s >= startCp) {
                        FlowUtil.layoutItems(model, null, element, s, e, items, false);
                        if (!app.text.run.FlagUtil.isSet(flags, 2)) {
                            if (items != null && others != null
                                    && (items.size() > 0 || others.size() > 0)) {
                                FlowUtil.distributeItems(model, element, s, e, items, others);
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    private static app.doc.view.render.LayoutNode layoutSimpleItem(
            app.doc.model.DocumentModel model,
            app.text.run.CharStyle charStyle,
            app.text.run.ParaStyle paraStyle,
            app.text.run.ShapeStyle shapeStyle,
            LayoutElement element, float x, float y,
            float boxX, float boxY, long endCp, boolean paint, int flags) {

        short elementDir = 0;
        element.setDirectionValue(elementDir);
        element.setBorderFlag(shapeStyle.rounded);
        return layoutLine2(model, charStyle, paraStyle, shapeStyle, element,
                x, y, boxX, boxY, paint, flags, -1L, -1L, endCp, null);
    }

    private static app.doc.view.render.LayoutNode layoutLine2(
            app.doc.model.DocumentModel model,
            app.text.run.CharStyle charStyle,
            app.text.run.ParaStyle paraStyle,
            app.text.run.ShapeStyle shapeStyle,
            LayoutElement element,
            float x, float y, float boxX, float boxY,
            boolean paint, int flags,
            long hint1, long hint2, long endCp,
            app.geom.render.Bounds ioLayoutResult) {
        if (element.getLayoutCache() == null) {
            PooledHolder pooledBox = PooledHolder.obtain(element);
            LayoutElement.sharedCache.register(pooledBox);
            element.setLayoutCache(pooledBox);
        }
        element.updateMaxLength(-1.0f);
        element.getLayoutCache().lock();

        element.setDisabled(true);
        app.doc.view.render.LayoutNode result = null;

        app.style2.AttrStyleManager manager = (app.style2.AttrStyleManager) model.getEditor();
        app.doc.model.TextRun model1 = element.getModel();
        boolean breakCount = app.text.run.FlagUtil.isSet(flags, 6);
        long firstCp = model1.getStart(model);
        long runEnd = model1.getEnd(model);

        if (firstCp > endCp) {
            return null;
        }
        long runLimit = runEnd;
        long markEnd = firstCp + "[\u6587\u672c]\n".length();
        long itemStart = element.getRangeStart(model);
        long wrapStartCp = paraStyle.timeC;
        long clampedStart = wrapStartCp > itemStart
                ? wrapStartCp : itemStart;

        long limitCp = paraStyle.limitCp;
        long itemEnd = itemStart < limitCp && runEnd > limitCp
                ? limitCp : runEnd;

        app.doc.view.render.LayoutNode parentNode = element.getParent();
        boolean needRelayout = parentNode != null
                && parentNode.getNodeType() == 29;

        if (ioLayoutResult != null) {
            LayoutUtils.clearNodeBinding(element, element.getFirstChild(), ioLayoutResult, (byte) 1);
        }

        boolean isBeforeAnchor = !breakCount && itemStart == firstCp;
        long count = firstCp;
        boolean indentedStart = false;
        if (!app.text.run.FlagUtil.isSet(flags, 22)) {
            // 跳过段首的 0x0E、0x0F 控制字符
            for (; count <= itemStart; count += 1L) {
                char c = model.getCharAt(count);
                if (c != '\u000f' && c != '\u000e') {
                    isBeforeAnchor = count == itemStart;
                    if (isBeforeAnchor) {
                        indentedStart = firstCp != itemStart;
                    }
                    break;
                }
            }
        } else {
            isBeforeAnchor = itemStart == firstCp;
        }
        if (!isBeforeAnchor && firstCp == itemStart) {
            shapeStyle.dashLength = 0.0f;
        }

        float lineWidth = boxY - (shapeStyle.lineWidth + shapeStyle.miterLimit);
        float lineHeight = boxX;
        float lineAnchorOffset = lineWidth;
        float layoutHeight = 0.0f;

        boolean existRule = element.getPrevious() != null;

        if (charStyle.italic) {
            if (shapeStyle.flipH && firstCp > model.getParagraphStart(firstCp)
                    && app.text.engine.list.ListMatcher.isSameList(model, model1, model.getLeafElement(firstCp - 1L))) {
                shapeStyle.dashLength = 0.0f;
            }
            if (shapeStyle.flipV && runLimit < model.getParagraphEnd(runLimit)
                    && app.text.engine.list.ListMatcher.isSameList(model, model1, model.getLeafElement(runLimit))) {
                shapeStyle.scale = 0.0f;
            }
        }

        if (!existRule && shapeStyle.dashLength != 0.0f) {
            if (element.getParent() != null && element.getParent().getModel() != null
                    && itemStart != element.getParent().getStartOffset(model)
                    && !indentedStart && !shapeStyle.hasFill) {
                shapeStyle.dashLength = 0.0f;
            } else if (charStyle.italic
                    && shapeStyle.flipH
                    && itemStart == model.getParagraphStart(itemStart)) {
                shapeStyle.dashLength = 0.0f;
            }
        }

        if (shapeStyle.clipped) {
            if (isBeforeAnchor && shapeStyle.dashLength != 0.0f
                    && firstCp > model.getParagraphStart(firstCp)) {
                app.doc.model.TextRun run = model.getParagraphElement(firstCp - 1L);
                if (app.style2.SprmUtil.isSameStyle(model,
                        model1.getCachedAttr(), run.getCachedAttr())) {
                    shapeStyle.dashLength = 0.0f;
                }
            }
            if (shapeStyle.scale != 0.0f
                    && runLimit < model.getParagraphEnd(firstCp)) {
                app.doc.model.TextRun run = model.getParagraphElement(runLimit);
                if (app.style2.SprmUtil.isSameStyle(model,
                        model1.getCachedAttr(), run.getCachedAttr())) {
                    shapeStyle.scale = 0.0f;
                }
            }
        } else if (charStyle.italic && shapeStyle.dashLength != 0.0f) {
            app.doc.view.render.LayoutNode lastRun = element.getPrevious();
            if (lastRun == null && model.getParagraphStart(firstCp) == 0L) {
                app.doc.view.render.LayoutNode node = element.getParent();
                if (node != null && node.getNodeType() == 29) {
                    app.layout.pagestate.PageState pageState = ((app.layout.pagestate.PageStateExtended) node)
                            .getPageState();
                    if (pageState != null) {
                        app.doc.view.render.LayoutNode n = pageState.getLastChild();
                        if (n != null && n.getNodeType() == 3) {
                            node = n;
                        } else {
                            node = null;
                        }
                    } else {
                        node = null;
                    }
                } else {
                    while (node != null && node.getNodeType() != 8) {
                        node = node.getParent();
                    }
                    if (node != null) {
                        node = node.getPrevious();
                    }
                    while (node != null && node.getNodeType() != 3) {
                        node = node.getLastChild();
                    }
                }
                lastRun = node;
            }

            if (isBeforeAnchor && lastRun != null) {
                shapeStyle.dashLength -= lastRun.getExtraWidth();
                if (shapeStyle.dashLength < 0.0f) {
                    shapeStyle.dashLength = 0.0f;
                }
            }
        }

        app.draw.pattern.PooledFrameBorder border = (app.draw.pattern.PooledFrameBorder) element
                .getBorderDecor();
        float borderLeft = 0.0f;
        float borderRight = 0.0f;
        if (border != null) {
            if (!border.isLeftEmpty()) {
                borderLeft = border.getLeftSize()
                        + border.fixedTop;
            }

            if (!border.isRightEmpty()) {
                borderRight = border.getRightSize()
                        + border.fixedBottom;
            }
        }

        if (isBeforeAnchor) {
            lineHeight -= shapeStyle.dashLength;
        }

        if (paint) {
            if (isBeforeAnchor) {
                // 本段第一行, 设置缩进
                element.setMarginLeft(shapeStyle.dashLength);
            } else if (paint) {
                element.setMarginLeft(0.0f);
            }

            if (shapeStyle.shapeType == 1) {
                element.setMarginBottom(shapeStyle.miterLimit);
                element.setMarginRight(shapeStyle.lineWidth);
            } else {
                element.setMarginBottom(shapeStyle.lineWidth);
                element.setMarginRight(shapeStyle.miterLimit);
            }

            element.setPosition(x + element.getMarginLeft()
                            + borderLeft,
                    y + element.getMarginBottom());
            element.setWidth(lineWidth);
        }

        lineHeight -= (borderLeft + borderRight);

        element.setOrientation(shapeStyle.shapeType);

        element.removeChild(element.getFirstChild(), true);

        LayoutHelper.prepareRange(model, firstCp, runLimit,
                app.text.run.FlagUtil.isSet(flags, 29) ? endCp : Math.max(endCp, runLimit),
                charStyle, shapeStyle);

        app.doc.view.render.LayoutNode parentRun = LayoutNodeFactory.create(model1,
                (short) 2, null);
        element.appendChild(parentRun);
        ((app.text.layout3.LayoutNode) parentRun).setBaseOffset((int) (itemStart - firstCp));
        ((app.text.layout3.LayoutNode) parentRun).setExtraOffset((int) (markEnd - firstCp));
        parentRun.setDirectionValue((short) 2);

        float lineYBase = 0.0f;
        float lineStart = shapeStyle.lineWidth;
        boolean isTabAfterParagraph = app.text.run.FlagUtil.isSet(flags, 4);
        boolean lastLineTab = isTabAfterParagraph;
        int lineIndex = 0;
        boolean decorationSkipped = true;
        boolean deleteLine = app.text.run.FlagUtil.isSet(flags, 11);
        boolean wordBreak = false;
        boolean state = false;
        boolean halfIndent = paraStyle.lineMode == 1;
        while (lineHeight > 0.0f && markEnd > itemStart
                || isTabAfterParagraph && parentRun == element.getFirstChild()
                || wordBreak) {
            float x0 = computeIndent(paraStyle, element,
                    shapeStyle, isBeforeAnchor);
            TextObject decision = null;
            if (isBeforeAnchor) {
                float linePadding = computeIndent(paraStyle, element,
                        shapeStyle, false);
                app.doc.model.TextRun run = model1;
                long startCp = model1.getEnd(model);
                app.doc.model.TextRun endRun = model.getLeafElement(startCp - 1L);

                app.attrs.CellFormat sm = model.getEditor();
                if (!app.text.run.FlagUtil.isSet(flags, 29)) {
                    boolean conflicting = ((app.style2.AttrStyleManager) sm)
                            .isConflicting(endRun, model1, charStyle);
                    long newCp = -1L;
                    app.doc.model.TextRun prevRun;
                    for (; conflicting && newCp <= endCp;
                            conflicting = ((app.style2.AttrStyleManager) sm)
                                    .isConflicting(prevRun, run, charStyle)) {
                        run = model.getLeafElement(startCp);
                        newCp = run.getEnd(model);
                        if (newCp == startCp) {
                            break;
                        }
                        prevRun = model.getLeafElement(newCp - 1L);
                        startCp = newCp;
                    }
                }
                decision = element.createDecoration(model, run,
                        lineStart,
                        x0, linePadding, (short) 2, paraStyle.writingMode,
                        shapeStyle, paraStyle,
                        charStyle, flags);
                decorationSkipped = false;
                if (decision != null) {
                    if (charStyle.startOffset == 2) {
                        x0 = 0.0f;
                    }
                    if (halfIndent) {
                        x0 += linePadding == 0.0f ? decision
                                .getTextEnd() : decision
                                .getTextEnd() / 2.0f;
                    } else {
                        x0 += decision.getTextEnd();
                    }
                }
            }
            ((app.text.layout3.LayoutNode) parentRun).setLocked(decision != null);

            float indent = x0;
            if (shapeStyle.shapeType == 1) {
                parentRun.setMarginRight(x0);
            } else {
                parentRun.setMarginBottom(x0);
            }

            float remaining = lineWidth - x0;
            parentRun.setPosition(lineYBase, parentRun.getMarginBottom());
            parentRun.setDisabled(true);
            lineIndex = layoutLineContent(model, (app.text.layout3.LayoutNode) parentRun, manager,
                    model1, charStyle, paraStyle, shapeStyle, decision,
                    lineStart + indent, lineYBase, indent, lineHeight,
                    remaining, firstCp, markEnd, markEnd, flags, 0);
            parentRun.setDisabled(false);

            float linePadding = parentRun.getSpacingAfter((byte) 0);
            if (linePadding <= 0.0f) {
                break;
            }

            long lastCp = parentRun.getRangeEnd(model);
            if (!isTabAfterParagraph && limitCp == itemEnd
                    && lastCp > itemEnd) {
                break;
            }

            isBeforeAnchor = false;
            lineYBase += linePadding;
            if (paint && !isTabAfterParagraph
                    && LayoutUtils.compareLengthsTwips(lineHeight, 0.0f, 1)
                    && lineHeight + (shapeStyle.arrowType != 4
                    && !needRelayout ? parentRun.getExtraWidth() : 0.0f) < 0.0f) {
                break;
            }

            layoutHeight += linePadding;
            itemStart = lastCp;

            if (parentRun.getParent() != element) {
                parentRun.setParent(element);
            }

            if (deleteLine) {
                parentRun = null;
                break;
            }

            app.doc.view.render.LayoutNode prevRun = parentRun;
            if ((!breakCount || lineIndex != 4 || lineIndex == 8)
                    && itemStart < markEnd) {
                parentRun = LayoutNodeFactory
                        .create(model1, (short) 2, null);
                insertNodeAfter(element, prevRun, parentRun);
                ((app.text.layout3.LayoutNode) parentRun).setBaseOffset((int) (itemStart - firstCp));
                ((app.text.layout3.LayoutNode) parentRun).setExtraOffset((int) (markEnd - firstCp));
                parentRun.setDirectionValue((short) 2);
                if (shapeStyle.hasReflection && lineHeight < 0.0f) {
                    wordBreak = !wordBreak;
                }

                if (isTabAfterParagraph) {
                    isTabAfterParagraph = false;
                    flags = app.text.run.FlagUtil.set(
                            flags, 4, false);
                }
                continue;
            }

            if (needRelayout && shapeStyle.scale > lineHeight
                    && !isTabAfterParagraph
                    && !element.painting) {
                state = true;
                itemStart = parentRun.getRangeStart(model);
            } else {
                parentRun = null;
            }
            break;
        }

        if (decorationSkipped) {
            element.disposeDecoration();
        }

        if (ioLayoutResult != null) {
            LayoutUtils.layoutNodeBounds(element, element
                    .getFirstChild(), null, ioLayoutResult,
                    charStyle, (short) 0, (byte) 1, layoutHeight);
        }

        if (layoutHeight <= 0.0f || state) {
            PageLayout3.getInstance().removeItems(
                    parentRun, paraStyle, shapeStyle,
                    model, null);
            result = element;
            element.setSize(0.0f, 0.0f);
        } else {
            element.setDisabled(false);
            element.setSize(layoutHeight, lineWidth);

            if (deleteLine) {
                element.getLayoutCache().unlock();
                return null;
            }

            if (markEnd <= itemStart) {
                element.clearAll();
                result = null;
                if (markEnd == itemStart) {
                    element.setState(0);
                    element.setMarginTop(shapeStyle.scale);
                } else {
                    element.setState(1);
                    element.setRangeOffset(itemStart - firstCp);

                    if (!manager.isBlockedNone(
                            model.getLeafElement(runLimit - 1L),
                            element.getModel(), charStyle, false)) {
                        element.setMarginTop(shapeStyle.scale);
                    } else {
                        float l = 0.0f;
                        if (itemStart < endCp) {
                            app.doc.model.TextRun run = model
                                    .getParagraphElement(itemStart - 1L);
                            if (run != null
                                    && itemStart == run
                                    .getEnd(model)) {
                                if (manager.isSpaceAfterAuto(run)) {
                                    l = 5.0f
                                            * DlgUtility.POINT_TO_PIXEL;
                                } else {
                                    float length =
                                            manager
                                                    .getSpaceAfter(run);
                                    if (manager
                                            .isSpaceAfterRelative(run)) {
                                        length *= LayoutUtils
                                                .getFontSize(
                                                        model,
                                                        itemStart);
                                    }
                                    l = length * DlgUtility.POINT_TO_PIXEL;
                                }
                            }
                        }
                        element.setMarginTop(l);
                    }
                }
            } else if (paint) {
                element.setMarginTop(0.0f);
                if (border != null) {
                    border.setRightEmpty(true);
                    border.fixedBottom = 0.0f;
                }

                boolean split = true;

                if (lineIndex != 4 && shapeStyle.hasReflection
                        && parentRun != null) {
                    app.doc.view.render.LayoutNode prev = parentRun.getPrevious();
                    int lineCount = 0;
                    while (prev != null) {
                        lineCount++;
                        prev = prev.getPrevious();
                    }
                    boolean endParaMark = parentRun.getRangeEnd(model) >= runLimit;
                    if (lineCount >= 2
                            && (!endParaMark || lineCount >= 3)) {
                        if (endParaMark) {
                            parentRun = parentRun
                                    .getPrevious();
                            itemStart = parentRun
                                    .getRangeStart(model);
                            element.setSize(
                                    layoutHeight
                                            - parentRun
                                            .getSpacingAfter((byte) 0),
                                    lineWidth);
                        }
                    } else if (!lastLineTab) {
                        result = element;
                        element.setSize(0.0f, 0.0f);
                        split = false;
                    }
                }

                if (split) {
                    LayoutElement obj = (LayoutElement) element
                            .getLinkedNode();
                    if (obj == null) {
                        obj = (LayoutElement) LayoutNodeFactory
                                .create(model1,
                                        (short) 4, null);
                        element.setLinkedNode(obj);
                        obj.setParent(element.getParent());
                    }

                    obj.setDisabled(true);
                    obj.setCursorOffset(itemStart, model);

                    if (parentRun != null) {
                        obj.removeChild(
                                obj.getFirstChildRaw(), true);
                        if (parentRun.getPrevious() != null) {
                            parentRun.getPrevious()
                                    .setNext(null);
                        }
                        obj.setFirstChild(parentRun);
                        parentRun.setPrevious(null);
                        if (((app.text.layout3.LayoutNode) parentRun).hasFrame()) {
                            RulerIndentMarker marker = ((app.text.layout3.LayoutNode) parentRun).getFrame();
                            while (marker != null) {
                                app.doc.view.render.LayoutNode previous = marker;
                                marker = (RulerIndentMarker) marker.getNext();
                                previous.clearChildren();
                            }
                        }
                        ((app.text.layout3.LayoutNode) parentRun).replaceFrame(null);
                    }
                    element.setNext(null);
                    result = obj;
                }
            }
            element.updateMarkType();
        }
        element.getLayoutCache().unlock();
        return result;
    }

    // Fills a line with runs, breaks it at the width limit and places any trailing items.
    private static int layoutLine2(DocumentModel doc, LayoutNode line, AttrStyleManager attrManager, TextRun startRun, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle,
            TextObject textObj, float lineWidth, float ascent, float spacing, float lineHeight, float width, long start, long end, long stopPos,
            int flags, int method) {
        int ret = 0;
        // Keeps the width at entry. Widening at line 196 does not update it.
        paraStyle.availableWidth = width;
        line.setTextStyle(charStyle.styleInfo);
        line.setHasRevision(false);
        byte oldAlign = shapeStyle.lineStyle;
        long runStart = startRun.getRunStart(doc);
        long lineStart = line.getStartOffset(doc);
        long cursor = lineStart;
        char[] chars = "[文本]\n".toCharArray();
        float usedWidth = 0.0F;
        long breakPos = -1L;
        boolean verticalFlag = false;
        CellRef inlineCell = null;
        TextRun positionedRun = doc.getBidiRun(cursor);
        long runEnd = Long.MAX_VALUE;
        byte positionedRunBidiLevel = 0;
        // With no bidi run at the cursor, the level is 0 and runEnd is unbounded, so the inner
        // loop makes one pass.
        if (positionedRun != null) {
            runEnd = end;
            positionedRunBidiLevel = positionedRun.getBidiLevel(doc);
        }
        long storyType = BitMaskUtil.getTypeBits(cursor);
        boolean emptyLine = true;
        boolean collectFlag = false;
        boolean firstLine = true;
        // Flag 13 turns wrapping off. Flag 4 marks the first piece and is cleared once that piece
        // is laid out (line 321).
        boolean wrapEnabled = !FlagUtil.isSet(flags, 13);
        flags = FlagUtil.set(flags, 4, true);
        long ruleStartA = paraStyle.ruleStartA;
        long ruleStartB = paraStyle.ruleStartB;
        // Rule positions in another story are treated as 0, meaning absent. Later checks test for
        // > 0 or != 0.
        long addrA = storyType == BitMaskUtil.getTypeBits(ruleStartA) ? ruleStartA : 0L;
        long addrB = storyType == BitMaskUtil.getTypeBits(ruleStartB) ? ruleStartB : 0L;
        long createPos = paraStyle.createPos;
        long ruleStartC = storyType == BitMaskUtil.getTypeBits(createPos) ? createPos : 0L;
        long divisionPos = doc.getDivisionPos(cursor);
        CellRef prevCell = null;
        boolean splitRequested = false;
        boolean hasFrameCandidate = false;
        boolean keepAligned = true;
        boolean pendingBreak = false;
        byte lastAlignment = 0;
        boolean y = false;
        boolean ignoreSpace = false;
        boolean widthAdjusted = false;
        shapeStyle.widthExtended = false;
        int runType = charStyle.layoutInfo.layoutType;
        // && binds tighter than ||. Frame wrap is allowed for grid text that is not type 23 and
        // not in vertical modes 1–3, for type 21, or for type 18 in a type-11 document.
        boolean allowFrameWrap = charStyle.layoutInfo.gridEnabled && runType != 23
                && paraStyle.verticalMode != 1 && paraStyle.verticalMode != 2 && paraStyle.verticalMode != 3 || runType == 21
                || doc.getDocType() == 11 && runType == 18;
        // The line may not cross ruleStartC. A piece reaching it ends the line with code 8 (line
        // 177).
        if (ruleStartC > 0L) {
            stopPos = Math.min(stopPos, ruleStartC);
        }
        // The loop keeps running after a break only while grid handling has cleared keepAligned.
        while (cursor < stopPos && (ret == 0 || !keepAligned)) {
            TextRun dec = doc.getLeafElement(runStart);
            long currentEnd = end;
            // Run types 14, 16 and 27 skip range processing.
            boolean s16 = runType == 14 || runType == 16 || runType == 27;
            if (!s16) {
                PageLayout3.getInstance().processRange(doc, charStyle, paraStyle, shapeStyle, startRun, dec,
                        line, cursor, currentEnd, flags, method);
            }
            if (allowFrameWrap) {
                pendingBreak = false;
                short frameType = attrManager.getFrameType(dec, startRun);
                hasFrameCandidate = frameType > 0;
                if (hasFrameCandidate) {
                    int br = LayoutUtils.computeLayoutWidth(doc, dec, startRun, attrManager, charStyle, line, currentEnd, start, frameType);
                    // The low five bits of br drive grid layout. Bit 4 moves to the next grid
                    // alignment, bit 3 asks for a pending break, bit 2 keeps the line aligned, bit
                    // 1 sets y and bit 0 ignores spaces. For example, br = 12 (binary 01100) sets
                    // pendingBreak and keepAligned and clears y and ignoreSpace.
                    if ((br >>> 4 & 1) == 1) {
                        ++lastAlignment;
                    }

                    pendingBreak = (br >>> 3 & 1) == 1;
                    keepAligned = (br >>> 2 & 1) == 1;
                    y = (br >>> 1 & 1) == 1;
                    ignoreSpace = (br & 1) == 1;
                }
            }

            DecodedText dctv = DecodedText.obtain().set(chars, start, (int) (cursor - start), chars.length - (int) (cursor - start));
            emptyLine = false;

            long pieceEnd = cursor;
            boolean inLoop = true;
            long drawStartSub = cursor;

            // Splits the run range at bidi run boundaries. The last pass is the one where runEnd
            // reaches currentEnd.
            while (inLoop) {
                long subEnd = currentEnd;
                if (runEnd < currentEnd) {
                    subEnd = runEnd;
                } else {
                    inLoop = false;
                }

                if (ruleStartC > 0L) {
                    subEnd = Math.min(subEnd, ruleStartC);
                }

                short lbreak = getBreakKind(doc, dec);

                pieceLoop:
                while (true) {
                    if (pieceEnd < subEnd) {
                        boolean single = false;
                        long lend = findBreakPoint(doc, dctv, charStyle, paraStyle, shapeStyle, dec, cursor, subEnd, drawStartSub, lbreak, wrapEnabled, flags);
                        pieceEnd = ruleStartC != 0L ? Math.min(lend, ruleStartC) : lend;

                        // With a pending break, a piece that reaches the run end is cut one
                        // character short so that the last character is laid out on its own next
                        // pass, which then sets y. A piece of at most one character sets y at
                        // once.
                        if (pendingBreak) {
                            if (splitRequested) {
                                y = true;
                                splitRequested = false;
                            } else if (pieceEnd == currentEnd) {
                                if (pieceEnd - cursor <= 1L) {
                                    y = true;
                                    splitRequested = false;
                                } else {
                                    --pieceEnd;
                                    splitRequested = true;
                                }
                            }
                        }

                        // A zero-length piece outside frame handling is forced to one character so
                        // that cursor always advances and the loop ends.
                        if (pieceEnd == cursor && !pendingBreak && !hasFrameCandidate) {
                            single = true;
                            ++pieceEnd;
                        }

                        if (single) {
                            inlineCell = (CellRef) DrawObjectFactory.createFromType(dec, (short) 1, doc);
                        } else {
                            inlineCell = (CellRef) DrawObjectFactory.createFromType(dec, (short) 0, doc);
                        }
                        if (inlineCell instanceof TextRun7) {
                            ((TextRun7) inlineCell).specialRun = startRun != null && attrManager.getAttrKind(startRun) == 1 && !((FtRangeAttr) startRun).isCollapsed();
                        }

                        if (single && prevCell != null) {
                            alignVertical(prevCell, inlineCell, false, 0.0F, charStyle, width - prevCell.getX());
                            usedWidth += prevCell.getWidth();
                        }

                        if (hasFrameCandidate) {
                            inlineCell.setGridAlign(lastAlignment);
                        }

                        ret = layoutElement(doc, charStyle, paraStyle, shapeStyle, startRun, line, inlineCell, lineWidth,
                                0.0F, usedWidth, width - usedWidth, positionedRunBidiLevel, single ? 1 : 0,
                                cursor, pieceEnd, start, flags, true, divisionPos, 0);
                        if (inlineCell.getKind() == 23) {
                            ((FieldTextRun) inlineCell).finishField();
                        }

                        if (ret == 0 && ruleStartC != 0L && inlineCell.getEndOffset(doc) >= ruleStartC) {
                            ret = 8;
                        }

                        if (y && hasFrameCandidate) {
                            FrameLayoutHelper.adjustGridCell(doc, charStyle, paraStyle, shapeStyle, line, inlineCell, ignoreSpace, 1);
                        }

                        // layoutElement may move the cell, so usedWidth follows its x.
                        if (usedWidth != inlineCell.getX()) {
                            usedWidth = inlineCell.getX();
                        }

                        float runWidth = inlineCell.getWidth();
                        // A single character that does not fit: widen the line once to the page width.
                        if (single && !shapeStyle.fixedWidth && FrameLayoutHelper.isLess(width - usedWidth, runWidth, 2) && !widthAdjusted && paraStyle.wrapMode == 0) {
                            shapeStyle.widthExtended = true;
                            widthAdjusted = true;
                            shapeStyle.lineStyle = 0;
                            float pageWidth = DrawingDefaults.pageWidth;
                            width = shapeStyle.shapeType == 1 ? pageWidth - line.getRightMargin() : pageWidth - line.getLeftMargin();
                        }

                        // A numbered single cell does not count its advance now. It stays as
                        // prevCell and is counted at line 163 by the next single cell, or aligned
                        // at the line end.
                        if (single) {
                            prevCell = null;
                            if (((TextRun7) inlineCell).getNumberType() > 0) {
                                runWidth -= inlineCell.getWidth();
                                prevCell = inlineCell;
                            }
                        } else if (prevCell != null && ((TextRun7) prevCell).getNumberType() == 3
                                && adjustNumericRun(doc, prevCell, inlineCell, dctv, shapeStyle, charStyle, paraStyle, cursor, currentEnd, drawStartSub, true)) {
                            runWidth += prevCell.getWidth();
                            prevCell = null;
                        }
                        usedWidth += runWidth;
                        cursor = pieceEnd;
                        // A grid-adjusted cell that overflows is reported as a width break (2).
                        if (y && hasFrameCandidate && ret == 0) {
                            ret = width - usedWidth < 0.0F ? 2 : ret;
                        }
                        if (ret != 0) {
                            breakPos = inlineCell.getEndOffset(doc);
                            verticalFlag = usedWidth >= width;

                            // A page break right after the break point belongs to this line.
                            if (ret == 3 && breakPos + 1L == paraStyle.sectionEnd && breakPos + 1L <= stopPos) {
                                if (!FlagUtil.isSet(flags, 5) && doc.getCharAt(breakPos) == '\f') {
                                    ++breakPos;
                                    verticalFlag = true;
                                    if (inlineCell.getKind() == 0) {
                                        ((TextRun7) inlineCell).truncateTo((int) (breakPos - start), true);
                                    } else {
                                        inlineCell.setEnd((int) (breakPos - start));
                                    }
                                }
                            }

                            // A page-type break at the very start of the cell leaves the cell
                            // empty on this line, so it and its followers are removed.
                            if (ret == 4 && breakPos == inlineCell.getStartOffset(doc)) {
                                line.removeFrom(inlineCell, true);
                            }

                            // Only a width overflow inside a frame keeps laying out pieces. ret
                            // returns to 0 while room remains.
                            if (ret != 2 || !hasFrameCandidate) {
                                inLoop = false;
                                break;
                            }
                            ret = width - usedWidth > 0.0F ? 0 : ret;
                        } else if (paraStyle.bulletType == 3) {
                            cursor = inlineCell.getEndOffset(doc);
                            pieceEnd = cursor;
                            byte barVal = inlineCell.getAlignFlags();
                            if ((barVal & 16) == 16) {
                                byte m7 = (byte) (barVal & 15);
                                float acumSize = inlineCell.getWidth() + inlineCell.getLeftMargin();
                                if ((m7 & 7) == 6) {
                                    acumSize += inlineCell.getRightMargin();
                                    usedWidth += inlineCell.getRightMargin();
                                }

                                int lowBits = 1;
                                CellRef nextCell = inlineCell;

                                // Collect the preceding cells of the same group and centre them on the grid.
                                while (true) {
                                    CellRef block = (CellRef) nextCell.getPrevious();
                                    if (block == null || block.getAlignFlags() != m7) {
                                        float acc = 0.0F;
                                        // Rounds the group size up to whole grid pitches. For
                                        // example, acumSize 25 with gridPitch 10 gives acc 30 and
                                        // rest 2.5. A size of 0 gives acc 0 and rest 0.
                                        for (float s = acumSize; s > 0.0F; s -= paraStyle.gridPitch) {
                                            acc += paraStyle.gridPitch;
                                        }

                                        float rest = (acc - acumSize) / 2.0F;
                                        byte high3Bits = (byte) (m7 & 7);
                                        boolean overflowed = false;

                                        // Walks the group forward from its first cell and shifts
                                        // every cell by rest. The first cell also gains rest as
                                        // left margin and the last cell gains it as right margin,
                                        // so the group grows by 2 * rest and sits centred.
                                        for (int i = 0; i < lowBits; ++i) {
                                            nextCell.setAlignFlags(high3Bits);
                                            if (i == 0) {
                                                nextCell.setLeftMargin(nextCell.getLeftMargin() + rest);
                                                usedWidth += rest;
                                            }

                                            nextCell.setX(nextCell.getX() + rest);
                                            if (i == lowBits - 1) {
                                                nextCell.setRightMargin(nextCell.getRightMargin() + rest);
                                                usedWidth += rest;
                                            }

                                            // A centred cell that now passes the width limit is
                                            // laid out again from its new x with the remaining
                                            // width. The line then ends at that cell and every
                                            // later child is dropped.
                                            if (nextCell.getOuterX((byte) 1) + nextCell.getOuterWidth((byte) 1) > width) {
                                                float tmpW = usedWidth - nextCell.getOuterWidth((byte) 1);
                                                divisionPos = doc.getDivisionPos(nextCell.getStartOffset(doc));
                                                ret = layoutElement(doc, charStyle, paraStyle, shapeStyle, startRun, line, nextCell,
                                                        lineWidth, 0.0F, nextCell.getX(), width - nextCell.getX(), positionedRunBidiLevel, single ? 1 : 0,
                                                        nextCell.getStartOffset(doc), nextCell.getEndOffset(doc), start, flags, false, divisionPos, 0);
                                                if (tmpW != nextCell.getX()) {
                                                    tmpW = nextCell.getX();
                                                }

                                                usedWidth = tmpW + nextCell.getOuterWidth((byte) 1);
                                                cursor = pieceEnd;
                                                breakPos = nextCell.getEndOffset(doc);
                                                verticalFlag = usedWidth >= width;
                                                inLoop = false;
                                                overflowed = true;
                                                inlineCell = nextCell;
                                                line.removeFrom(nextCell.getNext(), true);
                                                break;
                                            }

                                            nextCell = (CellRef) nextCell.getNext();
                                        }

                                        if (overflowed) {
                                            // Leaves the piece loop. inLoop is already false, so
                                            // control returns to the run loop.
                                            break pieceLoop;
                                        }
                                        break;
                                    }

                                    nextCell = block;
                                    ++lowBits;
                                    acumSize += block.getWidth();
                                }
                            }
                        }

                        if (firstLine) {
                            firstLine = false;
                            flags = FlagUtil.set(flags, 4, false);
                        }
                        continue;
                    }
                    // After a sub-range is used up, the next bidi run supplies the boundary and
                    // level. If there is none, the level is 0 and the boundary is unbounded.
                    if (inLoop) {
                        TextRun nextRun = doc.getBidiRun(cursor);
                        if (nextRun != null) {
                            runEnd = nextRun.getRunEnd(doc);
                            positionedRunBidiLevel = nextRun.getBidiLevel(doc);
                        } else {
                            positionedRunBidiLevel = 0;
                            runEnd = Long.MAX_VALUE;
                        }
                    }
                    break;
                }
            }

            // Inside a grid frame, a break that lands on a vertical tab, LF or CR at the run end
            // is cleared so that the mark stays on this line.
            if (cursor == currentEnd) {
                divisionPos = currentEnd;
                if (hasFrameCandidate && y) {
                    if (ret != 0) {
                        char endChar = doc.getCharAt(currentEnd);
                        if (endChar == 11 || endChar == '\n' || endChar == '\r') {
                            ret = 0;
                        }
                    }
                }
            }

            if (breakPos != -1L && ret == 2) {
                DecodedText dctvLine = DecodedText.obtain().set(chars, lineStart, 0, chars.length);
                long number = lineStart;
                boolean breakAfter = FlagUtil.isSet(flags, 5);
                long zh = number + (long) (FontUtils.findLineBreak(doc, dctvLine, verticalFlag, (int) (breakPos - lineStart),
                        FlagUtil.isSet(flags, 12) && !FlagUtil.isSet(flags, 30), positionedRunBidiLevel, shapeStyle.shapeType,
                        breakAfter, shapeStyle, charStyle) & 268435455);
            }
        }

        // Offsets are stored relative to start as int. A width break is resolved below, so the
        // cursor is kept for now.
        if (breakPos != -1L && ret != 2) {
            line.setEndOffset((int) (breakPos - start));
        } else {
            line.setEndOffset((int) (cursor - start));
        }

        // The loop never ran. The line gets width 1 and height 0 and keeps its original alignment.
        if (emptyLine) {
            line.setWidth(1.0F);
            line.setHeight(0.0F);
            shapeStyle.lineStyle = oldAlign;
            line.setBreakType(ret);
            return ret;
        }

        if (breakPos != -1L && ret == 2) {
            DecodedText dctvLine = DecodedText.obtain().set(chars, lineStart, 0, chars.length);
            if (collectFlag) {
                // Mask the text between laid-out children so it is not taken for a break point.
                dctvLine = dctvLine.copy();
                LayoutNode child = line.getFirstChild();
                long pos = lineStart;

                for (; child != null; child = child.getNext()) {
                    long childStart = child.getStartOffset(doc);
                    if (childStart > pos) {
                        int index = dctvLine.start + (int) (pos - lineStart);

                        while (pos < childStart) {
                            dctvLine.setCharAt(index, ',');
                            ++index;
                            ++pos;
                        }
                    }

                    pos = child.getEndOffset(doc);
                }

                if (pos < breakPos) {
                    int index = dctvLine.start + (int) (pos - lineStart);

                    while (pos < breakPos) {
                        dctvLine.setCharAt(index, ',');
                        ++index;
                        ++pos;
                    }
                }
            }

            // Looks at the run holding the character just before the break.
            boolean frameAtBreak = attrManager.getFrameType(doc.getLeafElement(breakPos - 1L), startRun) != 0;
            long number = BitMaskUtil.getTypeBits(start);
            boolean punctAtBreak = false;
            boolean zhPunc = paraStyle.bulletType >= 3 && number != 1152921504606846976L && number != 2305843009213693952L;
            if (zhPunc) {
                int charType = Character.getType(doc.getCharAt(breakPos));
                // Character.getType 20–24 and 29–30 are the dash, open, close, connector, other
                // and initial/final quote punctuation classes.
                if (charType >= 20 && charType <= 24 || charType >= 29 && charType <= 30) {
                    punctAtBreak = true;
                }
            }

            // Punctuation after the break point hangs at the end of the line.
            if (punctAtBreak && inlineCell != null) {
                shapeStyle.compressPunctuation = false;
                shapeStyle.hangingPunctuation = true;
                // The cell is widened by 1 and extended by one character so that the punctuation
                // stays on this line.
                inlineCell.setWidth(inlineCell.getWidth() + 1.0F);
                inlineCell.setEnd((int) (inlineCell.getEndOffset(doc) - start + 1L));
                ++breakPos;
                verticalFlag = true;
            }

            long number2 = lineStart;
            if (allowFrameWrap && frameAtBreak) {
                // A break inside a frame grid range moves to the start of the range. If the line
                // already starts within the range, the break stays at breakPos so that the line is
                // not left empty.
                long[] range = LayoutUtils.getLayoutRanges(doc, breakPos, true);
                if (range != null) {
                    if (line.getFirstChild() != null && line.getFirstChild().getStartOffset(doc) >= range[0]) {
                        number2 = breakPos;
                    } else {
                        number2 = range[0];
                    }
                }
            } else {
                int packedBreak = FontUtils.findLineBreak(doc, dctvLine, verticalFlag, (int) (breakPos - lineStart),
                        FlagUtil.isSet(flags, 12) && !FlagUtil.isSet(flags, 30), positionedRunBidiLevel, shapeStyle.shapeType,
                        FlagUtil.isSet(flags, 5), shapeStyle, charStyle);
                // The low 28 bits (268435455 = 0x0FFFFFFF) hold the break offset from lineStart,
                // and the sign bit reports a forced break as ret 1. For example, 0x80000005 puts
                // the break 5 characters after lineStart with ret 1.
                number2 += (long) (packedBreak & 268435455);
                if ((packedBreak & Integer.MIN_VALUE) != 0) {
                    ret = 1;
                }

                // If the found break falls in a grid range that starts at lineStart, breakPos is
                // kept so that the line keeps some content.
                if (allowFrameWrap && FrameLayoutHelper.getGridCount(doc, number2) > 0) {
                    long[] range = LayoutUtils.getLayoutRanges(doc, number2, true);
                    if (range != null) {
                        if (range[0] == lineStart) {
                            number2 = breakPos;
                        } else {
                            number2 = range[0];
                        }
                    }
                }
            }

            // Nothing fits before the break, so all children are dropped and the line is returned
            // empty with its alignment restored.
            if (number2 == lineStart) {
                line.removeFrom(line.getFirstChild(), true);
                shapeStyle.lineStyle = oldAlign;
                shapeStyle.lineFilled = false;
                line.setBreakType(ret);
                return ret;
            }

            // The break lies past the last laid-out cell, so that cell is stretched to it and
            // remeasured with its border insets. A trailing vertical tab, LF or CR turns this into
            // a type-3 break without the paragraph mark width.
            if (number2 > breakPos && inlineCell != null) {
                PooledFrameBorder border = (PooledFrameBorder) inlineCell.getBorder();
                inlineCell.setEnd((int) (number2 - start));
                inlineCell.setWidth(inlineCell.measureWidth(doc, charStyle, paraStyle, shapeStyle) + (border != null
                        ? border.getLeftSize() + border.getRightSize()
                        : 0.0F));
                char lastChar = dctvLine.charAt((int) (number2 - lineStart - 1L) + dctvLine.start);
                if (lastChar == 11 || lastChar == 10 || lastChar == 13) {
                    ret = 3;
                    inlineCell.setWidth(inlineCell.getWidth() - GlyphSpacing.paragraphMarkWidth);
                }
            }

            boolean bidiShift = false;
            // The bidi break adjustment applies only to right-to-left level-1 text in direction 1,
            // and never to type-3 or type-4 breaks.
            if (charStyle.bidiEnabled && ret != 4 && ret != 3 && positionedRunBidiLevel == 1 && shapeStyle.shapeType == 1) {
                int[] bidiBreak = FontUtils.findWordBreak(dctvLine.getChars(), (int) (number2 - lineStart), (int) (breakPos - lineStart));
                if (bidiBreak != null) {
                    number2 = bidiBreak[0] + lineStart;
                    bidiShift = bidiBreak[1] == 1;
                }
            }

            LayoutNode lc = null;
            lc = findBreakNode(doc, charStyle, paraStyle, shapeStyle, line, lineWidth, number2, true);
            // On a type-3 break, the last text cell gets break mark 2. A mark that was 1 is hidden
            // first.
            if (ret == 3) {
                LayoutNode lastLine = line.getLastChild();
                if (lastLine != null && lastLine.getKind() == 0) {
                    if (((CellRef) lastLine).getBreakMark() == 1) {
                        ((TextRun7) lastLine).setMarkHidden(true);
                    }

                    ((CellRef) lastLine).setBreakMark((byte) 2);
                }
            }

            if (bidiShift && lc != null) {
                GlyphPainter glyphPainter = new GlyphPainter();
                glyphPainter.init(doc, paraStyle, shapeStyle, startRun, lc.getStyleKey());
                float childWidth = 0.0F;

                for (LayoutNode child = line.getFirstChild(); child != null; child = child.getNext()) {
                    childWidth += child.getWidth();
                }

                // When the painter no longer fits beside the children, the line is broken again at
                // the adjusted position.
                if (lineHeight - childWidth - glyphPainter.getWidth() <= 0.0F) {
                    findBreakNode(doc, charStyle, paraStyle, shapeStyle, line, lineWidth,
                            FontUtils.findWordBreak(dctvLine.getChars(), (int) (number2 - lineStart), (int) (breakPos - lineStart))[0] + lineStart, true);
                }

                glyphPainter.setPosition(line.getY(), line.getX());
                line.setGlyphPainter(glyphPainter);
                line.setLocation(glyphPainter.getWidth() + glyphPainter.getGap(), line.getX());
            }

            DecodedText.release(dctvLine);
        }

        if (prevCell != null) {
            alignVertical(prevCell, null, false, 0.0F, charStyle, width - prevCell.getX());
        }

        // Method 2 skips relayout.
        if (method != 2) {
            relayoutLines(line, doc, charStyle, paraStyle, shapeStyle);
        }

        line.finishLayout(charStyle, paraStyle, shapeStyle, textObj, width, (short) 1, !FlagUtil.isSet(flags, 9) || method == 1 || method == 2, doc);
        // Layout modes 1 and 2 lay the runs out again; other modes merge similar runs.
        if (charStyle.layoutMode != 1 && charStyle.layoutMode != 2) {
            joinSimilarRuns(line, doc, shapeStyle, start);
        } else {
            layoutRuns(line, doc, charStyle, paraStyle, shapeStyle, textObj, false);
        }

        // Drop the ruler markers that belong to the end of this line.
        if (paraStyle.children != null && paraStyle.children.size() > 0) {
            // Walks from the end and removes only trailing markers that are owned by this line,
            // lie at or after its end and share its story. The first marker that does not match
            // stops the walk.
            for (int markerIndex = paraStyle.children.size() - 1; markerIndex >= 0; --markerIndex) {
                RulerIndentMarker marker = (RulerIndentMarker) paraStyle.children.get(markerIndex);
                if (BitMaskUtil.getTypeBits(marker.getStartOffset(doc)) != BitMaskUtil.getTypeBits(line.getEndOffset(doc))) {
                    break;
                }

                if (marker.getParent() != line || marker.getStartOffset(doc) < line.getEndOffset(doc)) {
                    break;
                }

                paraStyle.children.remove(marker);
            }
        }

        // Set only while tracking; line 32 cleared it beforehand.
        if (doc.isTrackChanges()) {
            line.setHasRevision(RevisionTips.hasRevision(lineStart, line.getEndOffset(doc), doc,
                    line.getPrevious() == null));
        }

        // Restored on every exit because line 194 may have set it to 0.
        shapeStyle.lineStyle = oldAlign;
        line.setBreakType(ret);
        return ret;
    }

    private static LayoutNode fitLine(DocumentModel model, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, LayoutElement linkedElem, Vector targets, Vector cropping, float lineStartLeft, float lineTopY, float availLineWidth, float anchorMaxH, long cursor, boolean lineStartsParagraph, int flags) {
        LayoutNode firstChild = linkedElem.getLastChild();
        if (!linkedElem.isClosed2() && !(linkedElem.getHeight() <= 0.0f) && firstChild != null && (linkedElem.getStartOffset(model) >= charStyle.endTime || linkedElem.getEndOffset(model) <= charStyle.startTime)
                && linkedElem.getRangeEnd(model) == firstChild.getRangeEnd(model) && shapeStyle.startTime == -1L && ((app.text.layout3.LayoutNode) linkedElem.getFirstChild()).getFrame() == null) {
            if (linkedElem.getLayoutCache() == null) {
                PooledHolder sd = PooledHolder.obtain(linkedElem);
                LayoutElement.sharedCache.register(sd);
                linkedElem.setLayoutCache(sd);
            }
            linkedElem.getLayoutCache().lock();
            linkedElem.setDisabled(false);
            PooledFrameBorder bDecor = (PooledFrameBorder) linkedElem.getBorderDecor();
            linkedElem.setX(lineStartLeft + linkedElem.getMarginLeft() + (bDecor != null ? bDecor.getLeftSize() + bDecor.fixedTop : 0.0f));
            float lineTopDelta = linkedElem.getExtent((byte) 0);
            float curXOffset = lineTopDelta - linkedElem.getMarginTop();
            LayoutElement nextLineElem = (LayoutElement) linkedElem.getLinkedNode();
            LayoutNode prevNewLineRowElem = firstChild;
            boolean _controlElem = FlagUtil.isSet(flags, 4);
            if (availLineWidth - lineTopDelta >= 0.0f) {
                // Space is left: pull nodes up from the following lines
                float spaceLeft = availLineWidth - lineTopDelta;
                while (nextLineElem != null && spaceLeft > 0.0f) {
                    char _ch = model.getCharAt(linkedElem.getRangeEnd(model) - 1L);
                    if (_ch == '\u000f' || _ch == '\u000e' || _ch == '\f') {
                        break;
                    }
                    LayoutNode _layInfo = nextLineElem.getFirstChild();
                    if (_layInfo == null) {
                        break;
                    }
                    float _shiftedLen = 0.0f;
                    while (_layInfo != null) {
                        float nodeExtent = _layInfo.getExtent((byte) 0);
                        spaceLeft -= nodeExtent;
                        if (!(spaceLeft + _layInfo.getMarginTop() >= 0.0f)) {
                            break;
                        }
                        _layInfo.setX(_layInfo.getX() + curXOffset);
                        LayoutNode nextNode = _layInfo.getPrevious();
                        insertNodeAfter(linkedElem, prevNewLineRowElem, _layInfo);
                        prevNewLineRowElem = _layInfo;
                        _shiftedLen += nodeExtent;
                        nextLineElem.setFirstChild(nextNode);
                        if (nextNode != null) {
                            nextNode.setNext(null);
                            _layInfo = nextNode;
                            continue;
                        }
                        // The following line is now empty: drop it and continue with the one after
                        LayoutNode emptiedElem = nextLineElem;
                        nextLineElem = (LayoutElement) nextLineElem.getLinkedNode();
                        linkedElem.setLinkedNode(nextLineElem);
                        curXOffset += _shiftedLen;
                        emptiedElem.release();
                        _layInfo = null;
                    }
                    if (_shiftedLen != 0.0f) {
                        linkedElem.setHeight(linkedElem.getWidth5() + _shiftedLen);
                        if (_layInfo != null) {
                            nextLineElem.setHeight(nextLineElem.getWidth5() - _shiftedLen);
                            nextLineElem.setCursorOffset(_layInfo.getRangeStart(model), model);
                            for (; _layInfo != null; _layInfo = _layInfo.getPrevious()) {
                                _layInfo.setX(_layInfo.getX() - _shiftedLen);
                            }
                        }
                    }
                }
            } else if (availLineWidth - curXOffset < 0.0f) {
                // The line overflows: push trailing nodes onto the following line
                float overflow = availLineWidth - curXOffset;
                float totalLenY = 0.0f;
                LayoutNode linePos = null;
                while (firstChild != null) {
                    float nodeExtent = firstChild.getExtent((byte) 0);
                    totalLenY += nodeExtent;
                    overflow += nodeExtent;
                    if (overflow - nodeExtent + firstChild.getMarginTop() >= 0.0f || _controlElem && firstChild.getNext() == null) {
                        linePos = firstChild.getPrevious();
                        break;
                    }
                    _controlElem = false;
                    linePos = firstChild;
                    firstChild = firstChild.getNext();
                    if (overflow >= 0.0f) {
                        break;
                    }
                }
                if (linePos == null) {
                    linkedElem.getLayoutCache().unlock();
                    return nextLineElem;
                }
                if (firstChild == null) {
                    linkedElem.getLayoutCache().unlock();
                    return linkedElem;
                }
                linkedElem.setHeight(linkedElem.getWidth5() - totalLenY);
                firstChild.setPrevious(null);
                linePos.setNext(null);
                LayoutNode newLinePos = linePos;
                LayoutNode newLineFirstChild;
                if (nextLineElem != null) {
                    nextLineElem.setHeight(nextLineElem.getWidth5() + totalLenY);
                    newLineFirstChild = nextLineElem.getFirstChild();
                    nextLineElem.setFirstChild(newLinePos);
                    nextLineElem.setCursorOffset(newLinePos.getRangeStart(model), model);
                } else {
                    nextLineElem = (LayoutElement) DrawObjectFactory.createFromType(linkedElem.getModel(), (short) 4, null);
                    if (nextLineElem.getLayoutCache() == null) {
                        PooledHolder sd = PooledHolder.obtain(nextLineElem);
                        LayoutElement.sharedCache.register(sd);
                        nextLineElem.setLayoutCache(sd);
                    }
                    nextLineElem.getLayoutCache().lock();
                    linkedElem.setLinkedNode(nextLineElem);
                    nextLineElem.setParent(linkedElem.getParent());
                    nextLineElem.setMarginBottom(linkedElem.getMarginBottom());
                    nextLineElem.setMarginRight(linkedElem.getMarginRight());
                    nextLineElem.setMarginTop(linkedElem.getMarginTop());
                    nextLineElem.setY(nextLineElem.getMarginBottom());
                    linkedElem.setMarginTop(0.0f);
                    nextLineElem.setCursorOffset(newLinePos.getRangeStart(model), model);
                    nextLineElem.setFirstChild(newLinePos);
                    nextLineElem.setSize(totalLenY, linkedElem.getHeight());
                    newLineFirstChild = null;
                    nextLineElem.getLayoutCache().unlock();
                }
                float _fLen3 = 0.0f;
                while (newLinePos != null) {
                    newLinePos.setX(newLinePos.getMarginLeft() + _fLen3);
                    _fLen3 += newLinePos.getExtent((byte) 0);
                    newLinePos.setParent(nextLineElem);
                    if (newLinePos.getPrevious() == null && newLineFirstChild != null) {
                        newLinePos.setPrevious(newLineFirstChild);
                        newLineFirstChild.setNext(newLinePos);
                        newLinePos = newLineFirstChild;
                        newLineFirstChild = null;
                        continue;
                    }
                    newLinePos = newLinePos.getPrevious();
                }
            }
            linkedElem.getLayoutCache().unlock();
            return nextLineElem;
        }
        long _gkind = linkedElem.getRangeStart(model);
        long _rkind = TextEditUtil.getTypeBits(_gkind);
        if (_rkind != 0x1000000000000000L && _rkind != 0x2000000000000000L) {
            Anchor Anchor2 = LayoutUtils.findAncestorByType(linkedElem);
            if (Anchor2 != null) {
                Anchor2.invalidateRange(model, _gkind, linkedElem.getRangeEnd(model));
            }
        }
        return layoutLine3(model, charStyle, paraStyle, shapeStyle, linkedElem, targets, cropping, lineStartLeft, lineTopY, availLineWidth, anchorMaxH, lineStartsParagraph, flags, -1L, -1L, cursor, null);
    }

    public static Bounds fitLineRange(DocumentModel model, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, LayoutElement linkedElem, Vector nodesToCrop, Vector allCurrNodes, Bounds bounds, float paraLeftX, float paraTopY, float availLineWidth, float anchorMaxH, int lineIncrement, long selStart, long selEnd, long cursor) {
        FlowPainter.layoutLine3(model, charStyle, paraStyle, shapeStyle, linkedElem, nodesToCrop, allCurrNodes, paraLeftX, paraTopY, availLineWidth, anchorMaxH, true, lineIncrement, selStart, selEnd, cursor, bounds);
        return bounds;
    }

	// Lays out one line of flowing text from the node's start: walks the runs, skips hidden ones,
	// creates an element for each piece and finally moves the line end back to a legal break position.
	public static int layoutLine3(DocumentModel doc, LayoutNode node, AttrStyleManager styleManager, TextRun newAddRun, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, AttrManager attrMan, List invalidRuns, List verticalFlows, float paintMinX, float layoutX, float top, float bottom, float maxWidth, long blockOffset, long paraLimit, long justifyMin, int startAlign, int skipAdjustUnderline) {
		if (charStyle.flowMode != 1 && charStyle.flowMode != 2) {
			CellFormat level = doc.getEditor();
			paraStyle.availableWidth = maxWidth;
			node.setKerningEnabled(charStyle.kerning);
			node.setDeferred(false);
			byte oldLineStyle = shapeStyle.lineStyle;
			long start = node.getStartOffset(doc);
			long endAttr = BitMaskUtil.getTypeBits(blockOffset);
			long pos2 = start;
			if (node.getParent().getParent() instanceof PageStateExtended && shapeStyle.pointsX != null && shapeStyle.pointsX.length == 1 && shapeStyle.pointsX[0] == 3) {
				TextRunIndex tri = doc.getTextIndex(start, paraLimit - start, charStyle, TextRunIndex.obtain());
				TextRun tr2 = doc.getStyledRangeRun(start, shapeStyle.textStyle);
				if (tr2 != null) {
					long len = tr2.getEnd(doc);
					byte endHint = tr2.getBreakType(doc);
					if (len < paraLimit || endHint != 0) {
						tri.trimEnd();
					}
				}
				float dis = LayoutUtils.measureIndent(doc, charStyle, paraStyle, shapeStyle, tri, node, start > 0L ? -1 : 0, 1, maxWidth, true, startAlign);
				if (shapeStyle.dashPattern[0] - dis > 0.0f) {
					node.setLeftIndent(node.getIndent() + shapeStyle.dashPattern[0] - dis);
					node.setLocation(node.getY(), node.getX() + shapeStyle.dashPattern[0] - dis);
				}
				TextRunIndex.release(tri);
			}
			float measureXFinal = 0.0f;
			long overflowedAt = -1L;
			boolean forceDrawBrace = false;
			CellRef newform = null;
			TextRun endRun = doc.getLeafElement(pos2);
			long endRunEnd;
			byte flag;
			if (endRun != null) {
				endRunEnd = endRun.getEnd(doc);
				flag = endRun.getBreakType(doc);
			}
			else {
				endRunEnd = Long.MAX_VALUE;
				flag = 0;
			}
			int naturalOutNum = 0;
			app.doc.model.CellRef vectorObj = newAddRun.getCellRef();
			long endAttr3 = BitMaskUtil.getTypeBits(pos2);
			boolean isRowBegin = endAttr3 == 1152921504606846976L || endAttr3 == 2305843009213693952L
					|| (paraStyle.extendedArea && endAttr3 == 5764607523034234880L);
			boolean firstTime = true;
			boolean hasSkipped = false;
			boolean firstNode = true;
			boolean dropLetter_first = !FlagUtil.isSet(startAlign, 13);
			boolean justWrap_start = !FlagUtil.isSet(startAlign, 14);
			int choiceAlign = FlagUtil.set(startAlign, 4, true);
			long rowBegin = paraStyle.markStart;
			long rowEnd2 = paraStyle.markEnd;
			long cellEnd2 = endAttr3 == BitMaskUtil.getTypeBits(rowBegin) ? rowBegin : 0L;
			long rowEnd3 = endAttr3 == BitMaskUtil.getTypeBits(rowEnd2) ? rowEnd2 : 0L;
			long cellLimit3 = endAttr3 == BitMaskUtil.getTypeBits(paraStyle.stopPos) ? paraStyle.stopPos : 0L;
			long accLeft = doc.getParagraphStart(pos2);
			TextRun containerRun = null;
			boolean firstInRange = true;
			CellRef pendingSpace = null;
			boolean hasSpaceTrack = false;
			boolean secondLine = false;
			boolean splitPending = false;
			boolean rightAdjust = true;
			boolean justify_underline_start = false;
			byte centerBreak = 0;
			boolean draw_backcolor = false;
			boolean countYY = false;
			shapeStyle.widthAdjusted = false;
			int effectAttr = charStyle.effects.viewType;
			boolean reform = (charStyle.effects.snapEnabled && effectAttr != 23 && ((paraStyle.gridType != 1 && paraStyle.gridType != 2) || isRowBegin)) || effectAttr == 21 || (doc.getDocType() == 11 && effectAttr == 18);
			if (cellLimit3 > 0L) {
				justifyMin = Math.min(justifyMin, cellLimit3);
			}
			app.preview.ShapeStyle marksInfo = PreviewController.findOverlappingPreview(node, doc);
			long[] marks = marksInfo != null ? marksInfo.getRanges() : null;
			TextRun newform_tr = null;
			boolean isOverflow = false;
			TextLayoutState ts = FontLayoutUtil.obtainLayoutState();
			boolean dynamicK = shapeStyle.textStyle != null;
			DecodedText text = dynamicK ? shapeStyle.textStyle.getDecodedText() : null;
			boolean maintainnWidth = dynamicK ? shapeStyle.textStyle.keepsWidth() : true;
			while (pos2 < justifyMin && !isOverflow && (naturalOutNum == 0 || !rightAdjust)) {
				TextRun tr3 = doc.getLeafElement(pos2);
				long firstEnd = doc.getRunEnd(pos2);
				short ktype = getBreakKind(doc, tr3);
				ts = FontLayoutUtil.prepare(text, pos2, firstEnd, charStyle.breakMode == 2 ? Math.min(justifyMin, paraLimit) : justifyMin, tr3, newform_tr, node, start, blockOffset, newAddRun, blockOffset, shapeStyle, styleManager, charStyle, justWrap_start, doc, maintainnWidth, dynamicK, endRunEnd, flag, (short) charStyle.breakMode, ktype, ts);
				newform_tr = tr3;
				while (pos2 < ts.position && (naturalOutNum == 0 || !rightAdjust)) {
					long end;
					if (pos2 < firstEnd) {
						end = firstEnd;
					}
					else {
						tr3 = doc.getLeafElement(pos2);
						end = doc.getRunEnd(pos2);
					}
					long markMaxEnd = PreviewController.findEdgeInRange(marks, pos2, end);
					if (markMaxEnd > 0L) {
						end = markMaxEnd;
					}
					app.doc.model.CellRef source = tr3.getCellRef();
					if (effectAttr != 14 && effectAttr != 16 && effectAttr != 27) {
						PageLayout3.getInstance().applyRunLayout(doc, charStyle, paraStyle, shapeStyle, newAddRun, tr3, node, pos2, end, choiceAlign, skipAdjustUnderline);
					}
					if (reform) {
						secondLine = false;
						short space = styleManager.getGridSpacing(tr3, newAddRun);
						hasSpaceTrack = space > 0;
						if (hasSpaceTrack) {
							int temp = LayoutUtils.getGridFlags(doc, tr3, newAddRun, styleManager, charStyle, node, Math.min(ts.position, end), blockOffset, space);
							if ((temp >>> 4 & 1) == 1) {
								centerBreak++;
							}
							secondLine = (temp >>> 3 & 1) == 1;
							rightAdjust = (temp >>> 2 & 1) == 1;
							justify_underline_start = (temp >>> 1 & 1) == 1;
							draw_backcolor = (temp & 1) == 1;
						}
					}
					boolean charLayout = styleManager.isHidden(source) || (styleManager.isInvisible(source, vectorObj, charStyle, justWrap_start) && !FlagUtil.isSet(choiceAlign, 29));
					if (!charLayout) {
						int anchor = styleManager.getAnchorIndex(source);
						if (anchor >= 0) {
							charLayout = !justWrap_start || collectVisibleObject(doc, charStyle, node, paraStyle, pos2, rowEnd3, cellEnd2, anchor, invalidRuns, verticalFlows, paraStyle.anchors, choiceAlign);
						}
					}
					if (charLayout) {
						if (end != justifyMin || !FlagUtil.isSet(choiceAlign, 21) || FlagUtil.isSet(choiceAlign, 29)) {
							pos2 = end;
							hasSkipped = true;
							accLeft = markMaxEnd == -1L ? end : accLeft;
							if (pos2 >= paraLimit && pos2 < justifyMin) {
								if (firstInRange) {
									newAddRun = doc.getParagraphElement(pos2);
									if (newAddRun.getStart(doc) >= pos2 && styleManager.getOrder(newAddRun.getCellRef()) != Integer.MIN_VALUE) {
										shapeStyle.zOrder = true;
										isOverflow = true;
										break;
									}
									if (styleManager.getOrder(newAddRun.getCellRef()) == 0) {
										containerRun = doc.getContainerRun(pos2);
									}
									firstInRange = false;
								}
								if (containerRun != null) {
									newAddRun = containerRun.getChildRun(doc, pos2);
								}
								else {
									newAddRun = doc.getParagraphElement(pos2);
									vectorObj = newAddRun.getCellRef();
								}
								if (styleManager.getOrder(newAddRun.getCellRef()) != Integer.MIN_VALUE) {
									shapeStyle.zOrder = true;
									isOverflow = true;
									break;
								}
								paraLimit = newAddRun.getEnd(doc);
							}
							if (endRunEnd <= pos2 && pos2 < justifyMin) {
								TextRun nextRun = doc.getLeafElement(pos2);
								if (nextRun != null) {
									endRunEnd = nextRun.getEnd(doc);
									flag = nextRun.getBreakType(doc);
									continue;
								}
								endRunEnd = Long.MAX_VALUE;
								flag = 0;
							}
							continue;
						}
						pos2 = end - 1L;
					}
					if (styleManager.getTextMode(source) == 2 && skipAdjustUnderline != 1 && skipAdjustUnderline != 2 && paraStyle.nestLevel == 0 && charStyle.effects.snapEnabled && bottom > 0.0f && styleManager.getGridSpacingOf(source, newAddRun) <= 0 && !LineBreakLayout.getInstance().isLineBreakChar(doc.getCharAt(pos2))) {
						naturalOutNum = 6;
						shapeStyle.lineStyle = 0;
						isOverflow = true;
						break;
					}
					if (styleManager.getBreakBefore(source) > 0 && styleManager.getAnchorIndex(source) == -2) {
						naturalOutNum = 9;
						shapeStyle.lineStyle = 0;
						isOverflow = true;
						break;
					}
					firstTime = false;
					long lastbreak = pos2;
					boolean isloop = true;
					DecodedText runText = doc.getText(pos2, end - pos2);
					long runStart = pos2;
					while (isloop && pos2 < ts.position) {
						long nextrun_end = end;
						short newKevrnType = tr3 == newform_tr ? ktype : getBreakKind(doc, tr3);
						if (endRunEnd >= end) {
							isloop = false;
						}
						else {
							nextrun_end = endRunEnd;
						}
						if (cellLimit3 > 0L) {
							nextrun_end = Math.min(nextrun_end, cellLimit3);
						}
						long subRun_end = Math.min(nextrun_end, ts.position);
						while (true) {
							placeBlock: {
								if (lastbreak < subRun_end) {
									boolean lastadd = false;
									long newBreakEnd = findBreakPoint(doc, runText, charStyle, paraStyle, shapeStyle, tr3, pos2, subRun_end, runStart, newKevrnType, dropLetter_first, choiceAlign);
									lastbreak = cellLimit3 != 0L ? Math.min(newBreakEnd, cellLimit3) : newBreakEnd;
									boolean isUnicode = false;
									char c = '\0';
									char c2 = '\0';
									if (lastbreak + 1L < subRun_end) {
										c = doc.getCharAt(lastbreak);
										c2 = doc.getCharAt(lastbreak + 1L);
									}
									if (lastbreak == pos2 && c2 != '\0' && Character.isHighSurrogate(c) && Character.isLowSurrogate(c2)) {
										isUnicode = true;
									}
									if (secondLine) {
										if (splitPending) {
											justify_underline_start = true;
											splitPending = false;
										}
										else if (lastbreak == end) {
											if (lastbreak - pos2 <= 1L) {
												justify_underline_start = true;
												splitPending = false;
											}
											else {
												lastbreak -= 1L;
												if (ts.complexMode != 0) {
													GlyphSpan glyphs = FontLayoutUtil.findGlyphSpan((int) (pos2 - blockOffset), (int) (lastbreak - pos2), node);
													if (glyphs != null) {
														long cOffset = glyphs.getStart(doc);
														lastbreak = Math.max(glyphs.findBreak((int) (lastbreak - cOffset), false) + cOffset, pos2 + 1L);
													}
												}
												splitPending = true;
											}
										}
										else if (isUnicode && lastbreak == end - 2L) {
											justify_underline_start = true;
											splitPending = false;
										}
									}
									if (!isUnicode && lastbreak == pos2 && !secondLine && !hasSpaceTrack) {
										lastadd = true;
										lastbreak += 1L;
									}
									if (isUnicode) {
										newform = (CellRef) DrawObjectFactory.createFromType(tr3, (short) 33, doc);
										((TextRun6) newform).setCodePoint(Character.toCodePoint(c, c2));
									}
									else if (lastadd) {
										newform = (CellRef) DrawObjectFactory.createFromType(tr3, (short) 1, doc);
									}
									else if (TextEditUtil.isRunFlagged(tr3, doc)) {
										int type = TextEditUtil.getRunLevel(pos2, doc);
										if (isRowBegin) {
											if (type != 55 && type != 98 && type != 57 && type != 58) {
												if (type == 74) {
													newform = (CellRef) DrawObjectFactory.createFromType(tr3, (short) 18, doc);
												}
												else if (type == 60) {
													CharInfo field = ((FieldManager) doc.getHandler(5)).findField(pos2, true);
													int fieldType = 0;
													if (field.getInstruction(doc) != null) {
														fieldType = field.getInstruction(doc).getKind();
													}
													if (fieldType == 98) {
														newform = (CellRef) DrawObjectFactory.createFromType(tr3, (short) 11, doc);
														((FieldTextRun) newform).setFieldType(3);
													}
													else if (fieldType == 58) {
														newform = (CellRef) DrawObjectFactory.createFromType(tr3, (short) 11, doc);
														((FieldTextRun) newform).setFieldType(4);
													}
													else if (fieldType == 55) {
														newform = (CellRef) DrawObjectFactory.createFromType(tr3, (short) 11, doc);
														((FieldTextRun) newform).setFieldType(5);
													}
													else {
														newform = (CellRef) DrawObjectFactory.createFromType(tr3, (short) 0, doc);
													}
												}
												else {
													newform = (CellRef) DrawObjectFactory.createFromType(tr3, (short) 0, doc);
												}
											}
											else {
												newform = (CellRef) DrawObjectFactory.createFromType(tr3, (short) 11, doc);
												int fieldType;
												switch (type) {
													case 55:
														fieldType = 0;
														break;
													case 57:
														fieldType = 8;
														break;
													case 58:
														fieldType = 2;
														break;
													case 98:
														fieldType = 1;
														break;
													default:
														fieldType = 0;
														break;
												}
												((FieldTextRun) newform).setFieldType(fieldType);
											}
										}
										else if (type != 132 && type != 133) {
											newform = (CellRef) DrawObjectFactory.createFromType(tr3, (short) 0, doc);
										}
										else {
											newform = (CellRef) DrawObjectFactory.createFromType(tr3, (short) 32, doc);
										}
									}
									else {
										newform = (CellRef) DrawObjectFactory.createFromType(tr3, (short) 0, doc);
									}
									if (charStyle.effects.viewType == 27 && (level.getCharKind(tr3) == 19 || level.getCharKind(tr3) == 13)) {
										newform = (CellRef) DrawObjectFactory.createFromType(tr3, (short) 1, doc);
									}
									if (lastadd && pendingSpace != null) {
										alignVertical(pendingSpace, newform, false, 0.0f, charStyle, maxWidth - pendingSpace.getX());
										measureXFinal += pendingSpace.getWidth();
									}
									if (hasSpaceTrack) {
										newform.setSpaceLevel(centerBreak);
									}
									else {
										newform.setSpaceLevel((byte) 0);
									}
									if (newform.getType() == 69) {
										newform.setEndOffset((int) (pos2 + 2L));
										lastbreak = pos2 + 2L;
									}
									else if (newform.getType() == 0) {
										((TextRun7) newform).setComplexMode(ts.complexMode);
									}
									naturalOutNum = layoutElement(doc, charStyle, paraStyle, shapeStyle, newAddRun, node, newform, paintMinX, 0.0f, measureXFinal, maxWidth - measureXFinal, flag, lastadd ? 1 : 0, pos2, lastbreak, blockOffset, choiceAlign, true, accLeft, 0);
									if (newform.getType() == 23) {
										((FieldTextRun) newform).updateField();
									}
									if (naturalOutNum == 0 && cellLimit3 != 0L && newform.getEndOffset(doc) >= cellLimit3) {
										naturalOutNum = 8;
									}
									if (justify_underline_start && hasSpaceTrack) {
										LayoutUtils.alignToGrid(doc, charStyle, paraStyle, shapeStyle, node, newform, draw_backcolor, 1);
									}
									if (measureXFinal != newform.getX()) {
										measureXFinal = newform.getX();
									}
									float placeHeight = newform.getWidth();
									if (lastadd && !shapeStyle.fixedWidth && LayoutUtils.exceedsLimit(maxWidth - measureXFinal, placeHeight, 2) && !countYY && paraStyle.lineCount <= 1) {
										shapeStyle.widthAdjusted = true;
										countYY = true;
										shapeStyle.lineStyle = 0;
										float limitWidth = DrawingDefaults.maxLineWidth;
										if (shapeStyle.shapeType == 1) {
											maxWidth = limitWidth - node.getRightIndent();
										}
										else {
											maxWidth = limitWidth - node.getIndent();
										}
									}
									if (lastadd) {
										pendingSpace = null;
										if (((TextRun7) newform).getSpaceType() > 0) {
											placeHeight -= newform.getWidth();
											pendingSpace = newform;
										}
									}
									else if (pendingSpace != null && ((TextRun7) pendingSpace).getSpaceType() == 3
											&& adjustNumericRun(doc, pendingSpace, newform, runText, shapeStyle, charStyle, paraStyle, pos2, end, runStart, true)) {
										placeHeight += pendingSpace.getWidth();
										pendingSpace = null;
									}
									measureXFinal += placeHeight;
									pos2 = lastbreak;
									boolean setLastadd = true;
									if (justify_underline_start && hasSpaceTrack && naturalOutNum == 0) {
										naturalOutNum = maxWidth - measureXFinal < 0.0f ? 2 : naturalOutNum;
										TextRun nature_tr = doc.getLeafElement(end);
										if (nature_tr != null && styleManager.getGridSpacing(nature_tr, newAddRun) / 20 * DlgUtility.POINT_TO_PIXEL > maxWidth - measureXFinal) {
											naturalOutNum = 2;
											setLastadd = false;
										}
									}
									if (!hasSpaceTrack && pos2 == end && pos2 < paraLimit && skipAdjustUnderline != 1 && skipAdjustUnderline != 2 && paraStyle.bulletType != 3) {
										TextRun rightSideRun = doc.getLeafElement(end);
										if (rightSideRun != null) {
											short sp = styleManager.getGridSpacing(rightSideRun, newAddRun);
											if (sp > 0 && sp / 20 * DlgUtility.POINT_TO_PIXEL > maxWidth - measureXFinal) {
												naturalOutNum = 2;
												setLastadd = false;
											}
										}
									}
									if (naturalOutNum != 0) {
										overflowedAt = newform.getEndOffset(doc);
										forceDrawBrace = measureXFinal >= maxWidth;
										if (naturalOutNum == 3 && overflowedAt + 1L == paraStyle.pageBreakPos && overflowedAt + 1L <= justifyMin && !FlagUtil.isSet(choiceAlign, 5)
												&& doc.getCharAt(overflowedAt) == '\f') {
											overflowedAt += 1L;
											forceDrawBrace = true;
											if (newform.getType() == 0) {
												((TextRun7) newform).setEnd((int) (overflowedAt - blockOffset), true);
											}
											else {
												newform.setEndOffset((int) (overflowedAt - blockOffset));
											}
										}
										if (naturalOutNum == 3 && overflowedAt + 1L <= justifyMin && !FlagUtil.isSet(choiceAlign, 5) && doc.getCharAt(overflowedAt - 1L) == '\u000f'
												&& (doc.getCharAt(overflowedAt) == '\n' || doc.getCharAt(overflowedAt) == '\r') && endAttr == 0L && !charStyle.compatMode) {
											overflowedAt += 1L;
											forceDrawBrace = true;
											if (newform.getType() == 0) {
												((TextRun7) newform).setEnd((int) (overflowedAt - blockOffset), true);
											}
											else {
												newform.setEndOffset((int) (overflowedAt - blockOffset));
											}
										}
										if (naturalOutNum == 4 && overflowedAt == newform.getStartOffset(doc)) {
											node.removeFrom(newform, true);
										}
										if (naturalOutNum != 2 || !hasSpaceTrack || !setLastadd) {
											isloop = false;
											break placeBlock;
										}
										naturalOutNum = maxWidth - measureXFinal > 0.0f ? 0 : naturalOutNum;
									}
									else if (paraStyle.bulletType == 3) {
										pos2 = newform.getEndOffset(doc);
										lastbreak = pos2;
										byte cCode = newform.getGridFlag();
										if ((cCode & 0x10) == 16) {
											byte gridGroup = (byte) (cCode & 0xf);
											float width = newform.getWidth() + newform.getIndent();
											if ((gridGroup & 7) == 6) {
												width += newform.getRightIndent();
												measureXFinal += newform.getRightIndent();
											}
											int temp2 = 1;
											CellRef goodTR = newform;
											// walk back to the first element of the same grid group, then centre the group in whole grid cells
											while (true) {
												CellRef prevTR = (CellRef) goodTR.getPrevious();
												if (prevTR == null || prevTR.getGridFlag() != gridGroup) {
													float addVSpan = 0.0f;
													for (float rest = width; rest > 0.0f; rest -= paraStyle.gridPitch) {
														addVSpan += paraStyle.gridPitch;
													}
													float startX = (addVSpan - width) / 2.0f;
													byte align = (byte) (gridGroup & 7);
													boolean usewell = false;
													int i = 0;
													while (i < temp2) {
														goodTR.setGridAlign(align);
														if (i == 0) {
															goodTR.setLeftIndent(goodTR.getIndent() + startX);
															measureXFinal += startX;
														}
														goodTR.setX(goodTR.getX() + startX);
														if (i == temp2 - 1) {
															goodTR.setRightIndent(goodTR.getRightIndent() + startX);
															measureXFinal += startX;
														}
														if (!(goodTR.getOrigin((byte) 1) + goodTR.getExtent((byte) 1) > maxWidth)) {
															goodTR = (CellRef) goodTR.getNext();
															i++;
															continue;
														}
														float tempPlaceHeight = measureXFinal - goodTR.getExtent((byte) 1);
														accLeft = doc.getParagraphStart(goodTR.getStartOffset(doc));
														naturalOutNum = layoutElement(doc, charStyle, paraStyle, shapeStyle, newAddRun, node, goodTR, paintMinX, 0.0f, goodTR.getX(),
																maxWidth - goodTR.getX(), flag, lastadd ? 1 : 0, goodTR.getStartOffset(doc), goodTR.getEndOffset(doc), blockOffset, choiceAlign,
																false, accLeft, 0);
														if (tempPlaceHeight != goodTR.getX()) {
															tempPlaceHeight = goodTR.getX();
														}
														measureXFinal = tempPlaceHeight + goodTR.getExtent((byte) 1);
														pos2 = lastbreak;
														overflowedAt = goodTR.getEndOffset(doc);
														forceDrawBrace = measureXFinal >= maxWidth;
														isloop = false;
														usewell = true;
														newform = goodTR;
														node.removeFrom(goodTR.getNext(), true);
														break;
													}
													if (usewell) {
														break placeBlock;
													}
													break;
												}
												goodTR = prevTR;
												temp2++;
												width += goodTR.getWidth();
											}
										}
									}
									if (firstNode) {
										firstNode = false;
										choiceAlign = FlagUtil.set(choiceAlign, 4, false);
									}
									continue;
								}
							}
							if (isloop) {
								TextRun nextRun = doc.getLeafElement(pos2);
								if (nextRun != null) {
									endRunEnd = nextRun.getEnd(doc);
									flag = nextRun.getBreakType(doc);
									break;
								}
								endRunEnd = Long.MAX_VALUE;
								flag = 0;
							}
							break;
						}
					}
					if (pos2 == end) {
						accLeft = markMaxEnd == -1L ? end : accLeft;
						if (hasSpaceTrack && justify_underline_start && naturalOutNum != 0) {
							char ch = doc.getCharAt(end);
							if (ch == '\u000b' || ch == '\n' || ch == '\r') {
								naturalOutNum = 0;
							}
						}
					}
					if (overflowedAt != -1L && naturalOutNum == 2) {
						DecodedText text2 = shapeStyle.textStyle == null ? doc.getText(start, Math.min(Math.max(paraLimit, lastbreak), lastbreak + 200L) - start)
								: shapeStyle.textStyle.getRangeText(doc, start, start - blockOffset, Math.min(Math.max(paraLimit, lastbreak), lastbreak + 200L) - start);
						long base = start;
						boolean keeplast = FlagUtil.isSet(choiceAlign, 5);
						long posnow = base + (FontUtils.findBreak(doc, text2, forceDrawBrace, (int) (overflowedAt - start), FlagUtil.isSet(choiceAlign, 12) && !FlagUtil.isSet(choiceAlign, 30),
								flag, shapeStyle.shapeType, keeplast, shapeStyle, charStyle) & 0xfffffff);
						ViewNode lastChild = node.getLastChild();
						if (node.getParent().getType() == 2 && lastChild != null && lastChild.getType() == 69 && posnow == start) {
							posnow = newform.getEndOffset(doc);
						}
						if (posnow > overflowedAt && newform != null) {
							PooledFrameBorder border = (PooledFrameBorder) newform.getBorder();
							long runLimit = doc.getRunEnd(overflowedAt);
							hasSpaceTrack = styleManager.getGridSpacing(doc.getLeafElement(overflowedAt - 1L), newAddRun) != 0;
							if (posnow < runLimit && ts.complexMode == 0) {
								newform.setEndOffset((int) (posnow - blockOffset));
								newform.setWidth(newform.measureWidth(doc, charStyle, paraStyle, shapeStyle) + (border != null ? border.getLeftWidth() + border.getRightWidth() : 0.0f));
								continue;
							}
							if (reform && hasSpaceTrack) {
								continue;
							}
							long cursor;
							if (ts.complexMode != 0) {
								cursor = newform.getEndOffset(doc);
							}
							else {
								newform.setEndOffset((int) (runLimit - blockOffset));
								newform.setWidth(newform.measureWidth(doc, charStyle, paraStyle, shapeStyle) + (border != null ? border.getLeftWidth() + border.getRightWidth() : 0.0f));
								cursor = runLimit;
							}
							while (cursor < posnow) {
								boolean keepBreaks = FlagUtil.isSet(choiceAlign, 5);
								char ch = doc.getCharAt(cursor);
								if (keepBreaks && (ch == '\f' || ch == '\u000e' || ch == '\u000f')) {
									break;
								}
								tr3 = doc.getLeafElement(cursor);
								long pieceEnd = doc.getRunEnd(cursor);
								if (effectAttr != 14 && effectAttr != 16 && effectAttr != 27) {
									PageLayout3.getInstance().applyRunLayout(doc, charStyle, paraStyle, shapeStyle, newAddRun, tr3, node, cursor, pieceEnd, choiceAlign, skipAdjustUnderline);
								}
								if (styleManager.isRunInvisible(tr3, newAddRun, charStyle, false)) {
									cursor = pieceEnd;
									continue;
								}
								CellRef piece = (CellRef) DrawObjectFactory.createFromType(tr3, (short) 0, doc);
								accLeft = doc.getParagraphStart(cursor);
								TextRun pieceRun = doc.getLeafElement(cursor);
								byte pieceFlag;
								if (pieceRun != null) {
									pieceFlag = pieceRun.getBreakType(doc);
								}
								else {
									pieceFlag = 0;
								}
								layoutElement(doc, charStyle, paraStyle, shapeStyle, newAddRun, node, piece, paintMinX, 0.0f, measureXFinal, 10000.0f, pieceFlag, 0, cursor,
										pieceEnd < posnow ? pieceEnd : posnow, blockOffset, choiceAlign, true, accLeft, 0);
								measureXFinal += newform.getWidth();
								newform = piece;
								cursor = newform.getEndOffset(doc);
							}
							if (!styleManager.isRunInvisible(tr3, newAddRun, charStyle, false) && (cursor >= paraLimit || !LayoutUtils.isWhitespace(doc.getCharAt(cursor)))) {
								if (doc.getCharAt(posnow) == '\f') {
									naturalOutNum = 0;
									pos2 = posnow;
									continue;
								}
								if (doc.getCharAt(posnow - 1L) == '\u000f') {
									naturalOutNum = 4;
									overflowedAt = posnow + 1L;
								}
							}
							else {
								naturalOutNum = 0;
								pos2 = cursor;
							}
						}
					}
				}
			}
			FontLayoutUtil.releaseLayoutState(ts);
			long lineEnd;
			if (overflowedAt != -1L && naturalOutNum != 2) {
				node.setEndOffset((int) (overflowedAt - blockOffset));
				lineEnd = overflowedAt;
			}
			else {
				node.setEndOffset((int) (pos2 - blockOffset));
				lineEnd = pos2;
			}
			if (firstTime) {
				node.setScale(1.0f);
				node.setWidth(0.0f);
				shapeStyle.lineStyle = oldLineStyle;
				node.setBreakResult(naturalOutNum);
				return naturalOutNum;
			}
			if (overflowedAt != -1L && naturalOutNum == 2) {
				DecodedText lineText = shapeStyle.textStyle == null ? doc.getText(start, Math.min(Math.max(paraLimit, lineEnd), lineEnd + 200L) - start)
						: shapeStyle.textStyle.getRangeText(doc, start, start - blockOffset, Math.min(Math.max(paraLimit, lineEnd), lineEnd + 200L) - start);
				char[] cs = lineText.getChars();
				boolean hasMark = false;
				CellFormat format = doc.getEditor();
				for (int i = 0; i < cs.length; i++) {
					if (cs[i] == '\u0014' && format.getRevisionLevel(doc.getLeafElement(lineText.baseOffset + i)) > 0) {
						hasMark = true;
						break;
					}
				}
				if (hasMark) {
					lineText = lineText.copy();
					ViewNode child = node.getFirstChild();
					long childStart = start;
					for (; child != null; child = child.getNext()) {
						if (child.getType() == 68) {
							lineText.setCharAt((int) (childStart - start) + lineText.start, ',');
						}
						childStart = child.getEndOffset(doc);
					}
				}
				// text that was skipped while laying out is replaced by neutral characters for the break search
				if (hasSkipped) {
					lineText = lineText.copy();
					ViewNode child = node.getFirstChild();
					long childStart = start;
					for (; child != null; child = child.getNext()) {
						long childBegin = child.getStartOffset(doc);
						if (childBegin > childStart) {
							int index = (int) (childStart - start) + lineText.start;
							for (; childStart < childBegin; childStart += 1L) {
								if (lineText.charAt(index) == '\b') {
									lineText.setCharAt(index, '\u2018');
								}
								else {
									lineText.setCharAt(index, ',');
								}
								index++;
							}
						}
						childStart = child.getEndOffset(doc);
					}
					if (childStart < overflowedAt) {
						int index = (int) (childStart - start) + lineText.start;
						for (; childStart < overflowedAt; childStart += 1L) {
							lineText.setCharAt(index, ',');
							index++;
						}
					}
				}
				boolean spaceAfter = styleManager.getGridSpacing(doc.getLeafElement(overflowedAt - 1L), newAddRun) != 0;
				boolean punct = false;
				if (paraStyle.bulletType >= 3 && endAttr != 1152921504606846976L && endAttr != 2305843009213693952L) {
					int type = Character.getType(doc.getCharAt(overflowedAt));
					if (type >= 20 && type <= 24 || type >= 29 && type <= 30) {
						punct = true;
					}
				}
				if (punct && newform != null) {
					shapeStyle.trimTrailing = false;
					shapeStyle.hangingPunct = true;
					forceDrawBrace = true;
				}
				long breakPos = start;
				if (reform && spaceAfter) {
					long[] range = LayoutUtils.getLayoutRanges(doc, overflowedAt, true);
					if (range != null) {
						if (node.getFirstChild() != null && node.getFirstChild().getStartOffset(doc) >= range[0]) {
							breakPos = overflowedAt;
						}
						else {
							breakPos = range[0];
						}
					}
				}
				else {
					int res = FontUtils.findBreak(doc, lineText, forceDrawBrace, (int) (overflowedAt - start), FlagUtil.isSet(choiceAlign, 12) && !FlagUtil.isSet(choiceAlign, 30), flag, shapeStyle.shapeType,
							FlagUtil.isSet(choiceAlign, 5), shapeStyle, charStyle);
					breakPos += (long) (res & 0xfffffff);
					if ((res & 0x80000000) != 0) {
						naturalOutNum = 1;
					}
					AppContext2 sysContext = ((WpDocument) doc).getSystemContext();
					EmbeddedObject owner = (EmbeddedObject) newform.getOwner();
					boolean locked = owner.getFrame() != null && owner.getFrame().isLocked() || charStyle.editMode != 0;
					boolean trimField = LayoutOptions.isCompatMode(sysContext) && !locked;
					if (newform.getType() == 68 && naturalOutNum == 2 && trimField) {
						breakPos = pos2 - 1L;
					}
					if (reform && LayoutUtils.getGridCount(doc, breakPos) > 0) {
						long[] range = LayoutUtils.getLayoutRanges(doc, breakPos, true);
						if (range != null) {
							if (range[0] == start) {
								breakPos = overflowedAt;
							}
							else {
								breakPos = range[0];
							}
						}
					}
				}
				if (breakPos == start) {
					node.removeFrom(node.getFirstChild(), true);
					node.setBreakResult(naturalOutNum);
					return naturalOutNum;
				}
				long pieceEnd;
				if (newform != null && newform.getType() == 15 && (pieceEnd = newform.getEndOffset(doc)) < breakPos) {
					TextRun pieceRun = doc.getLeafElement(pieceEnd);
					byte pieceFlag;
					if (pieceRun != null) {
						pieceFlag = pieceRun.getBreakType(doc);
					}
					else {
						pieceFlag = 0;
					}
					layoutPiece(doc, charStyle, paraStyle, shapeStyle, newAddRun, node, (CellRef) DrawObjectFactory.createFromType(doc.getLeafElement(pieceEnd), (short) 0, doc), top, newform.getX() + newform.getWidth(),
							newform.getY(), 10000.0f, pieceFlag, 0, pieceEnd, breakPos, blockOffset, choiceAlign, true, pieceEnd, 0);
				}
				boolean needsReflow = false;
				if (charStyle.asianBreak && naturalOutNum != 4 && naturalOutNum != 3 && flag == 1 && shapeStyle.shapeType == 1) {
					int[] kinsoku = FontUtils.findWordBreak(lineText.getChars(), (int) (breakPos - start), (int) (overflowedAt - start));
					if (kinsoku != null) {
						breakPos = kinsoku[0] + start;
						needsReflow = kinsoku[1] == 1;
					}
				}
				ViewNode breakNode = findBreakNode(doc, charStyle, paraStyle, shapeStyle, node, paintMinX, breakPos, true);
				if (naturalOutNum == 3) {
					ViewNode last = node.getLastChild();
					if (last != null && last.getType() == 0) {
						if (((CellRef) last).getJustifyMode() == 1) {
							((TextRun7) last).setTrailing(true);
						}
						((CellRef) last).setJustifyMode((byte) 2);
					}
				}
				if (needsReflow && breakNode != null) {
					GlyphPainter painter = new GlyphPainter();
					painter.init(doc, paraStyle, shapeStyle, newAddRun, breakNode.getSource());
					float totalWidth = 0.0f;
					for (ViewNode child = node.getFirstChild(); child != null; child = child.getNext()) {
						totalWidth += child.getWidth();
					}
					if (bottom - totalWidth - painter.getWidth() <= 0.0f) {
						findBreakNode(doc, charStyle, paraStyle, shapeStyle, node, paintMinX, FontUtils.findWordBreak(lineText.getChars(), (int) (breakPos - start), (int) (overflowedAt - start))[0] + start, true);
					}
					painter.setPosition(node.getY(), node.getX());
					node.setGlyphPainter(painter);
					node.setLocation(painter.getWidth() + painter.getGap(), node.getX());
				}
				DecodedText.release(lineText);
			}
			if (pendingSpace != null) {
				alignVertical(pendingSpace, null, false, 0.0f, charStyle, maxWidth - pendingSpace.getX());
			}
			if (naturalOutNum != 8 && (paraStyle.bulletType < 3 || endAttr == 1152921504606846976L || endAttr == 2305843009213693952L)) {
				node.finishLine(node.getEndOffset(doc), blockOffset, maxWidth, charStyle, paraStyle, shapeStyle, charStyle.effects, flag, choiceAlign, endAttr);
			}
			if (skipAdjustUnderline != 2) {
				relayoutLines(node, doc, charStyle, paraStyle, shapeStyle);
			}
			node.alignContent(charStyle, paraStyle, shapeStyle, attrMan, maxWidth, (short) 0, !FlagUtil.isSet(choiceAlign, 9) || skipAdjustUnderline == 1 || skipAdjustUnderline == 2, doc);
			if (charStyle.flowMode != 1 && charStyle.flowMode != 2) {
				joinSimilarRuns(node, doc, shapeStyle, blockOffset);
			}
			else {
				layoutRuns(node, doc, charStyle, paraStyle, shapeStyle, attrMan, false);
			}
			if (paraStyle.pendingItems != null && paraStyle.pendingItems.size() > 0) {
				for (int i = paraStyle.pendingItems.size() - 1; i >= 0; i--) {
					FloatingItem item = (FloatingItem) paraStyle.pendingItems.get(i);
					if (BitMaskUtil.getTypeBits(item.getStartOffset(doc)) != BitMaskUtil.getTypeBits(node.getEndOffset(doc)) || item.getParent() != node || item.getStartOffset(doc) < node.getEndOffset(doc)) {
						break;
					}
					paraStyle.pendingItems.remove(item);
				}
			}
			if (doc.isTrackChanges()) {
				node.setDeferred(RevisionTips.needsDeferral(start, node.getEndOffset(doc), doc, node.getPrevious() == null));
			}
			shapeStyle.lineStyle = oldLineStyle;
			node.setBreakResult(naturalOutNum);
			return naturalOutNum;
		}
		return LineLayout.layoutLine(doc, node, styleManager, newAddRun, charStyle, paraStyle, shapeStyle, attrMan, invalidRuns, verticalFlows, paintMinX, layoutX, top, bottom, maxWidth, blockOffset, paraLimit, justifyMin, startAlign, skipAdjustUnderline);
	}

    public static LayoutNode layoutLine(DocumentModel doc, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle,
                                        LayoutElement element, float startX, float startY, float availWidth, float availHeight,
                                        long limitOffset, boolean boundChanged, int contextFlags) {
        element.setDirectionValue((short) 2);
        element.setBorderFlag(shapeStyle.rounded);
        return layoutLineCore(doc, charStyle, paraStyle, shapeStyle, element, startX, startY, availWidth, availHeight, boundChanged, contextFlags,
                -1L, -1L, limitOffset, null);
    }

    private static LayoutNode layoutLineCore(DocumentModel doc, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle,
                                             LayoutElement element, float startX, float startY, float availWidth, float availHeight,
                                             boolean isFirstParagraph, int contextFlags, long cachedParagraphStart,
                                             long cachedLineStart, long limitOffset, Bounds outBounds) {
        if (element.getLayoutCache() == null) {
            PooledHolder pooled = PooledHolder.obtain(element);
            LayoutElement.sharedCache.register(pooled);
            element.setLayoutCache(pooled);
        }

        AttrStyleManager styleManager = (AttrStyleManager) doc.getEditor();
        element.getLayoutCache().reset();
        element.setDisabled(true);

        LayoutElement result = null;
        TextRun textRun = element.getModel();
        boolean outerFrame = FlagUtil.isSet(contextFlags, 6);
        int lineCount = 0;

        long lineStart = textRun.getStartOffset(doc);
        long lineEnd = textRun.getEndOffset(doc);
        long segmentEnd = lineEnd;

        boolean hasMarker = ((WpDocument) doc).getOptions().markerEnabled;
        long expectedEnd = lineStart + (hasMarker ? 1 : "[文本]\n".length());

        long textStart = element.getRangeStart(doc);
        long textEnd = element.getRangeEnd(doc);

        long cachedBreak = paraStyle.cachedBreak;
        if (cachedBreak > 0L && cachedBreak <= textStart &&
                TextRegions.regionOf(cachedBreak) == TextRegions.regionOf(textStart)) {
            return element;
        }

        long timeC = paraStyle.timeC;
        long clippedStart = (timeC > textStart) ? timeC : textStart;
        long clippedEnd = (textStart < cachedBreak && lineEnd > cachedBreak) ? cachedBreak : lineEnd;

        Container2 anchor = element.getRootLayout();
        LayoutNode parent = element.getParent();
        boolean boxIndent = parent != null && parent.getType() == 29;
        float hasRight = availWidth - (shapeStyle.lineWidth + shapeStyle.miterLimit);
        boolean canPlaceShape;
        if (hasRight == element.getRightBound() && !(shapeStyle.opacity > 0.0F)) {
            canPlaceShape = LayoutUtils.canPlaceShape(doc, element, anchor, textStart, textEnd, null);
        } else {
            canPlaceShape = false;
        }
        if (!canPlaceShape) {
            element.updateMaxLength(-1.0F);
        }
        long bookmarkId = textStart;
        long bookmarkLen = 0L;

        LayoutNode existing = element.getFirstChild();

        if (canPlaceShape) {
            if (outBounds == null) {
                outBounds = new Bounds();
            }

            if (anchor != null && anchor.getType() != 10) {
                bookmarkId = LayoutUtils.findAnchorPosition(anchor, textStart, textEnd);
                bookmarkLen = LayoutUtils.getAnchorOffsetValue(anchor);
            } else {
                bookmarkId = cachedParagraphStart;
                bookmarkLen = cachedLineStart - cachedParagraphStart;
            }
            LayoutNode matchedNode = LayoutUtils.findNodeAtPosition(element, bookmarkId);
            if (matchedNode != null) {
                existing = matchedNode;
                textStart = existing.getRangeStart(doc);
                LayoutUtils.clearNodeBinding(element, existing, outBounds, (byte) 0);
            }
        } else if (outBounds != null) {
            LayoutUtils.clearNodeBinding(element, element.getFirstChild(), outBounds, (byte) 0);
        }

        // 判断是否段落的第一个 run 的第一行
        boolean finished = FlagUtil.isSet(contextFlags, 30) || (!outerFrame && textStart == lineStart);
        long scanPos = lineStart;
        int breakFlag = 0;
        if (!FlagUtil.isSet(contextFlags, 22)) {
            while (scanPos <= textStart) {
                char c = doc.getCharAt(scanPos);
                // 跳过域代码开始或结束字符
                if (c != '\u000f' && c != '\u000e') {
                    finished = FlagUtil.isSet(contextFlags, 30) || scanPos == textStart;
                    if (finished) {
                        breakFlag = (lineStart != textStart) ? 1 : 0;
                    }
                    break;
                }
                ++scanPos;
            }
        } else {
            finished = FlagUtil.isSet(contextFlags, 30) || textStart == lineStart;
        }

        if (!finished && lineStart == textStart) {
            shapeStyle.dashLength = 0.0F;
        }

        float maxWidth = availHeight;
        boolean hasPrev = (element.getPrevious() != null);

        if (charStyle.italic) {
            if (shapeStyle.flipH && lineStart > doc.getLineIndex(lineStart)
                    && ListNumbering.isSameList(doc, textRun, doc.getLeafElement(lineStart - 1L))) {
                shapeStyle.dashLength = 0.0F;
            }
            if (shapeStyle.flipV && segmentEnd < doc.getLineEnd(segmentEnd)
                    && ListNumbering.isSameList(doc, textRun, doc.getLeafElement(segmentEnd))) {
                shapeStyle.scale = 0.0F;
            }
        }

        if (!hasPrev && shapeStyle.dashLength != 0.0F) {
            if (element.getParent() != null
                    && element.getParent().getModel() != null
                    && textStart != element.getParent().getCaretOffset(doc)
                    && breakFlag == 0 && !shapeStyle.hasFill) {
                LayoutNode par = element.getParent();
                while (par != null && par.getType() != 8) {
                    par = par.getParent();
                }
                if (par != null && LayoutUtils.compareLengthsTwips(((Anchor) par).getSpacingValue(), element.getParent().getY(), 3)) {
                    shapeStyle.dashLength = 0.0F;
                }
            } else if (charStyle.italic && shapeStyle.flipH && textStart == doc.getLineIndex(textStart)) {
                shapeStyle.dashLength = 0.0F;
            }
        }
        if (shapeStyle.clipped) {
            if (finished && shapeStyle.dashLength != 0.0F
                    && lineStart > doc.getLineIndex(lineStart)) {
                TextRun prevRun = doc.getLeafElement(lineStart - 1L);
                if (app.style2.SprmUtil.isSameStyle(doc, textRun.getIndex(), prevRun.getIndex())) {
                    shapeStyle.dashLength = 0.0F;
                }
            }
            if (shapeStyle.scale != 0.0F && segmentEnd < doc.getLineEnd(lineStart)) {
                TextRun nextRun = doc.getLeafElement(segmentEnd);
                if (app.style2.SprmUtil.isSameStyle(doc, textRun.getIndex(), nextRun.getIndex())) {
                    shapeStyle.scale = 0.0F;
                }
            }
        } else if (charStyle.italic && shapeStyle.dashLength != 0.0F) {
            LayoutNode prev = element.getPrevious();
            if (prev == null && doc.getLineIndex(lineStart) == 0L) {
                LayoutNode p = element.getParent();
                while (p != null && p.getType() != 8) {
                    p = p.getParent();
                }
                if (p != null) {
                    p = p.getPrevious();
                }
                while (p != null && p.getType() != 3) {
                    p = p.getLastChild();
                }
                prev = p;
            }
            if (finished && prev != null) {
                shapeStyle.dashLength -= prev.getY4();
                if (shapeStyle.dashLength < 0.0F) {
                    shapeStyle.dashLength = 0.0F;
                }
            }
        }

        float elementHeight = hasRight;
        float totalHeight = 0.0F;

        PooledFrameBorder border = (PooledFrameBorder) element.getBorderDecor();
        // top indent
        float ixtop = 0.0F;
        // bottom indent
        float ixbot = 0.0F;
        if (border != null) {
            if (!border.isTopEmpty()) {
                ixtop = border.getTopSize() + border.fixedLeft;
            }
            if (!border.isBottomEmpty()) {
                ixbot = border.getBottomSize() + border.fixedRight;
            }
        }

        if (finished) {
            maxWidth -= shapeStyle.dashLength;
        }

        if (isFirstParagraph) {
            if (finished) {
                element.setMarginBottom(shapeStyle.dashLength);
            } else if (isFirstParagraph && !canPlaceShape) {
                element.setMarginBottom(0.0F);
            }
            if (shapeStyle.shapeType == 1) {
                element.setMarginLeft(shapeStyle.miterLimit);
                element.setMarginRight(shapeStyle.lineWidth);
            } else {
                element.setMarginLeft(shapeStyle.lineWidth);
                element.setMarginRight(shapeStyle.miterLimit);
            }
            element.setPosition(startX + element.getMarginLeft(), startY + element.getMarginBottom() + ixtop);
            element.setContentWidth(hasRight);
        }
        // 减去上下嵌套缩进的高度
        float remainingHeight = maxWidth - (ixtop + ixbot);

        float pendingOffset = 0.0F;
        if (canPlaceShape && existing != null && element.getFirstChild() != existing) {
            pendingOffset = existing.getY() - existing.getMarginBottom();
            remainingHeight -= pendingOffset;
            totalHeight += pendingOffset;
        }

        LayoutUtils.detachNode(element, existing);

        if (canPlaceShape) {
            LayoutUtils.shiftNodesAfter(doc, (app.text.layout3.LayoutNode) existing, bookmarkId, bookmarkLen);
            if (bookmarkId == -1L && bookmarkLen <= 0L) {
                canPlaceShape = false;
            }
        }
        element.setOrientation(shapeStyle.shapeType);
        LayoutHelper.applyHeading(doc, lineStart, segmentEnd, FlagUtil.isSet(contextFlags, 29) ? limitOffset : Math.max(limitOffset, segmentEnd), charStyle, shapeStyle);
        LayoutNode currentLine = DrawObjectFactory.createFromType(textRun, (short) 2, null);
        element.appendChild(currentLine);
        ((app.text.layout3.LayoutNode) currentLine).setBaseOffset((int) (textStart - lineStart));
        ((app.text.layout3.LayoutNode) currentLine).setExtraOffset((int) (expectedEnd - lineStart));
        currentLine.setDirectionValue((short) 0);

        float spareX = 0.0F;
        float spareY = 0.0F;
        float lineTop = pendingOffset;
        float offsetPara = shapeStyle.lineWidth;
        boolean orphan = FlagUtil.isSet(contextFlags, 4);
        boolean visible = orphan;
        int state = 0;
        LayoutNode firstLine = currentLine;
        LayoutNode lastReused = null;
        LayoutNode unfinished = (canPlaceShape ? existing : null);
        boolean decorationUnused = true;
        boolean useSpacing = FlagUtil.isSet(contextFlags, 11);
        int paintRectFlags = 0;

        while ((remainingHeight > 0.0F && expectedEnd > textStart)
                || (orphan && currentLine == element.getFirstChild())
                || paintRectFlags != 0) {
            if (canPlaceShape) {
                if (LayoutUtils.isSameRowAdjacent(doc, lineTop, (app.text.layout3.LayoutNode) currentLine, (app.text.layout3.LayoutNode) unfinished, bookmarkId)) {
                    LayoutUtils.replaceNode(element, currentLine.getPrevious(), unfinished);
                    totalHeight = element.getHeight();
                    lastReused = unfinished;
                    textStart = element.getLastChild().getRangeEnd(doc);

                    if (clippedEnd > textStart && isFirstParagraph) {
                        state = LayoutUtils.getTrailingBreakType(doc, element.getLastChild(), contextFlags);
                        element.appendChild(currentLine);
                        ((app.text.layout3.LayoutNode) currentLine).setBaseOffset((int) (textStart - lineStart));
                        currentLine.setDirectionValue((short) 0);
                        break;
                    }
                    currentLine.reset();
                    break;
                }
                unfinished = (unfinished == null) ? null : unfinished.getNext();
                decorationUnused = false;
            }

            // 获取一行的缩进
            float indentCol = computeIndent(paraStyle, element, shapeStyle, finished);

            // 排版行首的 indent 元素
            TextObject decor = null;
            if (finished && !hasMarker) {
                TextRun textRun1 = textRun;
                long offset = textRun.getEndOffset(doc);
                TextRun next = doc.getRunBefore(offset - 1L);

                CellFormat attrManager = doc.getEditor();
                if (!FlagUtil.isSet(contextFlags, 29)) {
                    boolean bool = ((AttrStyleManager) attrManager).isConflicting(next, textRun, charStyle);

                    long olen2 = -1L;
                    while (bool && olen2 <= limitOffset) {
                        textRun1 = doc.getLeafElement(offset);
                        olen2 = textRun1.getEndOffset(doc);
                        if (olen2 == offset) {
                            break;
                        }

                        next = doc.getRunBefore(olen2 - 1L);

                        offset = olen2;
                        bool = ((AttrStyleManager) attrManager).isConflicting(next, textRun1, charStyle);
                    }
                }
                decor = element.createDecoration(doc, textRun1, offsetPara,
                        indentCol, computeIndent(paraStyle, element, shapeStyle, false), (short) 0,
                        paraStyle.writingMode, shapeStyle, paraStyle, charStyle,
                        contextFlags);
                decorationUnused = false;
                if (decor != null) {
                    if (charStyle.startOffset == 2) {
                        indentCol = 0.0F;
                    }

                    indentCol += decor.getAdvance();
                }
            }
            ((app.text.layout3.LayoutNode) currentLine).setLocked(decor != null);

            float lineIndent = indentCol;
            if (shapeStyle.shapeType == 1) {
                currentLine.setMarginRight(indentCol);
            } else {
                currentLine.setMarginLeft(indentCol);
            }

            float clientWidth = hasRight - indentCol;
            currentLine.setPosition(currentLine.getMarginLeft(), lineTop);
            currentLine.setDisabled(true);
            state = layoutLineRuns(doc, (app.text.layout3.LayoutNode) currentLine, styleManager, textRun, charStyle, paraStyle,
                    shapeStyle, decor, offsetPara + lineIndent, lineIndent,
                    lineTop, clientWidth, remainingHeight, lineStart,
                    expectedEnd, expectedEnd, contextFlags, 0);

            currentLine.setDisabled(false);
            float lineHeight = currentLine.getSpacingBefore((byte) 1);
            if (lineHeight <= 0.0F) {
                break;
            }

            long lineEndOffset = currentLine.getRangeEnd(doc);
            finished = false;

            lineTop += lineHeight;
            remainingHeight -= lineHeight;

            // 下溢
            if (isFirstParagraph && !orphan && LayoutUtils.compareLengthsTwips(remainingHeight, 0.0F, 1)
                    && remainingHeight + ((shapeStyle.arrowType != 4 && !boxIndent) ? currentLine.getY4() : 0.0F) < 0.0F) {
                break;
            }
            totalHeight += lineHeight;
            textStart = lineEndOffset;

            if (currentLine.getParent() != element) {
                currentLine.setParent(element);
            }
            if (useSpacing) {
                currentLine = null;
                break;
            }

            LayoutNode previousLine = currentLine;
            if ((!outerFrame || state != 4 || state == 8) && textStart < expectedEnd) {
                currentLine = DrawObjectFactory.createFromType(textRun, (short) 2, null);

                insertNodeAfter(element, previousLine, currentLine);
                ((app.text.layout3.LayoutNode) currentLine).setBaseOffset((int) (textStart - lineStart));
                ((app.text.layout3.LayoutNode) currentLine).setExtraOffset((int) (expectedEnd - lineStart));
                currentLine.setDirectionValue((short) 0);

                if (shapeStyle.hasReflection && remainingHeight < 0.0F) {
                    paintRectFlags = (paintRectFlags != 0 ? 0 : 1);
                }

                if (orphan) {
                    orphan = false;
                    contextFlags = FlagUtil.set(contextFlags, 4, false);
                }
                continue;
            }
            if (boxIndent && shapeStyle.scale > remainingHeight && !orphan) {
                totalHeight -= lineHeight;
                textStart = currentLine.getRangeStart(doc);
            } else {
                currentLine = null;
            }
            break;
        }

        if (decorationUnused) {
            element.disposeDecoration();
        }

        paraStyle.timeB = paraStyle.timeB;

        // 清除失效的布局
        if (existing != null && element.getFirstChild() != existing) {
            LayoutUtils.removeNodeRange(existing, unfinished);
        }

        if (canPlaceShape && firstLine != null) {
            LayoutUtils.layoutNodeBounds(element, firstLine, lastReused, outBounds, charStyle,
                    (short) 2, (byte) 0, totalHeight);
            if (anchor != null && anchor.getType() != 10) {
                anchor.setBorder(outBounds);
            }
        } else {
            if (outBounds != null) {
                LayoutUtils.layoutNodeBounds(element, element.getFirstChild(), null, outBounds, charStyle,
                        (short) 2, (byte) 0, totalHeight);
            }
            if (anchor != null && anchor.getType() != 10) {
                anchor.setBorder(null);
            }
        }

        if (totalHeight <= 0.0F) {
            PageLayout3.getInstance().removeItems(currentLine, paraStyle, shapeStyle, doc, null);
            result = element;
            element.setSize(0.0F, 0.0F);
        } else {
            element.setDisabled(false);
            element.setSize(hasRight, totalHeight);
            if (useSpacing) {
                element.getLayoutCache().release();
                return null;
            }

            if (expectedEnd <= textStart) {
                element.clearAll();
                result = null;

                if (expectedEnd == textStart) {
                    element.setState(0);
                    element.setLeadingSpace(shapeStyle.scale);
                } else {
                    element.setState(1);
                    element.setRangeOffset(textStart - lineStart);
                    if (!styleManager.isBlockedNone(doc.getRunBefore(segmentEnd - 1L),
                            element.getModel(), charStyle, false)) {
                        element.setLeadingSpace(shapeStyle.scale);
                    } else {
                        // 取紧邻下一行所在的元素作为样式的取样点
                        float indentation = 0.0F;
                        if (textStart < limitOffset) {
                            TextRun textRun1 = doc.getLeafElement(textStart - 1L);
                            if (textRun1 != null && textStart == textRun1.getEndOffset(doc)) {
                                if (styleManager.isSpaceAfterAuto(textRun1)) {
                                    indentation = 5.0F * DlgUtility.POINT_TO_PIXEL;
                                } else {
                                    float bold = styleManager.getSpaceAfter(textRun1);
                                    if (styleManager.isSpaceAfterRelative(textRun1)) {
                                        bold *= LayoutUtils.getFontSize(doc, textStart);
                                    }
                                    indentation = bold * DlgUtility.POINT_TO_PIXEL;
                                }
                            }
                        }
                        element.setLeadingSpace(indentation);
                    }
                }
            } else if (isFirstParagraph) {
                element.setLeadingSpace(0.0F);
                if (border != null) {
                    border.setBottomEmpty(true);
                    border.fixedRight = 0.0F;
                }
                boolean bool2 = true;
                if (state != 4 && shapeStyle.hasReflection && currentLine != null) {
                    LayoutNode first = currentLine.getPrevious();
                    int count = 0;
                    while (first != null) {
                        ++count;
                        first = first.getPrevious();
                    }

                    boolean atEnd = currentLine.getRangeEnd(doc) >= segmentEnd;
                    if (count >= 2 && (!atEnd || count >= 3)) {
                        if (atEnd) {
                            currentLine = currentLine.getPrevious();
                            textStart = currentLine.getRangeStart(doc);
                            element.setSize(hasRight, totalHeight - currentLine.getSpacingBefore((byte) 1));
                        }
                    } else if (!visible) {
                        result = element;
                        element.setSize(0.0F, 0.0F);
                        bool2 = false;
                    }
                }
                if (bool2) {
                    LayoutElement newElement = (LayoutElement) element.getLinkedNode();
                    if (newElement == null) {
                        newElement = (LayoutElement) DrawObjectFactory.createFromType(textRun, (short) 4, null);

                        element.setLinkedNode(newElement);
                        newElement.setParent(element.getParent());
                    }
                    newElement.setDisabled(true);
                    newElement.setCursorOffset(textStart, doc);
                    if (currentLine != null) {
                        newElement.removeChild(newElement.getFirstChildRaw(), true);
                        if (currentLine.getPrevious() != null) {
                            currentLine.getPrevious().setNext(null);
                        }
                        newElement.setFirstChild(currentLine);
                        currentLine.setPrevious(null);

                        PageLayout3.getInstance().removeItems(currentLine, paraStyle, shapeStyle, doc, null);
                        ((app.text.layout3.LayoutNode) currentLine).replaceFrame(null);
                    }
                    element.setNext(null);
                    result = newElement;
                }
            }
            element.updateMarkType();
        }

        element.getLayoutCache().release();
        return result;
    }
}
