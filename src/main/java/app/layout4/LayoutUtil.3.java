package app.layout4;

import emo.interfaces.graphics.ISolidObject;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * Static helpers that stack ISolidObject items inside a box and size a wrapped grid. Per-item
 * factor arrays hold pairs: index i*2 scales the width and index i*2+1 scales the height.
 */
public class LayoutUtil implements FrameEdge,ActionListener{
    private static int[] cachedIndices;
    /**
     * Stacks items one per slot along the height of the box. irregularX is the gap between
     * neighbours as a fraction of the unit height. A non-null offsets array needs at least two
     * entries per object, or the indexing throws.
     */
    public static void arrangeHorizontal(ISolidObject[] objects, float left, float top, float width, float height,
            float aspect, float irregularX, float irregularY, float[] coff,
            float[] offsets, int direction, int align, float maxArea,int vAlign) {
        
        if (objects == null || objects.length == 0) {
            return;
        }

        int len = objects.length;
        // A missing or short factor array is padded with 1.0 into a new array, so the caller's
        // array is never written.
        if (coff == null) {
            coff = new float[len * 2];
            for (int i = 0; i < len * 2; i++) {
                coff[i] = 1.0f;
            }
        } else if (coff.length < len * 2) {
            float[] tem = new float[len * 2];
            System.arraycopy(coff, 0, tem, 0, coff.length);
            for (int i = coff.length; i < len * 2; i++) {
                tem[i] = 1.0f;
            }
            coff = tem;
        }

        // totalRate counts len heights and len-1 gaps. For example, three unit items with
        // irregularX 0.5 give 3 + 1.5 - 0.5 = 4, so rate = height / 4.
        float totalRate = 0;
        for(int i=0;i<len;i++){
            totalRate+=coff[i*2+1]+irregularX;
        }
        totalRate-=irregularX;
        // Below 1 the height is not divided, so a small total never enlarges the unit past the box
        // height.
        float rate = (float) (totalRate < 1 ? height : height / totalRate);
        
        // 应用最大尺寸限制
        if (maxArea >= 0 && rate > maxArea) {
            rate = maxArea;
        } else if (aspect > 0 && rate > width * aspect) {
            rate = width * aspect;
        }
        
        // This is the gap between consecutive items, in pixels.
        float axleLineWidth=rate*irregularX;
        // This is the inset on each side. It is clamped to zero when rate exceeds the width.
        float floatWidthHalf=irregularY*(width-rate);
        if(floatWidthHalf<0) {
            floatWidthHalf=0;
        }
        // With a positive aspect the base width follows the unit height. Otherwise items fill the
        // width between the two insets.
        float widthR=aspect>0?rate/aspect:width-floatWidthHalf*2;

        // 按对齐方式计算纵向起始偏移
        float y=0;
        if (vAlign == 2){
            y = height-rate*totalRate;
        }else if(vAlign != 0){
            y=(height-rate*totalRate)/2f;
        }
        if (direction == 2) {
            // 从上到下布局
            float currentY = top+y;
            // A null entry is skipped but still uses its slot, because currentY advances either
            // way.
            for (int i = 0; i < len; i++) {
                if (objects[i] != null) {
                    float itemWidth = 0, itemHeight = 0;
                    float x=left;
                    // 计算元素边界
                        itemWidth=widthR*coff[i*2];
                        itemHeight=rate*coff[2*i+1];
                        // A zero or negative width falls back to 1 px. An item wider than the box
                        // is clipped only when aspect is not negative.
                        if(itemWidth<=0) {
                            itemWidth=1;
                        } else if(itemWidth>width&&aspect>=0) {
                            itemWidth=width;//防止宽度过宽
                        }
                        // align 0 places the item left after the inset and 2 places it right
                        // before the inset. Any other value centres it on the full width, ignoring
                        // the inset.
                        if (align == 0) {
                            x += floatWidthHalf;
                        } else if (align == 2) {
                            x += width - floatWidthHalf - itemWidth;
                        } else {
                            x += width / 2f - itemWidth / 2f;
                        }
                        float offX=0,offY=0;
                        // The horizontal offset is a fraction of widthR, clamped so the item stays
                        // between left and left+width.
                        if(offsets!=null&&offsets[i*2]!=0) {
                            offX=widthR*offsets[i*2];
                            //保证布局的控件不bian
                            if(offX>0&&(x+itemWidth+offX)>(left+width)) {
                                offX=(left+width)-itemWidth-x;
                            }else if(offX<0&&(x+offX)<left) {
                                offX=(left)-x;
                            }
                        }
                        if(offsets!=null&&offsets[i*2+1]!=0) {
                            // The vertical offset is a fraction of the gap size, clamped to the
                            // band between top+y and top+height-y.
                            offY=Math.abs(axleLineWidth)*offsets[i*2+1];
                            if(offY>0&&(currentY+offY+itemHeight)>(top+height-y)) {
                                offY=(top+height-y)-currentY-itemHeight;
                            }else if(offY<0&&(currentY+offY)<(top+y)) {
                                offY=(top+y)-currentY;
                            }
                        }
                        objects[i].setBoundsByLayout(x+offX, currentY+offY, itemWidth, itemHeight);               
                }
                currentY += rate * coff[i * 2 + 1] + axleLineWidth;
            }
        } else {
            // 从下到上布局
            float currentY = (top + height-y);
            for (int i = 0; i < len; i++) {
                if (objects[i] != null) {
                    float itemWidth = 0, itemHeight = 0;
                    float x=left;
                    itemWidth=widthR*coff[i*2];
                    itemHeight=rate*coff[2*i+1];
                    if(itemWidth<=0) {
                        itemWidth=1;
                    } else if(itemWidth>width&&aspect>=0) {
                        itemWidth=width;//防止宽度过宽
                    }   
                    if (align == 0) {
                        x += floatWidthHalf;
                    } else if (align == 2) {
                        x += width - floatWidthHalf - itemWidth;
                    } else {
                        x += width / 2f - itemWidth / 2f;
                    }
                    float offX=0,offY=0;
                    if(offsets!=null&&offsets[i*2]!=0) {
                        offX=widthR*offsets[i*2];
                        //防止控件布局不出界
                        if(offX>0&&(x+itemWidth+offX)>(left+width)) {
                            offX=(left+width)-itemWidth-x;
                        }else if(offX<0&&(x+offX)<left) {
                            offX=(left)-x;
                        }
                    }
                    if(offsets!=null&&offsets[i*2+1]!=0) {

                        offY=Math.abs(axleLineWidth)*offsets[i*2+1];
                        // Here the upper limit is tested against the bottom edge and the lower
                        // limit against the top edge.
                        if(offY>0&&currentY+offY>(top+height-y)) {
                            offY=(top+height-y)-currentY;
                        }else if(offY<0&&(currentY-itemHeight+offY)<(top+y)) {
                            offY=(top+y)-currentY+itemHeight;
                        }
                    }
                    objects[i].setBoundsByLayout(x+offX, currentY-itemHeight+offY, itemWidth, itemHeight);
                }
                currentY -= rate * coff[i * 2 + 1] + axleLineWidth;
            }
        }
    }

    /**
     * This does the same stacking as arrangeHorizontal, but every gap has its own fraction.
     * irregularX[i] separates item i from item i+1, so it needs at least len-1 entries. Vertical
     * offsets scale by rate instead of by the gap.
     */
    public static void arrangeVertical(ISolidObject[] objects, float left, float top, float width, float height,float aspect,
                                float[] irregularX, float irregularY,float[] coff, float[] offsets, int direction, int align,float maxArea,int vAlign) {
        if (objects == null || objects.length == 0) {
            return;
        }
        int len = objects.length;
        // 处理系数数组
        if (coff == null) {
            coff = new float[len * 2];
            for (int i = 0; i < len * 2; i++) {
                coff[i] = 1.0f;
            }
        } else if (coff.length < len * 2) {
            float[] tem = new float[len * 2];
            System.arraycopy(coff, 0, tem, 0, coff.length);
            for (int i = coff.length; i < len * 2; i++) {
                tem[i] = 1.0f;
            }
            coff = tem;
        }

        float totalRate = 0;
        // Gaps are added only between items. Heights 1 and 1 with irregularX {0.25} give a total
        // of 2.25.
        for (int i = 0; i < len; i++)
            totalRate += coff[i * 2 + 1] + (i < len - 1 ? irregularX[i] : 0);

        float rate =  totalRate < 1 ? height : height / totalRate;
        
        if (maxArea >= 0 && rate > maxArea) {
            rate = maxArea;
        } else if (aspect > 0 && rate > width * aspect) {
            rate = width * aspect;
        }
        
        float floatWidthHalf=irregularY*(width-rate);
        if(floatWidthHalf<0) {
            floatWidthHalf=0;
        }
        float widthR=aspect>0?rate/aspect:width-floatWidthHalf*2;

        // 按对齐方式计算纵向起始偏移
        float y=0;
        if (vAlign == 2){
            y = height-rate*totalRate;
        }else if(vAlign != 0){
            y=(height-rate*totalRate)/2f;
        }
        if (direction == 2) {
            //向下布局
            float currentY = top+y;
            for (int i = 0; i < len; i++) {
                if (objects[i] != null) {
                    float itemWidth = 0, itemHeight = 0;
                    float x=left;
                    itemWidth=widthR*coff[i*2];
                    itemHeight=rate*coff[2*i+1];
                    if(itemWidth<=0) {
                        itemWidth=1;
                    } else if(itemWidth>width&&aspect>=0) {
                        itemWidth=width;//防止宽度过宽
                    }
                    if (align == 0) {
                        x += floatWidthHalf;
                    } else if (align == 2) {
                        x += width - floatWidthHalf - itemWidth;
                    } else {
                        x += width / 2f - itemWidth / 2f;
                    }
                    float offX=0,offY=0;
                    if(offsets!=null&&offsets[i*2]!=0) {
                        offX=widthR*offsets[i*2];
                        //保证布局的控件不bian
                        if(offX>0&&(x+itemWidth+offX)>(left+width)) {
                            offX=(left+width)-itemWidth-x;
                        }else if(offX<0&&(x+offX)<left) {
                            offX=(left)-x;
                        }
                    }
                    if(offsets!=null&&offsets[i*2+1]!=0) {
                        offY=rate*offsets[i*2+1];
                        //保证布局的控件不bian
                        if(offY>0&&(currentY+offY+itemHeight)>(top+height-y)) {
                            offY=(top+height-y)-currentY-itemHeight;
                        }else if(offY<0&&(currentY+offY)<(top+y)) {
                            offY=(top+y)-currentY;
                        }
                    }
                    objects[i].setBoundsByLayout(x+offX, currentY+offY, itemWidth, itemHeight);               
                }
                // The last item adds no trailing gap, which matches totalRate.
                currentY += rate * coff[i * 2 + 1] + (i < len - 1 ? rate * irregularX[i] : 0);
            }
        } else {
            //往上布局

            float currentY = (top + height-y);
            for (int i = 0; i < len; i++) {
                if (objects[i] != null) {
                    float itemWidth = 0, itemHeight = 0;
                    float x=left;
                    itemWidth=widthR*coff[i*2];
                    itemHeight=rate*coff[2*i+1];
                    if(itemWidth<=0) {
                        itemWidth=1;
                    } else if(itemWidth>width&&aspect>=0) {
                        itemWidth=width;//防止宽度过宽
                    }   
                    if (align == 0) {
                        x += floatWidthHalf;
                    } else if (align == 2) {
                        x += width - floatWidthHalf - itemWidth;
                    } else {
                        x += width / 2f - itemWidth / 2f;
                    }
                    float offX=0,offY=0;
                    if(offsets!=null&&offsets[i*2]!=0) {
                        offX=widthR*offsets[i*2];
                        //防止控件布局不出界
                        if(offX>0&&(x+itemWidth+offX)>(left+width)) {
                            offX=(left+width)-itemWidth-x;
                        }else if(offX<0&&(x+offX)<left) {
                            offX=(left)-x;
                        }
                    }
                    if(offsets!=null&&offsets[i*2+1]!=0) {
                        offY=rate*offsets[i*2+1];
                        //保证布局的控件不bian
                        if(offY>0&&(currentY+offY)>(top+height-y)) {
                            offY=(top+height-y)-currentY;
                        }else if(offY<0&&(currentY+offY-itemHeight)<(top+y)) {
                            offY=(top+y)-currentY+itemHeight;
                        }
                    }

                    objects[i].setBoundsByLayout(x+offX, currentY-itemHeight+offY, itemWidth, itemHeight);
                }
                currentY -=  rate * coff[i * 2 + 1] + (i < len - 1 ? rate * irregularX[i] : 0);
            }
        }
    }
    /**
     * Finds the unit size that lets count items wrap into lines within width x height. Items are
     * now*ax[i*2] wide and now*heightX*ax[i*2+1] tall. xa and ya set the spacing and x sets the
     * outer margin, all in units. The count of each line goes into array and the final unit is
     * returned.
     */
    private static float fitWrappedLines(float width , float height ,int count,float heightX,float xa,float ya,float x,float ax[],
            ArrayList array/* out */,int isDefalutForAll,int eachlineCount,int orientation,float irregularY,int vAlign) {
        if(count<=0)
            return 0;
        if (ax == null) {
            ax = new float[count * 2];
            for (int i = 0; i < count * 2; i++) {
                ax[i] = 1.0f;
            }
        } else if (ax.length < count * 2) {
            float[] tem = new float[count * 2];
            System.arraycopy(ax, 0, tem, 0, ax.length);
            for (int i = ax.length; i < count * 2; i++) {
                tem[i] = 1.0f;
            }
            ax = tem;
        }

        // xlen is the total item area in unit squares.
        float xlen = 0;
        for (int i = 0; i < count; i++) {
            xlen += ax[i*2] * ax[i*2 + 1];
        }
        // A single item smaller than a unit on both axes counts as one unit, so the start size is
        // not inflated.
        if(count==1&&ax[0]<1&&ax[1]<1){
        	xlen=1;        
        }
        //按面积估算初始单位长度，之后逐步缩小直到能放下
        float now = (float) Math.sqrt(width * height / (xlen * heightX));
        int[] sizes = new int[count];
        // 0 lets a line hold any number of items. 1 uses ceil(sqrt(count)), so 10 items give 4 per
        // line. Any other value keeps the given count, raised to at least 1.
        if(isDefalutForAll == 0){
            eachlineCount = Integer.MAX_VALUE;
        }else if(isDefalutForAll == 1){
            eachlineCount = (int) Math.ceil(Math.sqrt(count));
        }else if (eachlineCount < 1) {
            eachlineCount = 1;
        }

        if(orientation == 0){
            //逐行横向排列
            while (true) {
                float calX = now * xa;
                float calY = now * ya;
                float margin = now * x;
                int count2 = 0;
                int cal = 0;
                float firstSize = now * ax[0];
                // With a nonzero vAlign, each later line starts indented by count2 * irregularY *
                // (first item + spacing), giving a staggered edge. count2 is 0 here, so the first
                // line has no indent.
                float lineLength = vAlign == 0 ? 2f * margin : 2f * margin + count2 * irregularY * (firstSize + calX);
                float heightXX = 2f * margin;
                float maxX = 0;
                int maxIndex = 0;
                float maxX2 = 0;
                int fits = 0;
                // -1 marks unused slots, and the copy loop at the end stops at the first one.
                for (int i = 0; i < sizes.length; i++) {
                    sizes[i] = -1;
                }
                int i = 0;
                while (i < count) {
                    float n = now * ax[i*2];
                    float h = now * heightX * ax[i*2+1];
                    // Items larger than a unit on either axis grow again by sqrt(w*h). Only rows
                    // do this; the column branch does not.
                    if (ax[i*2] > 1 || ax[i*2 + 1] > 1) {
                        n = (float) (n * Math.sqrt(ax[i*2] * ax[i*2 + 1]));
                        h = (float) (h * Math.sqrt(ax[i*2] * ax[i*2 + 1]));
                    }
                    //记录当前行最高和次高的元素
                    if (cal == 0) {
                        maxX = h;
                        maxX2 = h;
                    } else if (maxX < h) {
                        maxX2 = maxX;
                        maxX = h;
                        maxIndex = i;
                    }
                    //根据分辨率是否能放下这么n个
                    if (lineLength + n + (cal == 0 ? 0f : calX) <= width && cal < eachlineCount) {
                        lineLength += n + (cal == 0 ? 0f : calX);
                        cal++;
                        // The last item closes the final line. If the height then overflows, fits
                        // stays 0 and the loop ends because i == count.
                        if (++i == count) {
                            heightXX += count2 == 0 ? maxX : maxX + calY;
                            //heightXX>height如果遍历完了，这个是要小于等于高度的
                            if (heightXX > height) {
                                fits = 0;
                                continue;
                            }
                            sizes[count2] = cal;//每个多少个
                            fits = 1;
                        }
                        continue;
                    }
                    //一行连一个都放不下
                    if (cal == 0) {
                        fits = 0;
                        break;
                    }
                    // If the overflowing item set the tallest height, it moves to the next line,
                    // so the second tallest height is charged instead.
                    if (i == maxIndex) {
                        heightXX += count2 == 0 ? maxX2 : maxX2 + calY;
                    } else {
                        heightXX += count2 == 0 ? maxX : maxX + calY;
                    }
                    if (heightXX > height) {
                        fits = 0;
                        break;
                    }
                    // Without a per-line cap, or once a line is full, the line wraps. i is not
                    // advanced, so the same item is retried on the new line.
                    if (isDefalutForAll == 0 || cal >= eachlineCount) {
                        //换行，当前元素放到下一行
                        sizes[count2] = cal;
                        count2++;
                        cal = 0;
                        maxX = 0;
                        maxX2 = 0;
                        lineLength = vAlign == 0 ? 2f * margin : 2f * margin + count2 * irregularY * (firstSize + calX);
                        continue;
                    }
                    // With a cap, a line may end short only at the last item and only after a full
                    // previous line. Any other short line fails the pass.
                    if (i != count - 1) {
                        fits = 0;
                        break;
                    }
                    if (count2 > 0 && sizes[count2 - 1] < eachlineCount || count2 == 0 && cal != count) {
                        fits = 0;
                        break;
                    }
                    sizes[count2] = cal;
                    count2++;
                    cal = 0;
                    maxX = 0;
                    maxX2 = 0;
                    lineLength = vAlign == 0 ? 2f * margin : 2f * margin + count2 * irregularY * (firstSize + calX);
                }
                //成功终止
                if (fits != 0) {
                    break;
                }
                //缩到很小仍放不下时全部放在一行
                if (now < 10) {
                    sizes[0] = count;
                    if (count > 1) {
                        sizes[1] = -1;
                    }
                    break;
                }
                // Each failed pass shrinks the unit by 1% and retries.
                now = (float) (now * 0.99);
            }
        }else{
            //逐列纵向排列
            while (true) {
                float calX = now * xa;
                float calY = now * ya;
                float margin = now * x;
                int count2 = 0;
                int cal = 0;
                // Columns take the stagger from the first item's height instead of its width.
                float firstSize = now * heightX * ax[1];
                float lineLength = vAlign == 0 ? 2f * margin : 2f * margin + count2 * irregularY * (firstSize + calY);
                float widthXX = 2f * margin;
                float maxX = 0;
                int maxIndex = 0;
                float maxX2 = 0;
                int fits = 0;
                for (int i = 0; i < sizes.length; i++) {
                    sizes[i] = -1;
                }
                int i = 0;
                while (i < count) {
                    float n = now * ax[i*2];
                    float h = now * heightX * ax[i*2+1];
                    //记录当前列最宽和次宽的元素
                    if (cal == 0) {
                        maxX = n;
                        maxX2 = n;
                    } else if (maxX < n) {
                        maxX2 = maxX;
                        maxX = n;
                        maxIndex = i;
                    }
                    //根据分辨率是否能放下这么n个
                    if (lineLength + h + (cal == 0 ? 0f : calY) <= height && cal < eachlineCount) {
                        lineLength += h + (cal == 0 ? 0f : calY);
                        cal++;
                        if (++i == count) {
                            widthXX += count2 == 0 ? maxX : maxX + calX;
                            if (widthXX > width) {
                                fits = 0;
                                continue;
                            }
                            sizes[count2] = cal;//每个多少个
                            fits = 1;
                        }
                        continue;
                    }
                    //一列连一个都放不下
                    if (cal == 0) {
                        fits = 0;
                        break;
                    }
                    // If the overflowing item set the widest width, it moves to the next column,
                    // so the second widest width is charged.
                    if (i == maxIndex) {
                        widthXX += count2 == 0 ? maxX2 : maxX2 + calX;
                    } else {
                        widthXX += count2 == 0 ? maxX : maxX + calX;
                    }
                    if (widthXX > width) {
                        fits = 0;
                        break;
                    }
                    // The current item is retried at the top of the new column.
                    if (isDefalutForAll == 0 || cal >= eachlineCount) {
                        //换列，当前元素放到下一列
                        sizes[count2] = cal;
                        count2++;
                        cal = 0;
                        maxX = 0;
                        maxX2 = 0;
                        lineLength = vAlign == 0 ? 2f * margin : 2f * margin + count2 * irregularY * (firstSize + calY);
                        continue;
                    }
                    if (i != count - 1) {
                        fits = 0;
                        break;
                    }
                    if (count2 > 0 && sizes[count2 - 1] < eachlineCount || count2 == 0 && cal != count) {
                        fits = 0;
                        break;
                    }
                    sizes[count2] = cal;
                    count2++;
                    cal = 0;
                    maxX = 0;
                    maxX2 = 0;
                    lineLength = vAlign == 0 ? 2f * margin : 2f * margin + count2 * irregularY * (firstSize + calY);
                }
                //成功终止
                if (fits != 0) {
                    break;
                }
                //缩到很小仍放不下时全部放在一列
                if (now < 10) {
                    sizes[0] = count;
                    if (count > 1) {
                        sizes[1] = -1;
                    }
                    break;
                }
                now = (float) (now * 0.99);
            }
        }
        // The list is emptied before the new line counts are appended.
        if (array == null) {
            array = new ArrayList();
        } else {

            array.clear();
        }
        for (int aa = 0; aa < sizes.length; aa++) {
            if (sizes[aa] > 0) {
                array.add(sizes[aa]);
            } else {
                break;
            }
        }
        return now;
    }

    
}
