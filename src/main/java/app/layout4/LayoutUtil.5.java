package app.layout4;

import emo.interfaces.graphics.ISolidObject;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * Static helpers that size and place solid objects in lines inside a parent object.
 */
public class LayoutUtil implements FrameEdge, ActionListener
{
    private static int[] cachedIndices;
    
    /**
     * Finds the scale at which anz objects, written in lines of perLine objects,
     * fit into the given range. Starts with the scale that would fill the range and
     * shrinks it by 1% per step until the block fits or the scale drops below 10.
     * @param width range width
     * @param height range height
     * @param anz number of objects
     * @param offs height factor of the objects
     * @param boxw horizontal gap between objects
     * @param boxh vertical gap between lines
     * @param edge margin around the block
     * @param offsets width and height factor per object; missing entries count as 1
     * @param list receives the number of objects per line
     * @param linegap indent of each line, relative to the first object's width plus gap
     * @param indent 0 means lines are not indented
     * @param perLine objects per line
     * @return the scale
     */
    private static float computeScale(float width, float height, int anz, float offs, float boxw, float boxh, float edge, float[] offsets, ArrayList list, float linegap, int indent, int perLine)
    {
        // With no objects, 0 is returned before offsets or list are touched.
        if (anz <= 0) return 0;
        int i, j;
        // Missing width and height factors count as 1.
        if (offsets == null)
        {
            offsets = new float[anz * 2];
            for (i = 0; i < anz * 2; i++) offsets[i] = 1;
        }
        else if (offsets.length < anz * 2)
        {
            // Pads into a new array, so the caller's shorter array keeps its length and values.
            float[] x = new float[anz * 2];
            System.arraycopy(offsets, 0, x, 0, offsets.length);
            for (i = offsets.length; i < anz * 2; i++) x[i] = 1;
            offsets = x;
        }

        float ox, oy, bw, bh, lineh;
        float dat = 0;
        for (i = 0; i < anz; i++)
            dat += offsets[i * 2] * offsets[i * 2 + 1]; // sum area of rectangles
        // A single object below 100% in both directions counts as area 1, so the starting scale is
        // that of a full-size object rather than one blown up to fill the range.
        if (anz == 1 && offsets[0] < 1 && offsets[1] < 1) dat = 1; // a single object smaller than 100%
        dat *= offs;
        // Starting scale, at which the objects' total area equals the range. Example: width 200,
        // height 100, four unit objects, offs 1 gives sqrt(20000 / 4), about 70.7.
        dat = (float)Math.sqrt(width * height / dat);
        // start with the size which would fill the range, neglecting the free space
        int linesNum = anz / perLine;
        if (linesNum * perLine < anz) linesNum++;
        for (;;)
        {
            float sox = dat * boxw, soy = dat * boxh, edg = dat * edge;
            boolean fits = true; // lines fit in
            bh = 0; // total height of the lines up to now
            for (i = 0; i < linesNum; i++)
            {
                // The indent grows with the line index and is measured in first-object widths plus
                // gap at the current scale.
                bw = (indent == 0) ? 0 : (i * linegap * (dat * offsets[0] + sox));  // begin with indented pos for the considered line
                lineh = 0; // max. current line height
                for (j = 0; j < perLine; j++)
                    if (i * perLine + j < anz)
                    {
                        ox = dat * offsets[(i * perLine + j) * 2];
                        oy = dat * offs * offsets[(i * perLine + j) * 2 + 1];
                        if (oy > lineh) lineh = oy;
                        bw += ox;
                        // The gap is not added for the first object of a line, except when each
                        // line holds one object.
                        if (j != 0 || perLine == 1) bw += sox;
                    }
                // The last gap added is taken off again, and the margin counts on both sides.
                if (bw - sox + edg * 2 > width)
                {
                    fits = false; // line does not fit in for the current scaling factor
                    break;
                }
                bh += lineh;
                // Line gaps come between lines, not above the first.
                if (i != 0) bh += soy;
            }
            // Height is checked only once every line has fitted in width.
            if (fits && bh + edg * 2 > height)
                fits = false; // block does not fit in => scale down
            // The scale never drops much below 10: once it is under 10 the loop stops even if the
            // block still does not fit, and a starting scale under 10 is returned without any
            // shrinking. At 1% per step, a start of about 70.7 takes about 195 steps to get there.
            if (fits || dat < 10) break;
            dat *= 0.99; // 1% scaling down
        }
        if (list == null)
             list = new ArrayList();
        else list.clear();
        // Every line except the last is full, and the last takes the rest. Example: 12 objects
        // with perLine 5 give 5, 5, 2.
        for (i = 0; i < linesNum - 1; i++)
            list.add(perLine);
        list.add(anz - (linesNum - 1) * perLine);
        return dat;
    }

    /**
     * Spreads all child objects of obn over the area of obn, in lines, and centers the block.
     * @param obn the parent object
     * @param offs height factor of the children
     * @param boxw horizontal gap between children
     * @param boxh vertical gap between lines
     * @param edge margin around the block
     * @param anz not used, the number of children is taken from obn
     * @param offsets width and height factor per child
     * @param rdata extra x and y offset per child, may be null
     * @param typ 0: from the left top, 1: from the right, 2: from the bottom, else from the right bottom
     * @param linegap indent of each line, relative to the first child's width plus gap
     * @param indent 0 means lines are not indented when the scale is computed
     * @param perLine children per line
     */
    public static void layoutChildren(ISolidObject obn, float offs, float boxw, float boxh, float edge, int anz, float[] offsets, float[] rdata, int typ, float linegap, int indent, int perLine)
    {
        // The child count comes from obn, not from anz.
        ISolidObject[] obbs = obn.getEmployeeObjects();
        if (obbs == null || obbs.length == 0) return;
        int count = obbs.length;
        float bx = obn.getX();
        float by = obn.getY();
        float bw = obn.getWidth();
        float bh = obn.getHeight();
        // Offsets given by the caller are read here at two entries per child. computeScale pads
        // only its own copy.
        if (offsets == null)
        {
            offsets = new float[count * 2];
            for (int i = 0; i < count * 2; i++) offsets[i] = 1;
        }
        ArrayList list = new ArrayList();
        float dat = computeScale(bw, bh, count, offs, boxw, boxh, edge, offsets, list, linegap, indent, perLine);
        // sos scales y offsets; sox, soy and edg are the gaps and margin at the chosen scale, as
        // in computeScale.
        float sos = dat * offs, sox = dat * boxw, soy = dat * boxh, edg = dat * edge;
        if (typ == 0) // lines from the left, top down
        {
            float firstw = dat * offsets[0];
            float maxw = 0, lineTop = 0, totalh = 0;
            int k = 0;
            int lines = list.size();
            for (int i = 0; i < lines; i++)
            { // eg list = 5, 5, 2
                // This indent is applied to every line whatever indent is; that flag only affects
                // the scale search.
                float lx = i * linegap * (firstw + sox); // indent of this line
                int n = (Integer) list.get(i);
                float lineh = 0;
                for (int j = 0; j < n; j++)
                {
                    float w = dat * offsets[(k + j) * 2];
                    float h = dat * offs * offsets[(k + j) * 2 + 1];
                    if (obbs[k + j] != null)
                        obbs[k + j].setBoundsByLayout(bx + lx, by + lineTop, w, h);
                    lineh = lineh > h ? lineh : h; // line max of heights
                    lx += w + sox;
                }
                float linew = lx - sox;
                for (int j = 0; j < n; j++) // center vertically within the line
                {
                    ISolidObject ob = obbs[k + j];
                    float ox = ob.getX(true);
                    float oy = ob.getY(true);
                    float ow = ob.getWidth();
                    float oh = ob.getHeight();
                    ob.setBoundsByLayout(ox, oy + (lineh - oh) / 2, ow, oh);
                }
                lineTop += lineh + soy;
                totalh += lineh + soy;
                if (maxw < linew) maxw = linew;
                k += n;
            }
            // center the block within obn
            float offy = (bh - edg * 2 - totalh + soy) / 2;
            // Centers the widest line; narrower lines keep their left start, plus their indent.
            float offx = (bw - edg * 2 - maxw) / 2;
            int start = 0;
            for (int i = 0; i < lines; i++)
            {
                int n = (Integer) list.get(i);
                for (int j = 0; j < n; j++)
                {
                    ISolidObject ob = obbs[start + j];
                    float ox = ob.getX(true);
                    float oy = ob.getY(true);
                    float ow = ob.getWidth();
                    float oh = ob.getHeight();
                    float dx = 0; // xoffset, kept inside obn
                    // Zero entries mean no offset. A nonzero offset is cut back so the child's
                    // edge stops at obn's edge, measured at its final centered position.
                    if (rdata != null && rdata[(start + j) * 2] != 0)
                    {
                        dx = dat * rdata[(start + j) * 2];
                        if (dx > 0 && offx + dx + ox + ow > bx + bw)
                            dx = bx + bw - (offx + ox + ow);
                        else if (dx < 0 && offx + dx + ox < bx)
                            dx = bx - (offx + ox);
                    }
                    float dy = 0; // yoffset, kept inside obn
                    if (rdata != null && rdata[(start + j) * 2 + 1] != 0)
                    {
                        // Y offsets scale with dat * offs, like the heights, while x offsets scale
                        // with dat alone.
                        dy = sos * rdata[(start + j) * 2 + 1];
                        if (dy > 0 && offy + dy + oy + oh > by + bh)
                            dy = by + bh - (offy + oy + oh);
                        else if (dy < 0 && offy + dy + oy < by)
                            dy = by - (offy + oy);
                    }
                    ob.setBoundsByLayout(ox + offx + dx, oy + offy + dy, ow, oh);
                }
                start += n;
            }
            return;
        }
        // Mirror of typ 0. x is measured back from obn's right edge, so the centering offset is
        // subtracted.
        if (typ == 1) // lines from the right, top down
        {
            float firstw = dat * offsets[0];
            float maxw = 0, lineTop = 0, totalh = 0;
            int k = 0;
            int lines = list.size();
            for (int i = 0; i < lines; i++)
            {
                float lx = i * linegap * (firstw + sox); // indent of this line
                int n = (Integer) list.get(i);
                float lineh = 0;
                for (int j = 0; j < n; j++)
                {
                    float w = dat * offsets[(k + j) * 2];
                    float h = dat * offs * offsets[(k + j) * 2 + 1];
                    if (obbs[k + j] != null)
                        obbs[k + j].setBoundsByLayout(bx + bw - lx - w, by + lineTop, w, h);
                    lineh = lineh > h ? lineh : h; // line max of heights
                    lx += w + sox;
                }
                float linew = lx - sox;
                for (int j = 0; j < n; j++) // center vertically within the line
                {
                    ISolidObject ob = obbs[k + j];
                    float ox = ob.getX(true);
                    float oy = ob.getY(true);
                    float ow = ob.getWidth();
                    float oh = ob.getHeight();
                    ob.setBoundsByLayout(ox, oy + (lineh - oh) / 2, ow, oh);
                }
                lineTop += lineh + soy;
                totalh += lineh + soy;
                if (maxw < linew) maxw = linew;
                k += n;
            }
            // center the block within obn
            float offy = (bh - edg * 2 - totalh + soy) / 2;
            float offx = (bw - edg * 2 - maxw) / 2;
            int start = 0;
            for (int i = 0; i < lines; i++)
            {
                int n = (Integer) list.get(i);
                for (int j = 0; j < n; j++)
                {
                    ISolidObject ob = obbs[start + j];
                    float ox = ob.getX(true);
                    float oy = ob.getY(true);
                    float ow = ob.getWidth();
                    float oh = ob.getHeight();
                    float dx = 0; // xoffset, kept inside obn
                    if (rdata != null && rdata[(start + j) * 2] != 0)
                    {
                        dx = dat * rdata[(start + j) * 2];
                        if (dx > 0 && -offx + dx + ox + ow > bx + bw)
                            dx = bx + bw - (-offx + ox + ow);
                        else if (dx < 0 && -offx + dx + ox < bx)
                            dx = bx - (-offx + ox);
                    }
                    float dy = 0; // yoffset, kept inside obn
                    if (rdata != null && rdata[(start + j) * 2 + 1] != 0)
                    {
                        dy = sos * rdata[(start + j) * 2 + 1];
                        if (dy > 0 && offy + dy + oy + oh > by + bh)
                            dy = by + bh - (offy + oy + oh);
                        else if (dy < 0 && offy + dy + oy < by)
                            dy = by - (offy + oy);
                    }
                    ob.setBoundsByLayout(ox - offx + dx, oy + offy + dy, ow, oh);
                }
                start += n;
            }
            return;
        }
        // Lines stack upward from obn's bottom edge, so the vertical centering shifts are
        // subtracted.
        if (typ == 2) // lines from the left, bottom up
        {
            float firstw = dat * offsets[0];
            float maxw = 0, lineTop = 0, totalh = 0;
            int k = 0;
            int lines = list.size();
            for (int i = 0; i < lines; i++)
            {
                float lx = i * linegap * (firstw + sox); // indent of this line
                int n = (Integer) list.get(i);
                float lineh = 0;
                for (int j = 0; j < n; j++)
                {
                    float w = dat * offsets[(k + j) * 2];
                    float h = dat * offs * offsets[(k + j) * 2 + 1];
                    if (obbs[k + j] != null)
                        obbs[k + j].setBoundsByLayout(bx + lx, by + bh - lineTop - h, w, h);
                    lineh = lineh > h ? lineh : h; // line max of heights
                    lx += w + sox;
                }
                float linew = lx - sox;
                for (int j = 0; j < n; j++) // center vertically within the line
                {
                    ISolidObject ob = obbs[k + j];
                    float ox = ob.getX(true);
                    float oy = ob.getY(true);
                    float ow = ob.getWidth();
                    float oh = ob.getHeight();
                    // Subtracting moves the child up, because the line was placed with bottoms
                    // aligned.
                    ob.setBoundsByLayout(ox, oy - (lineh - oh) / 2, ow, oh);
                }
                lineTop += lineh + soy;
                totalh += lineh + soy;
                if (maxw < linew) maxw = linew;
                k += n;
            }
            // center the block within obn
            float offy = (bh - edg * 2 - totalh + soy) / 2;
            float offx = (bw - edg * 2 - maxw) / 2;
            int start = 0;
            for (int i = 0; i < lines; i++)
            {
                int n = (Integer) list.get(i);
                for (int j = 0; j < n; j++)
                {
                    ISolidObject ob = obbs[start + j];
                    float ox = ob.getX(true);
                    float oy = ob.getY(true);
                    float ow = ob.getWidth();
                    float oh = ob.getHeight();
                    float dx = 0; // xoffset, kept inside obn
                    if (rdata != null && rdata[(start + j) * 2] != 0)
                    {
                        dx = dat * rdata[(start + j) * 2];
                        if (dx > 0 && offx + dx + ox + ow > bx + bw)
                            dx = bx + bw - (offx + ox + ow);
                        else if (dx < 0 && offx + dx + ox < bx)
                            dx = bx - (offx + ox);
                    }
                    float dy = 0; // yoffset, kept inside obn
                    if (rdata != null && rdata[(start + j) * 2 + 1] != 0)
                    {
                        dy = sos * rdata[(start + j) * 2 + 1];
                        if (dy > 0 && offy + dy + oy + oh > by + bh)
                            dy = by + bh - (offy + oy + oh);
                        else if (dy < 0 && offy + dy + oy < by)
                            dy = by - (offy + oy);
                    }
                    ob.setBoundsByLayout(ox + offx + dx, oy - offy + dy, ow, oh);
                }
                start += n;
            }
            return;
        }
        // lines from the right, bottom up
        float firstw = dat * offsets[0];
        float maxw = 0, lineTop = 0, totalh = 0;
        int k = 0;
        int lines = list.size();
        for (int i = 0; i < lines; i++)
        {
            float lx = i * linegap * (firstw + sox); // indent of this line
            int n = (Integer) list.get(i);
            float lineh = 0;
            for (int j = 0; j < n; j++)
            {
                float w = dat * offsets[(k + j) * 2];
                float h = dat * offs * offsets[(k + j) * 2 + 1];
                if (obbs[k + j] != null)
                    obbs[k + j].setBoundsByLayout(bx + bw - lx - w, by + bh - h - lineTop, w, h);
                lineh = lineh > h ? lineh : h; // line max of heights
                lx += w + sox;
            }
            float linew = lx - sox;
            for (int j = 0; j < n; j++) // center vertically within the line
            {
                ISolidObject ob = obbs[k + j];
                float ox = ob.getX(true);
                float oy = ob.getY(true);
                float ow = ob.getWidth();
                float oh = ob.getHeight();
                ob.setBoundsByLayout(ox, oy - (lineh - oh) / 2, ow, oh);
            }
            lineTop += lineh + soy;
            totalh += lineh + soy;
            if (maxw < linew) maxw = linew;
            k += n;
        }
        // center the block within obn
        float offy = (bh - edg * 2 - totalh + soy) / 2;
        float offx = (bw - edg * 2 - maxw) / 2;
        int start = 0;
        for (int i = 0; i < lines; i++)
        {
            int n = (Integer) list.get(i);
            for (int j = 0; j < n; j++)
            {
                ISolidObject ob = obbs[start + j];
                float ox = ob.getX(true);
                float oy = ob.getY(true);
                float ow = ob.getWidth();
                float oh = ob.getHeight();
                float dx = 0; // xoffset, kept inside obn
                if (rdata != null && rdata[(start + j) * 2] != 0)
                {
                    dx = dat * rdata[(start + j) * 2];
                    if (dx > 0 && -offx + dx + ox + ow > bx + bw)
                        dx = bx + bw - (-offx + ox + ow);
                    else if (dx < 0 && -offx + dx + ox < bx)
                        dx = bx - (-offx + ox);
                }
                float dy = 0; // yoffset, kept inside obn
                if (rdata != null && rdata[(start + j) * 2 + 1] != 0)
                {
                    dy = sos * rdata[(start + j) * 2 + 1];
                    if (dy > 0 && offy + dy + oy + oh > by + bh)
                        dy = by + bh - (offy + oy + oh);
                    else if (dy < 0 && offy + dy + oy < by)
                        dy = by - (offy + oy);
                }
                ob.setBoundsByLayout(ox - offx + dx, oy - offy + dy, ow, oh);
            }
            start += n;
        }
    }
        
    public static void layoutBetween(ISolidObject fo, ISolidObject o, ISolidObject b1, ISolidObject b2, float[] rat, float[] coffset, float sox, float soy, float ddx, float ddy, float scal, boolean border)
    {
        // fo is not checked and is passed on as is.
        if (o == null || b1 == null || b2 == null) return;
        placeObject(fo, o, b1.getX(), b1.getY(), b1.getWidth(), b1.getHeight(), b2.getX(), b2.getY(), b2.getWidth(), b2.getHeight(), rat, coffset, sox, soy, ddx, ddy, scal, border);
    }
    
}
