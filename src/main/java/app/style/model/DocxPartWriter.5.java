package app.style.model;

import app.format2.IntList;
import app.geom.render.Bounds;
import app.doc.model.CellRef;
import app.doc.model.TextRun;
import app.border2.CursorFinder;
import app.drawing.reader.ObjectLayouter;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.DocumentContext;
import app.office.ooxml.OoxmlValues;
import app.office.ooxml.drawing.DrawingIdManager;
import app.office.util.DocUtil;
import app.clipboard.ShapeFactory;
import app.attrs.FtRangeAttr;
import app.attrs.TextLeaf;
import app.doc.util.TextEditor;
import app.gfx.measure.units.UnitScale;
import game.commonkit.DlgUtility;
import emo.doors.CellRange;
import emo.doors.DoorData;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Stack;
import java.util.TreeSet;
import java.util.Vector;
import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.QName;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;

public class DocxPartWriter extends DocumentContext
{
    private boolean ctrlPropsPending;
    private float fontScale;

    private Stack nodeStack;

    public DrawingIdManager fieldRangeBuilder;
    private TextEditor editor;
    private CellRef currentStyle;

    // 如果key无效，则返回null
    private Element createDrawingElement( long key, CellRange selection, DoorData dd, int type )
    {
        // Builds an mc:AlternateContent holding the same figure twice: a DrawingML group under
        // Choice and a VML group under Fallback. Returns null when type is outside 1..7, there is
        // no editor, the key has no bounds, a range has no text offsets or bounds, or anything
        // throws. Anchors removed and ids taken before a failure stay removed and taken.
        try
        {
            if ( type < 1 || type > 7 || editor == null )
                return null;
            Bounds bounds = CursorFinder.findBounds( editor, key );
            if ( bounds == null )
                return null;

            // abstractNumList and bulletList are parallel lists shared by both branches. Entry i
            // of abstractNumList is the Bounds of text box i, and entry i of bulletList is its
            // txbxContent. They are cleared on each call so boxes from an earlier call are not
            // written again.
            if ( abstractNumList == null )
            {
                abstractNumList = new Vector();
                bulletList = new Vector();
            }
            else
            {
                abstractNumList.clear();
                bulletList.clear();
            }

            Element root = DocumentHelper.createElement( new QName( "AlternateContent", mc_word ) );
            Element TbxContent = root.addElement( new QName( "Choice", mc_word ) );
            TbxContent.addAttribute( "Requires", "wps" );

            Element ele = addWordElement( TbxContent, "drawing" );
            ele = ele.addElement( new QName( "anchor", drawing_word ) );
            ele.addAttribute( "distT", "0" );
            ele.addAttribute( "distB", "0" );
            // 114300 EMU is 9 pt of side distance from the text.
            ele.addAttribute( "distL", "114300" );
            ele.addAttribute( "distR", "114300" );
            ele.addAttribute( "simplePos", "0" );
            ele.addAttribute( "relativeHeight", "3" );
            ele.addAttribute( "behindDoc", "0" );
            ele.addAttribute( "locked", "0" );
            ele.addAttribute( "layoutInCell", "1" );
            ele.addAttribute( "hidden", "0" );
            ele.addAttribute( "allowOverlap", "1" );

            Element sP = ele.addElement( new QName( "simplePos", drawing_word ) );
            sP.addAttribute( "x", "0" );
            sP.addAttribute( "y", "0" );

            Element pH = ele.addElement( new QName( "positionH", drawing_word ) );
            pH.addAttribute( "relativeFrom", OoxmlValues.horizontalRelativeFrom[1] );

            Element pos = pH.addElement( new QName( "posOffset", drawing_word ) );
            pos.addText( "0" );

            Element pV = ele.addElement( new QName( "positionV", drawing_word ) );
            pV.addAttribute( "relativeFrom", OoxmlValues.verticalRelativeFrom[1] );

            pos = pV.addElement( new QName( "posOffset", drawing_word ) );
            pos.addText( "0" );

            Element ext = ele.addElement( new QName( "extent", drawing_word ) );
            // Bounds are in pixels. Dividing by POINT_TO_PIXEL gives points, and 12700 EMU make
            // one point, so 72 points come out as cx 914400.
            int cx = ( int ) ( bounds.width * 12700 / DlgUtility.POINT_TO_PIXEL );
            int cy = ( int ) ( bounds.height * 12700 / DlgUtility.POINT_TO_PIXEL );
            ext.addAttribute( "cx", Integer.toString( cx ) );
            ext.addAttribute( "cy", Integer.toString( cy ) );

            Element eE = ele.addElement( new QName( "effectExtent", drawing_word ) );
            eE.addAttribute( "l", "0" );
            eE.addAttribute( "t", "0" );
            eE.addAttribute( "r", "0" );
            eE.addAttribute( "b", "0" );

            ele.addElement( new QName( "wrapNone", drawing_word ) );
            Element docPr = ele.addElement( new QName( "docPr", drawing_word ) );
            // Every nextId call uses up one id, so the docPr, the group, each shape, each text box
            // and each VML element all get different ids.
            int drawingId = fieldRangeBuilder.nextId();

            docPr.addAttribute( "id", Integer.toString( drawingId ) );
            docPr.addAttribute( "name", "对象 " + drawingId );

            Element framePr = ele.addElement( new QName( "cNvGraphicFramePr", drawing_word ) );
            addDrawingElement( framePr, "graphicFrameLocks" ).addAttribute( "noChangeAspect", "0" );

            ele = addDrawingElement( ele, "graphic" );
            ele = addDrawingElement( ele, "graphicData" );
            ele.addAttribute( "uri", "http://schemas.microsoft.com/office/word/2010/wordprocessingGroup" );
            Element group = ele.addElement( new QName( "wgp", group_word ) );
            ele = group.addElement( new QName( "cNvPr", group_word ) );
            drawingId = fieldRangeBuilder.nextId();
            ele.addAttribute( "id", Integer.toString( drawingId ) );
            ele.addAttribute( "name", "对象 " + drawingId );

            group.addElement( new QName( "cNvGrpSpPr", group_word ) );

            ele = group.addElement( new QName( "grpSpPr", group_word ) );
            ele = ele.addElement( new QName( "xfrm", MAIN ) );
            Element off = addDrawingElement( ele, "off" );
            off.addAttribute( "x", "0" );
            off.addAttribute( "y", "0" );

            ext = ele.addElement( new QName( "ext", MAIN ) );
            ext.addAttribute( "cx", Integer.toString( cx ) );
            ext.addAttribute( "cy", Integer.toString( cy ) );

            // 最多处理的文本框数量
            int n = 3;
            // n starts at one more than the number of lines drawn: 2 for the one-line types, 3 for
            // types 3 to 6 and 4 for type 7. The Fallback below must draw the same lines for the
            // same type.
            if ( type == 1 )
            {
                n = 2;
                // Choice shapes use coordinates relative to the group, whose offset is 0,0. Text
                // boxes therefore subtract bounds.x and bounds.y.
                addWordShape( group, 0, 0, bounds.width, bounds.height );
            }
            else if ( type == 2 )
            {
                n = 2;
                // top is greater than bottom here, so addWordShape swaps them and sets flipV. The
                // line then runs from bottom-left to top-right.
                addWordShape( group, 0, bounds.height, bounds.width, 0 );
            }
            else if ( type == 3 )
            {
                addWordShape( group, 0, bounds.height / 2f, bounds.width, bounds.height );
                addWordShape( group, bounds.width / 2f, 0, bounds.width, bounds.height );
            }
            else if ( type == 4 )
            {
                addWordShape( group, 0, 0, bounds.width / 2f, bounds.height );
                addWordShape( group, 0, 0, bounds.width, bounds.height / 2f );
            }
            else if ( type == 5 )
            {
                addWordShape( group, 0, 0, bounds.width, bounds.height );
                addWordShape( group, 0, 0, bounds.width, bounds.height / 2f );
            }
            else if ( type == 6 )
            {
                addWordShape( group, 0, 0, bounds.width / 2f, bounds.height );
                addWordShape( group, 0, 0, bounds.width, bounds.height );
            }
            else if ( type == 7 )
            {
                addWordShape( group, 0, 0, bounds.width / 2f, bounds.height );
                addWordShape( group, 0, 0, bounds.width, bounds.height );
                addWordShape( group, 0, 0, bounds.width, bounds.height / 2f );
                n = 4;
            }
            int col = selection.getStart();
            int right = col + selection.getLength();
            // n goes down once per position that has objects, not once per text box written. A
            // single range can still add several boxes.
            for(int i = col;i<right && n > 0;i++)
            {
                Object[] cellRange = dd.getObjects( i );
                if ( cellRange != null )
                {
                    n--;
                    FtRangeAttr att = ( FtRangeAttr ) cellRange[0];
                    currentStyle = att.getStyle();
                    long keyNo = att.getStartOffset( document );
                    Vector locs = editor.getView().getLayout().getTextOffsets( editor, keyNo );
                    // One range without layout data aborts the whole drawing, not just that range.
                    if ( locs == null || locs.size() == 0 )
                    {
                        return null;
                    }
                    Vector txtBounds = editor.getView().getLayout().getTextBounds( editor, keyNo );
                    if(txtBounds == null || txtBounds.size() == 0)
                    {
                        return null;
                    }
                    // Anchors inside this range are dropped before its text is written.
                    removeAnchors( keyNo, att.getEndOffset( document ) );
                    // Offsets and bounds are paired by index, and extra entries in the longer list
                    // are ignored.
                    int count = Math.min( locs.size(), txtBounds.size() );
                    for ( int j = 0; j < count; j++ )
                    {

                        long begin = ( Long ) locs.get( j );
                        // Each piece runs from its offset up to the next one, capped at the range
                        // end. For offsets 100, 120 and 135 with the range ending at 140, the
                        // pieces are [100,120), [120,135) and [135,140).
                        long end = att.getEndOffset( document );
                        if ( j < count - 1 )
                        {
                            long v2 = ( Long ) locs.get( j + 1 );
                            if ( v2 < end )
                            {

                                end = v2;
                            }
                        }

                        Bounds r1 = ( Bounds ) txtBounds.get( j );
                        // This must be added before addTextBox appends the matching content to
                        // bulletList, so the two lists stay aligned by index.
                        abstractNumList.addElement( r1 );
                        // The +8 width and +2 height are repeated in the Fallback frames and must
                        // stay the same in both places.
                        addTextBox( group, r1.x - bounds.x, r1.y - bounds.y, r1.width + 8, r1.height + 2,
                                att, begin, end );
                    }
                }
            }



            Element pict = root.addElement(new QName( "Fallback", mc_word ) ).addElement( new QName( "pict", w_word ) );

            Element wgp = pict.addElement( new QName( "group", vml_word ) );
            wgp.addAttribute("type", "#_x0000_t1");
            drawingId = fieldRangeBuilder.nextId();
            wgp.addAttribute( "id", "对象 " + drawingId );

            wgp.addAttribute( new QName( "spid", s_word ), "_x0000_s" + drawingId );


            DefaultIValue value = new DefaultIValue();
            value.setCSS( true );
            value.setAddLineBreak( false );
            value.addAttribute( "position", "absolute" );
            value.addAttribute( "margin-left", "0pt" );
            value.addAttribute( "margin-top", "0pt" );
            // The Fallback size is in points, which is pixels divided by POINT_TO_PIXEL.
            value.addAttribute( "width", bounds.width / DlgUtility.POINT_TO_PIXEL + "pt" );
            value.addAttribute( "height", bounds.height / DlgUtility.POINT_TO_PIXEL + "pt" );
            // The VML group uses page coordinates scaled by UnitScale.scale, with coordorigin at
            // the figure's corner. The lines and frames below therefore keep absolute bounds.x and
            // bounds.y and use the same scale.
            int x = ( int ) ( bounds.x * UnitScale.scale );
            int y = ( int ) ( bounds.y * UnitScale.scale );
            int width = ( int ) ( bounds.width * UnitScale.scale );
            int height = ( int ) ( bounds.height * UnitScale.scale );
            wgp.addAttribute( "coordorigin", x + "," + y );
            wgp.addAttribute("coordsize",width + "," + height );
            value.addAttribute( "z-index", "3" );
            value.addAttribute( "mso-position-horizontal", "absolute" );
            value.addAttribute( "mso-position-horizontal-relative", "page" );
            value.addAttribute( "mso-position-vertical", "absolute" );
            value.addAttribute( "mso-position-vertical-relative", "page" );
            wgp.add( new CompoundAttribute( "style", value ) );
            if ( type == 1 )
            {
                addLine( wgp, bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height );
            }
            else if ( type == 2 )
            {
                addLine( wgp, bounds.x, bounds.y + bounds.height, bounds.x + bounds.width, bounds.y );
            }
            else if ( type == 3 )
            {
                addLine( wgp, bounds.x, bounds.y + bounds.height / 2f, bounds.x + bounds.width, bounds.y + bounds.height );
                addLine( wgp, bounds.x + bounds.width / 2f, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height );
            }
            else if ( type == 4 )
            {
                addLine( wgp, bounds.x, bounds.y, bounds.x + bounds.width / 2f, bounds.y + bounds.height );
                addLine( wgp, bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height / 2f );
            }
            else if ( type == 5 )
            {
                addLine( wgp, bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height );
                addLine( wgp, bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height / 2f );
            }
            else if ( type == 6 )
            {
                addLine( wgp, bounds.x, bounds.y, bounds.x + bounds.width / 2f, bounds.y + bounds.height );
                addLine( wgp, bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height );
            }
            else if ( type == 7 )
            {
                addLine( wgp, bounds.x, bounds.y, bounds.x + bounds.width / 2f, bounds.y + bounds.height );
                addLine( wgp, bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height );
                addLine( wgp, bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height / 2f );
            }
            if ( abstractNumList != null && bulletList != null )
            {
                int size = abstractNumList.size();
                // Frames are written from the same Bounds and content as the Choice text boxes, in
                // the same order.
                for ( int i = 0; i < size; i++ )
                {
                    Bounds b = ( Bounds ) abstractNumList.get( i );
                    addTextBoxFrame( wgp, b.x, b.y, b.width + 8, b.height + 2, ( Element ) bulletList.get( i ) );
                }
                return root;
            }
            return root;

        }
        catch ( Exception ex )
        {
            ObjectLayouter.logException( ex );
            return null;
        }
    }

    /**
     * Writes one VML line in the group's scaled coordinate space. The points must be given in
     * pixels, because they are multiplied by UnitScale.scale here, the same scale used for the
     * group's coordorigin and coordsize.
     */
    private void addLine( Element parent, float x1, float y1, float x2, float y2 )
    {
        Element ele = parent.addElement( new QName( "line", vml_word ) );
        ele.addAttribute( "type", "#_x0000_t20" );
        int id = fieldRangeBuilder.nextId();
        ele.addAttribute( "id", ShapeFactory.getShapeName( 20 ) + " " + id );

        ele.addAttribute( new QName( "spid", s_word ), "_x0000_s" + id );
        DefaultIValue value = new DefaultIValue();
        value.setCSS( true );
        value.setAddLineBreak( false );
        value.addAttribute( "position", "absolute" );

        ele.add( new CompoundAttribute( "style", value ) );
        x1 *= UnitScale.scale;
        y1 *= UnitScale.scale;
        x2 *= UnitScale.scale;
        y2 *= UnitScale.scale;

        ele.addAttribute( "from", x1 + "," + y1 );
        ele.addAttribute( "to", x2 + "," + y2 );

        ele.addAttribute( "filled", "f" );
        ele.addAttribute( "stroked", "t" );
        // 0.5pt matches the 6350 EMU outline width of the DrawingML line.
        ele.addAttribute( "strokeweight", "0.5pt" );
    }

    /**
     * Writes one DrawingML line shape inside the group from (left, top) to (right, bottom), in
     * pixels relative to the group.
     */
    private void addWordShape( Element parent, float left, float top, float right, float bottom )
    {
        Element ele = parent.addElement( new QName( "wsp", shape_word ) );
        ele = ele.addElement( new QName( "cNvPr", group_word ) );
        int i = fieldRangeBuilder.nextId();
        ele.addAttribute( "id", Integer.toString( i ) );
        ele.addAttribute( "name", ShapeFactory.getShapeName( 20 ) + " " + i );

        ele = ele.getParent();
        ele.addElement( new QName( "cNvSpPr", shape_word ) );

        ele = ele.addElement( new QName( "spPr", shape_word ) );
        Element xfrm = ele.addElement( new QName( "xfrm", MAIN ) );

        // ext must not be negative, so a reversed direction is stored as a swap plus a flip.
        if ( left > right )
        {
            float temp = left;
            left = right;
            right = temp;
            xfrm.addAttribute( "flipH", "1" );
        }

        if ( top > bottom )
        {
            float temp = top;
            top = bottom;
            bottom = temp;
            xfrm.addAttribute( "flipV", "1" );
        }

        Element off = addDrawingElement( xfrm, "off" );
        off.addAttribute( "x", Integer.toString( ( int ) ( left * 12700 / DlgUtility.POINT_TO_PIXEL ) ) );
        off.addAttribute( "y", Integer.toString( ( int ) ( top * 12700 / DlgUtility.POINT_TO_PIXEL ) ) );

        Element ext = xfrm.addElement( new QName( "ext", MAIN ) );
        ext.addAttribute( "cx", Integer.toString( ( int ) ( ( right - left ) * 12700 / DlgUtility.POINT_TO_PIXEL ) ) );
        ext.addAttribute( "cy", Integer.toString( ( int ) ( ( bottom - top ) * 12700 / DlgUtility.POINT_TO_PIXEL ) ) );

        Element eye = ext.getParent().getParent();
        eye.addElement( new QName( "prstGeom", MAIN ) ).addAttribute( "prst", "line" );

        eye.addElement( new QName( "noFill", MAIN ) );
        Element outline = eye.addElement( new QName( "ln", MAIN ) );

        outline.addElement( new QName( "solidFill", MAIN ) ).addElement( new QName( "srgbClr", MAIN ) )
                .addAttribute( "val", ColorMapReader.colorToHexOrAuto( Color.BLACK ) );

        // 6350 EMU is 0.5 pt.
        outline.addAttribute( "w", Integer.toString( 6350 ) );

        outline.addAttribute( "cmpd", OoxmlValues.compoundTypes[0] );
        outline.addElement( new QName( "prstDash", MAIN ) ).addAttribute( "val", OoxmlValues.dashTypes[0] );
        outline.addAttribute( "cap", "flat" );
        outline.addElement( new QName( "round", MAIN ) );

        eye.getParent().addElement( new QName( "bodyPr", shape_word ) );
    }

    /**
     * Writes a VML text box at pixel position (i, j) with size (k, l). The style values have no
     * unit, so they are read in the group's coordinate space and are scaled like the group.
     */
    private void addTextBoxFrame( Element r, float i, float j, float k, float l, Element recordContent )
    {
        Element pict = r.addElement( new QName( "shape", vml_word ) );
        pict.addAttribute( "type", "#_x0000_t202" );
        int n = fieldRangeBuilder.nextId();
        pict.addAttribute( "id", "文本框 " + n );
        pict.addAttribute( new QName( "spid", s_word ), "_x0000_s" + n );
        DefaultIValue value = new DefaultIValue();
        value.setCSS( true );
        value.setAddLineBreak( false );
        value.addAttribute( "position", "absolute" );
        value.addAttribute( "left", Integer.toString( ( int ) ( i * UnitScale.scale ) ) );
        value.addAttribute( "top", Integer.toString( ( int ) ( j * UnitScale.scale ) ) );
        value.addAttribute( "width", Integer.toString( ( int ) ( k * UnitScale.scale ) ) );
        value.addAttribute( "height", Integer.toString( ( int ) ( l * UnitScale.scale ) ) );
        value.addAttribute( "mso-wrap-style", "square" );

        pict.add( new CompoundAttribute( "style", value ) );
        pict.addAttribute( "filled", "f" );
        pict.addAttribute( "stroked", "f" );

        Element tbx = pict.addElement( new QName( "textbox", vml_word ) );
        tbx.addAttribute( "inset", "0,0,0,0" );
        // recordContent is the original txbxContent element. The Choice branch received a copy of
        // it.
        tbx.add( recordContent );
    }

    /**
     * Writes one text box that holds the document text in [from, to) and appends its txbxContent
     * to bulletList.
     */
    private void addTextBox( Element parent, float x, float y, float width, float height,
                               FtRangeAttr r, long from, long to ) throws Exception
    {
        Element root = parent.addElement( new QName( "wsp", shape_word ) );
        Element ele = root.addElement( new QName( "cNvPr", group_word ) );
        int i = fieldRangeBuilder.nextId();
        ele.addAttribute( "id", Integer.toString( i ) );
        ele.addAttribute( "name", "文本框 " + i );

        ele = root.addElement( new QName( "cNvSpPr", shape_word ) );

        Element pr = root.addElement( new QName( "spPr", shape_word ) );
        Element xfrm = pr.addElement( new QName( "xfrm", MAIN ) );

        Element off = addDrawingElement( xfrm, "off" );
        off.addAttribute( "x", Integer.toString( ( int ) ( x * 12700 / DlgUtility.POINT_TO_PIXEL ) ) );
        off.addAttribute( "y", Integer.toString( ( int ) ( y * 12700 / DlgUtility.POINT_TO_PIXEL ) ) );

        Element ext = xfrm.addElement( new QName( "ext", MAIN ) );
        ext.addAttribute( "cx", Integer.toString( ( int ) ( width * 12700 / DlgUtility.POINT_TO_PIXEL ) ) );
        ext.addAttribute( "cy", Integer.toString( ( int ) ( height * 12700 / DlgUtility.POINT_TO_PIXEL ) ) );

        pr.addElement( new QName( "prstGeom", MAIN ) ).addAttribute( "prst", "rect" );
        pr.addElement( new QName( "noFill", MAIN ) );
        Element outline = pr.addElement( new QName( "ln", MAIN ) );

        outline.addElement( new QName( "noFill", MAIN ) );

        // 9525 EMU is 0.75 pt. The outline has no fill, so it is not drawn.
        outline.addAttribute( "w", Integer.toString( 9525 ) );

        outline.addAttribute( "cmpd", OoxmlValues.compoundTypes[0] );
        Element dash = outline.addElement( new QName( "prstDash", MAIN ) );
        dash.addAttribute( "val", OoxmlValues.dashTypes[0] );
        outline.addAttribute( "cap", "flat" );
        outline.addElement( new QName( "miter", MAIN ) );

        Element tbx = root.addElement( new QName( "txbx", shape_word ) );
        tbx.addAttribute( "id", Integer.toString( fieldRangeBuilder.nextId() ) );

        Element doc = createWordElement( "txbxContent" );
        Element p = addWordElement( doc, "p" );

        // Held true only while this box's runs are written, and reset afterwards.
        hasFootnotes = true;
        while ( from < to )
        {
            TextRun leaf = document.getLeaf( from );
            if ( leaf != null )
            {
                long start = document.getLeafStart( from );
                long end = document.getLeafEnd( from );
                char[] chars = ( ( TextLeaf ) leaf ).getChars();

                // 只取 [from, to) 范围内的字符
                if ( from > start && to < end )
                {
                    chars = DocUtil.subChars( chars, ( int ) ( from - start ), ( int ) ( to - start ) );
                }
                else if ( from > start && from < end )
                {
                    chars = DocUtil.subChars( chars, ( int ) ( from - start ), ( int ) ( end - start ) );
                }
                else if ( to > start && to < end )
                {
                    chars = DocUtil.subChars( chars, 0, ( int ) ( to - start ) );
                }
                String charStr = String.valueOf( chars );

                writeRun( p, leaf, from, charStr, to );
                ctrlPropsPending = false;
                // Advancing by the chars actually written moves from to the next leaf start, or to
                // to.
                from += chars.length;
            }
        }

        hasFootnotes = false;
        // A dom4j element can only have one parent. The Choice branch therefore gets a deep copy,
        // and the original goes to bulletList for the Fallback frame.
        tbx.add( doc.createCopy() );

        Element dTop = root.addElement( new QName( "bodyPr", shape_word ) );
        dTop.addAttribute( "vert", OoxmlValues.vertTypes[0] );
        dTop.addAttribute( "wrap", OoxmlValues.wrapTypes[1] );
        // Zero insets match the VML inset "0,0,0,0" of the Fallback frame.
        dTop.addAttribute( "lIns", "0" );
        dTop.addAttribute( "tIns", "0" );
        dTop.addAttribute( "rIns", "0" );
        dTop.addAttribute( "bIns", "0" );
        dTop.addAttribute( "anchor", OoxmlValues.anchorTypes[4] );
        dTop.addAttribute( "anchorCtr", "0" );
        dTop.addAttribute( "upright", "1" );
        addDrawingElement( dTop, "noAutofit" );
        bulletList.addElement( doc );
    }

    /**
     * 删除位于 [from, to) 区间内的锚点
     */
    private void removeAnchors( long from, long to )
    {
        // anchorList, fieldRangeTypes and endPositions are parallel, so an entry must be removed
        // at the same index in all three. The index is only advanced when nothing was removed.
        if ( convertMode )
        {
            int i = 0;
            while ( i < anchorList.size() )
            {
                long no = ( ( Long ) anchorList.elementAt( i ) ).longValue();
                if ( no >= from && no < to )
                {
                    anchorList.removeElementAt( i );
                    fieldRangeTypes.removeAt( i );
                    endPositions.removeAt( i );
                }
                else
                {
                    i++;
                }
            }
            // Once colIndex no longer points at a remaining anchor, conversion ends.
            if ( colIndex >= anchorList.size() )
            {
                convertMode = false;
            }
        }
    }

    private int colIndex;

    private boolean convertMode;
    private Vector anchorList;
    private IntList fieldRangeTypes;
    private IntList endPositions;
    private Vector abstractNumList;
    private Vector bulletList;
    private TreeSet usedIds;
    private boolean hasFootnotes;
    private Vector elementList;
    private Vector recordList;
    private int currentIndex;
    private Hashtable lookupTable;
}
