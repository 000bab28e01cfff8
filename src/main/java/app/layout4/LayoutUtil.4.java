package app.layout4;
import emo.interfaces.graphics.ISolidObject;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * 布局辅助类，用于计算和调整图形对象的位置和大小
 * 提供了多种布局方式和边缘处理功能
 */
public class LayoutUtil implements FrameEdge, ActionListener {


    private static int[] solidObjectLine;

    /**
     * Lays the children of solidObject out in wrapped lines inside its bounds, in two passes. The
     * first pass sets each child to its computed size at a provisional position. The second pass
     * centers or chains each line and applies per-child nudges. layoutFlag 0 wraps into rows; any
     * other value wraps into columns. effectType picks the starting corner: 0 starts at (x, y), 1
     * at the right edge, 3 at the bottom edge, and any other value at both. bFlag and
     * keepNearDistance hold one pair per child, with index 2k for the horizontal value and 2k+1
     * for the vertical one. keepNearDistance may be null.
     */
    public static void layoutChildren(ISolidObject solidObject, float solidObjectGap, float lineGap, float keepNearWidth, float keepNearHeight, int placement, float[] bFlag, float[] keepNearDistance, int variant, int jobMode, int effectType, int layoutFlag, float lineOffset, int alignmentFlags) {
        ISolidObject[] objs = solidObject.getEmployeeObjects(); // 获取 solidObject 对象中的所有子对象，并将其存储到一个数组中
        // With no children there is nothing to place, and no child bounds change.
        if (objs == null || objs.length == 0)
            return;
        int len = objs.length; // 计算子对象数组的长度
        float x = solidObject.getX(); // 获取 solidObject 对象的 X 坐标
        float y = solidObject.getY(); // 获取 solidObject 对象的 Y 坐标
        float holderWidth = solidObject.getWidth();
        float holderHeight = solidObject.getHeight();
        // A null bFlag gives every child a factor of 1 on both axes. Only the local reference is
        // replaced.
        if (bFlag == null) {
            bFlag = new float[len * 2];
            for (int i = 0; i < len * 2; i++)
                bFlag[i] = 1;
        }
        ArrayList<Integer> lineFlag = new ArrayList<>(); // 存储每行（列）中的对象数量
        // rate scales child widths, gaps and horizontal keepNear offsets below. fitWrappedLines
        // also fills lineFlag with the child count of each line. The loops take children from objs
        // in order by those counts, so the counts must not add up to more than objs.length.
        float rate = fitWrappedLines(holderWidth, holderHeight, len, solidObjectGap, lineGap, keepNearWidth, keepNearHeight, bFlag, lineFlag, variant, jobMode, layoutFlag, lineOffset, alignmentFlags);
        float[] bIncrase1 = new float[len * 2];  // 创建一个新的浮点数组 bIncrase1，其长度是 len 的两倍
        ArrayList<Integer> count = new ArrayList<Integer>();  // 以统一比例计算时的分行结果
        for (int i = 0; i < len * 2; i++) {
            bIncrase1[i] = 1;
        }
        // Fitted again with a factor of 1 for every child. Only the return value bSize feeds the
        // placement, and only in the top-left row branch.
        float bSize = fitWrappedLines(holderWidth, holderHeight, len, solidObjectGap, lineGap, keepNearWidth, keepNearHeight, bIncrase1, count, variant, jobMode, layoutFlag, lineOffset, alignmentFlags);
        // scaledObjectGap is also the unit for child heights and vertical keepNear offsets. With
        // rate 2 and solidObjectGap 10, a child is 20 × bFlag[2k+1] high.
        float scaledObjectGap = rate * solidObjectGap;
        float scaledLineGap = rate * lineGap;
        float scaledKeepNearWidth = rate * keepNearWidth;
        if (effectType == 0) {
            if (layoutFlag == 0) {
                // 第一遍：按行放置对象并记录每行的长度和高度
                float firstSize = rate * bFlag[0];
                float maxLength = 0.0F;
                float lineStart = 0.0F;
                float totalThickness = 0.0F;
                int lineLen = lineFlag.size();
                // Holds two entries per line: the length along the line, then its thickness. The
                // column branches store them the other way round.
                float[] lineSizes = new float[lineLen * 2];
                int idx = 0;
                for (int i = 0; i < lineLen; i++) {  // 遍历每一行
                    int info = lineFlag.get(i);  // 获取当前行的对象数量
                    // With alignmentFlags nonzero, each line starts indented by i × lineOffset ×
                    // (first child's width + gap), which staggers the line starts. With lineOffset
                    // 0.5, a first width of 20 and a gap of 4, line 2 starts at 2 × 0.5 × 24 = 24.
                    float pos = alignmentFlags == 0 ? 0.0F : i * lineOffset * (firstSize + scaledLineGap);
                    float lineThickness = 0.0F;
                    for (int j = 0; j < info; j++) {  // 遍历当前行的每个对象
                        // Widths use rate and heights use scaledObjectGap. With rate 2,
                        // solidObjectGap 10 and the pair (1.5, 1), the child is 3 wide and 20
                        // high.
                        float width = rate * bFlag[(idx + j) * 2];
                        float height = scaledObjectGap * bFlag[(idx + j) * 2 + 1];
                        // Factors above 1 are rescaled from rate to bSize, the value fitted with
                        // every factor at 1. With rate 2, bSize 4 and a factor of 1.5, the width
                        // becomes 1.5 × 4 = 6 instead of 3. Only this top-left row branch applies
                        // this step.
                        if (bFlag[(idx + j) * 2] > 1.0F) {
                            width *= bSize / rate;
                        }
                        if (bFlag[(idx + j) * 2 + 1] > 1.0F) {
                            height *= bSize / rate;
                        }
                        // A null slot still takes its width and gap in the line and still counts
                        // toward its thickness; only the setBoundsByLayout call is skipped.
                        if (objs[idx + j] != null) {
                            // With placement nonzero, odd lines grow leftward from x, which makes
                            // a serpentine. The second pass then moves each such line so it
                            // continues from where the previous line ended.
                            if (placement != 0 && i % 2 != 0) {
                                objs[idx + j].setBoundsByLayout(x - pos - width, y + lineStart + 0.0F, width, height);
                            } else {
                                objs[idx + j].setBoundsByLayout(x + pos, y + lineStart + 0.0F, width, height);
                            }
                        }
                        pos += width;
                        // The gap goes only between children, so pos ends as the line length with
                        // no trailing gap.
                        if (j != info - 1) {
                            pos += scaledLineGap;
                        }
                        lineThickness = lineThickness > height ? lineThickness : height;
                    }
                    // In rows, scaledLineGap separates children within a row and
                    // scaledKeepNearWidth separates rows. The column branches swap these two
                    // roles.
                    totalThickness += lineThickness + scaledKeepNearWidth;
                    if (pos > maxLength) {
                        maxLength = pos;
                    }
                    lineStart += lineThickness + scaledKeepNearWidth;
                    idx += info;
                    lineSizes[i * 2] = pos;
                    lineSizes[i * 2 + 1] = lineThickness;
                }
                // 第二遍：在容器内居中，应用偏移并限制在容器边界内
                float groupThickness = totalThickness - scaledKeepNearWidth;
                float lastEdge = 0.0F;
                int index = 0;
                // This pass reads back the position and size the first loop gave each child and
                // shifts from there, so it must run only after the first loop has set every child
                // in every line.
                for (int i = 0; i < lineLen; i++) {
                    float lineLength = lineSizes[i * 2];
                    // With alignmentFlags 0, each line is centered on its own length. Otherwise
                    // every line gets the same offset, computed from the longest line, which keeps
                    // the stagger intact. With holderWidth 100, a line of 60 and a longest line of
                    // 80, the offset is 20 per line or 10 shared.
                    float centerOffset = alignmentFlags == 0 ? (holderWidth - lineLength) / 2.0F : (holderWidth - maxLength) / 2.0F;
                    float lineShift;
                    if (placement == 0) {
                        lineShift = centerOffset;
                    } else if (i == 0) {
                        // The first serpentine line is pushed to end flush with the longest line.
                        // With an offset of 10, maxLength 80 and a length of 60, the shift is 30.
                        lineShift = centerOffset + maxLength - lineLength;
                    } else if (i % 2 == 0) {
                        // An even line is shifted so its first child's left edge lands on
                        // lastEdge, the right end of the previous line.
                        lineShift = lastEdge - objs[index].getX();
                    } else {
                        // An odd line was built leftward, so its first child's right edge is moved
                        // onto lastEdge.
                        lineShift = lastEdge - (objs[index].getX() + objs[index].getWidth());
                    }
                    // Centers the block of lines across the holder: holderHeight 100 and a block
                    // of 55 give 22.5. This is added to each child's current y, which already
                    // contains y and the line's offset.
                    float crossStart = (holderHeight - groupThickness) / 2.0F;
                    int lineinfo = lineFlag.get(i);
                    for (int j = 0; j < lineinfo; j++) {
                        if (objs[index + j] != null) {
                            float singleLastX = objs[index + j].getX(true);
                            float singleLastY = objs[index + j].getY(true);
                            float singleWidth = objs[index + j].getWidth();
                            float singleHeight = objs[index + j].getHeight();
                            float singledW = 0.0F;
                            // A nonzero entry nudges one child by keepNearDistance × rate
                            // horizontally; a zero entry leaves it where the line put it.
                            if (keepNearDistance != null && keepNearDistance[(index + j) * 2] != 0.0F) {
                                singledW = rate * keepNearDistance[(index + j) * 2];
                                // A positive nudge is reduced so the child's right edge lands on x
                                // + holderWidth, and a negative nudge so its left edge lands on x.
                                // With x 0, holderWidth 100, a child ending at 90 and a nudge of
                                // 20, the nudge becomes 10.
                                if (singledW > 0.0F && lineShift + singledW + singleLastX + singleWidth > x + holderWidth) {
                                    singledW = x + holderWidth - (lineShift + singleLastX + singleWidth);
                                } else if (singledW < 0.0F && lineShift + singledW + singleLastX < x) {
                                    singledW = x - (lineShift + singleLastX);
                                }
                            }
                            // Centers the child within its line's thickness: a thickness of 30 and
                            // a height of 20 put it 5 below the line's top.
                            float itemY = (lineSizes[i * 2 + 1] - singleHeight) / 2.0F + singleLastY;
                            float singledH = 0.0F;
                            // The vertical nudge is scaled by scaledObjectGap and clamped to [y, y
                            // + holderHeight] the same way.
                            if (keepNearDistance != null && keepNearDistance[(index + j) * 2 + 1] != 0.0F) {
                                singledH = scaledObjectGap * keepNearDistance[(index + j) * 2 + 1];
                                if (singledH > 0.0F && crossStart + singledH + itemY + singleHeight > y + holderHeight) {
                                    singledH = y + holderHeight - (crossStart + itemY + singleHeight);
                                } else if (singledH < 0.0F && crossStart + singledH + itemY < y) {
                                    singledH = y - (crossStart + itemY);
                                }
                            }
                            objs[index + j].setBoundsByLayout(lineShift + singledW + singleLastX, crossStart + singledH + itemY, singleWidth, singleHeight);
                            // lastEdge is taken from the last child of the line, and only if that
                            // child is non-null. Even lines record its right edge and odd lines
                            // its left edge, the side the next line chains to.
                            if (j == lineinfo - 1) {
                                lastEdge = i % 2 == 0 ? singleLastX + lineShift + singleWidth : singleLastX + lineShift;
                            }
                        }
                    }
                    index += lineinfo;
                }
            } else {
                // 第一遍：按列放置对象并记录每列的宽度和长度
                float firstSize = scaledObjectGap * bFlag[1];
                float maxLength = 0.0F;
                float lineStart = 0.0F;
                float totalThickness = 0.0F;
                int lineLen = lineFlag.size();
                float[] lineSizes = new float[lineLen * 2];
                int idx = 0;
                for (int i = 0; i < lineLen; i++) {
                    int info = lineFlag.get(i);
                    float pos = alignmentFlags == 0 ? 0.0F : i * lineOffset * (firstSize + scaledKeepNearWidth);
                    float lineThickness = 0.0F;
                    for (int j = 0; j < info; j++) {
                        float width = rate * bFlag[(idx + j) * 2];
                        float height = scaledObjectGap * bFlag[(idx + j) * 2 + 1];
                        if (objs[idx + j] != null) {
                            if (placement != 0 && i % 2 != 0) {
                                // Odd serpentine columns grow upward from y before the second pass
                                // chains them.
                                objs[idx + j].setBoundsByLayout(x + lineStart + 0.0F, y - pos - height, width, height);
                            } else {
                                objs[idx + j].setBoundsByLayout(x + lineStart + 0.0F, y + pos, width, height);
                            }
                        }
                        pos += height;
                        if (j != info - 1) {
                            pos += scaledKeepNearWidth;
                        }
                        lineThickness = lineThickness > width ? lineThickness : width;
                    }
                    totalThickness += lineThickness + scaledLineGap;
                    if (pos > maxLength) {
                        maxLength = pos;
                    }
                    lineStart += lineThickness + scaledLineGap;
                    idx += info;
                    lineSizes[i * 2] = lineThickness;
                    lineSizes[i * 2 + 1] = pos;
                }
                // 第二遍：在容器内居中，应用偏移并限制在容器边界内
                float groupThickness = totalThickness - scaledLineGap;
                float lastEdge = 0.0F;
                int index = 0;
                for (int i = 0; i < lineLen; i++) {
                    // Here lines are columns: centering and chaining run along y, and crossStart
                    // runs along x.
                    float lineLength = lineSizes[i * 2 + 1];
                    float centerOffset = alignmentFlags == 0 ? (holderHeight - lineLength) / 2.0F : (holderHeight - maxLength) / 2.0F;
                    float lineShift;
                    if (placement == 0) {
                        lineShift = centerOffset;
                    } else if (i == 0) {
                        lineShift = centerOffset + maxLength - lineLength;
                    } else if (i % 2 == 0) {
                        lineShift = lastEdge - objs[index].getY();
                    } else {
                        lineShift = lastEdge - (objs[index].getY() + objs[index].getHeight());
                    }
                    float crossStart = (holderWidth - groupThickness) / 2.0F;
                    int lineinfo = lineFlag.get(i);
                    for (int j = 0; j < lineinfo; j++) {
                        if (objs[index + j] != null) {
                            float singleLastX = objs[index + j].getX(true);
                            float singleLastY = objs[index + j].getY(true);
                            float singleWidth = objs[index + j].getWidth();
                            float singleHeight = objs[index + j].getHeight();
                            // Centers the child within its column's width: a column of 30 and a
                            // width of 20 give 5.
                            float itemX = (lineSizes[i * 2] - singleWidth) / 2.0F + singleLastX;
                            float singledW = 0.0F;
                            if (keepNearDistance != null && keepNearDistance[(index + j) * 2] != 0.0F) {
                                singledW = rate * keepNearDistance[(index + j) * 2];
                                if (singledW > 0.0F && crossStart + singledW + itemX + singleWidth > x + holderWidth) {
                                    singledW = x + holderWidth - (crossStart + itemX + singleWidth);
                                } else if (singledW < 0.0F && crossStart + singledW + itemX < x) {
                                    singledW = x - (crossStart + itemX);
                                }
                            }
                            float singledH = 0.0F;
                            if (keepNearDistance != null && keepNearDistance[(index + j) * 2 + 1] != 0.0F) {
                                singledH = scaledObjectGap * keepNearDistance[(index + j) * 2 + 1];
                                if (singledH > 0.0F && lineShift + singledH + singleLastY + singleHeight > y + holderHeight) {
                                    singledH = y + holderHeight - (lineShift + singleLastY + singleHeight);
                                } else if (singledH < 0.0F && lineShift + singledH + singleLastY < y) {
                                    singledH = y - (lineShift + singleLastY);
                                }
                            }
                            objs[index + j].setBoundsByLayout(crossStart + singledW + itemX, lineShift + singledH + singleLastY, singleWidth, singleHeight);
                            if (j == lineinfo - 1) {
                                lastEdge = i % 2 == 0 ? lineShift + singleLastY + singleHeight : lineShift + singleLastY;
                            }
                        }
                    }
                    index += lineinfo;
                }
            }
        } else if (effectType == 1) {
            if (layoutFlag == 0) {
                // 第一遍：从右侧开始按行放置对象
                float firstSize = rate * bFlag[0];
                float maxLength = 0.0F;
                float lineStart = 0.0F;
                float totalThickness = 0.0F;
                int lineLen = lineFlag.size();
                float[] lineSizes = new float[lineLen * 2];
                int idx = 0;
                for (int i = 0; i < lineLen; i++) {
                    int info = lineFlag.get(i);
                    float pos = alignmentFlags == 0 ? 0.0F : i * lineOffset * (firstSize + scaledLineGap);
                    float lineThickness = 0.0F;
                    for (int j = 0; j < info; j++) {
                        float width = rate * bFlag[(idx + j) * 2];
                        float height = scaledObjectGap * bFlag[(idx + j) * 2 + 1];
                        if (objs[idx + j] != null) {
                            if (placement != 0 && i % 2 != 0) {
                                // Rows grow leftward from the right edge x + holderWidth. Odd
                                // serpentine rows instead grow rightward from that edge until the
                                // second pass chains them.
                                objs[idx + j].setBoundsByLayout(x + holderWidth + pos, y + lineStart + 0.0F, width, height);
                            } else {
                                objs[idx + j].setBoundsByLayout(x + holderWidth - pos - width, y + lineStart + 0.0F, width, height);
                            }
                        }
                        pos += width;
                        if (j != info - 1) {
                            pos += scaledLineGap;
                        }
                        lineThickness = lineThickness > height ? lineThickness : height;
                    }
                    totalThickness += lineThickness + scaledKeepNearWidth;
                    if (pos > maxLength) {
                        maxLength = pos;
                    }
                    lineStart += lineThickness + scaledKeepNearWidth;
                    idx += info;
                    lineSizes[i * 2] = pos;
                    lineSizes[i * 2 + 1] = lineThickness;
                }
                // 第二遍：在容器内居中，应用偏移并限制在容器边界内
                float groupThickness = totalThickness - scaledKeepNearWidth;
                float lastEdge = 0.0F;
                int index = 0;
                for (int i = 0; i < lineLen; i++) {
                    float lineLength = lineSizes[i * 2];
                    float centerOffset = alignmentFlags == 0 ? (holderWidth - lineLength) / 2.0F : (holderWidth - maxLength) / 2.0F;
                    float lineShift;
                    if (placement == 0) {
                        // The sign is flipped because rows were built against the right edge. A
                        // row of 60 in holderWidth 100 occupies 40 to 100, and a shift of −20
                        // centers it at 20 to 80.
                        lineShift = -centerOffset;
                    } else if (i == 0) {
                        lineShift = -centerOffset - (maxLength - lineLength);
                    } else if (i % 2 == 0) {
                        // Mirrored chaining: even rows end on their left, so the next row's right
                        // edge meets lastEdge; odd rows meet it with their left edge.
                        lineShift = lastEdge - (objs[index].getX() + objs[index].getWidth());
                    } else {
                        lineShift = lastEdge - objs[index].getX();
                    }
                    float crossStart = (holderHeight - groupThickness) / 2.0F;
                    int lineinfo = lineFlag.get(i);
                    for (int j = 0; j < lineinfo; j++) {
                        if (objs[index + j] != null) {
                            float singleLastX = objs[index + j].getX(true);
                            float singleLastY = objs[index + j].getY(true);
                            float singleWidth = objs[index + j].getWidth();
                            float singleHeight = objs[index + j].getHeight();
                            float singledW = 0.0F;
                            if (keepNearDistance != null && keepNearDistance[(index + j) * 2] != 0.0F) {
                                singledW = rate * keepNearDistance[(index + j) * 2];
                                if (singledW > 0.0F && lineShift + singledW + singleLastX + singleWidth > x + holderWidth) {
                                    singledW = x + holderWidth - (lineShift + singleLastX + singleWidth);
                                } else if (singledW < 0.0F && lineShift + singledW + singleLastX < x) {
                                    singledW = x - (lineShift + singleLastX);
                                }
                            }
                            float itemY = (lineSizes[i * 2 + 1] - singleHeight) / 2.0F + singleLastY;
                            float singledH = 0.0F;
                            if (keepNearDistance != null && keepNearDistance[(index + j) * 2 + 1] != 0.0F) {
                                singledH = scaledObjectGap * keepNearDistance[(index + j) * 2 + 1];
                                if (singledH > 0.0F && crossStart + singledH + itemY + singleHeight > y + holderHeight) {
                                    singledH = y + holderHeight - (crossStart + itemY + singleHeight);
                                } else if (singledH < 0.0F && crossStart + singledH + itemY < y) {
                                    singledH = y - (crossStart + itemY);
                                }
                            }
                            objs[index + j].setBoundsByLayout(singleLastX + singledW + lineShift, crossStart + singledH + itemY, singleWidth, singleHeight);
                            if (j == lineinfo - 1) {
                                // Even rows ran leftward, so their end is the last child's left
                                // edge; odd rows end at its right edge.
                                lastEdge = i % 2 == 0 ? singleLastX + lineShift : singleLastX + lineShift + singleWidth;
                            }
                        }
                    }
                    index += lineinfo;
                }
            } else {
                // 第一遍：从右侧开始按列放置对象
                float firstSize = scaledObjectGap * bFlag[1];
                float maxLength = 0.0F;
                float lineStart = 0.0F;
                float totalThickness = 0.0F;
                int lineLen = lineFlag.size();
                float[] lineSizes = new float[lineLen * 2];
                int idx = 0;
                for (int i = 0; i < lineLen; i++) {
                    int info = lineFlag.get(i);
                    float pos = alignmentFlags == 0 ? 0.0F : i * lineOffset * (firstSize + scaledKeepNearWidth);
                    float lineThickness = 0.0F;
                    for (int j = 0; j < info; j++) {
                        float width = rate * bFlag[(idx + j) * 2];
                        float height = scaledObjectGap * bFlag[(idx + j) * 2 + 1];
                        if (objs[idx + j] != null) {
                            if (placement != 0 && i % 2 != 0) {
                                // Columns advance leftward from the right edge, but children in a
                                // column still run from y downward. For that reason the y
                                // centering below is not negated.
                                objs[idx + j].setBoundsByLayout(x + holderWidth - lineStart - width, y - pos - height, width, height);
                            } else {
                                objs[idx + j].setBoundsByLayout(x + holderWidth - lineStart - width, y + pos, width, height);
                            }
                        }
                        pos += height;
                        if (j != info - 1) {
                            pos += scaledKeepNearWidth;
                        }
                        lineThickness = lineThickness > width ? lineThickness : width;
                    }
                    totalThickness += lineThickness + scaledLineGap;
                    if (pos > maxLength) {
                        maxLength = pos;
                    }
                    lineStart += lineThickness + scaledLineGap;
                    idx += info;
                    lineSizes[i * 2] = lineThickness;
                    lineSizes[i * 2 + 1] = pos;
                }
                // 第二遍：在容器内居中，应用偏移并限制在容器边界内
                float groupThickness = totalThickness - scaledLineGap;
                float lastEdge = 0.0F;
                int index = 0;
                for (int i = 0; i < lineLen; i++) {
                    float lineLength = lineSizes[i * 2 + 1];
                    float centerOffset = alignmentFlags == 0 ? (holderHeight - lineLength) / 2.0F : (holderHeight - maxLength) / 2.0F;
                    float lineShift;
                    if (placement == 0) {
                        lineShift = centerOffset;
                    } else if (i == 0) {
                        lineShift = centerOffset + maxLength - lineLength;
                    } else if (i % 2 == 0) {
                        lineShift = lastEdge - objs[index].getY();
                    } else {
                        lineShift = lastEdge - (objs[index].getY() + objs[index].getHeight());
                    }
                    // Negative because the block of columns sits against the right edge. A block
                    // of 60 in holderWidth 100 moves 20 to the left.
                    float crossStart = -(holderWidth - groupThickness) / 2.0F;
                    int lineinfo = lineFlag.get(i);
                    for (int j = 0; j < lineinfo; j++) {
                        if (objs[index + j] != null) {
                            float singleLastX = objs[index + j].getX(true);
                            float singleLastY = objs[index + j].getY(true);
                            float singleWidth = objs[index + j].getWidth();
                            float singleHeight = objs[index + j].getHeight();
                            float itemX = (lineSizes[i * 2] - singleWidth) / 2.0F + singleLastX;
                            float singledW = 0.0F;
                            if (keepNearDistance != null && keepNearDistance[(index + j) * 2] != 0.0F) {
                                singledW = rate * keepNearDistance[(index + j) * 2];
                                if (singledW > 0.0F && crossStart + singledW + itemX + singleWidth > x + holderWidth) {
                                    singledW = x + holderWidth - (crossStart + itemX + singleWidth);
                                } else if (singledW < 0.0F && crossStart + singledW + itemX < x) {
                                    singledW = x - (crossStart + itemX);
                                }
                            }
                            float singledH = 0.0F;
                            if (keepNearDistance != null && keepNearDistance[(index + j) * 2 + 1] != 0.0F) {
                                singledH = scaledObjectGap * keepNearDistance[(index + j) * 2 + 1];
                                if (singledH > 0.0F && lineShift + singledH + singleLastY + singleHeight > y + holderHeight) {
                                    singledH = y + holderHeight - (lineShift + singleLastY + singleHeight);
                                } else if (singledH < 0.0F && lineShift + singledH + singleLastY < y) {
                                    singledH = y - (lineShift + singleLastY);
                                }
                            }
                            objs[index + j].setBoundsByLayout(itemX + singledW + crossStart, lineShift + singledH + singleLastY, singleWidth, singleHeight);
                            if (j == lineinfo - 1) {
                                lastEdge = i % 2 == 0 ? lineShift + singleLastY + singleHeight : lineShift + singleLastY;
                            }
                        }
                    }
                    index += lineinfo;
                }
            }
        } else if (effectType == 3) {
            if (layoutFlag == 0) {
                // 第一遍：从底部开始按行放置对象
                float firstSize = rate * bFlag[0];
                float maxLength = 0.0F;
                float lineStart = 0.0F;
                float totalThickness = 0.0F;
                int lineLen = lineFlag.size();
                float[] lineSizes = new float[lineLen * 2];
                int idx = 0;
                for (int i = 0; i < lineLen; i++) {
                    int info = lineFlag.get(i);
                    float pos = alignmentFlags == 0 ? 0.0F : i * lineOffset * (firstSize + scaledLineGap);
                    float lineThickness = 0.0F;
                    for (int j = 0; j < info; j++) {
                        float width = rate * bFlag[(idx + j) * 2];
                        float height = scaledObjectGap * bFlag[(idx + j) * 2 + 1];
                        if (objs[idx + j] != null) {
                            if (placement != 0 && i % 2 != 0) {
                                // Rows stack upward from the bottom edge, and each child's bottom
                                // sits on its row's bottom.
                                objs[idx + j].setBoundsByLayout(x - pos - width, y + holderHeight - lineStart - height, width, height);
                            } else {
                                objs[idx + j].setBoundsByLayout(x + pos, y + holderHeight - lineStart - height, width, height);
                            }
                        }
                        pos += width;
                        if (j != info - 1) {
                            pos += scaledLineGap;
                        }
                        lineThickness = lineThickness > height ? lineThickness : height;
                    }
                    totalThickness += lineThickness + scaledKeepNearWidth;
                    if (pos > maxLength) {
                        maxLength = pos;
                    }
                    lineStart += lineThickness + scaledKeepNearWidth;
                    idx += info;
                    lineSizes[i * 2] = pos;
                    lineSizes[i * 2 + 1] = lineThickness;
                }
                // 第二遍：在容器内居中，应用偏移并限制在容器边界内
                float groupThickness = totalThickness - scaledKeepNearWidth;
                float lastEdge = 0.0F;
                int index = 0;
                for (int i = 0; i < lineLen; i++) {
                    float lineLength = lineSizes[i * 2];
                    float centerOffset = alignmentFlags == 0 ? (holderWidth - lineLength) / 2.0F : (holderWidth - maxLength) / 2.0F;
                    float lineShift;
                    if (placement == 0) {
                        lineShift = centerOffset;
                    } else if (i == 0) {
                        lineShift = centerOffset + maxLength - lineLength;
                    } else if (i % 2 == 0) {
                        lineShift = lastEdge - objs[index].getX();
                    } else {
                        lineShift = lastEdge - (objs[index].getX() + objs[index].getWidth());
                    }
                    // Negative because the row block sits against the bottom edge, so centering
                    // moves it up.
                    float crossStart = -(holderHeight - groupThickness) / 2.0F;
                    int lineinfo = lineFlag.get(i);
                    for (int j = 0; j < lineinfo; j++) {
                        if (objs[index + j] != null) {
                            float singleLastX = objs[index + j].getX(true);
                            float singleLastY = objs[index + j].getY(true);
                            float singleWidth = objs[index + j].getWidth();
                            float singleHeight = objs[index + j].getHeight();
                            float singledW = 0.0F;
                            if (keepNearDistance != null && keepNearDistance[(index + j) * 2] != 0.0F) {
                                singledW = rate * keepNearDistance[(index + j) * 2];
                                if (singledW > 0.0F && lineShift + singledW + singleLastX + singleWidth > x + holderWidth) {
                                    singledW = x + holderWidth - (lineShift + singleLastX + singleWidth);
                                } else if (singledW < 0.0F && lineShift + singledW + singleLastX < x) {
                                    singledW = x - (lineShift + singleLastX);
                                }
                            }
                            // Subtracted because children sit on the row's bottom: a row of 30 and
                            // a height of 20 lift the child by 5.
                            float itemY = singleLastY - (lineSizes[i * 2 + 1] - singleHeight) / 2.0F;
                            float singledH = 0.0F;
                            if (keepNearDistance != null && keepNearDistance[(index + j) * 2 + 1] != 0.0F) {
                                singledH = scaledObjectGap * keepNearDistance[(index + j) * 2 + 1];
                                if (singledH > 0.0F && crossStart + singledH + itemY + singleHeight > y + holderHeight) {
                                    singledH = y + holderHeight - (crossStart + itemY + singleHeight);
                                } else if (singledH < 0.0F && crossStart + singledH + itemY < y) {
                                    singledH = y - (crossStart + itemY);
                                }
                            }
                            objs[index + j].setBoundsByLayout(lineShift + singledW + singleLastX, itemY + crossStart + singledH, singleWidth, singleHeight);
                            if (j == lineinfo - 1) {
                                lastEdge = i % 2 == 0 ? singleLastX + lineShift + singleWidth : singleLastX + lineShift;
                            }
                        }
                    }
                    index += lineinfo;
                }
            } else {
                // 第一遍：从底部开始按列放置对象
                float firstSize = scaledObjectGap * bFlag[1];
                float maxLength = 0.0F;
                float lineStart = 0.0F;
                float totalThickness = 0.0F;
                int lineLen = lineFlag.size();
                float[] lineSizes = new float[lineLen * 2];
                int idx = 0;
                for (int i = 0; i < lineLen; i++) {
                    int info = lineFlag.get(i);
                    float pos = alignmentFlags == 0 ? 0.0F : i * lineOffset * (firstSize + scaledKeepNearWidth);
                    float lineThickness = 0.0F;
                    for (int j = 0; j < info; j++) {
                        float width = rate * bFlag[(idx + j) * 2];
                        float height = scaledObjectGap * bFlag[(idx + j) * 2 + 1];
                        if (objs[idx + j] != null) {
                            if (placement != 0 && i % 2 != 0) {
                                objs[idx + j].setBoundsByLayout(x + lineStart, y + holderHeight + pos, width, height);
                            } else {
                                // Children in a column stack upward from y + holderHeight. Odd
                                // serpentine columns grow downward from that edge until the second
                                // pass chains them.
                                objs[idx + j].setBoundsByLayout(x + lineStart, y + holderHeight - pos - height, width, height);
                            }
                        }
                        pos += height;
                        if (j != info - 1) {
                            pos += scaledKeepNearWidth;
                        }
                        lineThickness = lineThickness > width ? lineThickness : width;
                    }
                    totalThickness += lineThickness + scaledLineGap;
                    if (pos > maxLength) {
                        maxLength = pos;
                    }
                    lineStart += lineThickness + scaledLineGap;
                    idx += info;
                    lineSizes[i * 2] = lineThickness;
                    lineSizes[i * 2 + 1] = pos;
                }
                // 第二遍：在容器内居中，应用偏移并限制在容器边界内
                float groupThickness = totalThickness - scaledLineGap;
                float lastEdge = 0.0F;
                int index = 0;
                for (int i = 0; i < lineLen; i++) {
                    float lineLength = lineSizes[i * 2 + 1];
                    float centerOffset = alignmentFlags == 0 ? (holderHeight - lineLength) / 2.0F : (holderHeight - maxLength) / 2.0F;
                    float lineShift;
                    if (placement == 0) {
                        // Negated because columns were built from the bottom, so centering moves
                        // them up. A column of 60 in holderHeight 100 is shifted by −20.
                        lineShift = -centerOffset;
                    } else if (i == 0) {
                        lineShift = -(centerOffset + maxLength - lineLength);
                    } else if (i % 2 == 0) {
                        // Even columns ran upward, so the next column's bottom edge meets
                        // lastEdge; odd columns meet it with their top.
                        lineShift = lastEdge - (objs[index].getY() + objs[index].getHeight());
                    } else {
                        lineShift = lastEdge - objs[index].getY();
                    }
                    float crossStart = (holderWidth - groupThickness) / 2.0F;
                    int lineinfo = lineFlag.get(i);
                    for (int j = 0; j < lineinfo; j++) {
                        if (objs[index + j] != null) {
                            float singleLastX = objs[index + j].getX(true);
                            float singleLastY = objs[index + j].getY(true);
                            float singleWidth = objs[index + j].getWidth();
                            float singleHeight = objs[index + j].getHeight();
                            // Centers the child within its column's width, using the same rule as
                            // the top-left column branch.
                            float itemX = singleLastX + (lineSizes[i * 2] - singleWidth) / 2.0F;
                            float singledW = 0.0F;
                            if (keepNearDistance != null && keepNearDistance[(index + j) * 2] != 0.0F) {
                                singledW = rate * keepNearDistance[(index + j) * 2];
                                if (singledW > 0.0F && crossStart + singledW + itemX + singleWidth > x + holderWidth) {
                                    singledW = x + holderWidth - (crossStart + itemX + singleWidth);
                                } else if (singledW < 0.0F && crossStart + singledW + itemX < x) {
                                    singledW = x - (crossStart + itemX);
                                }
                            }
                            float singledH = 0.0F;
                            if (keepNearDistance != null && keepNearDistance[(index + j) * 2 + 1] != 0.0F) {
                                singledH = scaledObjectGap * keepNearDistance[(index + j) * 2 + 1];
                                if (singledH > 0.0F && lineShift + singledH + singleLastY + singleHeight > y + holderHeight) {
                                    singledH = y + holderHeight - (lineShift + singleLastY + singleHeight);
                                } else if (singledH < 0.0F && lineShift + singledH + singleLastY < y) {
                                    singledH = y - (lineShift + singleLastY);
                                }
                            }
                            objs[index + j].setBoundsByLayout(crossStart + singledW + itemX, singleLastY + lineShift + singledH, singleWidth, singleHeight);
                            if (j == lineinfo - 1) {
                                lastEdge = i % 2 == 0 ? lineShift + singleLastY : lineShift + singleLastY + singleHeight;
                            }
                        }
                    }
                    index += lineinfo;
                }
            }
        } else {
            // Any effectType other than 0, 1 and 3 lands here, combining both mirrors: rows run
            // leftward from the right edge and stack upward from the bottom.
            if (layoutFlag == 0) {
                // 第一遍：从右下角开始按行放置对象
                float firstSize = rate * bFlag[0];
                float maxLength = 0.0F;
                float lineStart = 0.0F;
                float totalThickness = 0.0F;
                int lineLen = lineFlag.size();
                float[] lineSizes = new float[lineLen * 2];
                int idx = 0;
                for (int i = 0; i < lineLen; i++) {
                    int info = lineFlag.get(i);
                    float pos = alignmentFlags == 0 ? 0.0F : i * lineOffset * (firstSize + scaledLineGap);
                    float lineThickness = 0.0F;
                    for (int j = 0; j < info; j++) {
                        float width = rate * bFlag[(idx + j) * 2];
                        float height = scaledObjectGap * bFlag[(idx + j) * 2 + 1];
                        if (objs[idx + j] != null) {
                            if (placement != 0 && i % 2 != 0) {
                                objs[idx + j].setBoundsByLayout(x + holderWidth + pos, y + holderHeight - lineStart - height, width, height);
                            } else {
                                objs[idx + j].setBoundsByLayout(x + holderWidth - pos - width, y + holderHeight - lineStart - height, width, height);
                            }
                        }
                        pos += width;
                        if (j != info - 1) {
                            pos += scaledLineGap;
                        }
                        lineThickness = lineThickness > height ? lineThickness : height;
                    }
                    totalThickness += lineThickness + scaledKeepNearWidth;
                    if (pos > maxLength) {
                        maxLength = pos;
                    }
                    lineStart += lineThickness + scaledKeepNearWidth;
                    idx += info;
                    lineSizes[i * 2] = pos;
                    lineSizes[i * 2 + 1] = lineThickness;
                }
                // 第二遍：在容器内居中，应用偏移并限制在容器边界内
                float groupThickness = totalThickness - scaledKeepNearWidth;
                float lastEdge = 0.0F;
                int index = 0;
                for (int i = 0; i < lineLen; i++) {
                    float lineLength = lineSizes[i * 2];
                    float centerOffset = alignmentFlags == 0 ? (holderWidth - lineLength) / 2.0F : (holderWidth - maxLength) / 2.0F;
                    float lineShift;
                    if (placement == 0) {
                        // Both offsets are negated because rows and the block sit against the
                        // right and bottom edges.
                        lineShift = -centerOffset;
                    } else if (i == 0) {
                        lineShift = -centerOffset - (maxLength - lineLength);
                    } else if (i % 2 == 0) {
                        lineShift = lastEdge - (objs[index].getX() + objs[index].getWidth());
                    } else {
                        lineShift = lastEdge - objs[index].getX();
                    }
                    float crossStart = -(holderHeight - groupThickness) / 2.0F;
                    int lineinfo = lineFlag.get(i);
                    for (int j = 0; j < lineinfo; j++) {
                        if (objs[index + j] != null) {
                            float singleLastX = objs[index + j].getX(true);
                            float singleLastY = objs[index + j].getY(true);
                            float singleWidth = objs[index + j].getWidth();
                            float singleHeight = objs[index + j].getHeight();
                            float singledW = 0.0F;
                            if (keepNearDistance != null && keepNearDistance[(index + j) * 2] != 0.0F) {
                                singledW = rate * keepNearDistance[(index + j) * 2];
                                if (singledW > 0.0F && lineShift + singledW + singleLastX + singleWidth > x + holderWidth) {
                                    singledW = x + holderWidth - (lineShift + singleLastX + singleWidth);
                                } else if (singledW < 0.0F && lineShift + singledW + singleLastX < x) {
                                    singledW = x - (lineShift + singleLastX);
                                }
                            }
                            // Subtracted because each child's bottom sits on its row's bottom.
                            float itemY = singleLastY - (lineSizes[i * 2 + 1] - singleHeight) / 2.0F;
                            float singledH = 0.0F;
                            if (keepNearDistance != null && keepNearDistance[(index + j) * 2 + 1] != 0.0F) {
                                singledH = scaledObjectGap * keepNearDistance[(index + j) * 2 + 1];
                                if (singledH > 0.0F && crossStart + singledH + itemY + singleHeight > y + holderHeight) {
                                    singledH = y + holderHeight - (crossStart + itemY + singleHeight);
                                } else if (singledH < 0.0F && crossStart + singledH + itemY < y) {
                                    singledH = y - (crossStart + itemY);
                                }
                            }
                            objs[index + j].setBoundsByLayout(singleLastX + singledW + lineShift, itemY + crossStart + singledH, singleWidth, singleHeight);
                            if (j == lineinfo - 1) {
                                lastEdge = i % 2 == 0 ? singleLastX + lineShift : singleLastX + lineShift + singleWidth;
                            }
                        }
                    }
                    index += lineinfo;
                }
            } else {
                // 第一遍：从右下角开始按列放置对象
                float firstSize = scaledObjectGap * bFlag[1];
                float maxLength = 0.0F;
                float lineStart = 0.0F;
                float totalThickness = 0.0F;
                int lineLen = lineFlag.size();
                float[] lineSizes = new float[lineLen * 2];
                int idx = 0;
                for (int i = 0; i < lineLen; i++) {
                    int info = lineFlag.get(i);
                    float pos = alignmentFlags == 0 ? 0.0F : i * lineOffset * (firstSize + scaledKeepNearWidth);
                    float lineThickness = 0.0F;
                    for (int j = 0; j < info; j++) {
                        float width = rate * bFlag[(idx + j) * 2];
                        float height = scaledObjectGap * bFlag[(idx + j) * 2 + 1];
                        if (objs[idx + j] != null) {
                            if (placement != 0 && i % 2 != 0) {
                                // Columns advance leftward from the right edge, and children stack
                                // upward from the bottom.
                                objs[idx + j].setBoundsByLayout(x + holderWidth - lineStart - width, y + holderHeight + pos, width, height);
                            } else {
                                objs[idx + j].setBoundsByLayout(x + holderWidth - lineStart - width, y + holderHeight - pos - height, width, height);
                            }
                        }
                        pos += height;
                        if (j != info - 1) {
                            pos += scaledKeepNearWidth;
                        }
                        lineThickness = lineThickness > width ? lineThickness : width;
                    }
                    totalThickness += lineThickness + scaledLineGap;
                    if (pos > maxLength) {
                        maxLength = pos;
                    }
                    lineStart += lineThickness + scaledLineGap;
                    idx += info;
                    lineSizes[i * 2] = lineThickness;
                    lineSizes[i * 2 + 1] = pos;
                }
                // 第二遍：在容器内居中，应用偏移并限制在容器边界内
                float groupThickness = totalThickness - scaledLineGap;
                float lastEdge = 0.0F;
                int index = 0;
                for (int i = 0; i < lineLen; i++) {
                    float lineLength = lineSizes[i * 2 + 1];
                    float centerOffset = alignmentFlags == 0 ? (holderHeight - lineLength) / 2.0F : (holderHeight - maxLength) / 2.0F;
                    float lineShift;
                    if (placement == 0) {
                        lineShift = -centerOffset;
                    } else if (i == 0) {
                        lineShift = -(centerOffset + maxLength - lineLength);
                    } else if (i % 2 == 0) {
                        lineShift = lastEdge - (objs[index].getY() + objs[index].getHeight());
                    } else {
                        lineShift = lastEdge - objs[index].getY();
                    }
                    // Negative because the block of columns sits against the right edge.
                    float crossStart = -(holderWidth - groupThickness) / 2.0F;
                    int lineinfo = lineFlag.get(i);
                    for (int j = 0; j < lineinfo; j++) {
                        if (objs[index + j] != null) {
                            float singleLastX = objs[index + j].getX(true);
                            float singleLastY = objs[index + j].getY(true);
                            float singleWidth = objs[index + j].getWidth();
                            float singleHeight = objs[index + j].getHeight();
                            // Subtracted because each child's right edge sits on its column's
                            // right edge: a column of 30 and a width of 20 shift it left by 5.
                            float itemX = singleLastX - (lineSizes[i * 2] - singleWidth) / 2.0F;
                            float singledW = 0.0F;
                            if (keepNearDistance != null && keepNearDistance[(index + j) * 2] != 0.0F) {
                                singledW = rate * keepNearDistance[(index + j) * 2];
                                if (singledW > 0.0F && crossStart + singledW + itemX + singleWidth > x + holderWidth) {
                                    singledW = x + holderWidth - (crossStart + itemX + singleWidth);
                                } else if (singledW < 0.0F && crossStart + singledW + itemX < x) {
                                    singledW = x - (crossStart + itemX);
                                }
                            }
                            float singledH = 0.0F;
                            if (keepNearDistance != null && keepNearDistance[(index + j) * 2 + 1] != 0.0F) {
                                singledH = scaledObjectGap * keepNearDistance[(index + j) * 2 + 1];
                                if (singledH > 0.0F && lineShift + singledH + singleLastY + singleHeight > y + holderHeight) {
                                    singledH = y + holderHeight - (lineShift + singleLastY + singleHeight);
                                } else if (singledH < 0.0F && lineShift + singledH + singleLastY < y) {
                                    singledH = y - (lineShift + singleLastY);
                                }
                            }
                            objs[index + j].setBoundsByLayout(itemX + singledW + crossStart, singleLastY + lineShift + singledH, singleWidth, singleHeight);
                            if (j == lineinfo - 1) {
                                lastEdge = i % 2 == 0 ? lineShift + singleLastY : lineShift + singleLastY + singleHeight;
                            }
                        }
                    }
                    index += lineinfo;
                }
            }
        }
    }

}
