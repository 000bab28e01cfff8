package app.sheet.edit5;

import app.attrs.AttributeSet2;
import app.attrs.BitMaskUtil;
import app.attrs.CellFormat;
import app.attrs.DecodedText;
import app.attrs.RowSpanElement;
import app.border2.CursorFinder;
import app.border2.TableHelper;
import app.chart.style.ChartElement;
import app.chart.style.ColorPalette;
import app.doc.util.MathUtil;
import app.doc.util.TextEditor;
import app.editor.input.TextContent;
import app.hyperlink.dialog.BorderState;
import app.listformat.ShapeAttributes;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextAutoFitter;
import app.shape.draw.TextFormatUtils;
import app.slide.layout.SheetModel;
import app.style2.AttrStyleManager;
import app.text.layout3.DrawObjectFactory;
import app.text.layout3.FlowPainter;
import app.text.layout3.LayoutElement;
import app.text.layout3.LayoutUtils;
import app.text.layout3.ParagraphNode;
import app.text.layout3.TextFrame;
import app.text.layout3.TextObject;
import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.text.run.TextEffects;
import app.view.layout.TextRenderer;
import app.view.table.model.TableElement;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.doc.model.CellRef;
import app.geom.render.LayoutNode;
import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import emo.commonkit.font.FontConfig;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Static helpers that measure and paint the text lines of a solid object.
 */
public final class TextLayouts {

    /**
     * 获取文本行的矩形区域
     */
    public static Rectangle2D getLineBounds(ISolidObject obj, int lineNum) {
        TextContent tc = (TextContent)obj.getDataByPointer();
        TextFrame layout = tc.getLayout();

        return getLineBoundsInFrame(obj, layout, lineNum);
    }

    /**
     * 获取文本行的矩形区域
     */
    public static Rectangle2D getLineBoundsInFrame(ISolidObject drawing, TextFrame layout, int lineNum)
    {
        LayoutNode lineNode = getLine(layout, lineNum);
        SolidContentInterface sci = drawing.getDataByPointer();
        if(sci instanceof TextContent) {
            TextContent tc = (TextContent)sci;
            return computeBounds(lineNode, tc.getObjectType()).getBounds();
        }
        return null;
    }

    /**
     * 获取文本行的矩形区域
     */
    public static Rectangle2D getDecoratedLineBounds(ISolidObject drawing, TextFrame layout, int lineNum, boolean withDecoration)
    {
        LayoutNode lineNode = getLine(layout, lineNum);
        SolidContentInterface sci = drawing.getDataByPointer();
        if(sci instanceof TextContent) {
            TextContent tc = (TextContent)sci;
            return measureLineBounds(lineNode, tc.getObjectType(), withDecoration).getBounds();
        }
        return null;
    }

    /**
     * 获取文本行的矩形区域
     */
    public static Rectangle2D getStyledLineBounds(ISolidObject drawing, AttributeSet2 attr,  int lineNum)
    {
        TextFrame layout =  createStyledFrame(drawing, attr);
        return getLineBoundsInFrame(drawing, layout, lineNum);
    }

    private static Rectangle2D computeBounds(LayoutNode row, int subType){

        return measureLineBounds(row, subType, false);
    }

    /**
     * 获取文本行的矩形区域
     * @param row
     * @param withDecoration 是否包含装饰
     * @return
     */
    private static Rectangle2D measureLineBounds(LayoutNode row, int subType, boolean withDecoration)
    {
        Rectangle2D r2d = new Rectangle2D.Float();
        LayoutNode node = row.getFirstChild();
        float ascent = row.getExtent((byte) 0), descent = row.getExtent((byte) 1);
        DocumentModel doc = row.getDocument();
        AttrStyleManager styleMgr = (AttrStyleManager) doc.getStyleManager();
        int rowSpan = styleMgr.getDirection(row.getAnchorInfo());
        if(subType != 2 && subType != 1 && subType != 3 && subType != 5){
            float maxHeight = descent;
            float minX = row.getWidth();
            float maxX = 0, textLength = 0, minY = 0, bottomOverflow = 0, italicExtra = 0;
            for(; node != null; node = node.getNext()){
                float templeft = node.getY();
                LayoutNode run = node.getFirstChild(); // 取子节点的节点计算
                minX = minX > node.getX() ? node.getX() : minX;
                maxX = minX + node.getWidth() > maxX ? minX + node.getWidth() : maxX;
                if(withDecoration){
                    for(; run != null; run = run.getNext()){
                        if(templeft + run.getY() < 0){
                            minY = minY > run.getY() + templeft ? run.getY() + templeft : minY;
                            if(ShapeAttributes.getBackgroundAlpha(styleMgr, run.getAnchorInfo(), row.getAnchorInfo()) != 0){
                                minY -= run.getHeight() * 0.2F;
                            }
                        }
                        int edge = ShapeAttributes.getEdgeMode(styleMgr, run.getAnchorInfo(), row.getAnchorInfo());
                        float spacing = ShapeAttributes.getTextSpacing(styleMgr, run.getAnchorInfo(), row.getAnchorInfo());
                        float scale = ShapeAttributes.getOpacityPercent(styleMgr, run.getAnchorInfo(), row.getAnchorInfo());
                        if(edge != 0){
                            float edgeSpacing = run.getHeight() * (scale / 100.0F) + DlgUtility.fromUnit(spacing, 3);
                            if(templeft + run.getHeight() + edgeSpacing > maxHeight){
                                maxHeight = templeft + run.getHeight() + edgeSpacing;
                            }
                        }
                        if(templeft + run.getY() + run.getHeight() > maxHeight){
                            bottomOverflow = row.getHeight() - (templeft + run.getY() + run.getHeight());
                        }
                        // 处理斜体
                        if(((CellRef)run).getCharStyle().getFont().isItalic()){
                            int charSize = (int)run.getAnchorInfo().getScale(doc);
                            if(run.getWidth() + run.getWidth() * 0.2 / charSize + run.getX() > maxX){
                                italicExtra = (float)(run.getWidth() + run.getWidth() * 0.2 / charSize + run.getX() - maxX) > italicExtra
                                        ? (float)(run.getWidth() + run.getWidth() * 0.2 / charSize + run.getX() - maxX) : italicExtra;
                            }
                        }
                    }
                }
                else{
                    for(; run != null; run = run.getNext()){
                        String runText = run.getAnchorInfo().getText();
                        if(runText.equals("\n") || runText.equals("\r")){
                            textLength = textLength + 12;
                        }
                        else{
                            textLength = textLength + run.getWidth();
                            if(runText.endsWith("\n")||runText.endsWith("\r")){
                                textLength = textLength + 12;
                            }
                        }
                    }
                }
            }
            {
                TextObject fox = ((ParagraphNode) row).getDecoration();
                if(withDecoration && fox != null) {
                    if(rowSpan == 0){
                        minX = minX > fox.getX() ? fox.getX() : minX;
                    }
                    else{
                        minX = minX > fox.getX() ? fox.getX() : minX;
                    }
                }
            }
            float allX = minX;
            float allY = 0;
            float height = maxHeight > descent ? maxHeight : descent;
            float width = maxX - minX > textLength ? maxX - minX : textLength;
            allX += row.getMargins().getX();
            allY += row.getMargins().getY();
            if(!(minY < 0) && !(bottomOverflow < 0) && italicExtra == 0){
                r2d.setFrame(allX, allY, width, height);
                return r2d;
            }
            r2d.setFrame(allX, allY + minY, width + italicExtra, height - minY - bottomOverflow);
            return r2d;
        }
        float maxWidth = row.getWidth();
        float leftShift = 0, maxY = 0, minX = 0, rightOverflow = 0, italicExtra = 0;
        float minY = row.getHeight();
        for(; node != null; node = node.getNext()){
            float templeft = node.getX();
            minY = minY > node.getY() ? node.getY() : minY;
            maxY = node.getY() + node.getHeight() > maxY ? node.getY() + node.getHeight() : maxY;
            for(LayoutNode run = node.getFirstChild(); run != null; run = run.getNext()){ // 取子节点的节点计算
                if(subType != 3 && subType != 1) {
                    if (run.getX() + templeft < 0) {
                        minX = minX > run.getX() + templeft ? run.getX() + templeft : minX;
                    }
                }
                else if (run.getX() + templeft + run.getWidth() > row.getWidth()) {
                    rightOverflow = row.getWidth() - (run.getX() + templeft + run.getWidth()) > rightOverflow ? rightOverflow : row.getWidth() - (run.getX() + templeft + run.getWidth());
                }
                int edge = ShapeAttributes.getEdgeMode(styleMgr, run.getAnchorInfo(), row.getAnchorInfo());
                float spacing = ShapeAttributes.getTextSpacing(styleMgr, run.getAnchorInfo(), row.getAnchorInfo());
                float scale = ShapeAttributes.getOpacityPercent(styleMgr, run.getAnchorInfo(), row.getAnchorInfo());
                if(edge != 0){
                    float edgeSpacing = run.getWidth() * (scale / 100.0F) + DlgUtility.fromUnit(spacing, 3);
                    if(edgeSpacing + run.getWidth() + templeft > maxWidth){
                        leftShift = edgeSpacing + templeft + run.getWidth() - maxWidth;
                        maxWidth = edgeSpacing + templeft + run.getWidth();
                    }
                }
                if(subType != 3 && subType != 1) {
                    if (run.getX() + templeft < 0) {
                        rightOverflow = rightOverflow > run.getX() + templeft ? run.getX() + templeft : rightOverflow;
                    }
                }
                else if (run.getX() + run.getWidth() + templeft > maxWidth) {
                    minX = maxWidth - (run.getX() + run.getWidth() + templeft);
                }
                // 处理斜体
                if(((CellRef)run).getCharStyle().getFont().isItalic()){
                    int charSize = (int)run.getAnchorInfo().getScale(doc);
                    if(run.getHeight() + run.getHeight() * 0.2 / charSize + run.getY() > maxY){
                        italicExtra = (float)(run.getHeight() + run.getHeight() * 0.2 / charSize + run.getY() - maxY) > italicExtra
                                ? (float)(run.getHeight() + run.getHeight() * 0.2 / charSize + run.getY() - maxY) : italicExtra;
                    }
                }
            }
        }
        {
            TextObject fox = ((ParagraphNode) row).getDecoration();
            if(withDecoration && fox != null) {
                if(rowSpan == 0){
                    if(subType != 2){
                        minY = minY > fox.getY() ? fox.getY() : minY;
                    }else{
                        maxY = maxY > fox.getY() + fox.getHeight() ? maxY : fox.getY() + fox.getHeight();
                    }
                }
                else if(subType != 2){
                    minY = minY > fox.getY() ? fox.getY() : minY;
                }
            }
        }
        float allX = 0;
        float allY = minY;
        float width = maxWidth > ascent ? maxWidth : ascent;
        float height = maxY - minY;
        allX += row.getMargins().getX();
        allY += row.getMargins().getY();
        if(subType == 3 || subType == 1){
            allX = allX - leftShift;
        }
        if(italicExtra != 0 && (subType == 2 || subType == 1)){
            allY = allY - italicExtra;
        }
        if(!(minX < 0) && !(rightOverflow < 0) && italicExtra == 0){
            r2d.setFrame(allX, allY, width, height);
        } else {
            r2d.setFrame(allX + minX, allY, width - minX - rightOverflow, height + italicExtra);
        }
        return r2d;
    }

    public static PathGeometry[] getRunGeometries(ISolidObject obj, int lineNum) {
        TextContent textContent = (TextContent)obj.getDataByPointer();
        TextFrame layout = textContent.getLayout();

        return getRunGeometriesInFrame(obj, layout, lineNum);
    }

    public static PathGeometry[] getStyledRunGeometries(ISolidObject drawing, AttributeSet2 attr, int lineNum) {
        TextFrame fox = createStyledFrame(drawing, attr);
        return getRunGeometriesInFrame(drawing, fox, lineNum);
    }

    public static PathGeometry[] getRunGeometriesInFrame(ISolidObject document, TextFrame fox, int mode) {
        TextContent textContent = (TextContent)document.getDataByPointer();
        TextEditor cellEditor = textContent.getEditor();
        DocumentModel docModel = cellEditor.getDocument();
        LayoutNode layoutNode = getLine(fox, mode);
        int textType = textContent.getObjectType();
        PathGeometry pathGeometries[] = buildRunGeometries(docModel, layoutNode, textType);
        for(PathGeometry pathGeometry : pathGeometries) {
            pathGeometry.setMode(mode);
        }
        return pathGeometries;
    }

    /**
     * 根据行位置计算字体串
     */
    private static PathGeometry [] buildRunGeometries(DocumentModel docModel, LayoutNode lineNode, int textType){
        long[]linePositions = findTextRanges(docModel, lineNode);
        if(linePositions == null)
            return null;
        int wordSum = linePositions.length / 2;
        PathGeometry pathGeometries[] = new PathGeometry[wordSum];
        for(int i = 0; i < wordSum; i++){
            pathGeometries[i] = makeRun(docModel, lineNode, linePositions[i * 2], linePositions[i * 2 + 1], textType);
        }
        return pathGeometries;
    }

    /**
     * 计算单独一个字符串的范围
     */
    private static PathGeometry makeRun(DocumentModel docModel, LayoutNode lineNode, long lineRangeStart, long lineRangeEnd, int textType){
        long start = lineRangeStart;
        long end = lineRangeEnd;
        LayoutNode startSlice = lineNode.getChildAt(start);
        float left = lineNode.getMargins().getX();
        float top = lineNode.getMargins().getY();
        int count = indexOfChild(lineNode, startSlice);
        LayoutNode endSlice = lineNode.findChildByOffset(end, true);
        if(startSlice == endSlice){
            long sliceRangeStart = startSlice.getRangeStart(docModel);
            float textWidth =  measureSpan(startSlice, start, end, textType);
            float updownwidth = .0f;
            if(start >= sliceRangeStart){
                float max = measureOffset(startSlice, start, textType),
                        min = measureOffset(startSlice, end, textType);
                updownwidth = Math.min(max, min);
            }
            float rectX = startSlice.getX() + left;
            float rectY = startSlice.getY() + top;
            float originX, originY, height;
            if(textType == 2){
                originX = rectX;
                originY = updownwidth + startSlice.getY();
                height = textWidth;
                textWidth = startSlice.getWidth();
            }
            else if(textType != 1 && textType != 3 && textType != 5){
                originX = rectX + updownwidth;
                originY = startSlice.getY();
                height = startSlice.getHeight();
            }
            else{
                originX = rectX;
                originY = startSlice.getY() + updownwidth;
                height = textWidth;
                textWidth = startSlice.getWidth();
            }
            PathGeometry pathGeometry = new PathGeometry();
            pathGeometry.setStartTime(start);
            pathGeometry.setEndTime(end);
            pathGeometry.setBounds(new Rectangle2D.Float(rectX,rectY,textWidth,height));
            pathGeometry.setOriginX(originX);
            pathGeometry.setOriginY(originY);
            pathGeometry.setCount(count);
            return pathGeometry;
        }
        else{
            PathGeometry pathGeometry = new PathGeometry();
            pathGeometry.setEnabled(true);
            long startSliceStart = startSlice.getRangeStart(docModel);
            long endSliceEnd = endSlice.getRangeEnd(docModel);
            LayoutNode current = startSlice;
            long index;
            if(startSliceStart >= start) index = startSliceStart;
            else{
                index = start;
            }
            float updownwidth = .0f;
            if(startSliceStart < index) updownwidth = measureOffset(startSlice, start, textType);
            float rectWidth = 0, rectHeight = 0;
            float rectX = current.getX() + current.getFirstChild().getX();
            float rectY = current.getY();
            float originX, originY;
            if(textType == 2){
                originX = rectX;
                originY = current.getY();
                while(startSliceStart < endSliceEnd){
                    rectWidth += current.getWidth();
                    startSliceStart = current.getRangeEnd(docModel);
                    current = current.getNext();
                }
                rectHeight = lineNode.getExtent((byte) 1);
            }
            else if(textType != 1 && textType != 3 && textType != 5){
                rectX = current.getX() + current.getFirstChild().getX();
                originX = rectX + updownwidth;
                originY = current.getY();
                rectWidth = lineNode.getExtent((byte) 0);
                while(startSliceStart < endSliceEnd){
                    rectHeight += current.getHeight();
                    startSliceStart = current.getRangeEnd(docModel);
                    current = current.getNext();
                }
            }
            else{
                originX = startSlice.getX() + startSlice.getFirstChild().getX();
                originY = startSlice.getY();
                while(startSliceStart < endSliceEnd){
                    rectWidth += current.getWidth();
                    startSliceStart = current.getRangeEnd(docModel);
                    current = current.getNext();
                }
                rectHeight = lineNode.getExtent((byte) 1);
            }
            pathGeometry.setStartTime(start);
            pathGeometry.setEndTime(end);
            pathGeometry.setBounds(new Rectangle2D.Float(rectX,rectY,rectWidth,rectHeight));
            pathGeometry.setOriginX(originX);
            pathGeometry.setOriginY(originY);
            pathGeometry.setCount(count);
            return pathGeometry;
        }
    }

    private static float measureSpan(LayoutNode sliceNode, long start, long end, int textType){
        float width = 0;
        Bounds startBounds = sliceNode.getCaretBounds(start, false, DrawObjectFactory.defaultInstance());
        Bounds endBounds = sliceNode.getCaretBounds(end, true, DrawObjectFactory.defaultInstance());
        if(textType == 2){
            width = Math.abs(startBounds.y - endBounds.y);
        }
        else if(textType != 1 && textType != 3 && textType != 5){
            width = Math.abs(endBounds.x - startBounds.x);
        }
        else{
            width = Math.abs(endBounds.y - startBounds.y);
        }
        endBounds.flush();
        startBounds.flush();
        return width;
    }

    // 找出从起点到 当前 你需要绘制的偏移量
    private static float measureOffset(LayoutNode sliceNode, long start, int textType){
        float width = 0;
        Bounds startBounds = sliceNode.getCaretBounds(start, false, DrawObjectFactory.defaultInstance());
        if(textType == 2){
            // 差值
            width = Math.abs(startBounds.y - sliceNode.getY());
        }
        else if(textType != 1 && textType != 3 && textType != 5){
            width = Math.abs(sliceNode.getX() - startBounds.x);
        }
        else{
            width = Math.abs(sliceNode.getY() - startBounds.y);
        }
        startBounds.flush();
        return width;
    }

    public static int indexOfChild(LayoutNode row, LayoutNode slice) {
        int width = 0;
        LayoutNode child = row.getFirstChild();
        while(child != null){
            if(child == slice){
                return width;
            }
            ++width;
            child = child.getNext();
        }
        return -1;
    }

    public static LayoutNode getLine(TextFrame fox, int lineNum) {
        int textType = fox.getChildCount();
        LayoutNode node = fox.getFirstChild();
        if(lineNum > textType) return null;
        if(lineNum == 0) return node;
        int width = 1;
        while (width < textType) {
            node = node.getNext();
            if (width++ == lineNum) return node;
        }
        return null;
    }

    public static void paintLine(ISolidObject obj, int lineNum, FontConfig fc, float x, float y, float scale) {
        TextContent textContent = (TextContent)obj.getDataByPointer();
        TextFrame layout = textContent.getLayout();
        LayoutNode line = getLine(layout, lineNum);
        {
            TextObject fox = ((ParagraphNode) line).getDecoration();
            if(fox != null){
                fox.paintPlain(fc, null, x + fox.getX(), y, scale);
            }
        }
        TextRenderer liner = (TextRenderer)line;
        liner.paintAll(fc, x, y, scale, null);
    }

    public static void paintLines(ISolidObject obj, int[] linesNum, FontConfig fc, float x, float y, float scale) {
        TextContent textContent = (TextContent)obj.getDataByPointer();
        TextFrame layout = textContent.getLayout();
        for(int lineNum : linesNum){
            LayoutNode line = getLine(layout, lineNum);
            ((TextRenderer)line).paintAll(fc, x, y, scale, null);
        }
    }


    public static void paintLineCached(ISolidObject obj, int lineNum, FontConfig fc, float x, float y, float scale, AttributeSet2 attr, HashMap bufferMap) {
        TextContent textContent = (TextContent)obj.getDataByPointer();
        TextFrame layout = textContent.getLayout();
        LayoutNode line = getLine(layout, lineNum);
        int ran = obj.getObjectID();
        // 缓存键：对象 ID 与行号
        int random = (ran<< 8) | lineNum;
        if(line == null){
            return ;
        }
        TextObject textObject = ((ParagraphNode) line).getDecoration();
        float row_x = x + layout.getX();
        float row_y = y + layout.getY();
        Rectangle  text_dector = measureLineBounds(line, textContent.getObjectType(), true).getBounds();
        double shape_x = text_dector.width * 0.05;
        double shape_y = text_dector.height * 0.05;
        text_dector.setFrame(text_dector.getX() - shape_x/2, text_dector.getY() - shape_y/2, text_dector.getWidth() + shape_x, text_dector.getHeight() + shape_y);
        if(bufferMap != null && attr.getMode() == 0){
                if(!bufferMap.containsKey(random)){
                    int width = (int)(text_dector.getWidth() * scale  + 1.0);
                    int height = (int)(text_dector.getHeight() * scale + 1.0);
                    BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                    Graphics2D g2d = (Graphics2D) img.getGraphics();
                    g2d.setClip(0,0,width,height);
                    g2d.translate(-text_dector.getX() * scale, -text_dector.getY() * scale);
                    FontConfig config = new FontConfig();
                    config.bind(g2d);
                    RenderingHints tempHints = g2d.getRenderingHints();
                    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
                    {

                        if(textObject != null){
                            textObject.paintAll(config, textObject.getX(), textObject.getY(), scale, attr);
                        }
                    }

                    if(line.getFirstChild() != null){
                        LayoutElement node = (LayoutElement)line.getFirstChild();
                        while(node != null){
                            LayoutUtils.paintFlow(config, node, line.getDocument(), line.getPaintState(),
                                    node.getX(),
                                    node.getY(),
                                    scale);
                            node = (LayoutElement)node.getNext();
                        }
                    }
                    TextRenderer liner = (TextRenderer)line;
                    liner.paintAll(config, 1, 1, scale, attr);
                    g2d.setRenderingHints(tempHints);
                    bufferMap.put(random, img);
                }

                int x1 = (int)(row_x * scale);
                int y1 = (int)(row_y * scale);

                if(text_dector.getX() != 0){
                    x1 += text_dector.getX() * scale;
                }
                if(text_dector.getY() != 0){
                    y1 += text_dector.getY() * scale;
                }
                fc.drawImage((Image)bufferMap.get(random), x1, y1, null);
        }
        else{
            {
                if(textObject != null){
                    textObject.paintAll(fc, row_x + textObject.getX(), row_y + textObject.getY(), scale, attr);
                }
            }
            {
                if(line.getFirstChild() != null){
                    LayoutElement node = (LayoutElement)line.getFirstChild();
                    while(node != null){
                        LayoutUtils.paintFlow(fc, node, line.getDocument(), line.getPaintState(),
                                row_x + node.getX(),
                                row_y + node.getY(),
                                scale);
                        node = (LayoutElement)node.getNext();
                    }
                }
            }
            TextRenderer liner = (TextRenderer)line;
            liner.paintAll(fc, row_x, row_y, scale, attr);
        }
    }

    public static void paintRun(PathGeometry pathGeometry, ISolidObject document, int lineNum,
                                              FontConfig fc, float x, float y, float scale,
                                              AttributeSet2 attr, PathGeometry[] pathGeometries,
                                              long textShowEnd, int subType, int nowTextShowEnd) {
        if(fc == null) return;
        int mode = pathGeometry.getCount();
        long start = pathGeometry.getStartTime(), end = pathGeometry.getEndTime();
        TextContent textContent = (TextContent)document.getDataByPointer();
        int textType = textContent.getObjectType();
        TextFrame fox = textContent.getLayout();
        DocumentModel docModel = textContent.getEditor().getDocument();
        LayoutNode line = getLine(fox, lineNum);
        long startTmp = start, endTmp = end;
        LayoutNode lineStartSlice = line.getChildAt(startTmp);
        if(lineStartSlice == null) return;
        float beginOriginLeft = lineStartSlice.getX();
        float beginOriginTop = lineStartSlice.getY();
        float left =  pathGeometry.getOriginX() - (float)pathGeometry.getBounds().getX(), top = pathGeometry.getOriginY() - (float)pathGeometry.getBounds().getY();
        if(pathGeometry.isSelected()){
            LayoutNode fox1 = ((ParagraphNode) line).getDecoration();
            if(fox1 != null){
                TextObject row = (TextObject) fox1;
                if(textType == 2){
                    row.paintAll(fc, x + fox1.getX() - beginOriginLeft, y + fox1.getY() - beginOriginTop, scale, attr);
                }
                else{
                    row.paintAll(fc, x - left + fox1.getX() - beginOriginLeft, y - top + fox1.getY() - beginOriginTop, scale, attr);
                }
            }
        }
        int endlineslice = indexOfChild(line, line.getChildAt(end - 1));
        for(int index = mode; index <= endlineslice; index++){
            TextRenderer liner = (TextRenderer)getChildAt(line, index);
            if(index == mode){// 开始字符
                if(mode == endlineslice){//开始就是结束符字符
                    if(textType != 2 && textType != 1 && textType != 3 && textType != 5){
                        if(subType == 1 && pathGeometries != null){
                            paintCharacters(fc, line, mode, docModel, fox, textShowEnd, x - left, y, scale, startTmp, endTmp, pathGeometry, pathGeometries, textType, nowTextShowEnd, attr);
                        }
                        else{
                            paintClippedRange(fc, line, docModel, fox, x - left, y, scale, startTmp, endTmp, pathGeometry, pathGeometries, textType, nowTextShowEnd);
                            liner.paintRange(fc, x - left, y, scale, startTmp, endTmp - startTmp, attr);
                        }
                    }
                    else{
                        if(subType == 1 && pathGeometries != null){
                            paintCharacters(fc, line, mode, docModel, fox, textShowEnd, x, y - top, scale, startTmp, endTmp, pathGeometry, pathGeometries, textType, nowTextShowEnd, attr);
                        }
                        else{
                            paintClippedRange(fc, line, docModel, fox, x, y - top, scale, startTmp, endTmp, pathGeometry, pathGeometries, textType, nowTextShowEnd);
                            if(textType == 2){
                                liner.paintRange(fc, x, pathGeometry.getScales() != null ? pathGeometry.getGapX() : y - top, scale, startTmp, endTmp - startTmp, attr);
                            }
                            else{
                                liner.paintRange(fc, x, y - top, scale, startTmp, endTmp - startTmp, attr);
                            }
                        }
                    }
                }
                else{
                    if(textType != 2 && textType != 1 && textType != 3 && textType != 5){
                        if(subType == 1 && pathGeometries != null){
                            paintCharacters(fc, line, mode, docModel, fox, textShowEnd, x - left, y, scale, startTmp, endTmp, pathGeometry, pathGeometries, textType, nowTextShowEnd, attr);
                        }
                        else {
                            paintClippedRange(fc, line, docModel, fox, x - left, y, scale, startTmp, endTmp, pathGeometry, pathGeometries, textType, nowTextShowEnd);
                            liner.paintRange(fc, x - left, y, scale, startTmp, ((LayoutElement) liner).getRangeEnd(docModel) - startTmp, attr);
                        }
                    }
                    else{
                        if(subType == 1 && pathGeometries != null){
                            paintCharacters(fc, line, mode, docModel, fox, textShowEnd, x, y - top, scale, startTmp, endTmp, pathGeometry, pathGeometries, textType, nowTextShowEnd, attr);
                        }
                        else {
                            paintClippedRange(fc, line, docModel, fox, x, y - top, scale, startTmp, lineStartSlice.getRangeEnd(docModel), pathGeometry, pathGeometries, textType, nowTextShowEnd);
                            if(textType == 2){
                                liner.paintRange(fc, x, pathGeometry.getScales() != null ? pathGeometry.getGapX() : y - top, scale, startTmp, ((LayoutElement) liner).getRangeEnd(docModel) - startTmp, attr);
                            }
                            else{
                                liner.paintRange(fc, x, y - top, scale, startTmp, ((LayoutElement) liner).getRangeEnd(docModel) - startTmp, attr);
                            }
                        }
                    }
                }
            }// end 开始字符
            else{// 中间的一行的字符
                float second_left = x - left - (beginOriginLeft - ((LayoutElement) liner).getX());
                float second_top = y - top + (((LayoutElement) liner).getY() - beginOriginTop);
                if(subType == 1 && pathGeometries != null){
                    if(index == endlineslice){
                        paintCharacters(fc, line, index, docModel, fox, textShowEnd, second_left, second_top, scale, ((LayoutElement) liner).getRangeStart(docModel), endTmp, pathGeometry, pathGeometries, textType, nowTextShowEnd, attr);
                    }
                    else{
                        paintCharacters(fc, line, index, docModel, fox, textShowEnd, second_left, second_top, scale, ((LayoutElement) liner).getRangeStart(docModel), ((LayoutElement) liner).getRangeEnd(docModel), pathGeometry, pathGeometries, textType, nowTextShowEnd, attr);
                    }
                }
                else{
                    if(index == endlineslice){
                        long startSliceRangeStart = ((LayoutElement) liner).getRangeStart(docModel);
                        paintClippedRange(fc, line, docModel, fox, second_left, second_top, scale, startSliceRangeStart, endTmp, pathGeometry, pathGeometries, textType, nowTextShowEnd);
                        if(textType == 2){
                            liner.paintRange(fc, second_left, pathGeometry.getScales() != null ? pathGeometry.getGapX() : second_top, scale, startSliceRangeStart, endTmp - startSliceRangeStart, attr);
                        }
                        else{
                            liner.paintRange(fc, second_left, second_top, scale, startSliceRangeStart, endTmp - startSliceRangeStart, attr);
                        }
                    }
                    else{
                        long startSliceRangeStart = ((LayoutElement) liner).getRangeStart(docModel), startSliceRangeEnd = ((LayoutElement) liner).getRangeEnd(docModel);
                        paintClippedRange(fc, line, docModel, fox, second_left, second_top, scale, startSliceRangeStart, startSliceRangeEnd, pathGeometry, pathGeometries, textType, nowTextShowEnd);
                        if(textType == 2){
                            liner.paintRange(fc, second_left, pathGeometry.getScales() != null ? pathGeometry.getGapX() : second_top, scale, startSliceRangeStart, startSliceRangeEnd - startSliceRangeStart, attr);
                        }
                        else{
                            liner.paintRange(fc, second_left, second_top, scale, startSliceRangeStart, startSliceRangeEnd - startSliceRangeStart, attr);
                        }
                    }
                }
            }// end 中间的
        }
    }

    private static LayoutNode getChildAt(LayoutNode row, int width) {
        int textType = row.getChildCount();
        if(width < 0 || width >= textType) 	return null;
        LayoutNode slice = row.getFirstChild();
        if(width == 0) return slice;
        int index = 0;
        while (index < width) {
            slice = slice.getNext();
            ++index;
        }
        return slice;
    }

    private static long[] findTextRanges(DocumentModel docModel, LayoutNode lineNode){
        long lineRangeStart = lineNode.getRangeStart(docModel);
        long lineRangeEnd = lineNode.getRangeEnd(docModel);
        ArrayList runList = new ArrayList<long[]>();
        long end;

        for (long start = lineRangeStart; start < lineRangeEnd - 1; start = end) {
            long firstVisibleRunPosStart = start;
            end = TextFormatUtils.findWordEnd(docModel, start);
            if (end > lineRangeEnd - 1) {
                end = lineRangeEnd - 1;
            }
            long wordEnd = end;
            // 段落结束符单独成段
            for (long index = firstVisibleRunPosStart; index < wordEnd; index = docModel.getNextOffset(index)) {
                final TextRun run = docModel.getLeafElement(index);
                if (docModel.getStyleManager().classifyKind(run) == 19) {
                    end = ((index == firstVisibleRunPosStart) ? docModel.getNextOffset(index) : index);
                    break;
                }
            }
            // 去掉两端的空白字符
            long firstVisibleRunPosEnd;
            for (firstVisibleRunPosEnd = end; firstVisibleRunPosEnd - 1 > firstVisibleRunPosStart
                    && isBlankChar(docModel.getText(firstVisibleRunPosEnd - 1, 1).first()); firstVisibleRunPosEnd--) {
            }
            long visibleStart = firstVisibleRunPosStart;
            while (visibleStart < firstVisibleRunPosEnd && isBlankChar(docModel.getText(visibleStart, 1).first())) {
                visibleStart++;
            }
            if (visibleStart < firstVisibleRunPosEnd) {
                long[] segpara = {visibleStart,
                        firstVisibleRunPosEnd};
                runList.add(segpara);
            }
        }

        final int listcount = runList.size();
        long[] fulltable = new long[listcount * 2];
        for (int i = 0; i < listcount; ++i) {
            fulltable[i * 2] = ((long[]) runList.get(i))[0];
            fulltable[i * 2 + 1] = ((long[]) runList.get(i))[1];
        }

        return fulltable;
    }

    public static boolean isBlankChar(char ch) {
        if (ch == ' ' || ch == '\u3000' ||
                ch == '\t' || ch == '\r' ||
                ch == '\n' || ch == '\0' ||
                ch == '\u0001' || ch == '\u0002' ||
                ch == '\u0002' || ch == '\u0003'){
            return true;
        }
        return false;
    }

    public static boolean isControlChar(char ch) {
        if (ch == '\r' ||
                ch == '\n' || ch == '\0' ||
                ch == '\u0001' || ch == '\u0002' ||
                ch == '\u0002' || ch == '\u0003'){
            return true;
        }
        return false;
    }

    public static int getLineCount(ISolidObject drawing) {
        if(!(drawing.getDataByPointer() instanceof TextContent)){
            return 0;
        }
        TextContent textContent = (TextContent)drawing.getDataByPointer();
        if(textContent == null) return 0;
        TextFrame fox = textContent.getLayout();
        return fox.getChildCount();
    }

    public static PathGeometry[] collectRunsIn(ISolidObject document, TextFrame fox, int lineNum){
        ArrayList runList = new ArrayList();
        TextContent textContent = (TextContent)document.getDataByPointer();
        DocumentModel docModel = textContent.getEditor().getDocument();
        LayoutNode lineNode = getChildAt(fox, lineNum);
        LayoutNode lineSlice = lineNode.getFirstChild();
        int textType = textContent.getObjectType();
        long start = 0, end = 0;
        while(lineSlice != null){
            boolean move2next = true;
            LayoutNode slice = lineSlice.getChildAt(lineSlice.getRangeStart(docModel));
            if(slice != null){
                if(slice.getNext() == null)
                    move2next = false;
            }
            while(slice != null){

                if(slice.getNodeType() == 55){
                    PathGeometry pathGeometry = makeRun(docModel, lineNode, slice.getRangeStart(docModel), slice.getRangeEnd(docModel), textType);
                    runList.add(pathGeometry);
                    slice = slice.getNext();
                    continue;
                }

                start = slice.getRangeStart(docModel);
                end = slice.getRangeEnd(docModel);
                if(slice.getNodeType() == 19){
                    PathGeometry pathGeometry = makeRun(docModel, lineNode, start, end, textType);
                    runList.add(pathGeometry);
                }
                else{
                    if(slice.getNodeType() == 69){
                        String text = docModel.getText(start, end - start);
                        if(text != null){
                            char[] chars = text.toCharArray();
                            int length = chars.length;
                            for(int index = 0; index < length; index+=2){
                                if(!isControlChar(chars[index])){
                                    PathGeometry pathGeometry = makeRun(docModel, lineNode, start + index,start + index + 2, textType);
                                    runList.add(pathGeometry);
                                }
                            }
                        }
                    }
                    else{
                        String text = docModel.getText(start, end - start);
                        if(text != null){
                            char[] chars = text.toCharArray();
                            int length = chars.length;
                            for(int index = 0; index < length; ++index){
                                if(!isControlChar(chars[index])){
                                    PathGeometry pathGeometry = makeRun(docModel, lineNode, start + index,start + index + 1, textType);
                                    runList.add(pathGeometry);
                                }
                            }
                        }
                    }

                }

                if(move2next) {
                    slice = slice.getNext();
                }
                else{
                    slice = slice.getPrevious();
                }
            }
            lineSlice = lineSlice.getNext();
        }
        int size = runList.size();
        if(size > 0){
            PathGeometry [] runs = new PathGeometry[size];
            for(int index = 0; index < size; ++index){
                runs[index] = (PathGeometry) runList.get(index);
                runs[index].setMode(lineNum);
            }
            return runs;
        }
        else{
            return null;
        }
    }

    public static PathGeometry[] collectRuns(ISolidObject document, int lineNum){
        TextContent textContent = (TextContent)document.getDataByPointer();
        TextFrame fox = textContent.getLayout();
        return collectRunsIn(document, fox, lineNum);
    }

    public static PathGeometry[] collectRunsByStyle(ISolidObject document, AttributeSet2 attr, int line){
        TextFrame fox = createStyledFrame(document, attr);
        return collectRunsIn(document, fox, line);
    }

    public static AttributeSet2 createStyle(ISolidObject document, Color value, int bold, int u, int style, String fame, float size){
        AttributeSet2 attr = new AttributeSet2();
        AttrStyleManager attrStyle = (AttrStyleManager) ((TextContent) document.getDataByPointer()).getEditor().getDocument().getStyleManager();
        if(value != null){
            attrStyle.setColor(attr, value);
        }
        if(bold == 1){
            attrStyle.setBold(attr, true);
        }

        if(u == 1){
            attrStyle.setUnderline(attr, true);
        }

        if(style == 1){
            attrStyle.setFontStyle(attr, 2);
        }

        if(fame != null){
            attrStyle.setFontName(attr, fame);
            attrStyle.setAsianFontName(attr, fame);
        }

        if(size > 0){
            attrStyle.setFontSize(attr, size);
            attrStyle.setFontSizeCs(attr, size);
        }

        return attr;
    }

    public static TextFrame createStyledFrame(ISolidObject document, AttributeSet2 attr){
        TextContent textContent = (TextContent)document.getDataByPointer();
        TextFrame fox = textContent.getLayout();
        RowSpanElement textSpanElement = textContent.getContent();
        TextFrame fox_2 = new TextFrame(textSpanElement, fox.getMargins(), fox.getRawHAlign(), fox.getRawVAlign(), true, attr);
        fox_2.setLayoutBounds(fox.getX(), fox.getY(), fox.getWidth(), fox.getHeight(), fox.asLayoutBase());
        return fox_2;
    }

    public static int getParagraphAttribute(ISolidObject document, int mode){
        TextContent textContent = (TextContent)document.getDataByPointer();
        LayoutNode line = getChildAt(textContent.getLayout(), mode);
        AttrStyleManager attrStyle = (AttrStyleManager) textContent.getEditor().getDocument().getStyleManager();
        return attrStyle.getParagraphAttribute(line.getAnchorInfo().getCachedAttr());
    }

    public static Rectangle2D getDecorationBounds(ISolidObject document, int mode) {
        TextContent textContent = (TextContent)document.getDataByPointer();
        TextFrame fox = textContent.getLayout();
        LayoutNode line = getChildAt(fox, mode);
        LayoutNode slice = ((ParagraphNode) line).getDecoration();
        if(slice == null) return null;
        float insetTop = MathUtil
                .toFloat(CellAttributes.getTop(
                        document.getShareAttLib(),
                        document.getTextAttRow(),
                        document.getTextAttLib()));
        float insetLeft = MathUtil
                .toFloat(CellAttributes.getLeft(
                        document.getShareAttLib(),
                        document.getTextAttRow(),
                        document.getTextAttLib()));
        float x = fox.getX() + line.getX() + insetLeft + slice.getX();
        float y = fox.getY() + fox.getY() + insetTop +  slice.getY();
        return new Rectangle2D.Float(x, y, slice.getWidth(), slice.getHeight());
    }

    /**
     * 先去取出来选择的内容值，然后去找到行靠后面的数字就可以了。
     *
     * @param drawing
     * @param cellEditor
     * @return 选中范围的起止行号
     */
    public static int[] getSelectedLineRange(ISolidObject drawing, TextEditor cellEditor) {
        long[] s = ShapeUtil.getBoundsArray(cellEditor);
        if (s == null || s[2] == s[3])
            return null;
        TextContent t = ((TextContent) drawing.getDataByPointer());
        if (t == null)
            return null;
        TextFrame layout = t.getLayout();
        int lineNumStart, lineNumEnd;
        // 先找到行。
        LayoutNode stnode = layout.getChildAt(s[2]);
        LayoutNode endnode = layout.getChildAt(s[3] - 1);
        if (stnode == endnode) {
            int line_index = indexOfChild(layout, stnode);
            return new int[] { line_index, line_index };
        }
        lineNumStart = indexOfChild(layout, stnode);
        lineNumEnd = indexOfChild(layout, endnode);
        return new int[] { lineNumStart, lineNumEnd };
    }

    public static String getLineText(ISolidObject document, int line) {
        TextContent textContent = (TextContent)document.getDataByPointer();
        TextFrame fox = textContent.getLayout();
        DocumentModel docModel = textContent.getEditor().getDocument();
        LayoutNode lineRow = getChildAt(fox, line);
        if(lineRow != null){
            long start = lineRow.getRangeStart(docModel);
            return BitMaskUtil.getText(docModel, start, lineRow.getRangeEnd(docModel) - start).toString();
        }
        return null;
    }

    public static Color getTextColor(ISolidObject document, int mode, long textIndex){
        Color value = Color.black;
        SolidContentInterface dataByPointer = document.getDataByPointer();
        if(dataByPointer != null && dataByPointer instanceof TextContent){
            TextContent textContent = (TextContent)dataByPointer;
            DocumentModel docModel = textContent.getEditor().getDocument();
            CellFormat cellFormat = docModel.getStyleManager();
            TextFrame fox = textContent.getLayout();
            if(getChildAt(fox, mode) != null){
                textIndex = getChildAt(fox, mode).getRangeStart(docModel) + textIndex;
                LayoutNode slice = fox.getChildAt(textIndex);
                if(slice != null){
                    for(LayoutNode node = LayoutUtils.findRunNode(slice, textIndex); node != null; node = node.getNext()){
                        long nodeEnd = node.getRangeEnd(docModel);
                        DecodedText nowStr = docModel.getText(textIndex, nodeEnd - textIndex);
                        // 跳过空白字符
                        while(isBlankChar(nowStr.next())){
                            ++textIndex;
                            if(textIndex >= nodeEnd)
                                break;
                        }
                        if(textIndex < nodeEnd){
                            LayoutNode run = node.getChildAt(textIndex < slice.getRangeEnd(docModel) ? textIndex : slice.getRangeStart(docModel));
                            TextEffects effectData = ((CellRef)run).getTextEffects();
                            value = ShapeUtil.resolveColor((CellRef) run, (ParagraphNode) slice, docModel);
                            if(effectData != null && effectData.fill != null){
                                if(effectData.fill.type != 3 && effectData.fill.type != 4 && effectData.fill.type != 0){
                                    if(effectData.fill.type == 2){
                                        SheetModel sheetModel = (SheetModel) document.getParent();
                                        ColorPalette palette = sheetModel.getPalette();
                                        int[] colorIndices = sheetModel.getColorMap();
                                        value = ColorUtil.getColor(CellAttributes3.getColorArray(cellFormat, run.getAnchorInfo().getCachedAttr(), slice.getAnchorInfo().getCachedAttr(), palette, colorIndices)[0]);
                                    }
                                    return value;
                                }
                                value = Color.white;
                            }
                            return value;
                        }
                    }
                    return value;
                }
            }
            return value;
        }
        return value;
    }

    public static float getFontSize(ISolidObject document, int mode, long textIndex){
        float value = -1;
        TextContent textContent = (TextContent)document.getDataByPointer();

        DocumentModel docModel = textContent.getEditor().getDocument();
        TextFrame fox = textContent.getLayout();
        textIndex = getChildAt(fox, mode).getRangeStart(docModel) + textIndex;
        LayoutNode slice = fox.getChildAt(textIndex);
        if(slice != null){
            for(LayoutNode node = LayoutUtils.findRunNode(slice, textIndex); node != null; node = node.getNext()){
                long nodeEnd = node.getRangeEnd(docModel);
                DecodedText nowStr = docModel.getText(textIndex, nodeEnd - textIndex);
                while(isBlankChar(nowStr.next())){
                    ++textIndex;
                    if(textIndex >= nodeEnd)
                        break;
                }
                if(textIndex < nodeEnd){
                    return ((CellRef) node.getChildAt(textIndex < slice.getRangeEnd(docModel) ? textIndex : slice.getRangeStart(docModel))).getCharStyle().getFont().getSize();
                }
            }
            return value;
        }
        return value;
    }

    /**
     * 收集特殊文本段的矩形及其样式，元素为 {矩形, 样式, 样式, 样式, 行号}。
     * @param shape
     */
    public static Vector collectMarkedRects(ISolidObject shape){
        SolidContentInterface dataByPointer = shape.getDataByPointer();
        if(dataByPointer instanceof TextContent){
            Vector arrayList = new Vector();
            TextContent textContent = (TextContent) dataByPointer;
            Rectangle2D shapeRect = shape.getTextSize();
            float insetTop = MathUtil
                    .toFloat(CellAttributes.getTop(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib()));
            float insetLeft = MathUtil
                    .toFloat(CellAttributes.getLeft(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib()));
            float xOffset = (float) shapeRect.getX() + insetLeft;
            float yOffset = (float) shapeRect.getY() + insetTop;
            TextEditor editor = textContent.getEditor();
            int textType = textContent.getObjectType();
            DocumentModel docModel = editor.getDocument();
            TextFrame txtFrame = textContent.getLayout();
            AttrStyleManager attrStyle = (AttrStyleManager) docModel.getStyleManager();
            RowSpanElement rowSpanElement = textContent.getContent();
            long lineEnd = rowSpanElement.getEndPosition(docModel), objectRangeStart = rowSpanElement.getStartPosition(docModel), objectRangeCurrent = objectRangeStart;
            TableElement tableElement = null;
            if(shape.isPGFreeTable()){
                tableElement = TableHelper.findTableContaining(docModel, objectRangeCurrent);
            }
            while (objectRangeCurrent < lineEnd && objectRangeCurrent >= objectRangeStart) {
                TextRun run = docModel.getLeafElement(objectRangeCurrent);
                long offsetEnd = docModel.getNextRunEnd(objectRangeCurrent).getEndPosition(docModel);
                int index = indexOfChild(txtFrame, txtFrame.getChildAt(objectRangeCurrent));
                if(tableElement != null){
                    textType = tableElement.getCellAt(objectRangeCurrent, docModel).getCell().getSpanCount();
                }
                if (TextRangeUtil.isMarkedRun(run, attrStyle)) {
                    long runEndPos = findRunEnd(textContent, objectRangeCurrent, false);
                    if (objectRangeCurrent == runEndPos) {
                        objectRangeCurrent = runEndPos + 1;
                        continue;
                    }
                    long nextPos = TextRangeUtil.findMarkEnd(editor, objectRangeCurrent);
                    if (nextPos > offsetEnd)
                        nextPos = offsetEnd;
                    if (nextPos <= runEndPos) {
                        Bounds startBounds = txtFrame.getCaretBounds(objectRangeCurrent, false, DrawObjectFactory.defaultInstance());
                        Bounds endBounds = txtFrame.getCaretBounds(nextPos, true, DrawObjectFactory.defaultInstance());
                        // first word
                        float wordStartX = startBounds.getX();
                        Bounds pos = getRunBounds(textContent, objectRangeCurrent, false, DrawObjectFactory.defaultInstance());
                        float wordBottomY = pos.getY();
                        TextRun currentCharRun = docModel.getLeafElement(objectRangeCurrent);
                        float wordWidth = 0, wordHeight = 0, x = 0, y = 0;
                        if(textType == 2){
                            wordWidth = pos.width;
                            wordHeight = Math.abs(startBounds.getY() - endBounds.getY());
                            x = wordStartX + xOffset;

                            y = yOffset + Math.max(startBounds.getY(), endBounds.getY()) - wordHeight;
                        }
                        else if(textType != 1 && textType != 3 && textType != 5 && textType != 7){
                            x = xOffset + Math.min(startBounds.getX(), endBounds.getX());
                            y = wordBottomY + yOffset;
                            wordWidth = Math.abs(endBounds.getX() - startBounds.getX());
                            wordHeight = pos.getHeight();
                        }
                        else{
                            wordWidth = pos.width;
                            wordHeight = Math.abs(endBounds.getY() - startBounds.getY());
                            x = xOffset + wordStartX;
                            y = yOffset + Math.min(startBounds.getY(), endBounds.getY());
                        }
                        pos.flush();
                        startBounds.flush();
                        endBounds.flush();
                        Rectangle2D.Float wordRect = new Rectangle2D.Float(x, y,wordWidth,wordHeight);
                        ChartElement linkStyle = attrStyle.getLinkStyle(currentCharRun.getCachedAttr());
                        ChartElement textStyle = attrStyle.getTextStyle(currentCharRun.getCachedAttr());
                        BorderState imageStyle = attrStyle.getImageStyle(currentCharRun.getCachedAttr());
                        arrayList.add(new Object[]{wordRect, linkStyle, textStyle, imageStyle, Integer.valueOf(index)});
                        objectRangeCurrent = nextPos;
                        continue;
                    }
                    Bounds startBounds = txtFrame.getCaretBounds(objectRangeCurrent, false, DrawObjectFactory.defaultInstance());
                    Bounds endBounds = txtFrame.getCaretBounds(runEndPos, true, DrawObjectFactory.defaultInstance());
                    float wordStartX = startBounds.getX();
                    Bounds pos = getRunBounds(textContent, objectRangeCurrent, false, DrawObjectFactory.defaultInstance());
                    float wordBottomY = pos.getY();
                    TextRun currentRun = docModel.getLeafElement(objectRangeCurrent);
                    float wordWidth = 0, wordHeight = 0, x = 0, y = 0;
                    if(textType == 2){
                        wordWidth = pos.width;
                        wordHeight = Math.abs(startBounds.getY() - endBounds.getY());
                        x = wordStartX + xOffset;
                        y = yOffset + Math.max(startBounds.getY(), endBounds.getY()) - wordHeight;
                    }
                    else if(textType != 1 && textType != 3 && textType != 5){
                        x = xOffset + Math.min(startBounds.getX(), endBounds.getX());
                        y = wordBottomY + yOffset;
                        wordWidth = Math.abs(endBounds.getX() - startBounds.getX());
                        wordHeight = pos.getHeight();
                    }
                    else{
                        wordWidth = pos.width;
                        wordHeight = Math.abs(endBounds.getY() - startBounds.getY());
                        x = xOffset + wordStartX;
                        y = yOffset + Math.min(startBounds.getY(), endBounds.getY());
                    }
                    pos.flush();
                    startBounds.flush();
                    endBounds.flush();
                    Rectangle2D.Float wordRect = new Rectangle2D.Float(x, y, wordWidth, wordHeight);
                    ChartElement linkStyle = attrStyle.getLinkStyle(currentRun.getCachedAttr());
                    ChartElement textStyle = attrStyle.getTextStyle(currentRun.getCachedAttr());
                    BorderState imageStyle = attrStyle.getImageStyle(currentRun.getCachedAttr());
                    arrayList.add(new Object[]{wordRect, linkStyle, textStyle, imageStyle, Integer.valueOf(index)});
                    objectRangeCurrent = runEndPos;
                    continue;
                }
                objectRangeCurrent = docModel.getNextOffset(objectRangeCurrent);
            }
            if(arrayList.size() == 0) return null;
            return arrayList;
        }
        return null;
    }

    public static Bounds getRunBounds(TextContent textContent, long textIndex, boolean boundsMode, Bounds bounds){
        TextFrame textFrame = textContent.getLayout();
        DocumentModel docModel = textContent.getEditor().getDocument();
        if(textFrame == null)
            return bounds;

        LayoutNode node = findParagraph(textFrame, textIndex, false);
        if (node != null) {
            if (node.getNodeType() == 4) {
                node = CursorFinder.findCursorTarget(node, textIndex, boundsMode);
            }
            if (node == null || node.getNodeType() != 3) {
                return bounds;
            }
            long s, e;
            //找出offPos所在位置。
            for (node = node.getFirstChild(); node != null; node = node.getNext()) {
                s = node.getRangeStart(docModel);
                e = node.getRangeEnd(docModel);
                if ((s <= textIndex && e > textIndex) || (e == textIndex && boundsMode)) {
                    break;
                }
            }
            if (node != null && node.getNodeType() == 40) {
                for (node = node.getFirstChild(); node != null; node = node.getNext()) {
                    s = node.getRangeStart(docModel);
                    e = node.getRangeEnd(docModel);
                    if ((s <= textIndex && e > textIndex) || (e == textIndex && boundsMode)) {
                        break;
                    }
                }
            }
            if (node != null && node.getNodeType() == 41) {
                for (node = node.getFirstChild(); node != null; node = node.getNext()) {
                    s = node.getRangeStart(docModel);
                    e = node.getRangeEnd(docModel);
                    if ((s <= textIndex && e > textIndex) || (e == textIndex && boundsMode)) {
                        break;
                    }
                }
            }
        }
        return LayoutUtils.mergeBounds(node, bounds);
    }

    /**
     *
     * @return		找到offPos所在的段落位置
     */
    public final static ParagraphNode findParagraph(TextFrame row, long offPos,
                                        boolean boundsMode)
    {
        return (ParagraphNode) row.findRowAt(offPos, boundsMode);

    }

    public final static long findRunEnd(TextContent textContent, long offPos,
                             boolean boundsMode)
    {
        DocumentModel docModel = textContent.getEditor().getDocument();
        LayoutNode lineNode = findParagraph(textContent.getLayout(), offPos, boundsMode);
        if (lineNode == null) {
            return offPos;
        }
        long width = offPos;
        if (lineNode.getNodeType() == 4) {
            lineNode = CursorFinder.findCursorTarget(lineNode, offPos, boundsMode);
        }
        if (lineNode != null && lineNode.getNodeType() == 3) {
            LayoutNode child = lineNode.getFirstChild();
            while (child != null) {
                long childEndPosition = child.getRangeEnd(docModel);
                if (child.getRangeStart(docModel) <= offPos && offPos < childEndPosition || childEndPosition == offPos && boundsMode) {
                    if (child.getNodeType() == 40) {
                        for (LayoutNode iron = child.getFirstChild(); iron != null; iron = iron.getNext()) {
                            childEndPosition = iron.getRangeEnd(docModel);
                            if (iron.getRangeStart(docModel) <= offPos && offPos < childEndPosition || childEndPosition == offPos && boundsMode) {
                                if (iron.getNodeType() == 41) {
                                    for (LayoutNode font = iron.getFirstChild(); font != null; font = font.getNext()) {
                                        childEndPosition = font.getRangeEnd(docModel);
                                        if (font.getRangeStart(docModel) <= offPos && offPos < childEndPosition || childEndPosition == offPos && boundsMode) {
                                            width = childEndPosition;
                                            break;
                                        }
                                    }
                                    width = childEndPosition;
                                    break;
                                }
                                width = childEndPosition;
                                break;
                            }
                        }
                        width = childEndPosition;
                        break;
                    }
                    width = childEndPosition;
                    break;
                }
                child = child.getNext();
            }
        }
        return width;
    }

    /**
     * 	根据textModel得到所有的layoutframe，并且完成排版工作。
     * @param sheetModel
     */
    public static void layoutTextObjects(SheetModel sheetModel) {
        ISolidObject[] copyObj = sheetModel.getSelectedObjects();
        if(copyObj != null && copyObj.length > 0) {
            int i = copyObj.length;

            while(i-- > 0) {
                if(copyObj[i].isComposite()) {
                    ISolidObject[] objects = copyObj[i].getObjects();
                    int count = objects.length;
                    for(int j=0;j<count;j++){
                        if(ObjectRenderUtil.hasTextContent(objects[j])){
                            if(!objects[j].isTextBoundsAvlid()){
                                if(!objects[j].getFcNeedBool()){
                                    objects[j].setRecalc(true);
                                }
                                objects[j].resetContentSize(sheetModel.getViewContext().getSheetController());
                                objects[j].setRecalc(false);
                            }else{
                                if(objects[j].wantRecalTextSize()){
                                    TextContent t = ((TextContent)objects[j].getDataByPointer());
                                    t.rebuildLayout();
                                    TextAutoFitter.adjustTextSize(objects[j], sheetModel.getViewContext()
                                            .getSheetController().getView(), 0);
                                    objects[j].resetRecaltSate();
                                }
                                else if(objects[j].wantDoLayout()){
                                    TextContent t = ((TextContent)objects[j].getDataByPointer());
                                    t.rebuildLayout();
                                    objects[j].resetRecaltSate();
                                }
                                else if(objects[j].wantResetContentSize()){
                                    objects[j].resetContentSize(sheetModel.getViewContext().getSheetController());
                                    objects[j].resetRecaltSate();
                                }
                                else if(((TextContent) objects[j].getDataByPointer()).getTextFrame()==null){
                                    TextContent t = ((TextContent)objects[j].getDataByPointer());
                                    t.rebuildLayout();
                                    TextAutoFitter.adjustTextSize(objects[j], sheetModel.getViewContext()
                                            .getSheetController().getView(), 0);
                                }
                            }
                        }
                    }
                }
                else {
                    if(ObjectRenderUtil.hasTextContent(copyObj[i])) {
                        if(!copyObj[i].isTextBoundsAvlid()){
                            if(!copyObj[i].getFcNeedBool()){
                                copyObj[i].setRecalc(true);
                            }
                            copyObj[i].resetContentSize(sheetModel.getViewContext().getSheetController());
                            copyObj[i].setRecalc(false);
                        }else{
                            if(copyObj[i].wantRecalTextSize()){
                                TextContent t = ((TextContent)copyObj[i].getDataByPointer());
                                t.rebuildLayout();

                                TextAutoFitter.adjustTextSize(copyObj[i], sheetModel.getViewContext().
                                        getSheetController().getView(), 0);
                                copyObj[i].resetRecaltSate();
                            }
                            else if(copyObj[i].wantDoLayout()){
                                TextContent t = ((TextContent)copyObj[i].getDataByPointer());
                                t.rebuildLayout();
                                copyObj[i].resetRecaltSate();
                            }
                            else if(copyObj[i].wantResetContentSize()){
                                copyObj[i].resetContentSize(sheetModel.getViewContext().getSheetController());
                                copyObj[i].resetRecaltSate();
                            }
                            else if(((TextContent) copyObj[i].getDataByPointer()).getTextFrame()==null){
                                TextContent t = ((TextContent)copyObj[i].getDataByPointer());
                                t.rebuildLayout();
                                TextAutoFitter.adjustTextSize(copyObj[i], sheetModel.getViewContext().getSheetController().getView(), 0);
                            }

                        }

                    }
                }
            }
        }
    }

    private static void paintClippedRange(FontConfig fc, LayoutNode line, DocumentModel docModel, TextFrame row, float x, float y, float scale, long beginPos, long endPos, PathGeometry pathGeometry, PathGeometry[] pathGeometries, int textType, int nowTextShowEnd) {
        float x_1 = x;
        float y_1 = y;
        int left = 0, top = 0, right = 0, bottom = 0;
        Rectangle rect = new Rectangle(left, top, right, bottom);
        Shape oldClip = fc.getClip();
        LayoutElement row_slice = (LayoutElement) line.getFirstChild();
        float pathGeometryLeft = row_slice.getX(), pathGeometryTop = row_slice.getY();
        LayoutNode beginCursorNode = null;
        float width = 0, height = 0;
        long textLength = endPos - beginPos;
        if(pathGeometry.getEndTime() - pathGeometry.getStartTime() > 1){
            pathGeometry = null;
        }
        if(textLength == 1){
            for(; row_slice != null; row_slice = (LayoutElement) row_slice.getNext()) {
                LayoutNode slice = row_slice.getFirstChild();
                while(slice != null) {
                    if(slice.getRangeStart(docModel) > beginPos || slice.getRangeEnd(docModel) < endPos){
                        slice = slice.getNext();
                        continue;
                    }
                    beginCursorNode = slice;
                    if(pathGeometry == null){
                        if(pathGeometries != null){
                            for(int index = 0;index < pathGeometries.length; ++index){
                                if(pathGeometries[index].getStartTime() == beginPos){
                                    pathGeometry = pathGeometries[index];
                                    break;
                                }
                            }
                        }
                    }
                    break;
                }
                if(beginCursorNode != null){
                    break;
                }
            }

            if(pathGeometry != null){
                left = (int)(pathGeometry.getCurX() * scale) - 1;
                top = (int)(pathGeometry.getCurY() * scale) -1;
                right = (int)(pathGeometry.getBounds().getWidth() * scale) + 2;
                bottom = (int)(pathGeometry.getBounds().getHeight() * scale) + 2;
                if(pathGeometry.getXs() != null|| pathGeometry.getYs() != null){
                    left = (int)(pathGeometry.getXAt(nowTextShowEnd) * scale);
                    top = (int)(pathGeometry.getYAt(nowTextShowEnd) * scale);
                    right = (int)(pathGeometry.getScaleAt(nowTextShowEnd) * right);
                    bottom = (int)(pathGeometry.getScaleAt(nowTextShowEnd) * bottom);
                    width = beginCursorNode.getWidth() * pathGeometry.getScaleAt(nowTextShowEnd);
                    height = row_slice.getHeight() * pathGeometry.getScaleAt(nowTextShowEnd);
                }
                rect.setBounds(left, top, right, bottom);
                fc.setClip(rect);
                if((pathGeometry.getEndTime() - pathGeometry.getStartTime()) == 1 && pathGeometry.getScales() != null){
                    pathGeometry.setGapX(y + pathGeometry.getGapY() * ((float)nowTextShowEnd / pathGeometry.getScales().length));
                }
                LayoutUtils.paintClipped(fc, row_slice, docModel, row, x, y, scale, beginCursorNode, width, height);
            }
        }
        else{
            long textIndex = beginPos;
            if(pathGeometries == null) return;
            while(textIndex < endPos){
                while(row_slice != null) {
                    long rowSliceRangeEnd = row_slice.getRangeEnd(docModel);
                    LayoutNode slice = row_slice.getFirstChild();
                    while(slice != null) {
                        if(slice.getRangeStart(docModel) > textIndex || slice.getRangeEnd(docModel) <= textIndex){
                            slice = slice.getNext();
                            continue;
                        }
                        long sliceEnd = slice.getRangeEnd(docModel) - textIndex;
                        for(int index = 0;index < pathGeometries.length; ++index){
                            PathGeometry pathGeometry_4 = pathGeometries[index];
                            long time = pathGeometry_4.getEndTime();
                            if(index == 0 && pathGeometries.length > 1){
                                time = pathGeometries[1].getStartTime();
                            }
                            if(pathGeometry_4.getStartTime() == textIndex){
                                left = (int)(pathGeometry_4.getCurX() * scale);
                                top = (int)(pathGeometry_4.getCurY() * scale);
                                if(textType == 2){
                                    x = pathGeometry_4.getCurX();
                                    y = pathGeometry_4.getCurY();
                                }
                                right += (int)(pathGeometry_4.getBounds().getWidth() * scale);
                                bottom += (int)(pathGeometry_4.getBounds().getHeight() * scale);
                            }
                            else if(pathGeometry_4.getStartTime() > textIndex && pathGeometry_4.getStartTime() < textIndex + sliceEnd && time <= endPos){
                                if(textType != 1 && textType != 3){
                                    if(textType == 2){
                                        left =  (int)(pathGeometry_4.getCurX() * scale);
                                        top = (int)(pathGeometry_4.getCurY() * scale);
                                        x = pathGeometry_4.getCurX();
                                        y = pathGeometry_4.getCurY();
                                        bottom += (int)(pathGeometry_4.getBounds().getHeight() * scale);
                                    }
                                    else{
                                        right += (int)(pathGeometry_4.getBounds().getWidth() * scale);
                                    }
                                }
                                else{
                                    bottom += (int)(pathGeometry_4.getBounds().getHeight() * scale);
                                }
                            }
                            else if (textType == 2) {
                                if (time > rowSliceRangeEnd) break;
                                x = pathGeometry_4.getCurX();
                                y = pathGeometry_4.getCurY();
                            }
                            else if (pathGeometry_4.getStartTime() >= endPos) {
                                break;
                            }
                        }
                        textIndex += slice.getRangeEnd(docModel) - textIndex;
                        beginCursorNode = slice;
                        break;
                    }

                    if(beginCursorNode != null){
                        break;
                    }
                    row_slice = (LayoutElement) row_slice.getNext();
                }
                rect.setBounds(left, top, right, bottom);
                fc.setClip(rect);
                if(textType != 1 && textType != 3){
                    if(textType == 2){
                        LayoutUtils.paintClipped(fc, row_slice, docModel, row, x, y, scale, beginCursorNode, width, height);
                    }
                    else{
                        LayoutUtils.paintClipped(fc, row_slice, docModel, row, x + row_slice.getX() - pathGeometryLeft,
                                y + row_slice.getY() - pathGeometryTop, scale, beginCursorNode, width, height);
                    }
                }
                else{
                    LayoutUtils.paintClipped(fc, row_slice, docModel, row, x, y, scale, beginCursorNode, width, height);
                }
                beginCursorNode = null;
                x = x_1;
                y = y_1;
                left = 0;
                top = 0;
                right = 0;
                bottom =0;
            }

        }
        fc.setClip(oldClip);
    }

    private static void paintCharacters(FontConfig fc, LayoutNode line, int startSlice, DocumentModel docModel, TextFrame row, long textShowEnd, float x, float y, float scale, long beginPos, long endPos, PathGeometry pathGeometry, PathGeometry[] pathGeometries, int textType,int nowTextShowEnd, AttributeSet2 attr) {
        PathGeometry pgSingle = null;
        int index = 0;
        TextRenderer slice = (TextRenderer) getChildAt(line, startSlice);

        long charCount = ((LayoutElement) slice).getRangeEnd(docModel) <= endPos  ? ((LayoutElement) slice).getRangeEnd(docModel) - beginPos + textShowEnd :
                endPos - beginPos + textShowEnd;

        for(long index_long = 0; index_long < charCount; ++index_long){
            for(int geometryIndex = index; geometryIndex < pathGeometries.length; geometryIndex++){
                if(pathGeometries[geometryIndex].getStartTime() == beginPos + index_long && pathGeometries[geometryIndex].getStartTime() >= ((LayoutElement) slice).getRangeEnd(docModel)){
                    // 进入下一个片段
                    ++startSlice;
                    slice =  (TextRenderer) getChildAt(line, startSlice);
                    if(slice == null){
                        index_long = charCount;
                        pgSingle = null;
                        break;
                    }
                }
                if(pathGeometries[geometryIndex].getStartTime() == beginPos + index_long && pathGeometries[geometryIndex].getStartTime() < ((LayoutElement) slice).getRangeEnd(docModel)){
                    pgSingle = pathGeometries[geometryIndex];
                    break;
                }
            }
            if(pgSingle != null){
                float runX, runY;
                if(pgSingle.getXs() != null && pgSingle.getYs() != null){
                    runX = pgSingle.getXAt(nowTextShowEnd);
                    runY = pgSingle.getYAt(nowTextShowEnd);
                }
                else{
                    runX = pgSingle.getCurX();
                    runY = pgSingle.getCurY();
                }
                float instanceX = pgSingle.getOriginX() - (float)pgSingle.getBounds().getX();
                float instanceY = pgSingle.getOriginY() - (float)pgSingle.getBounds().getY();
                if(textType == 2){
                    paintClippedRange(fc, line, docModel, row, runX, runY - instanceY, scale, beginPos + index_long, beginPos + index_long + 1, pgSingle, null, textType, nowTextShowEnd);
                    slice.paintRange(fc, runX, pathGeometry.getScales() != null ? pgSingle.getGapX() : runY - instanceY, scale, beginPos + index_long, 1, attr);
                }
                else if(textType != 1 && textType != 3 && textType != 5){
                    paintClippedRange(fc, line, docModel, row, runX - instanceX, runY, scale, beginPos + index_long, beginPos + index_long + 1, pgSingle, null, textType, nowTextShowEnd);
                    slice.paintRange(fc, runX - instanceX, runY, scale, beginPos + index_long, 1, attr);
                }
                else{
                    paintClippedRange(fc, line, docModel, row, runX, runY - instanceY, scale, beginPos + index_long, beginPos + index_long + 1, pgSingle, null, textType, nowTextShowEnd);
                    slice.paintRange(fc, runX, runY - instanceY, scale, beginPos + index_long, 1, attr);
                }
            }
            index = 0;
            pgSingle = null;
        }
    }

    public static void reformatLine(ISolidObject shape, int index){
        SolidContentInterface dataByPointer = shape.getDataByPointer();
        if(!(dataByPointer instanceof TextContent)){
            return;
        }
        TextContent textContent = (TextContent) dataByPointer;
        DocumentModel document = textContent.getEditor().getDocument();
        TextFrame txtFrame = textContent.getTextFrame();
        if (txtFrame == null || document == null)
            return;
        LayoutNode line = getLine(txtFrame, index);
        if(line == null) return;
        for(LayoutNode lineSlice = line.getFirstChild(); lineSlice instanceof LayoutElement; lineSlice = lineSlice.getNext()){
            ShapeStyle formatData = new ShapeStyle();
            ((AttrStyleManager)document.getStyleManager()).fillShapeStyle(lineSlice.getAnchorInfo(), formatData);
            CharStyle fixedStyle = txtFrame.getFormatState();
            ParaStyle currentParaStyle = txtFrame.getLayoutMetrics();
            FlowPainter.applyFlowFormat((LayoutElement) lineSlice, document, fixedStyle, currentParaStyle, formatData, null, true);
        }

    }
}
