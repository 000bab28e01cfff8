package app.text.layout3;

import app.text.run.FillStyle;
import app.doc.util.DocumentGroups;
import app.doc.util.TextEditor;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.node.LineGroup;
import app.constants2.GlyphSpacing;
import app.fields.FieldManager;
import app.style2.AttrStyleManager;
import game.commonkit.DlgUtility;
import emo.commonkit.font.FontConfig;
import emo.dialog.texture.GradientFillPaint;
import emo.ebeans.UIConstants;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.Vector;

public final class LayoutUtils
{
    public static final char[] tatweelChars = {'ـ'};

    private static Rectangle scratchRect = new Rectangle();

    public static void paintCell(Graphics g, float x, float y, app.geom.render.LayoutNode item,
                                 TextRun run, DocumentModel model, FillStyle fs, short adjust, boolean copying, float scale)
    {
        // 画单元格背景
        app.geom.render.Container2 cont = item.getContainer();
        if (cont == null) return;

        int egt = cont.getType();
        if (egt == 27) return;

        AttrStyleManager styleManager = (AttrStyleManager)model.getAttributeManager();
        Color color = null;
        TextEditor te = (TextEditor)item.getOwner();
        // The style colour is looked up only for type 14 containers that accept input, or for
        // non-14 containers outside group F. Otherwise only the shading fallback below can supply
        // a colour.
        if (((egt == 14 && te.isInputEnabled()) || (!DocumentGroups.isGroupF(model.getDocType()) && egt != 14)))
        {
            color = styleManager.getCellColor(run.getRunAttributes(), model.getStyleAt(item.getStartOffset(model)));
        }
        if (color == null)
        {
            emo.system.AppContext2 ctx = te.getContext();
            boolean blind = ((ctx.getOptions().getDisplayMode() == 1) ? true : false);

            // The fallback shading applies only in state mode 0, and never when painting into
            // PooledGraphics.
            if (fs != null && ((fs.reflective && DocumentGroups.isGroupG(model.getDocType())) ||
                               fs.beveled) && te.getContext().getState().mode == 0
                    && !(g instanceof emo.commonkit.font.PooledGraphics))
            {
                {
                    int cs = styleManager.getViewMode();
                    // View mode 25 suppresses all fallback shading.
                    if (cs == 25) {
                        // empty
                    } else if (fs.beveled && blind) {
                        color = Color.LIGHT_GRAY;
                    } else if (fs.reflective && DocumentGroups.isGroupG(model.getDocType())) {
                        app.geom.render.node.ElementNode ref = (app.geom.render.node.ElementNode)item;
                        FieldManager
                                fm = (FieldManager)model.getHandler(5);
                        app.doc.data.info.CharInfo info = fm.getField(ref.getStartOffset(model));
                        if (info != null) {
                            int index = info.getKind();
                            // Field kinds 131 to 133 follow the gray-shading option. All other
                            // field kinds are shaded only in display mode 1.
                            if (index == 131 ||
                                index == 132 ||
                                index == 133) {
                                color = ctx.getOptions().isGrayShading(ctx) ? Color.LIGHT_GRAY : null;
                            } else {
                                if (blind)
                                    color = Color.LIGHT_GRAY;
                            }
                        }
                    }
                }
            }
        }
        // With no colour from either source, nothing is painted.
        if (color == null) return;

        fillBackground(g, x, y, cont, item.getParent(), item, color, item.getDecoration(), adjust, false, scale);
    }
    
    public static void fillPattern(FontConfig g, float x, float y, float w, float h, float scale,
        app.geom.render.Container2 cont, Paint paint, java.awt.Image patternImage, int fillStyle, boolean isDraw)
    {
        float scl = scale;
        Paint old = g.getPaint();
        int style = cont.getWidthValue();
        if (style == 0)   // 渐变
        {
            if (isDraw) // 调用setPaint, 为了保证整个选区无缝衔接,所以只需要定义图的宽高,
                // 然后平移图,以覆盖整个背景,不需要在乘以scale,因为g.setPaint已自动乘以scale了.
            {
                // When drawing, the scale is folded into the graphics and the local scale is set
                // to 1, so tile sizes stay in unscaled units. The end of this branch undoes it
                // with 1/scl, so the two steps must stay paired.
                g.scale(scale, scale);
                scale = 1;
            }
            int xp = 300, yp = 400;
            GradientFillPaint gfp = (GradientFillPaint)paint;
            int st = gfp.getCycleMethod();
            // istp keeps the caller's cycle method, because st is rewritten per tile and the same
            // GradientFillPaint object is mutated for every tile.
            int istp = st;
            int type = gfp.getShapeType();
            if (type == 0)
            {
                xp = (int)(w * scale);
                if (istp == 0 || istp == 1) yp = 300;
                else yp = 600;
            } else if (type == 1)
            {
                if (st == 0 || st == 1) xp = 400;
                else xp = 800;
                yp = (int)(h * scale);
            } else if (type == 2 || type == 3)
            {
                if (st == 2 || st == 3) {xp = 400; yp = 300;}
                else {xp = 800; yp = 600;}
            } else if (type == 5)
            {xp = 800; yp = 600;}
            else if (type == 4)
            {xp = 400; yp = 300;}
            // Tile counts round up and leave a spare tile when the span divides exactly. For
            // w*scale = 1000 and xp = 400, 2.5 + 0.5 rounds to 3 tiles. For 800, 2.0 + 0.5 = 2.5
            // also rounds to 3, and the clip below hides the overflow.
            int tx = Math.round((w * scale) / xp + 0.5f); // 横向的图的个数
            int ty = Math.round((h * scale) / yp + 0.5f); // 纵向图的个数
            Rectangle r = new Rectangle();
            int tmpx = (int)(x + 1);
            int tmpy = (int)(y + 1);
            int st2 = st;

            Rectangle oldClip = g.getClipBounds();
            // The clip is inset by one pixel on every side and starts at y = 1. The tiles may run
            // past the area without drawing outside it.
            g.clipRect((int)(scale * tmpx + 1), 1, (int)(w * scale) - 2, (int)(h * scale) - 2);
            if (type == 0) // 水平
            {
                for (int i = 0; i < ty; i ++)
                {
                    r.setFrame(scale * tmpx, tmpy, xp, yp);
                    Paint tpaint = applyTexture(gfp, st, r);
                    g.setPaint(tpaint);
                    if (isDraw)
                        game.commonkit.Image.fillEx_(g, (GradientFillPaint)tpaint, r);
                    else g.fillRect((int)(tmpx * scale), tmpy, xp, yp);
                    tmpy += yp;
                    // For cycle methods 0 and 1, neighbouring stripes alternate between 0 and 1,
                    // so each tile flips relative to the one before it.
                    if (istp == 0 || istp == 1)
                        st = (st + 1) % 2;
                }
            } else if (type == 1) // 垂直
            {
                for (int i = 0; i < tx; i ++)
                {
                    r.setFrame(scale * tmpx, tmpy, xp, yp);
                    Paint tpaint = applyTexture(gfp, st, r);
                    g.setPaint(tpaint);
                    if (isDraw)
                        game.commonkit.Image.fillEx_(g, (GradientFillPaint)tpaint, r);
                    else g.fillRect((int)(tmpx * scale), tmpy, xp, yp);
                    // tmpx is an int, so the compound assignment drops the fraction of xp/scale on
                    // every step. The x position is then multiplied by scale again when the tile
                    // is placed.
                    tmpx += xp / scale;
                    if (istp == 0 || istp == 1)
                        st = (st + 1) % 2;
                }
            } else if (type == 2 || type == 3)
            {
                // Rows and columns here count from 1, so i % 2 and j % 2 pick the checker position
                // of each tile from istp. The cycle method of every tile depends only on istp, i
                // and j, never on the previous tile.
                for (int i = 1; i <= ty; i ++)
                {
                    for (int j = 1; j <= tx; j ++)
                    {
                        if (i % 2 != 0)
                            if (istp == 2 || istp == 3)
                                if (j % 2 != 0) st = istp;
                                else {if (istp == 2) st = istp + 1; else st = istp - 1;}
                            else
                                if (istp == 0)
                                    if (j % 2 != 0) st = istp + 2;
                                    else st = istp + 3;
                                else
                                    if (j % 2 != 0) st = istp + 2;
                                    else st = istp + 1;
                        else
                            if (j % 2 != 0)
                                if (istp == 0) st = istp + 3;
                                else if (istp == 1) st = istp + 1;
                                else if (istp == 2) st = istp + 1;
                                else if (istp == 3) st = istp - 1;
                                else  ;
                            else
                                if (istp == 0 || istp == 1) st = istp + 2;
                                else st = istp;

                        r.setFrame(scale * tmpx, tmpy, xp, yp);
                        Paint tpaint = applyTexture(gfp, st, r);
                        g.setPaint(tpaint);
                        if (isDraw)
                            game.commonkit.Image.fillEx_(g, (GradientFillPaint)tpaint, r);
                        else g.fillRect((int)(tmpx * scale), tmpy, xp, yp);
                        tmpx += xp / scale;
                    }
                    tmpx = (int)(x + 1);
                    tmpy += yp;
                }
            } else if (type == 4)
            {
                for (int i = 1; i <= ty; i ++)
                {
                    for (int j = 1; j <= tx; j ++)
                    {
                        if (i % 2 != 0)
                        {
                            if (istp == 2 || istp == 3)
                                if (j % 2 != 0) st = istp;
                                else {if (istp == 2) st = istp + 1; else st = istp - 1;}

                            r.setFrame(scale * tmpx, tmpy, xp, yp);
                            Paint tpaint = applyTexture(gfp, st, r);
                            g.setPaint(tpaint);
                            if (isDraw)
                                game.commonkit.Image.fillEx_(g, (GradientFillPaint)tpaint, r);
                            else g.fillRect((int)(tmpx * scale), tmpy, xp, yp);
                            tmpx += xp / scale;
                            if (istp == 0 || istp == 1)
                                st = (st + 1) % 2;
                        } else
                        {
                            if (j == 1)
                                if (istp == 0 || istp == 1) st = istp + 2;
                                else st = istp - 2;
                            else
                                if (istp == 0 || istp == 1)
                                    st = (st + 1) % 2 + 2;
                                else
                                {
                                    if (j % 2 == 0) st = (istp - 1) % 2;
                                    else st = (istp - 2) % 2;
                                }
                            r.setFrame(scale * tmpx, tmpy, xp, yp);
                            g.setPaint(applyTexture(gfp, st, r));
                            // Even rows of this pattern always use fillRect, whatever isDraw is.
                            g.fillRect((int)(tmpx * scale), tmpy, xp, yp);
                            tmpx += xp / scale;
                        }
                    }
                    // Each row restarts from the saved cycle method, so the alternation in one row
                    // does not carry into the next.
                    st = st2;
                    tmpx = (int)(x + 1);
                    tmpy += yp;
                }
            } else if (type == 5)
            {
                for (int i = 0; i < ty; i ++)
                {
                    for (int j = 0; j < tx; j ++)
                    {
                        r.setFrame(scale * tmpx, tmpy, xp, yp);
                        Paint tpaint = applyTexture(gfp, st, r);
                        g.setPaint(tpaint);
                        if (isDraw)
                            game.commonkit.Image.fillEx_(g, (GradientFillPaint)tpaint, r);
                        else g.fillRect((int)(tmpx * scale), tmpy, xp, yp);
                        tmpx += xp / scale;
                    }
                    tmpx = (int)(x + 1);
                    tmpy += yp;
                }
            }

            // 渐变累积,最后设为初始值, 为了防止多次paint, 多次累积
            gfp.setCycleMethod(istp);
            // 设置回原始的clip
            g.setClip(oldClip);
            if (isDraw)
                g.scale(1 / scl, 1 / scl);
        } else if (fillStyle == 3 && style == 3) // 图片
        {
            // On OS value 1 the image is drawn without folding the scale into the graphics, so the
            // coordinates below are scaled by hand.
            if (isDraw && UIConstants.OS != 1)
            {
                g.scale(scale, scale);
                scale = 1;
            }
            // The image is inset by one pixel at the left and top, and shrunk by one unscaled unit
            // in each dimension.
            g.drawImage(patternImage, (int)(x * scale + 1), 1, (int)((w - 1) * scale),
                        (int)((h - 1) * scale), null);
            if (isDraw && UIConstants.OS != 1)
                g.scale(1 / scl, 1 / scl);
        } else // 纯色 以及 preset类型
        {
            // The transform is cloned so the exact original can be restored afterwards, whatever
            // this branch adds.
            AffineTransform at = g.getTransform(), at2 = (AffineTransform)at.clone();
            at2.scale(scale, scale);
            g.setTransform(at2);
            g.setPaint(paint);
            if (isDraw)
            {
                if (style > 0)
                {
                    scratchRect.setFrame(0, 0, w, h);
                    emo.file.print.PrintPaint.fillArea(g, scratchRect);
                } else
                    g.fillRect(0, 0, (int)(w - 1/scale), (int)(h - 1/scale));
            } else
                g.fillRect(0, 0, (int)(w - 1/scale), (int)(h - 1/scale));
            g.setTransform(at);
        }

        // The caller's paint is restored on every branch. The gradient branch also restores the
        // clip and the cycle method before this point.
        g.setPaint(old);
    }

    private static Paint applyTexture(GradientFillPaint paint, int type, Rectangle r)
    {
        // This mutates and returns the same paint object, so each tile overwrites the cycle method
        // and bounds left by the previous one.
        paint.setCycleMethod(type);
        paint.setBounds(r);
        return paint;
    }

    public static void fillSolid(FontConfig g, float x, float y, float w, float h, float scale,
        app.geom.render.Container2 cont, Paint paint)
    {
        // The previous paint is restored after the fill, which starts at the origin and is sized
        // w*scale by h*scale.
        Paint old = g.getPaint();
        g.setPaint(paint);
        g.fillRect(0, 0, (int)(w * scale), (int)(h * scale));
        g.setPaint(old);
    }

    public static final float getTextWidth(DocumentModel model,
                                        AttrStyleManager styleManager, app.geom.render.model.CellRef cellRef)
    {
        float[] shdata = styleManager.getFixedWidths(cellRef);
        // A fixed width takes precedence. Only its first entry is used, converted from points to
        // pixels.
        if (shdata != null && shdata.length > 0)
        {
            return shdata[0] * DlgUtility.POINT_TO_PIXEL;
        }
        short[] textStyles = styleManager.getTextStyle(cellRef);
        short[] cellStyles = styleManager.getCellStyle(cellRef);
        app.geom.render.model.CellRef styles = (app.geom.render.model.CellRef)model;
        int alignKind = styleManager.getAlignment(styles);
        styleManager.applyCellStyle(styleManager.getCellStyle(cellRef));
        float w = styleManager.getBaseWidth(textStyles);
        // Alignments 2, 3 and 4 halve the base width before the indents are subtracted. For a base
        // of 200 pt and indents of 10 and 10, this gives 100 - 20 = 80 pt.
        if (alignKind == 2
                || alignKind == 3
                || alignKind == 4)
        {
            w /= 2;
        }

        w -= styleManager.getLeftIndent(cellStyles);
        w -= styleManager.getRightIndent(cellStyles);
        return w * DlgUtility.POINT_TO_PIXEL;
    }

    /** 比较标准位置, 寻找逻辑位置位于此标准位置的项目
     * @param io 标准位置
     * @param after 是否位于其后
     */
    public static final app.geom.render.LayoutNode findItemAt(DocumentModel dm, long io, boolean after, app.geom.render.LayoutNode root)
    {
        app.geom.render.Container2 cont = (app.geom.render.Container2)root;
        // Negative offsets are clamped to 0 before the lookup.
        if (io < 0) io = 0;
        app.geom.render.LayoutNode item = cont.getNodeAt(io, after);

        while (item != null)
        {
            long end = item.getEndOffset(dm);
            // The walk stops at the first node that holds io strictly, or that ends exactly at io
            // when after is true. It returns null if it runs past the last node.
            if (io < end || (io == end && after)) break;

            item = item.getNext();
        }
        return item;
    }

    private static final void collectRects(app.geom.render.LayoutNode start, Vector myVector,
                                           float offx, float offy)
    {
        while (start != null)
        {
            int itemType = start.getType();
            // Only type 4 nodes produce bounds. Other node types in the chain are skipped.
            if (itemType == 4)  // char node的坐标未在_coord_中加入offset
            {
                float left = offx + start.getX();
                float top =  offy + start.getY();
                float right = left + start.getWidth();
                float bottom = top + start.getHeight();
                myVector.add(new app.geom.render.Bounds(left, top, right - left, bottom - top));
            }
            start = start.getNext();
        }
    }

    public static final app.geom.render.Bounds[] getHitRects(TextEditor te, float x, float y, byte mode)
    {
        app.geom.render.LayoutNode temp;
        TableNode item = findNodeAtPoint(te, x, y);
        if (item == null) return null;

        Vector rv = new Vector();
        float offx = 0, offy = 0;

        // 累加父节点的偏移
        temp = item.getParent();
        // The offsets add up every ancestor up to and including the first type 11 node, which
        // gives the item's position in that node's space.
        while (temp != null)
        {
            offx += temp.getX();
            offy += temp.getY();
            if (temp.getType() == 11) break;
            temp = temp.getParent();
        }
        if (item != null)
        {
            float fullOffx = offx + item.getX();
            float fullOffy = offy + item.getY();
            switch (mode)
            {
                // Mode 5 collects nothing, so the method returns null.
                case 5: break;

                case 1:
                case 2:
                {
                    app.geom.render.LayoutNode part = (mode == 1) ? item.getTableBox() : item.getColumnBox();
                    if (part != null)
                    {
                        offx = fullOffx + part.getX();
                        offy = fullOffy + part.getY();
                        collectRects(part.getFirstChild(), rv, offx, offy);
                    }
                }
                break;

                default:
                {
                    app.geom.render.LayoutNode subItem = item.getFirstChild();
                    while (subItem != null)
                    {
                        boolean hit = subItem.contains(x - fullOffx, y - fullOffy);
                        if (hit)
                        {
                            offx = fullOffx + subItem.getX();
                            offy = fullOffy + subItem.getY();
                            if (mode != 3 && mode != 4)
                            {
                                collectRects(subItem.getFirstChild(), rv, offx, offy);
                                break;
                            }
                            // Modes 3 and 4 gather every sibling in the row or cell box chain.
                            // Every other mode gathers only the hit child's own children.
                            app.geom.render.LayoutNode part = (mode == 3) ? ((LayoutBox)subItem).getRowBox() : ((LayoutBox)subItem).getCellBox();
                            while (part != null)
                            {
                                collectRects(part.getFirstChild(), rv, offx + part.getX(), offy + part.getY());
                                part = part.getNext();
                            }
                            break;
                        }
                        subItem = subItem.getNext();
                    }
                }
                break;
            }
        }

        int size = rv.size();
        // An empty result is returned as null, never as an empty array.
        if (size > 0)
        {
            app.geom.render.Bounds[] rects = new app.geom.render.Bounds[size];
            rv.copyInto(rects);
            return rects;
        }
        return null;
    }

    public static final app.geom.render.LayoutNode hitTestCell(TextEditor te,
        float x, float y, boolean strict)
    {
        app.geom.render.LayoutNode tableNode = te.getView().getRootNode(), item = null;
        app.geom.render.LayoutNode rootNode = tableNode.getFirstChild();
        if (rootNode == null) return null;

        boolean[] before = new boolean[1];
        long io = rootNode.pointToOffset(x, y, before, false);
        if (rootNode instanceof app.geom.render.Container2)
        {
            item = ((app.geom.render.Container2)rootNode).getNodeAt(io, before[0]);
            // Only in non-strict mode is the found node checked against the point, and it is
            // dropped if the point lies outside it. The edges count as inside.
            if (item != null && !strict)
            {
                float ax = item.getX(), ay = item.getY();
                app.geom.render.LayoutNode cur = item.getParent();
                while (cur != null)
                {
                    ax += cur.getX();
                    ay += cur.getY();
                    if (cur.getType() == 11) break;
                    cur = cur.getParent();
                }
                if (ax <= x && x <= ax + item.getWidth() && ay <= y && y <= ay + item.getHeight())
                {
                }
                else item = null;
            }
        }
        return item;
    }

    public static final app.geom.render.LayoutNode hitTestItem(app.geom.render.LayoutNode root, float x, float y, boolean strict)
    {
        if (root == null) return null;
        app.geom.render.LayoutNode item = null;

        boolean[] before = new boolean[1];
        long io = root.pointToOffset(x, y, before, false);
        app.geom.render.LayoutNode temp = root;
        while (temp != null)
        {
            // The lookup uses the nearest Container2, starting with root itself and going up
            // through its parents.
            if (temp instanceof app.geom.render.Container2)
            {
                item = ((app.geom.render.Container2)temp).getNodeAt(io, before[0]);
                break;
            }

            temp = temp.getParent();
        }
        if (item != null && !strict)
        {
            float ax = item.getX(), ay = item.getY();
            app.geom.render.LayoutNode cur = item.getParent();
            while (cur != null)
            {
                ax += cur.getX();
                ay += cur.getY();
                // The summed offset includes root's own x and y before stopping.
                if (root == cur) break;
                cur = cur.getParent();
            }
            if (ax <= x && x <= ax + item.getWidth() && ay <= y && y <= ay + item.getHeight())
            {
            }
            else item = null;
        }
        return item;
    }

    /**
     * 用折半查找的方法计算出指定已 x, y 坐标点所在的行 
     */
    public final static app.geom.render.LayoutNode findRowAt(FormulaNode root, 
    		AttrStyleManager style, float x, float y)
    {
    	
    	// x is clamped to [0, layoutWidth]. y is capped at layoutHeight, and anything above the
    	// top margin is treated as 0.
    	if(x > root.layoutWidth) x = root.layoutWidth;
    	if(x < 0)x = 0;
        
    	if(y > root.layoutHeight)y = root.layoutHeight;
    	else if (y < GlyphSpacing.TOP_MARGIN)
    	{
    	    y = 0;
    	}        
    	
    	DocumentModel dm = root.getDocument();
    	int start = 0;
    	// The upper bound is the smaller of the lines' last index and the last rowList index.
    	int stop = root.lines.getLastIndex() < root.rowList.size() ? root.lines.getLastIndex() : root.rowList.size() - 1;
    	app.geom.render.LayoutNode row, end;
        int i = (start + stop) / 2;
        row = root.rowList.get(i);

        while(row != null && stop >= start)
        {
            float rw = row.getWidth();
            
            // A placeholder or hidden row cannot be matched itself. The search looks at the next
            // visible row to decide which half to keep.
            if(row.isPlaceholder() || ((LineGroup)root).isHiddenRow(row))
            {
                // 跳过占位行
                int j = i + 1;
                end = root.rowList.get(j);
                while(end != null && (end.isPlaceholder() || ((LineGroup)root).isHiddenRow(end)))
                {
                    end = root.rowList.get(++j);
                }
                if(end == null) // 包括占位的行数超出总行数,应向上搜索
                    stop = i - 1;
                else if(end.getY() > y)//超过了目标所在的范围,向上搜索
                    stop = i - 1;
                else// 位于 [start, end-1]
                    start = i + 1;
            }
            else if(x >= 0 && x <= rw + row.getX() + row.getLeadingSpace() + row.getTrailingSpace() &&  y >= row.getY() && y <= row.getY() + getRowHeight(style, row) + row.getBottomSpace())
            {
                // A hit on a hidden row with an element continues the search upwards, except in
                // type 16 groups.
                if(root.getType() == 16 || row.getElement() == null || !((LineGroup)root).isHiddenRow(row))
                    break;
                else
                    stop = i - 1;
            }
        	else if(row.getY() > y || (row.getY() == 0 && row.getLength(dm) > 0 && ((LineGroup)root).isHiddenRow(row)))
            {
            	stop = i - 1;
            }
            else if(row.getY() < y) // 向下搜索
            {
            	start = i + 1;
            }
            else if(row.getY() == y)
                break;
            i = (start + stop) / 2;
            row = root.rowList.get(i);
        }

        // The search can end on a hidden row. Outside type 16 groups that gives null rather than
        // the row.
        if(root.getType() != 16 && row != null 
    		&& row.getElement() != null && ((LineGroup)root).isHiddenRow(row))
        	return null; 
        return row;
    }

    /**
     * 公式,默认的布局;
     */
    public static boolean layoutRows(FormulaNode root, AttrStyleManager styleManager)
    {
	    if (root == null) return false;
	    
    	app.geom.render.LayoutNode row = root.getFirstChild();
	    // Stacking starts at the first row's current y, so that offset is preserved.
	    float y = row.getY();
	    while (row != null)
	    {
	        // A zero-height row that is not a placeholder aborts with true before finishLayout
	        // runs. Placeholder rows keep their old y and add no height.
	        if (row.getHeight() <= 0) // 占位行
            {
                if (!row.isPlaceholder())
                    return true;
                row = row.getNext();
                continue;
            }

	        row.setY(y);

	        y += getRowHeight(styleManager, row);
	        row = row.getNext();
	    }

	    ((LineGroup)root).finishLayout();
	    return false;
    }
    
    // 光标位于行首节点末尾之后时,移回到该节点末尾之前
    public static void adjustScrollForCaret(FormulaNode root, AttrStyleManager styleManager, TextEditor te)
    {
    	if(!te.getContext().getOptions().isSkipHiddenRows())
    		return;
    	
    	DocumentModel dm = root.getDocument();
        // The caret is moved only when hidden rows are skipped and its paragraph has hide level 0.
        long co = te.getCaret().getPosition();
   		if (styleManager.getHideLevel(dm.getParagraphAt(co).getAttributes()) > 0)
    		return;// 行被隐藏:不做调整
    	
    	app.geom.render.LayoutNode rtLineNode = LayoutUtils.findItemAt(dm, co, true, root);
    	if (rtLineNode != null)
    	{
    		app.geom.render.LayoutNode firstNode = rtLineNode.getFirstChild();
    		// A caret at or past the end of the line's first node is pulled back to one position
    		// before that end.
    		if (firstNode != null && co >= firstNode.getEndOffset(dm))
    			te.getCaret().setPosition(firstNode.getEndOffset(dm) - 1, true);// 精确定位至首个字符offset前面
    	}
    }
    
    public static boolean layoutRowsFrom(FormulaNode root, AttrStyleManager styleManager, long start, long stop)
    {
    	if (root == null) return false;

	    DocumentModel dm = root.getDocument();
	    // Layout restarts one row before the row holding start, unless that row is the first one.
	    // The earlier row's existing y anchors the restacking.
	    app.geom.render.LayoutNode row = root.rowList.findRow(start, dm);
        row = (row == root.rowList.get(0)) ? row : row.getPrevious();
	    if (row == null) return false;

	    float y = row.getY();

	    // Rows that end at or before stop are restacked top to bottom. Each row's new y is the
	    // previous row's y plus its computed height.
	    while (row != null && row.getEndOffset(dm) <= stop)
	    {
            row.setY(y);
	        y += getRowHeight(styleManager, row);
            row = row.getNext();
	    }

        if (row != null)
        {
            // Later rows are only shifted, not remeasured. If the first row past stop moves from
            // 100 to 120, every following row gains 20.
            float dy = y - row.getY();
            for (; row != null; row = row.getNext())
            {
                if (row.getHeight() <= 0) // 占位行
                {
                    // A zero-height row stops the shift and returns true, and finishLayout is not
                    // called.
                    return true;
                }

                row.setY(row.getY() + dy);
            }
        }

	    ((LineGroup)root).finishLayout();
	    return false;
    }

    public static float getRowHeight(AttrStyleManager styleManager, app.geom.render.LayoutNode row)
    {
        int groupType = row.getParent().getType();
        if (groupType == 16) return row.getHeight();

        app.geom.render.model.CellRef ref = row.getElement().getAttributes();
        // An explicit row height that is not auto wins over hidden state and folding.
        if (styleManager.getFixedRowHeight(ref) >= 0 && !styleManager.isAutoRowHeight(ref)) return row.getHeight(); // 当前行已设定行高属性

        // Hidden rows and placeholders contribute 0.
        boolean f = ((LineGroup)row.getParent()).isHiddenRow(row) || row.isPlaceholder() || styleManager.isRowHidden(ref);
        float rowHeight = f ? 0 : row.getHeight();

        if (f) return rowHeight;

        // When hidden rows are skipped, a visible type 14 row counts only its first line. Type 3
        // rows use their line height, and other types use their first child's height.
        if (styleManager.getHideLevel(ref) == 0
            && row.getDocument().getHost().getEditor().getAppContext().getOptions().isSkipHiddenRows()
            && groupType == 14
            && row.getType() != 4)
        {
            // 可能被折成多行
            if (row.getType() == 3) rowHeight = ((LayoutElement)row).getLineHeight(false);
            else if (row.getFirstChild() != null) rowHeight = row.getFirstChild().getHeight();
        }

        return rowHeight;
    }
}
