/*
 * Turns the text of a WordArtContext into one GeneralPath of glyph outlines, laid out either in
 * stacked lines or glyph by glyph around an ellipse. createPath is the entry point. measureText
 * fills the per-line glyph vectors, widths, line height and leading, then layoutLines or
 * layoutOnCircle positions the outlines and appends them to resultPath. layoutLines splits lines
 * into one, two or three bands, warps each band itself or warps the whole path through
 * WordArtPathBuilder. The stateFlags bits let repeated calls skip measuring or layout, and every
 * helper reads shared fields such as lineCount, lineHeight, maxWidth, reversed and layoutType, so
 * measurement must come first. buildArcPath is a second entry that arcs caller-supplied outlines
 * without a context.
 */
package emo.graphics.wordart;

import game.commonkit.ShapeObjectUtils;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.TextFontHelper;

import app.editor.input.SelectionUtil;
import app.shape.edit.ShapeUtils;

import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/*******************************************************************************
 * 艺术字排版算法实现。负责将文本内容根据给定的路径形状排布成GeneralPath。
 * <p>
 * 此类实现了Cloneable接口，拷贝时会复制其中的数组和路径。
 ******************************************************************************/
public final class WordArtLayout implements Cloneable {

    /** 两排布局时排间距占高度的比例 **/
    private final static double SPACING_RATIO = 1 / 16.0;
    /** 三排布局时排间距占高度的比例 **/
    private final static double SPACING_RATIO_SMALL = 0.04083333333333333;

    // 2π常量
    private final static double TWO_PI = 2.0 * Math.PI;

    // 引号相关字符数组
    private final static char[] QUOTE_CHARS = { 
        // 单引号和双引号
        '’', '”', '＇', '‘', '“', '｀', '\'', '"', 
        '`', '^', '~'
    };
    
    /**
     * One entry per line, filled by measureText as the sum of logical glyph widths plus the
     * spacing adjustment, or by computeLineWidths in buildArcPath. Empty lines hold 0. Alignment
     * offsets and the per-line arc shifts are computed from these values.
     */
    private double[] lineWidths; // 各排的宽度数组，按排顺序记录
    /**
     * Largest entry of lineWidths. layoutLines scales x by width / maxWidth so the widest line
     * fills the target width, and the stretch and distributed-alignment steps use it as the goal
     * width.
     */
    private double maxWidth; // 各排最大的宽度
    /**
     * Set only when a line is strictly wider than every earlier one, so on a tie the first widest
     * line keeps the index. layoutLines stretches this line to maxWidth even when the alignment is
     * not 4.
     */
    private int longestLine; // 最长的一排索引
    /**
     * Written by adjustLineSpacing as the largest vertical extent of any band, in unscaled layout
     * units. layoutLines reads it afterwards to derive the vertical scale factor, so
     * adjustLineSpacing must run first.
     */
    private double maxExtent; // 各排组中最大的纵向跨度
    /**
     * Ascent plus descent of "H" in the text font. It is used as the target height of equal-height
     * glyphs, as the height charged for each empty line in measureRange, and in the vertical
     * scale.
     */
    private double lineHeight; // 每排的高度
    /**
     * Copied from context.isReversed() during measurement. When set, lines stack upward, band
     * ranges are mirrored, shifts are negated and wide glyphs are turned by -90 degrees.
     */
    private boolean reversed; // 字符是否反转的标记
    // 生成字形时输出每排字符的缓存
    private static ArrayList charBuffer = new ArrayList(1);
    /**
     * Per-line characters taken from charBuffer after glyph creation. Glyph k of a line is looked
     * up as charsPerLine[line][k], so the array runs in parallel with glyphVectors.
     */
    private char[][] charsPerLine; // 每排的字符
    /**
     * Each line's text with its line terminator removed. measureSpacePadding reads it to find the
     * leading and trailing blank width.
     */
    private String[] lineTexts; // 每排的字符
    /**
     * splitLines fills this with counts that include terminators. measureText then subtracts the
     * terminator characters and any Tibetan combining characters. layoutCurvedWave uses the
     * adjusted counts to size its bands.
     */
    private int[] lineCharCounts; // 每排的字符数，按行索引顺序
    /**
     * Number of lines from splitLines. It is at least 1, because empty text still counts as one
     * line.
     */
    private int lineCount; // 文本框总排数
    /**
     * Reused across calls: createPath resets it before layout, and both layout paths append into
     * it. It becomes null when layoutOnCircle finds a zero sweep.
     */
    private GeneralPath resultPath; // 排版算法最终生成的路径
    /**
     * createPath accepts 1 to 40. Values 9 to 12 take the ellipse path; 31, 32 and 16 get their
     * own band warps. buildArcPath forces it to 9.
     */
    private int layoutType; // 艺术字形状类型编号
    /**
     * Leading of the text font, taken from the "H" layout. It is added to lineHeight for the line
     * step and is part of the radial spacing on the ellipse.
     */
    private float leading; // 行距
    /**
     * Indexed [line][glyph]. A row is null when its line has no characters left after terminators
     * are stripped, and every layout loop skips such rows.
     */
    private GlyphVector[][] glyphVectors; // 字形矢量表
    /**
     * Starts with both bits set, so the first createPath call measures and then lays out. Each
     * phase clears its own bit by subtraction once done.
     */
    private int stateFlags = NEED_MEASURE | NEED_LAYOUT; // 各种状态标志，用于控制重新度量或重新布局

    /**
     * 状态标志：需要重新计算文本度量信息 使用位标志来表示布局状态，支持多种状态的组合
     */
    private final static int NEED_MEASURE = 1;
    /**
     * Advance of a single space in the text font. Blank glyphs, leading and trailing padding and
     * blank arc boxes are all sized from it; wide or ideographic blanks count double.
     */
    private float spaceWidth;

	/**
     * 状态标志：需要重新计算布局 使用位标志来表示布局状态，支持多种状态的组合
     */
    private final static int NEED_LAYOUT = 1 << 1;

    /**
     * 创建当前对象的拷贝。
     * <p>
     * 此方法创建当前对象的一个浅拷贝，但会对部分数组和路径进行复制。
     * 出现异常时不处理。
     * 
     * @return 当前对象的拷贝 
     */
    @Override
    public Object clone() {
        // The copy stays null if any step throws, because the catch block swallows the exception
        // and the method returns whatever was assigned.
        WordArtLayout copy = null;
        try {
            // 调用Object类的clone方法进行浅拷贝
            copy = (WordArtLayout) super.clone();

            // 对各个数组进行复制
            if (lineWidths != null) {
                copy.lineWidths = (double[]) lineWidths.clone();
            }
            if (charsPerLine != null) {
                // Cloning a two-dimensional array copies only the outer array, so the per-line
                // char arrays are still shared with the original object.
                copy.charsPerLine = (char[][]) charsPerLine.clone();
            }
            if (lineTexts != null) {
                copy.lineTexts = (String[]) lineTexts.clone();
            }
            if (lineCharCounts != null) {
                copy.lineCharCounts = (int[]) lineCharCounts.clone();
            }
            if (resultPath != null) {
                copy.resultPath = (GeneralPath) resultPath.clone();
            }
            // A copy that already holds a path is left with only NEED_LAYOUT set, so its next
            // createPath rebuilds the path without measuring again.
            if (resultPath != null) {
                // 已有路径时拷贝需要重新布局
                copy.stateFlags = NEED_LAYOUT;
            }
            if (glyphVectors != null) {
                // As with charsPerLine, only the outer array is new; the GlyphVector rows and the
                // glyph vectors in them are the same objects as in the original.
                copy.glyphVectors = (GlyphVector[][]) glyphVectors.clone();
            }
        } catch (Exception ex) {
        }
        return copy;
    }

    /**
     * 创建艺术字路径，通过对文本进行排版生成矢量路径。
     * 
     * @param context  艺术字上下文 
     * @param path     控制点的x比例数组 
     * @param y        控制点的y比例数组 
     * @param width    艺术字宽度 
     * @param height   艺术字高度 
     * @return 生成的艺术字路径
     */
    public GeneralPath createPath(WordArtContext context, float[] path, float[] y, float width, float height) {
        // 获取艺术字形状布局类型
        layoutType = context.getLayoutType();
        // For a type outside 1 to 40, no measuring and no layout happens, and the method returns
        // whatever resultPath already holds, which is null before the first successful layout.
        if (layoutType >= 1 && layoutType <= 40) {
            measureText(context, layoutType);

            // When NEED_LAYOUT is clear, the path built by the previous call is returned
            // unchanged. Callers must set the flag through setStateFlags after changing size or
            // control points.
            if ((stateFlags & NEED_LAYOUT) != 0) {
                // Both layout methods append into resultPath, so it has to exist and be empty
                // before they run. Otherwise the old glyphs would be drawn twice.
                if (resultPath == null) {
                    resultPath = new GeneralPath();
                } else {
                    resultPath.reset();
                }

                // 9～12为圆周形状，单独处理
                if (layoutType >= 9 && layoutType <= 12) {
                    // layoutOnCircle may return null for a zero sweep. resultPath then becomes
                    // null, and the next layout allocates a fresh path.
                    resultPath = layoutOnCircle(context, path, y, width, height);
                } else {
                    // 按行排艺术字
                    resultPath = layoutLines(context, path, y, width, height);
                }

                // Subtraction clears the bit only because this branch runs when the bit is known
                // to be set.
                stateFlags -= NEED_LAYOUT;
            }
        }
        return resultPath;
    }

    /**
     * 设置状态标志，用于控制重新度量或重新布局的行为。
     * 
     * @param flags 状态标志值
     */
    public void setStateFlags(int flags) {
        // Example: with stateFlags at 3 (both bits), setStateFlags(NEED_LAYOUT) yields 3, so the
        // pending measurement survives. setStateFlags(NEED_MEASURE) always yields 3. Any other
        // value, including 0 or 3, is stored exactly as given.
        if (flags == NEED_MEASURE) {
            // 重新测量后也需要重新布局
            flags |= NEED_LAYOUT;
        } else if (flags == NEED_LAYOUT) {
            if ((stateFlags & NEED_MEASURE) != 0) {
                // 保留尚未执行的测量标志
                flags |= NEED_MEASURE;
            }
        }
        // 更新状态标志
        stateFlags = flags;
    }

    /**
     * 获取文本最大宽度，用于布局计算。
     * 
     * @param context WordArt上下文
     * @param type    艺术字类型
     * @return 最大宽度
     */
    float getMaxWidth(WordArtContext context, int type) {
        // Measures lazily: the cached width is returned unless NEED_MEASURE is set.
        measureText(context, type);
        return (float) maxWidth;
    }

    /**
     * 获取文本总高度，用于布局计算。
     * 
     * @param context WordArt上下文
     * @param type    艺术字类型
     * @return 总高度
     */
    float getTotalHeight(WordArtContext context, int type) {
        measureText(context, type);
        // Height is lineHeight times lineCount; leading between lines is not included here.
        return (float) (lineHeight * lineCount);
    }

    /**
     * 按行排艺术字布局的艺术字形状和排列。
     * 
     * @param context    艺术字上下文
     * @param path       控制点的x比例数组
     * @param y          控制点的y比例数组
     * @param width      宽度
     * @param height     高度
     * @return 按行排后的艺术字路径
     */
    private GeneralPath layoutLines(WordArtContext context, float[] path, float[] y, float width, float height) {
        // 行间距定义均使用lineHeight + leading
        double interval = lineHeight + leading;
        // 排组数：31为两组，32和16为三组，其余为一组
        int maxGPNum = 1;
        // For type 31, SPACING_RATIO of the height is taken out of the line step, spread over
        // lineCount / 2 gaps. Example: height 160 and 4 lines give 160 / 16 / 2 = 5 less per step.
        if (layoutType == 31) {
            if (lineCount / 2 > 0) {
                interval -= (height * SPACING_RATIO) / (lineCount / 2);
            }
            maxGPNum = 2;
        } else if (layoutType == 32 || layoutType == 16) {
            maxGPNum = 3;
        }
        
        GeneralPath[] pathLines;
        // With fewer lines than bands, each line gets its own band. For example, type 32 with 2
        // lines ends up with two bands.
        if (lineCount >= maxGPNum && maxGPNum != 0) {
            pathLines = new GeneralPath[maxGPNum];
        } else {
            pathLines = new GeneralPath[lineCount];
        }

        // 字符对齐方式
        int align = context.getAlignment();
        // 是否将字符高度设成一致
        boolean equalHeight = context.isScaleToHeight();

        final int MAX_GP_NUM = pathLines.length;
        // Returns null for single-band types. Every helper that reads breakIndices only does so
        // for types 31, 32 and 16.
        int[] breakIndices = computeBreakIndices(MAX_GP_NUM);
        int curveIndex = !reversed ? 0 : MAX_GP_NUM - 1;

        // 每一行字符构成的GP，行索引和文本一致
        GeneralPath[] lineGPs = new GeneralPath[lineCount];
        // The transform comes from ShapeObjectUtils and is shared. Each use starts with a setTo
        // call so that no earlier state leaks in.
        AffineTransform otherAf = ShapeObjectUtils.getSharedTransform();
        for (int i = 0; i < lineCount; i++) {
            // 空行没有字形，忽略
            if (glyphVectors[i] == null) {
                continue;
            }
            // 根据字符对齐计算开始坐标
            double startX = 0;
            // Example with maxWidth 100 and a line of 60: alignment 3 starts the line at 40, the
            // default case centres it at 20, and 1 and 4 start at 0 (4 is stretched later).
            switch (align) {
            case 1:
            case 4:
                break;
            case 3:
                // 右移到最右边
                startX = maxWidth - lineWidths[i];
                break;
            default:
                startX = (maxWidth - lineWidths[i]) / 2;
                break;
            }

            // 分散对齐且多于一个字形时从0开始
            if (align == 5 && glyphVectors[i].length > 1) {
                startX = 0;
            }

            double startY = 0;
            if (!reversed) {
                startY = i * interval;
            } else {
                startY = (lineCount - i) * interval;
            }

            GeneralPath gp = new GeneralPath();
            ArrayList cgps = new ArrayList();
            double preEndX = 0.0;
            int gvLen = glyphVectors[i].length;
            for (int j = 0; j < gvLen; j++) 
            {
                GeneralPath darwArea = (GeneralPath) glyphVectors[i][j].getOutline();
                otherAf.setToTranslation(startX, startY);
                // The transform is built as translate(start), then scale, then translate(-maxY).
                // Applied to a point, the -maxY shift happens first, then the stretch, then the
                // move to the line start. Example: glyph height 20, maxY 4, lineHeight 30 gives a
                // glyph spanning -30 to 0 above startY.
                if (equalHeight) 
                {
                    Rectangle2D visualBounds = glyphVectors[i][j].getGlyphVisualBounds(0).getBounds2D();
                    if (visualBounds.getHeight() != 0.0) 
                    {
                        otherAf.scale(1.0, lineHeight / visualBounds.getHeight());
                        otherAf.translate(0.0, -visualBounds.getMaxY());
                    }
                }
                darwArea.transform(otherAf);
                // 记录最后一个有宽度字形的右边界
                if (darwArea.getBounds().getWidth() != 0)
                {
                    preEndX = darwArea.getBounds().getX() + darwArea.getBounds().getWidth();
                }
                cgps.add(darwArea);
            }
            // 分散对齐：把剩余宽度平均分配到字形之间
            if (align == 5 && cgps.size() > 1)
            {
                // Example: maxWidth 100, preEndX 70 and 4 glyphs give 10 per gap. Glyph j moves
                // right by 10 × j, so the last visible glyph ends at 100.
                double eachWidth = (maxWidth - preEndX) / (cgps.size() - 1);
                int subLen = glyphVectors[i].length;
                for (int j = 0; j < subLen; j++) 
                {
                    otherAf.setToTranslation(eachWidth * j, 0);
                    ((GeneralPath) cgps.get(j)).transform(otherAf);
                }
            }

            // 把每个字符拼接成一排的GP，相交的相邻字形加上连接形状
            int subLen = glyphVectors[i].length;
            for (int j = 0; j < subLen; j++) 
            {
                GeneralPath thisGP = (GeneralPath) cgps.get(j);

                Shape connectGP = null;
                gp.append(thisGP, false);

                if (j < subLen - 1) 
                {
                    GeneralPath otherGP = (GeneralPath) cgps.get(j + 1);
                    // Only neighbours whose integer bounding boxes overlap are joined.
                    // ShapeUtils.connectShapes may return null, in which case nothing extra is
                    // added.
                    if (thisGP.getBounds().intersects(otherGP.getBounds())) 
                    {
                        connectGP = ShapeUtils.connectShapes(thisGP, otherGP);
                        if (connectGP != null) 
                        {
                            gp.append(connectGP, false);
                        }
                    }
                }
                
            }

            // 两端对齐或最长一排时拉伸到最大宽度
            if (align == 4 || i == longestLine)
            {

                Rectangle2D logicBound = gp.getBounds2D();
                if (logicBound.getWidth() != 0.0) 
                {
                    int needSpace = measureSpacePadding(lineTexts[i], false);
                    otherAf.setToScale((double) maxWidth / (logicBound.getWidth() + needSpace), 1.0);
                    otherAf.translate(-logicBound.getMinX() + (double) measureSpacePadding(lineTexts[i], true), 0.0);
                    gp.transform(otherAf);
                }
            }
            lineGPs[i] = gp;
        }

        // Every band starts as an empty path, so the later append loop and transform loop never
        // see null.
        for (int i = MAX_GP_NUM - 1; i >= 0; i--)
        {
            pathLines[i] = new GeneralPath();
        }

        // Must run before the lines are merged into bands. It shifts individual line paths and
        // sets maxExtent, which the vertical scale below depends on.
        adjustLineSpacing(lineGPs, MAX_GP_NUM, breakIndices);

        // 按排组合并
        int curMixIndex = !reversed ? (0) : (MAX_GP_NUM - 1);
        for (int i = 0; i < lineCount; i++) 
        {
            if (lineGPs[i] == null) 
            {
                continue;
            }
            curMixIndex = selectLineIndex(i, curMixIndex, breakIndices);
            pathLines[curMixIndex].append(lineGPs[i], false);
        }

        // 各排组首尾的空行数
        int[] emptyLineNums = countEmptyEnds(lineGPs, MAX_GP_NUM, breakIndices);

        // Vertical scale: height divided by maxExtent and then by lineHeight. Type 31 first
        // removes the SPACING_RATIO gap from the height, and type 32 uses a fixed fraction of the
        // height.
        double maxHeight = 1;
        if (layoutType == 31) 
        {
            maxHeight = (height * (1 - SPACING_RATIO)) / maxExtent / lineHeight;
        } 
        else if (layoutType == 32) 
        {
            maxHeight = height * 0.9183333333333333 / maxExtent / lineHeight;
        } 
        else 
        {
            maxHeight = height / maxExtent / lineHeight;
        }

        for (int i = 0; i < MAX_GP_NUM; i++) 
        {
            GeneralPath cgp = pathLines[i];
            if (cgp != null) 
            {
                Rectangle2D bound = cgp.getBounds2D();
                // 按结果的宽度放缩,最大宽度为maxWidth
                otherAf.setToScale(width / maxWidth, maxHeight);

                // Moves the band's top to 0 and then down by one lineHeight per leading empty
                // line, so blank lines at the start of a band still take up room.
                double scaleY = -bound.getY() + (emptyLineNums[i * 2] * lineHeight);
                otherAf.translate(0, scaleY);

                cgp.transform(otherAf);
                pathLines[i] = cgp;
            }
        }

        // 多排组的形状分别变形
        if (layoutType == 31) 
        {
            // Types 31, 32 and 16 warp each band on its own. The whole-path warp further down is
            // skipped for them.
            layoutTwoLineArc(pathLines, width, height, path, y);
        } 
        else if (layoutType == 32) 
        {
            layoutThreeLineArc(pathLines, width, height, path, y, breakIndices);
        } 
        else if (layoutType == 16) 
        {
            layoutCurvedWave(pathLines, width, height, path, y, breakIndices, emptyLineNums, align);
        }

        // Bands are appended in index order into resultPath, which createPath emptied beforehand.
        for (int i = 0; i < MAX_GP_NUM; i++) 
        {
            resultPath.append(pathLines[i], false);
        }

        // 其余形状整体变形
        if (layoutType != 16 
                && layoutType != 31 && layoutType != 32) 
        {
            // All other types warp the merged path in one call. Absolute sizes are passed so that
            // negative width or height do not reach the builder.
            resultPath = WordArtPathBuilder.buildPath(resultPath, layoutType, path, y, Math.abs(width), Math.abs(height));
        }
        
        return resultPath;
    }

    /**
     * Places each glyph on the ellipse inscribed in width × height and turns it along the tangent.
     * Lines are pushed outward or inward from the centre line by their distance from the middle
     * line. Type 10 runs in the opposite direction. Type 12 splits the lines into three bands and
     * lays the middle band flat across the centre.
     */
    private GeneralPath layoutOnCircle(WordArtContext context, float[] pathX, float[] pathY, float width, float height) 
    {
        double startX, startY, 
                centerX, centerY, centerLine; // 圆中心x,y,中心线长度

        // 控制点坐标
        startX = pathX[0] * width;
        startY = pathY[0] * height;

        // 椭圆的中心坐标
        final double OVAL_WIDTH = width / 2;
        final double OVAL_HEIGHT = height / 2;
        centerX = OVAL_WIDTH;
        centerY = OVAL_HEIGHT;

        // The control point's angle around the centre is shifted by π and converted to degrees.
        // ellipseAngle returns degrees, which the × π / 180 converts to radians.
        double controlAngle = Math.toDegrees(WordArtGeometry.angleBetweenCoords(
                centerX, centerY, startX, startY) - Math.PI);
        double radian = WordArtGeometry.ellipseAngle(width, height, controlAngle) * Math.PI / 180;
        // Angles of -1 degree or less, after truncation to int, are wrapped up by 2π.
        if ((int) Math.toDegrees(radian) <=-1 ) 
        {
            radian = radian + TWO_PI;
        }
        // 绘制的弧度
        double radianAngle = 0.0;

        // The sweep depends on the type. Type 11 uses 2π − 2 × radian. Otherwise, radian π/4 gives
        // 2 × (π/2 − π/4) = π/2, and radian 3π/4 gives 2 × (π − π/4) = 3π/2.
        if (layoutType == 11) 
        {
            radianAngle = TWO_PI - 2.0 * radian;
        } 
        else 
        {
            if (radian >= Math.PI / 2) 
            {
                radianAngle = 2.0 * (Math.PI - ((radian - Math.PI / 2) % Math.PI));
            } 
            else 
            {
                radianAngle = 2.0 * (Math.PI / 2 - radian);
            }
        }

        if (radianAngle < 0) 
        {
            radianAngle += TWO_PI;
        }

        // A zero sweep has nothing to place along, so the method returns null and createPath
        // stores that null.
        if (radianAngle == 0) 
        {
            return null;
        }

        // 中心线的长度，就是参考线的长度
        centerLine = WordArtGeometry.arcLength(width, height, Math.PI - radian, -radianAngle);
        // 长度为0时后面会除0，用足够小的值代替
        if (centerLine == 0) 
        {
            centerLine = 1e-16;
        }

        double maxLineWidth = 0.0;
        // 三段的行数
        int fatLineNum = lineCount / 3;
        int thinLineNum = (lineCount + 1) / 3;
        if (lineCount % 3 != 0) 
        {
            fatLineNum = fatLineNum + 1;
        }
        int selectLineNum = lineCount - fatLineNum - thinLineNum;

        // 以最长一行字符宽度作为参考宽度，类型12的中间段除外
        for (int d = 0, size = lineWidths.length; d < size; d++) 
        {
            if (layoutType == 12 
                && d >= fatLineNum && d < fatLineNum + thinLineNum) 
            {
                continue;
            }
            maxLineWidth = Math.max(maxLineWidth, lineWidths[d]);
        }
        
        // 所有行的缩放比例
        double proportion = centerLine / maxLineWidth;
        AffineTransform af = ShapeObjectUtils.getSharedTransform();
        // 缓存每一行的每个文字，及对应的包围矩形
        GeneralPath[][] allGps = new GeneralPath[lineCount][];
        Rectangle[][] bounds = new Rectangle[lineCount][];
        // 各个行几个字符
        int charNum = 0;
        // 是否需要高度调整为一致
        boolean equalHeight = context.isScaleToHeight();
        int alignment = context.getAlignment();
        // 两端对齐时的水平缩放
        double hScale = 1.0;
        // An outline of "H" serves as the reference glyph for vertical offsets. It gets the same
        // equal-height transform as the first glyph, and only once.
        GeneralPath laGP = (GeneralPath) new TextLayout("H", context.getTextFont(), WordArtContext.FONT_RENDER_CONTEXT)
                .getOutline(null);
        boolean needMark = true;

        for (int j = 0; j < lineCount; j++) 
        {
            charNum = 0;
            if (glyphVectors[j] != null) 
            {
                charNum = glyphVectors[j].length;
            }
            if (charNum > 0) 
            {
                allGps[j] = new GeneralPath[charNum];
                bounds[j] = new Rectangle[charNum];
                // For alignment 4 (two-end), each line is stretched to the reference width.
                // Example: maxWidth 200 and a line of 150 give hScale 1.333. Type 12 stretches its
                // middle band to the full width and the other bands to the arc length.
                if (alignment == 4) 
                {                    
                    double tw = maxWidth;
                    double aw = lineWidths[j];
                    if (layoutType == 12) 
                    {
                        if (j >= fatLineNum && j < fatLineNum + thinLineNum) 
                        {
                            tw = width;
                            aw = lineWidths[j] * proportion;
                        } 
                        else 
                        {
                            tw = centerLine;
                            aw = lineWidths[j] * proportion;
                        }
                    }
                    
                    hScale = tw / aw;
                }

                for (int i = 0; i < glyphVectors[j].length; i++) 
                {
                    GeneralPath gp = (GeneralPath) glyphVectors[j][i].getOutline();
                    // translate is concatenated before scale, so a point is scaled by lineHeight /
                    // height first and the unscaled maxY is subtracted afterwards.
                    if (equalHeight) 
                    {
                    	af.setToIdentity();
                        Rectangle2D bound2D = gp.getBounds2D();
                        if (bound2D.getHeight() > 0.0) 
                        {
                            af.translate(0d, -bound2D.getMaxY());
                            af.scale(1.0, lineHeight / bound2D.getHeight());
                            gp.transform(af);
                        }
                        
                        if (needMark) 
                        {
                            laGP.transform(af);
                            needMark = false;
                        }
                    }
                    
                    // hScale affects x only, so stretched lines keep their glyph height.
                    af.setToScale(proportion * hScale, proportion);
                    gp.transform(af);

                    allGps[j][i] = gp;

                    bounds[j][i] = gp.getBounds();
                    // Blank glyphs have zero width. Their box is rebuilt at the glyph's scaled
                    // position with a space width, doubled for wide characters, so the arc walk
                    // still reserves room for them.
                    if (bounds[j][i].width == 0) 
                    {
                        // 空白字形按空格宽度计算，宽字符加倍
                        double blankWidth = (FontUtils.isWideChar(charsPerLine[j][i], true) ? spaceWidth * 2.0F : spaceWidth)
                                * (proportion * hScale);
                        Point2D endPos = glyphVectors[j][i].getGlyphPosition(0);
                        bounds[j][i].setFrame(endPos.getX() * proportion * hScale, endPos.getY() * proportion, blankWidth,
                                bounds[j][i].height);
                    }
                }

            }

        }

        // The reference glyph is scaled by proportion only, without hScale. Half of its height is
        // the unit for the radial line spacing below.
        af.setToScale(proportion, proportion);
        laGP.transform(af);
        Rectangle lBound = laGP.getBounds();
        double lHalfHeight = lBound.height / 2;

        for (int i = 0; i < lineCount; i++) 
        {
            // computeGlyphAngles returns null for empty lines, and those lines are skipped
            // entirely.
            double[] rotateAngles = computeGlyphAngles(bounds[i], width, height, Math.PI - radian, -radianAngle,
                centerLine, i, alignment);
            if (rotateAngles == null) 
            {
                continue;
            }

            // 每个字的目标位置
            Point2D gcp = new Point2D.Float();

            // By default the middle of all lines is the centre, with alignState recording whether
            // the count is odd. Type 12 recomputes both per band inside the glyph loop.
            int centerIndex = lineCount / 2;
            int alignState = lineCount % 2;
            double hPoint = 0;
            // hPoint is used only for the flat middle band of type 12: alignment 3 right-aligns
            // and 2 centres within the width. Any other alignment starts at 0.
            if (i >= fatLineNum && i < fatLineNum + thinLineNum) 
            {
                if (alignment == 3) 
                {
                    // 右对齐
                    hPoint = width - lineWidths[i] * proportion;
                } 
                else if (alignment == 2) 
                {
                    // 居中对齐
                    hPoint = (width - lineWidths[i] * proportion) / 2;
                }
            }
            charNum = 0;
            if (glyphVectors[i] != null) 
            {
                charNum = glyphVectors[i].length;
            }

            for (int j = 0; j < charNum; j++) 
            {
                GeneralPath gp = allGps[i][j];

                double angle = 0.0;

                // Type 10 mirrors the angle around π, and the third band of type 12 mirrors it
                // around 2π. The middle band of type 12 uses π/2 for every glyph, whose position
                // is then overridden.
                if (layoutType == 10) 
                {
                    angle = Math.PI - rotateAngles[j];
                } 
                else if (layoutType == 12 && i >= fatLineNum + thinLineNum) 
                {
                    angle = 2 * Math.PI - rotateAngles[j];
                } 
                else if (layoutType == 12 && i >= fatLineNum) 
                {
                    angle = Math.PI / 2;
                } 
                else 
                {
                    angle = rotateAngles[j];
                }

                // Both loops keep the angle within [0, 2π] before it is used for sines, cosines
                // and the degree checks.
                while (angle < 0) 
                {
                    angle += TWO_PI;
                }

                while (angle > TWO_PI) 
                {
                    angle -= TWO_PI;
                }

                // 字在椭圆上的位置
                double dX = centerX + centerX * Math.cos(angle);
                double dY = centerY - centerY * Math.sin(angle);
                gcp.setLocation(dX, dY);

                // 切线的倾斜角
                int deg = (int) ((angle * 180) / Math.PI);
                double tAngle = 0;
                if (deg != 0 && deg != 180) 
                {
                    if (deg != 90 && deg != 180) 
                    {
                        tAngle = Math.atan(-height / width / Math.tan(angle));
                    } 
                    else 
                    {
                        tAngle = 0.0;
                    }
                } 
                else 
                {
                    tAngle = -Math.PI / 2;
                }
                if (deg >= 180) 
                {
                    tAngle += Math.PI;
                }

                Rectangle cgp = bounds[i][j];
                // 字符相对参考字形的垂直偏移
                double hhAdd = lBound.y - cgp.y;
                char currentCh = charsPerLine[i][j];
                double offsetLineHeight;
                if (!equalHeight && ((hhAdd < 0.0D) || isQuoteChar(currentCh))) 
                {
                    double shift = -hhAdd;
                    // When reversed, characters flagged by the FontUtils position check drop the
                    // top difference and are centred by height alone.
                    if (reversed && FontUtils.needsPositionFix(currentCh)) 
                    {
                        offsetLineHeight = cgp.getHeight() / 2.0 - lBound.getHeight() / 2.0;
                    } 
                    else 
                    {
                        offsetLineHeight = cgp.getHeight() / 2.0 + shift - lBound.getHeight() / 2.0;
                    }
                }
                else
                {
                    offsetLineHeight = 0.0;
                }

                if (layoutType == 12) 
                {
                    if (i < fatLineNum) 
                    {
                        // 第一段
                        centerIndex = fatLineNum / 2;
                        alignState = fatLineNum % 2;
                    } 
                    else if (i >= fatLineNum + thinLineNum) 
                    {
                        // 第三段
                        centerIndex = fatLineNum + thinLineNum + (selectLineNum / 2);
                        alignState = selectLineNum % 2;
                    } 
                    else 
                    {
                        // 中间段
                        centerIndex = fatLineNum + (thinLineNum / 2);
                        alignState = thinLineNum % 2;
                    }
                }
                
                // The middle band of type 12 is placed on a horizontal line at half the height,
                // with its glyph centres taken from the scaled boxes.
                if (layoutType == 12 && i >= fatLineNum && i < fatLineNum + thinLineNum) 
                {
                    // 中间段水平排列
                    gcp.setLocation(hPoint + bounds[i][j].x + bounds[i][j].getWidth() / 2.0, height / 2.0F);
                }
                if (alignState != 0) 
                {
                    // 奇数行
                    if (i < centerIndex) 
                    {
                        offsetLineHeight -= ((centerIndex - i) * 2 - 1) * (leading / 2.0F + lHalfHeight)
                                + (centerIndex - i - 1) * lHalfHeight / 2.0 + lHalfHeight * 2.0;
                    } 
                    else if (i > centerIndex) 
                    {
                        offsetLineHeight += ((i + 1 - centerIndex) * 2 - 1) * (leading / 2.0F + lHalfHeight)
                                + (i + 1 - centerIndex) * lHalfHeight / 2.0 - lHalfHeight * 3.0 / 2.0;
                    }
                    
                } 
                else if (i < centerIndex) 
                {
                    // 偶数行，中点上面的行
                    offsetLineHeight -= ((centerIndex - i) * 2 - 1) * (leading / 2.0F + lHalfHeight)
                            + (centerIndex - i - 1) * lHalfHeight / 2.0;
                } 
                else 
                {
                    // 偶数行，中点下面的行
                    offsetLineHeight += ((i + 1 - centerIndex) * 2 - 1) * (leading / 2.0F + lHalfHeight)
                            + (i + 1 - centerIndex) * lHalfHeight / 2.0;
                }

                // The offset is applied along the normal (sin t, cos t). Type 10 and the third
                // band of type 12 offset the other way and turn the glyph an extra π so it stays
                // readable.
                if (layoutType != 10 && (layoutType != 12 || i < fatLineNum + thinLineNum)) 
                {
                    gcp.setLocation(gcp.getX() + offsetLineHeight * Math.sin(tAngle),
                        gcp.getY() + offsetLineHeight * Math.cos(tAngle));
                } 
                else 
                {
                    // 反向排列的部分偏移方向相反，字形旋转180度
                    gcp.setLocation(gcp.getX() - offsetLineHeight * Math.sin(tAngle),
                        gcp.getY() - offsetLineHeight * Math.cos(tAngle));
                    tAngle = tAngle + Math.PI;
                }

                // 移动字形中心到目标位置
                Rectangle bound = bounds[i][j];
                // The box stored earlier, which may be synthetic for blanks, is centred on the
                // target point. The glyph is then rotated about its new centre by the negated
                // tilt.
                af.setToTranslation(gcp.getX() - bound.getCenterX(), gcp.getY() - bound.getCenterY());
                gp.transform(af);
                // 根据中心点改变倾斜角度
                Rectangle prev = gp.getBounds();
                af.setToRotation(-tAngle, prev.getCenterX(), prev.getCenterY());
                gp.transform(af);
                
                // Glyphs go straight into resultPath, which createPath emptied beforehand.
                resultPath.append(gp, false);
            }
        }
        return resultPath;
    }

    /**
     * Linear scan of QUOTE_CHARS; the order of the scan does not affect the result.
     */
    private boolean isQuoteChar(char ch) 
    {
        char[] chars = QUOTE_CHARS;
        for (int i=chars.length -1; i >=0; i--) 
        {
            if (chars[i] == ch) 
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 计算每行文本的宽度。
     * <p>
     * 每行宽度为该行各字形宽度之和，空字形按空格宽度计算。
     * 
     * @param lineIndices 每行的下标信息，元素为long[]，[2]为起始下标，[3]为结束下标
     * @param outlines    文本的外形路径数组
     * @param spaceWidth  空格的宽度
     * @return 每行文本的宽度数组
     */
    public double[] computeLineWidths(ArrayList lineIndices, Shape[] outlines, float spaceWidth) {
        // Each lineIndices entry is a long[] in which [2] is the start index and [3] the end. The
        // line has [3] − [2] − 1 outlines. Example: [2] = 5 and [3] = 9 sum outlines 5, 6 and 7. A
        // null outline counts as spaceWidth.
        double[] widths = new double[lineIndices.size()];
        double lineWidth = 0;
        int lineCount = lineIndices.size();

        for (int i = 0; i < lineCount; i++) {
            long[] temp = (long[]) lineIndices.get(i);
            int len = (int) (temp[3] - temp[2] - 1);
            for (int j = 0; j < len; j++) {
                Shape outline = outlines[(int) temp[2] + j];
                lineWidth += ((outline != null) ? outline.getBounds().getWidth() : spaceWidth);
            }
            widths[i] = lineWidth;
            lineWidth = 0;
        }
        return widths;
    }

    /**
     * 按弧形排布给定的字形轮廓，空字形会被替换为空格轮廓。
     */
    public GeneralPath buildArcPath(Shape[] outlines, double px, double py, double width, double height, Font fd, ArrayList drawLines) 
    {
        // Overwrites layoutType, lineCount, lineWidths, lineHeight, leading, spaceWidth and
        // maxWidth on this instance, the same fields createPath relies on. stateFlags is left
        // unchanged.
        layoutType = 9;
        lineCount = drawLines.size();
        // A fresh render context with an identity transform, antialiasing and fractional metrics,
        // separate from WordArtContext.FONT_RENDER_CONTEXT.
        FontRenderContext frc = new FontRenderContext(new AffineTransform(), true, true);
        TextLayout layout = new TextLayout("H", fd, frc);
        spaceWidth = new TextLayout(" ", fd, frc).getAdvance();
        // Widths are computed before null outlines are replaced, so null slots are counted as
        // spaceWidth in them.
        lineWidths = computeLineWidths(drawLines, outlines, spaceWidth);
        this.lineHeight = layout.getAscent() + layout.getDescent();
        this.leading = layout.getLeading();

        maxWidth = 0;
        // 空字形用空格轮廓代替
        int start = 0;
        int lineCount = this.lineCount;
        // Replaces null entries in the caller's array with a space outline. start adds up the
        // per-line counts, so this walk treats the lines' outlines as one contiguous run from
        // index 0.
        for (int k = 0; k < lineCount; k++) {
            for (int j = 0, len = (int) (((long[]) drawLines.get(k))[3] - ((long[]) drawLines.get(k))[2] - 1); j < len; j++) {
                if (outlines[start + j] == null) {
                    outlines[start + j] = fd.createGlyphVector(frc, " ").getOutline();
                }
            }
            start += (((long[]) drawLines.get(k))[3] - ((long[]) drawLines.get(k))[2] - 1);
        }
        for (double lineWidth : lineWidths) {
            if (lineWidth > maxWidth) {
                maxWidth = lineWidth;
            }
        }

        GeneralPath resultGP = new GeneralPath();

        // 控制点坐标
        double pathCenterX = px * width;
        double pathCenterY = py * height;

        // 椭圆的中心坐标
        final double OVAL_WIDTH = width / 2;
        final double OVAL_HEIGHT = height / 2;
        double centerX = OVAL_WIDTH;
        double centerY = OVAL_HEIGHT;

        double controlAngle = Math.toDegrees(WordArtGeometry.angleBetweenCoords(centerX, centerY, pathCenterX,
                pathCenterY) - Math.PI);
        double radian = WordArtGeometry.ellipseAngle(width, height, controlAngle) * Math.PI / 180;

        if ((int) Math.toDegrees(radian) <= -1) {
            radian = radian + TWO_PI;
        }
        // 绘制的弧度
        double radianAngle = 0.0D;
        if (layoutType == 11) {
            radianAngle = TWO_PI - 2 * radian;
        } else {
            if (radian >= Math.PI / 2) {
                radianAngle = 2 * (Math.PI - ((radian - Math.PI / 2) % Math.PI));
            } else {
                radianAngle = 2 * (Math.PI / 2 - radian);
            }
        }

        if (radianAngle < 0) {
            radianAngle += TWO_PI;
        }

        if (radianAngle == 0) {
            return null;
        }
        // 中心线的长度
        double centerLine = WordArtGeometry.arcLength(width, height, Math.PI - radian, -radianAngle);
        if (centerLine == 0) {
            centerLine = 1e-16;
        }

        double maxLineWidth = 0.0;
        // 三段的行数
        int fatLineNum = lineCount / 3;
        int thinLineNum = (lineCount + 1) / 3;
        if (lineCount % 3 != 0) {
            fatLineNum = fatLineNum + 1;
        }
        int selectLineNum = lineCount - fatLineNum - thinLineNum;

        // 以最长一行字符宽度作为参考宽度，类型12的中间段除外
        for (int d = 0; d < lineWidths.length; d++) {

            if (layoutType == 12) {
                if (d >= fatLineNum && d < fatLineNum + thinLineNum) {
                    continue;
                }
            }

            maxLineWidth = Math.max(maxLineWidth, lineWidths[d]);
        }

        // 所有行的缩放比例
        double proportion = centerLine / maxLineWidth;
        AffineTransform af = ShapeObjectUtils.getSharedTransform();
        // 缓存每一行的每个文字，及对应的包围矩形
        GeneralPath[][] allGps = new GeneralPath[lineCount][];
        Rectangle[][] bounds = new Rectangle[lineCount][];
        int len = 0;
        // 是否需要高度调整为一致
        boolean equalHeight = false;
        int alignment = 2;
        GeneralPath laGP = (GeneralPath) layout.getOutline(null);
        boolean needMark = true;

        for (int j = 0; j < lineCount; j++) {
            len = (int) (((long[]) drawLines.get(j))[3] - ((long[]) drawLines.get(j))[2] - 1L);
            if (len > 0) {
                allGps[j] = new GeneralPath[len];
                bounds[j] = new Rectangle[len];
            } else {
                continue;
            }

            for (int i = 0; i < len; i++) {

                // The caller's outlines are cast to GeneralPath and transformed in place, so the
                // array handed in ends up holding positioned glyphs.
                GeneralPath gp = (GeneralPath) outlines[(int) (((long[]) drawLines.get(j))[2]) + i];
                if (equalHeight) {
                    af.setToIdentity();
                    Rectangle2D bound2D = gp.getBounds2D();
                    if (bound2D.getHeight() > 0.0) {
                        af.translate(0d, -bound2D.getMaxY());
                        af.scale(1.0, lineHeight / bound2D.getHeight());
                        gp.transform(af);
                    }
                    if (needMark) {
                        laGP.transform(af);
                        needMark = false;
                    }
                }

                allGps[j][i] = gp;

                bounds[j][i] = gp.getBounds();

                // Unlike the glyphs, these boxes are in unscaled font units. A blank box starts
                // where the previous box ends and is one space wide; a blank first glyph starts at
                // the origin.
                if (bounds[j][i].width == 0) {
                    // 空白字形按空格宽度接在前一个字形之后
                    if (i == 0) {
                        bounds[j][i].setFrame(0.0, 0.0, spaceWidth, bounds[j][i].height);
                    } else {
                        double prevEndX = bounds[j][i - 1].getX() + bounds[j][i - 1].getWidth();
                        double prevY = bounds[j][i - 1].getY();
                        bounds[j][i].setFrame(prevEndX, prevY, spaceWidth, bounds[j][i].height);
                    }
                }

            }

        }

        af.setToScale(proportion, proportion);
        laGP.transform(af);
        Rectangle lBound = laGP.getBounds();
        double lHalfHeight = lBound.height / 2;

        for (int i = 0; i < lineCount; i++) {
            // 空行
            if (bounds[i] == null) {
                continue;
            }
            // The start angle passed here is radian itself. computeGlyphAngles in layoutOnCircle
            // is given π − radian instead.
            double[] rotateAngles = computeArcAngles(bounds[i], width, height, radian, -radianAngle,
                    centerLine, i, alignment, drawLines);
            if (rotateAngles == null) {
                continue;
            }

            // 每个字的目标位置
            Point2D gcp = new Point2D.Float();

            int centerIndex = lineCount / 2;
            int alignState = lineCount % 2;
            double hPoint = 0;
            if (i >= fatLineNum && i < fatLineNum + thinLineNum) {
                if (alignment == 3) {
                    // 右对齐
                    hPoint = width - lineWidths[i] * proportion;
                } else if (alignment == 2) {
                    // 居中对齐
                    hPoint = (width - lineWidths[i] * proportion) / 2;
                }
            }

            for (int j = 0, allGpsLen = (int) (((long[]) drawLines.get(i))[3] - ((long[]) drawLines.get(i))[2] - 1); j < allGpsLen; j++) {
                GeneralPath gp = allGps[i][j];

                double angle = 0.0;

                if (layoutType == 10) {
                    angle = Math.PI - rotateAngles[j];
                } else if (layoutType == 12 && i >= fatLineNum + thinLineNum) {
                    angle = 2 * Math.PI - rotateAngles[j];
                } else if (layoutType == 12 && i >= fatLineNum) {
                    angle = Math.PI / 2;
                } else {
                    angle = rotateAngles[j];
                }

                while (angle < 0) {
                    angle += TWO_PI;
                }

                while (angle > TWO_PI) {
                    angle -= TWO_PI;
                }

                // 字在椭圆上的位置
                double dX = centerX + centerX * Math.cos(angle);
                double dY = centerY - centerY * Math.sin(angle);
                gcp.setLocation(dX, dY);

                // 切线的倾斜角
                int deg = (int) ((angle * 180) / Math.PI);
                double tAngle = 0;
                if (deg != 0 && deg != 180) {
                    if (deg != 90 && deg != 180) {
                        tAngle = Math.atan(-height / width / Math.tan(angle));
                    } else {
                        tAngle = 0.0;
                    }
                } else {
                    tAngle = -Math.PI / 2;
                }
                if (deg >= 180) {
                    tAngle += Math.PI;
                }

                Rectangle cgp = bounds[i][j];
                // 字符相对参考字形的垂直偏移
                double offsetLineHeight = lBound.y - cgp.y;
                if (!equalHeight && offsetLineHeight < 0.0D) {
                    offsetLineHeight = 0.0;
                }

                if (layoutType == 12) {
                    if (i < fatLineNum) {
                        // 第一段
                        centerIndex = fatLineNum / 2;
                        alignState = fatLineNum % 2;
                    } else if (i >= fatLineNum + thinLineNum) {
                        // 第三段
                        centerIndex = fatLineNum + thinLineNum + (selectLineNum / 2);
                        alignState = selectLineNum % 2;
                    } else {
                        // 中间段
                        centerIndex = fatLineNum + (thinLineNum / 2);
                        alignState = thinLineNum % 2;
                    }
                }

                if (layoutType == 12 && i >= fatLineNum && i < fatLineNum + thinLineNum) {
                    // 中间段水平排列
                    gcp.setLocation(hPoint + bounds[i][j].x + bounds[i][j].getWidth() / 2.0, height / 2.0);
                }

                if (alignState != 0) {
                    // 奇数行
                    if (i < centerIndex) {
                        offsetLineHeight -= ((centerIndex - i) * 2 - 1) * (leading / 2.0F + lHalfHeight)
                                + (centerIndex - i - 1) * lHalfHeight / 2.0 + lHalfHeight * 2.0;
                    } else if (i > centerIndex) {
                        offsetLineHeight += ((i + 1 - centerIndex) * 2 - 1) * (leading / 2.0F + lHalfHeight)
                                + (i + 1 - centerIndex) * lHalfHeight / 2.0 - lHalfHeight * 3.0 / 2.0;
                    }
                } else if (i < centerIndex) {
                    // 偶数行，中点上面的行
                    offsetLineHeight -= ((centerIndex - i) * 2 - 1) * (leading / 2.0F + lHalfHeight)
                            + (centerIndex - i - 1) * lHalfHeight / 2.0;
                } else {
                    // 偶数行，中点下面的行
                    offsetLineHeight += ((i + 1 - centerIndex) * 2 - 1) * (leading / 2.0F + lHalfHeight)
                            + (i + 1 - centerIndex) * lHalfHeight / 2.0;
                }

                if (layoutType != 10 && (layoutType != 12 || i < fatLineNum + thinLineNum)) {
                    gcp.setLocation(gcp.getX() + offsetLineHeight * Math.sin(tAngle),
                            gcp.getY() + offsetLineHeight * Math.cos(tAngle));
                } else {
                    // 反向排列的部分偏移方向相反，字形旋转180度
                    gcp.setLocation(gcp.getX() - offsetLineHeight * Math.sin(tAngle),
                            gcp.getY() - offsetLineHeight * Math.cos(tAngle));
                    tAngle = tAngle + Math.PI;
                }

                // 以字形宽度中心、高度2/3处对准目标位置
                Rectangle bound = bounds[i][j];
                // The glyph is aligned at its horizontal centre and at two thirds of its height,
                // instead of its box centre as in layoutOnCircle.
                af.setToTranslation(gcp.getX() - bound.getCenterX(),
                        gcp.getY() - (bound.getHeight() * 2.0 / 3.0 + bound.getY()));
                gp.transform(af);

                // 根据中心点改变倾斜角度
                Rectangle prev = gp.getBounds();
                af.setToRotation(-tAngle, prev.getCenterX(), prev.getCenterY());
                gp.transform(af);
                // Glyphs are collected in a local path, so resultPath is left untouched here.
                resultGP.append(gp, false);
            }
        }

        return resultGP;
    }

    /**
     * Walks the flattened arc (flatness 0) and adds up segment lengths. A small state machine
     * records a circle angle each time the running length reaches the centre of the next character
     * box. Gaps and the alignment shift are consumed along the way, and the result has one angle
     * per character in the line.
     */
    private double[] computeArcAngles(Rectangle[] bounds, double arcWidth, double arcHeight, double rotateAngle, double angle,
            double arcLength, int index, int alignment, java.util.ArrayList drawLines) {
        int lineCharNum = (int) (((long[]) drawLines.get(index))[3] - ((long[]) drawLines.get(index))[2] - 1);
        double[] rotateAngles = new double[lineCharNum];
        // 沿弧线走过的长度
        double widthOfArc = 0.0;
        PathIterator pi = new Arc2D.Double(0, 0, arcWidth, arcHeight, Math.toDegrees(rotateAngle), Math.toDegrees(angle),
                Arc2D.OPEN).getPathIterator(null, 0);

        double[] coords = new double[2];
        int count = 0;
        double radiusOfArc = arcWidth / 2;
        double centerOfArcY = arcHeight / 2;
        double arcBeginX = 0.0;
        double arcBeginY = 0.0;
        // 0：走向字符中心，1：走向字符末尾，2：走过字符间隙
        int state = 0;
        int count1 = 0;
        // firstChar holds half the width of the current box. gap is the space from the end of box
        // 0 to the start of box 1, and it stays 0 for a single-character line.
        double firstChar = bounds[count1].getWidth() / 2;
        double gap = 0d;
        if (bounds.length > 1) {
            gap = bounds[count1 + 1].getX() - (bounds[count1].getX() + bounds[count1].getWidth());
        }

        // Line length estimate: the first box width times the count, plus gap times (count − 1).
        // Example: 3 characters 20 wide with a gap of 4 give 68, so centring shifts by (arc − 68)
        // / 2.
        double halfHeightLeftsideWidth = firstChar * 2 * lineCharNum + gap * (lineCharNum - 1);

        // 对齐时首字之前的偏移
        double shiftPos;
        if (alignment == 2) {
            shiftPos = (arcLength - halfHeightLeftsideWidth) / 2;
        } else if (alignment == 3) {
            // Right alignment maps the line's spare width onto the arc length and adds half the
            // first character.
            shiftPos = (maxWidth - lineWidths[index]) * arcLength / maxWidth + firstChar;
        } else {
            shiftPos = 0.0;
        }

        // 避免负数越界。
        if (shiftPos < 0.0) {
            shiftPos = 0.0;
        }
        while (!pi.isDone()) {
            switch (pi.currentSegment(coords)) {
            case PathIterator.SEG_MOVETO:
                arcBeginX = coords[0];
                arcBeginY = coords[1];
                break;

            case PathIterator.SEG_LINETO:
                widthOfArc += Point.distance(arcBeginX, arcBeginY, coords[0], coords[1]);
                arcBeginX = coords[0];
                arcBeginY = coords[1];
                break;

            default:
                break;
            }
            pi.next();

            // While a shift is pending, the walk only advances. Once within 0.5 of the shift, it
            // subtracts the shift and begins measuring the first character from there.
            if (shiftPos != 0.0) {
                if (Math.abs(widthOfArc - shiftPos) < 0.5) {
                    widthOfArc -= shiftPos;
                    state = 0;
                    shiftPos = 0.0;
                }
                continue;
            }

            // State 0 records an angle at half a width and moves to state 1. State 1 consumes the
            // second half, moves to state 2 and loads the next box. A gap of zero or less is
            // folded into the next half width, with a floor of 0.5, and the walk goes straight
            // back to state 0.
            if (state != 2 && Math.abs(widthOfArc - firstChar) < 0.5) {
                if (state == 0) {
                    rotateAngles[count++] = angleOnCircle(arcBeginX, arcBeginY, radiusOfArc, centerOfArcY);
                    widthOfArc -= firstChar;
                    state = 1;
                    continue;
                }
                if (state != 1) {
                    continue;
                }
                widthOfArc -= firstChar;
                state = 2;
                if (count1 + 1 >= lineCharNum) {
                    continue;
                }
                gap = bounds[count1 + 1].getX() - (bounds[count1].getX() + bounds[count1].getWidth());
                count1++;
                firstChar = bounds[count1].getWidth() / 2;
                if (!(gap <= 0.0)) {
                    continue;
                }
                if (count <= lineCharNum - 1) {
                    // 字符重叠时把间隙并入半宽
                    firstChar += gap / 2;
                    if (firstChar < 0.0) {
                        firstChar = 0.5;
                    }
                    gap = 0.0;
                    state = 0;
                    continue;
                }
            } else {
                // In state 2 the walk waits until the running length matches the gap, then returns
                // to state 0. It stops once every character has an angle.
                if (state != 2 || !(Math.abs(widthOfArc - gap) < 0.5)) {
                    continue;
                }
                widthOfArc -= gap;
                state = 0;
                if (count <= lineCharNum - 1) {
                    continue;
                }
            }
            break;
        }
        // If the arc ran out first, one more angle at the arc's last point is recorded. Any later
        // characters keep angle 0.
        if (count <= lineCharNum - 1) {
            rotateAngles[count++] = angleOnCircle(arcBeginX, arcBeginY, radiusOfArc, centerOfArcY);
        }

        return rotateAngles;
    }

    /**
     * Same walk as computeArcAngles, but the alignment shift lands on the first character's centre
     * directly. The array can also grow beyond the glyph count.
     */
    private double[] computeGlyphAngles(Rectangle[] bounds, double arcWidth, double arcHeight, double rotateAngle, double angle, double arcLength, int index,
            int alignment) {
        if (glyphVectors[index] == null) {
            return null;
        }
        int charNum = glyphVectors[index].length;
        double[] rotateAngles = new double[charNum];
        // 沿弧线走过的长度
        double widthOfArc = 0.0;
        PathIterator pi = new Arc2D.Double(0, 0, arcWidth, arcHeight, Math.toDegrees(rotateAngle), Math.toDegrees(angle),
                Arc2D.OPEN).getPathIterator(null, 0);

        double[] coords = new double[2];
        int count = 0;
        double radiusOfArc = arcWidth / 2;
        double centerOfArcY = arcHeight / 2;
        double arcBeginX = 0.0;
        double arcBeginY = 0.0;
        // 0：走向字符中心，1：走向字符末尾，2：走过字符间隙
        int state = 0;
        int count1 = 0;
        double firstChar = bounds[count1].getWidth() / 2;

        // 对齐时首字中心的位置
        double shiftPos;
        if (alignment == 2) {
            shiftPos = (maxWidth - lineWidths[index]) / 2.0 * arcLength / maxWidth + firstChar;
        } else if (alignment == 3) {
            shiftPos = (maxWidth - lineWidths[index]) * arcLength / maxWidth + firstChar;
        } else {
            shiftPos = 0.0;
        }

        // 避免负数越界。
        if (shiftPos < 0.0) {
            shiftPos = 0.0;
        }
        double gap = 0.0;
        while (!pi.isDone()) {
            switch (pi.currentSegment(coords)) {
            case PathIterator.SEG_MOVETO:
                arcBeginX = coords[0];
                arcBeginY = coords[1];
                break;

            case PathIterator.SEG_LINETO:
                widthOfArc += Point.distance(arcBeginX, arcBeginY, coords[0], coords[1]);
                arcBeginX = coords[0];
                arcBeginY = coords[1];
                break;

            default:
                break;
            }
            pi.next();

            if (shiftPos != 0.0) {
                if (Math.abs(widthOfArc - shiftPos) < 0.5) {
                    // Reaching the shift records the first character's angle at once and continues
                    // in state 1, so the first glyph is not measured twice.
                    rotateAngles[count++] = angleOnCircle(arcBeginX, arcBeginY, radiusOfArc, centerOfArcY);
                    widthOfArc -= shiftPos;
                    state = 1;
                    shiftPos = 0.0;
                }
                continue;
            }

            if (state != 2 && Math.abs(widthOfArc - firstChar) < 0.5) {
                if (state == 0) {
                    // If more positions are hit than there are glyphs, the array and charNum grow
                    // by one. Callers only read the first glyph-count entries.
                    if (count >= charNum) {
                        // 记录点多于字符数时扩容
                        charNum++;
                        double[] grown = new double[count + 1];
                        System.arraycopy(rotateAngles, 0, grown, 0, count);
                        rotateAngles = grown;
                    }
                    rotateAngles[count++] = angleOnCircle(arcBeginX, arcBeginY, radiusOfArc, centerOfArcY);
                    widthOfArc -= firstChar;
                    state = 1;
                    continue;
                }
                if (state != 1) {
                    continue;
                }
                widthOfArc -= firstChar;
                state = 2;
                if (count1 + 1 >= charNum) {
                    continue;
                }
                gap = bounds[count1 + 1].getX() - (bounds[count1].getX() + bounds[count1].getWidth());
                count1++;
                firstChar = bounds[count1].getWidth() / 2;
                if (!(gap <= 0.0)) {
                    continue;
                }
                if (count <= charNum - 1) {
                    // 字符重叠时把间隙并入半宽
                    firstChar += gap / 2;
                    if (firstChar < 0.0) {
                        firstChar = 0.5;
                    }
                    gap = 0.0;
                    state = 0;
                    continue;
                }
            } else {
                if (state != 2 || !(Math.abs(widthOfArc - gap) < 0.5)) {
                    continue;
                }
                widthOfArc -= gap;
                state = 0;
                if (count <= charNum - 1) {
                    continue;
                }
            }
            break;
        }
        if (count <= charNum - 1) {
            rotateAngles[count++] = angleOnCircle(arcBeginX, arcBeginY, radiusOfArc, centerOfArcY);
        }

        return rotateAngles;
    }

    /**
     * 根据点的坐标换算其在圆上的角度。
     * 
     * @return 角度（弧度，0～2π）
     */
    private final double angleOnCircle(double x, double y, double radiusOfArc, double centerOfArcY) {
        // The arc box starts at x = 0, so (x − r) / r is the cosine. Example: r 100 and x 150 give
        // acos(0.5) = π/3. Points below the centre take 2π minus that angle.
        double localAcos = (x - radiusOfArc) / radiusOfArc;
        // 限制在[-1, 1]，避免acos返回NaN
        localAcos = localAcos < -1 ? -1 : localAcos > 1 ? 1 : localAcos;
        double angle = Math.acos(localAcos);
        angle = (y > centerOfArcY) ? (TWO_PI - angle) : angle;
        
        while (angle < 0) {
            angle += TWO_PI;
        }

        while (angle > TWO_PI) {
            angle -= TWO_PI;
        }
        return angle;

    }

    /**
     * 测量文本，计算字符的宽度、高度、行数等信息
     * 
     * @param context 艺术字上下文
     * @param type    艺术字类型（未使用）
     */
    private final void measureText(WordArtContext context, int type) {
        // Measurement happens only when NEED_MEASURE is set. Everything below rebuilds the
        // per-line arrays from scratch.
        if ((stateFlags & NEED_MEASURE) != 0) {
            this.reversed = context.isReversed();

            // 文本框中的，包括字符和\r\n
            String text = context.getText();
            // 能拆分为两项时，第0项为文本字符，第1项为配对的字符
            List pairedEventChars = SelectionUtil.splitSurrogatePairs(text);
            // When SelectionUtil splits the text into two items, item 0 is the text to lay out and
            // item 1 goes to glyph creation. Otherwise the raw text is used and nothing extra is
            // passed.
            String twoCharsStr = pairedEventChars != null && pairedEventChars.size() == 2 ? String.valueOf((char[]) pairedEventChars.get(0)) : text;
            char[] twoChar = pairedEventChars != null && pairedEventChars.size() == 2 ? (char[]) pairedEventChars.get(1) : null;

            FontRenderContext frc = WordArtContext.FONT_RENDER_CONTEXT;
            Font font = context.getTextFont();
            // Spacing factor: each glyph after the first is moved by the earlier glyph widths
            // multiplied by this factor.
            double fontScale = context.getSpacing();

            // 根据\r\n的数量决定排数
            lineCharCounts = splitLines(twoCharsStr);
            lineCount = lineCharCounts.length;
            lineTexts = new String[lineCount];
            int iLineCount = 0;

            this.glyphVectors = new GlyphVector[lineCount][];

            charsPerLine = new char[lineCount][];
            lineWidths = new double[lineCount];
            maxWidth = 0;

            TextLayout layout = new TextLayout("H", font, frc);
            spaceWidth = new TextLayout(" ", context.getTextFont(), WordArtContext.FONT_RENDER_CONTEXT).getAdvance();
            this.lineHeight = layout.getAscent() + layout.getDescent();
            this.leading = layout.getLeading();

            AffineTransform otherAf = ShapeObjectUtils.getSharedTransform();
            
            boolean isItalic = font.isItalic();
            // 之前各行在全文中的字符偏移
            int loffset = 0;
            // 每行去掉的行结束符个数
            int[] spaces = new int[lineCount];

            for (int a = 0; a < lineCount; a++) {
                int dynamicTerminatorLength = lineCharCounts[a];
                int oCharCount = lineCharCounts[a];
                if (a == 0) {
                    loffset = 0;
                } else {
                    if (a - 1 >= 0) {
                        loffset += (lineCharCounts[a - 1] + spaces[a - 1]);
                    }
                }
                // The index of the line's last character in twoCharsStr. It is -1 only for empty
                // text, in which case that line keeps a null row and zero width.
                int lineEndIndex = iLineCount + dynamicTerminatorLength - 1;

                if (lineEndIndex >= 0) {
                    char endChar = twoCharsStr.charAt(lineEndIndex);

                    String currentLine;
                    // Example: "ab\r\n" has count 4 and ends with '\n' after '\r', giving text
                    // "ab" and count 2. A lone '\n' or '\r' drops the count by 1.
                    if (endChar != '\n' && endChar != '\r') {
                        currentLine = twoCharsStr.substring(iLineCount, lineEndIndex + 1);
                    } else {
                        // 去掉行尾的\r、\n或\r\n
                        if (lineEndIndex - 1 >= iLineCount && twoCharsStr.charAt(lineEndIndex - 1) == '\r') {
                            currentLine = twoCharsStr.substring(iLineCount, lineEndIndex - 1);
                            lineCharCounts[a]--;
                        } else {
                            currentLine = twoCharsStr.substring(iLineCount, lineEndIndex);
                        }
                        lineCharCounts[a]--;
                    }
                    iLineCount += dynamicTerminatorLength;
                    spaces[a] = (oCharCount - lineCharCounts[a]);

                    // charBuffer is a static list shared by all instances. It is cleared before
                    // each glyph creation, and its first element is read back as the line's
                    // characters.
                    charBuffer.clear();
                    this.glyphVectors[a] = lineCharCounts[a] > 0 ? TextFontHelper.createGlyphVectorsWithFallback(frc, currentLine, font, reversed, charBuffer,
                            twoChar, loffset) : null;

                    lineTexts[a] = currentLine;

                    if (glyphVectors[a] != null) 
                    {
                        // Scans twoCharsStr from index 0 through this line's end, and lowers the
                        // count once for each character that is both in the Tibetan range and
                        // combining.
                        for (int k = 0; k <= lineEndIndex; k++) 
                        {
                            if (FontLayoutUtil.isTibetanRange(twoCharsStr.charAt(k)) 
                                    && FontLayoutUtil.isTibetanCombining(twoCharsStr.charAt(k))) 
                            {
                                lineCharCounts[a]--;
                            }
                        }
                        
                        charsPerLine[a] = (char[]) charBuffer.get(0);

                        double lineWidth = 0.0; // 当前排的宽度
                        double shiftPos = 0.0; // 之前字形的累计宽度，用于字间距
                        for (int k = 0, len = this.glyphVectors[a].length; k < len; k++) {
                            GlyphVector gv = this.glyphVectors[a][k];
                            char ch = charsPerLine[a][k];

                            boolean keepUpright = FontUtils.isRotationExempt(ch);
                            boolean isWide = FontUtils.isWideChar(ch, true);
                            // When reversed, wide characters that are not exempt from rotation are
                            // turned -90 degrees about their visual centre. Some characters and
                            // italic fonts then get their glyph position moved using the bounds
                            // before and after rotation.
                            if (reversed && isWide && !keepUpright) 
                            {
                                // 反转时宽字符旋转-90度
                                Rectangle2D visBound = gv.getVisualBounds();
                                otherAf.setToRotation(-Math.PI / 2, visBound.getCenterX(), visBound.getCenterY());
                                gv.setGlyphTransform(0, otherAf);

                                if (FontUtils.needsPositionFix(ch)) {
                                    Rectangle2D rotatedBound = gv.getVisualBounds();
                                    Point2D identPoint = gv.getGlyphPosition(0);
                                    Rectangle2D logicalBound = gv.getLogicalBounds();
                                    double d;
                                    if (rotatedBound.getWidth() > logicalBound.getWidth() / 2.0) {
                                        d = -visBound.getMinY();
                                    } else {
                                        d = !isItalic ? -visBound.getMinY() + visBound.getWidth()
                                                : visBound.getMaxY() + rotatedBound.getHeight();
                                    }
                                    identPoint.setLocation(identPoint.getX() + visBound.getX() - rotatedBound.getX(),
                                            identPoint.getY() + (logicalBound.getY() + d));
                                    gv.setGlyphPosition(0, identPoint);
                                } else if (isItalic) {
                                    Rectangle2D logicalBound = gv.getLogicalBounds();
                                    Point2D identPoint = gv.getGlyphPosition(0);
                                    identPoint.setLocation(identPoint.getX(), identPoint.getY() - logicalBound.getMaxY());
                                    gv.setGlyphPosition(0, identPoint);
                                }
                            } 
                            else if (reversed && isItalic && isWide) 
                            {
                                Rectangle2D visBound = gv.getVisualBounds();
                                Point2D identPoint = gv.getGlyphPosition(0);
                                identPoint.setLocation(identPoint.getX(), identPoint.getY() - visBound.getMaxY());
                                gv.setGlyphPosition(0, identPoint);
                            }

                            // A glyph with zero logical width is charged the advance of "H", both
                            // in the line width and in the shift of later glyphs.
                            double swidth = gv.getLogicalBounds().getWidth();
                            lineWidth += (swidth != 0.0 ? swidth : layout.getAdvance());

                            // 按字间距平移字形
                            if (shiftPos != 0.0) 
                            {
                                for (int l = 0; l < gv.getNumGlyphs(); l++) 
                                {
                                    Point2D point = gv.getGlyphPosition(l);
                                    point.setLocation(point.getX() + shiftPos * fontScale, point.getY());
                                    gv.setGlyphPosition(l, point);
                                }
                            }

                            if (k != len - 1) 
                            {
                                shiftPos += (swidth != 0.0 ? swidth : layout.getAdvance());
                            } 
                            else 
                            {
                                lineWidth += shiftPos * (fontScale - 1.0);
                            }
                        }

                        lineWidths[a] = lineWidth;
                        // The strict comparison keeps the first of several equally wide lines as
                        // longestLine.
                        if (lineWidth > maxWidth) 
                        {
                            maxWidth = lineWidth;
                            longestLine = a;
                        }
                    } 
                    else 
                    {
                        lineWidths[a] = 0.0;
                    }

                }
            }

            // Cleared by subtraction, which works because this block only runs when the bit is
            // set. NEED_LAYOUT is left for createPath to clear.
            stateFlags -= NEED_MEASURE;
        }
    }

    /**
     * 计算文本首部（以及可选的尾部）空白所占的宽度。
     * 
     * @param text        文本
     * @param leadingOnly 为true时只计算首部空白
     * @return 空白宽度
     */
    private final int measureSpacePadding(String text, boolean leadingOnly) {
        // The leading run of space, no-break space and tab adds spaceWidth each, and an
        // ideographic space adds twice that. The sum is truncated to int after every step.
        // Example: spaceWidth 3.6 and two spaces give 3, then 6.
        int count = 0;
        int padding = 0;
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);
            if (ch != ' ' && ch != '\u00a0' && ch != '\t') {
                if (ch != '\u3000') {
                    break;
                }
                // 全角空格按两个空格宽度计算
                padding = (int) (padding + spaceWidth * 2.0F);
                count++;
            } else {
                padding = (int) (padding + spaceWidth);
                count++;
            }
        }
        if (!leadingOnly) {
            // The trailing scan stops where the leading run ended, so an all-blank line is counted
            // only once.
            int start = count;
            for (int i = length - 1; i >= start; i--) {
                char ch = text.charAt(i);
                if (ch != ' ' && ch != '\u00a0' && ch != '\t') {
                    if (ch != '\u3000') {
                        return padding;
                    }
                    padding = (int) (padding + spaceWidth * 2.0F);
                    count++;
                } else {
                    padding = (int) (padding + spaceWidth);
                    count++;
                }
            }
            return padding;
        }
        return padding;
    }

    /**
     * 拆分文本行，返回每个文本行的字符数
     * <p>
     * 此方法将输入的文本内容按照换行符拆分为多行， 并返回每行的字符数数组（包含行结束符）。
     * 
     * @param content 要拆分的文本内容
     * @return 每行的字符数数组
     */
    private final int[] splitLines(String content) {
        // 字符计数
        int len = 0;
        // 总行数
        int lineCount = 0;
        // Example: "ab\r\ncd\n" gives [4, 3], with "\r\n" counted as one break that is 2
        // characters long. A trailing break adds no empty line after it. "ab" gives [2].
        ArrayList allLineLength = new ArrayList();
        for (int i = 0, clen = content.length(); i < clen; i++) 
        {
            len++;
            char ch = content.charAt(i);

            if (ch == '\r') 
            {
                lineCount++;
                // \r\n算作一个行结束
                if (i < clen - 1 && content.charAt(i + 1) == '\n') 
                {
                    len++;
                    i++;
                }
                allLineLength.add(Integer.valueOf(len));
                len = 0;
            } 
            else if (ch == '\n') 
            {
                lineCount++;
                allLineLength.add(Integer.valueOf(len));
                len = 0;

            } 
            else if (i == clen - 1) 
            {
                lineCount++;
                allLineLength.add(Integer.valueOf(len));
            }
        }

        // 空文本时按一行处理
        int td = allLineLength.size();
        // Empty input makes no iterations, so a single line of length 0 is returned. The result
        // therefore always has at least one entry.
        if (td == 0) 
        {
            allLineLength.add(Integer.valueOf(content.length()));
            td++;
        }

        // 数组化。
        int[] lengthArray = new int[td];
        for (int i = 0; i < td; i++) 
        {
            lengthArray[i] = ((Integer) allLineLength.get(i)).intValue();
        }
        
        return lengthArray;

    }

    /**
     * 计算各排组的纵向跨度，并把组内各排均匀错开，使每组都达到最大跨度。
     * 
     * @param paths 每排的路径数组
     * @param pathNum 排组数量
     * @param breakIndices 断点索引数组
     */
    private final void adjustLineSpacing(GeneralPath[] paths, int pathNum, int[] breakIndices) 
    {
        if (layoutType == 31) 
        {
            // 两组
            double widthUpside = 0D;
            double widthDownside = 0D;
            if (!reversed) 
            {
                widthUpside = measureRange(paths, 0, breakIndices[0]);
                widthDownside = measureRange(paths, breakIndices[0], lineCount);
            } 
            else 
            {
                // When reversed, lines run bottom to top, so the ranges are mirrored from
                // lineCount and the shifts below are negated.
                widthUpside = measureRange(paths, lineCount - breakIndices[0], lineCount);
                widthDownside = measureRange(paths, 0, breakIndices[0]);
            }
            
            // 取最大跨度
            maxExtent = widthUpside > widthDownside ? widthUpside : widthDownside;

            // 上组每排平均分摊的偏移
            double amountUpside = 0d;
            if (breakIndices[0] > 1) 
            {
                amountUpside = (maxExtent - widthUpside) / (breakIndices[0] - 1);
            }
            // 下组每排平均分摊的偏移
            double amountDownside = 0d;
            // The lower band has lineCount / 2 lines, the same as lineCount minus the first break
            // index.
            int lens = lineCount / 2;
            if (lens > 1) 
            {
                amountDownside = (maxExtent - widthDownside) / (lens - 1);
            }
            if (!reversed) 
            {
                shiftPaths(paths, 0, breakIndices[0], amountUpside);
                shiftPaths(paths, breakIndices[0], lineCount, amountDownside);
            } 
            else 
            {
                shiftPaths(paths, lineCount - breakIndices[0], lineCount, -amountUpside);
                shiftPaths(paths, 0, breakIndices[0], -amountDownside);
            }
        } 
        else if (layoutType == 32 || layoutType == 16) 
        {
            // 三组，每组的跨度
            double[] everyWidth = new double[pathNum];

            // The three bands cover [0, b0), [b0, b1) and [b1, lineCount). Bands that do not exist
            // keep an extent of 0.
            if (!reversed) 
            {
                everyWidth[0] = measureRange(paths, 0, breakIndices[0]);
                if (pathNum > 1) 
                {
                    everyWidth[1] = measureRange(paths, breakIndices[0], breakIndices[1]);
                }
                if (pathNum > 2) 
                {
                    everyWidth[2] = measureRange(paths, breakIndices[1], lineCount);
                }
            } 
            else 
            {
                everyWidth[0] = measureRange(paths, lineCount - breakIndices[0], lineCount);
                if (pathNum > 1) 
                {
                    everyWidth[1] = measureRange(paths, lineCount - breakIndices[1], lineCount - breakIndices[0]);
                }
                if (pathNum > 2) 
                {
                    everyWidth[2] = measureRange(paths, 0, lineCount - breakIndices[1]);
                }
            }
            
            // 所有组中最大的跨度
            maxExtent = 0d;
            for (int z = 0; z < pathNum; z++) 
            {
                if (maxExtent < everyWidth[z]) 
                {
                    maxExtent = everyWidth[z];
                }
            }
            
            if (!reversed) 
            {
                double needShift = 0d;
                if (breakIndices[0] > 1) 
                {
                    needShift = (maxExtent - everyWidth[0]) / (breakIndices[0] - 1);
                }
                shiftPaths(paths, 0, breakIndices[0], needShift);

                if (pathNum > 1) 
                {
                    int lens = breakIndices[1] - breakIndices[0];
                    needShift = 0d;
                    if (lens > 1) 
                    {
                        needShift = (maxExtent - everyWidth[1]) / (lens - 1);
                    }

                    shiftPaths(paths, breakIndices[0], breakIndices[1], needShift);
                }

                if (pathNum > 2) 
                {
                    int lens = lineCount - breakIndices[1];
                    needShift = 0d;
                    if (lens > 1) 
                    {
                        needShift = (maxExtent - everyWidth[2]) / (lens - 1);
                    }
                    shiftPaths(paths, breakIndices[1], lineCount, needShift);
                }
            } 
            else 
            {
                double needShift = 0d;
                if (breakIndices[0] > 1) 
                {
                    needShift = (maxExtent - everyWidth[0]) / (breakIndices[0] - 1);
                }
                shiftPaths(paths, lineCount - breakIndices[0], lineCount, -needShift);

                if (pathNum > 1) 
                {
                    int lens = breakIndices[1] - breakIndices[0];
                    needShift = 0d;
                    if (lens > 1) 
                    {
                        needShift = (maxExtent - everyWidth[1]) / (lens - 1);
                    }

                    shiftPaths(paths, lineCount - breakIndices[1], lineCount - breakIndices[0], -needShift);
                }

                if (pathNum > 2) 
                {
                    int lens = lineCount - breakIndices[1];
                    needShift = 0d;
                    if (lens > 1) 
                    {
                        needShift = (maxExtent - everyWidth[2]) / (lens - 1);
                    }
                    shiftPaths(paths, 0, lineCount - breakIndices[1], -needShift);
                }
            }
        } 
        else 
        {
            // 一组
            maxExtent = measureRange(paths, 0, lineCount);
        }
    }

    /**
     * The first path of the range stays in place, and path i moves by amount × (i − start). A zero
     * amount or a null path causes no change.
     */
    private final void shiftPaths(GeneralPath[] paths, int start, int stop, double amount) 
    {
        if (amount != 0) 
        {
            AffineTransform af = ShapeObjectUtils.getSharedTransform();
       
            for (int i = start + 1; i < stop; i++) 
            {
                if (paths[i] == null) 
                {
                    continue;
                }
                af.setToTranslation(0, amount * (i - start));
                paths[i].transform(af);
            }
        }

    }

    /**
     * paths[start]到paths[end - 1]的纵向跨度，首尾空行按行高计算
     */
    private final double measureRange(GeneralPath[] paths, int start, int end) 
    {
        // Leading and trailing empty lines (null or zero height) add one lineHeight each. Between
        // them, the distance from the top of the first non-empty path to the bottom of the last is
        // added. Example: [empty, A at y 0 h 20, B at y 30 h 20] with lineHeight 25 gives 25 + 50
        // = 75.
        double offset = 0d;

        int st = start;
        int en = end;

        // 首部的空行
        while (st < en) 
        {
            if (paths[st] != null && paths[st].getBounds().height != 0) 
            {
                break;
            } 
            else 
            {
                st++;
                offset += lineHeight;
            }
        }

        // 尾部的空行
        while (st < en) 
        {
            if (paths[en - 1] != null && paths[en - 1].getBounds().height != 0) 
            {
                break;
            } 
            else 
            {
                en--;
                offset += lineHeight;
            }
        }

        if (st < en) 
        {
            Rectangle2D bound1 = paths[st].getBounds2D();
            Rectangle2D endPos = null;
            if (st != en - 1) 
            {
                endPos = paths[en - 1].getBounds2D();
            } 
            else 
            {
                endPos = bound1;
            }

            // Reversed ranges have their first path lowest, so the extent runs from the last
            // path's top to the bottom of the first path.
            if (!reversed) 
            {
                offset += (endPos.getY() - bound1.getY() + endPos.getHeight());
            } 
            else 
            {
                offset += (bound1.getY() - endPos.getY() + bound1.getHeight());
            }
        }
        
        return offset;
    }

    /**
     * 根据行号确定该行所属的排组下标。
     * 
     * @param currentIndex 当前行索引
     * @param alignLine 当前排组下标
     * @param breakIndices 断点索引数组
     * @return 排组下标
     */
    private final int selectLineIndex(int currentIndex,int alignLine, int[] breakIndices) 
    {
        // Moves the band index at most one step per call, once the line passes a break. Reversed
        // mode checks the mirrored index lineCount − 1 − i and steps down. Other types always stay
        // in band 0.
        if (layoutType == 31) 
        {
            if (!reversed) 
            {
                if (alignLine == 0) 
                {
                    if (currentIndex >= breakIndices[0]) 
                    {
                        alignLine++;
                    }
                }
            } 
            else 
            {
                if (alignLine == 1) 
                {
                    if (lineCount - 1 - currentIndex < breakIndices[0]) 
                    {
                        alignLine--;
                    }
                }
            }

        } 
        else if (layoutType == 32 || layoutType == 16) 
        {
            if (!reversed) 
            {
                if (alignLine == 0) 
                {
                    if (currentIndex >= breakIndices[0] && currentIndex < breakIndices[1]) 
                    {
                        alignLine++;
                    }
                } 
                else if (alignLine == 1) 
                {
                    if (currentIndex >= breakIndices[1]) 
                    {
                        alignLine++;
                    }
                }
            } 
            else 
            {
                int fixedLineIndex = lineCount - 1 - currentIndex;
                if (alignLine == 2) 
                {
                    if (fixedLineIndex < breakIndices[1]) 
                    {
                        alignLine--;
                    }
                } 
                else if (alignLine == 1) 
                {
                    if (fixedLineIndex < breakIndices[0]) 
                    {
                        alignLine--;
                    }
                }
            }
        }
        return alignLine;
    }

    /**
     * 计算每个排组首尾的空行数量。
     * 
     * @param paths 路径数组
     * @param pathNum 排组数量
     * @param breakIndices 断点索引数组
     * @return 空行数量数组，每组依次为首部和尾部
     */
    private final int[] countEmptyEnds(GeneralPath[] paths, int pathNum, int[] breakIndices)
    {
        // Counts for bands that do not exist stay 0. layoutLines reads only the leading counts, at
        // even indices.
        int[] numOfEmptyLine = new int[pathNum * 2];
        if (layoutType == 31) 
        {
            numOfEmptyLine[0] = countEmptyPaths(paths, 0, breakIndices[0], true);
            numOfEmptyLine[1] = countEmptyPaths(paths, 0, breakIndices[0], false);
            if (pathNum > 1) 
            {
                numOfEmptyLine[2] = countEmptyPaths(paths, breakIndices[0], lineCount, true);
                numOfEmptyLine[3] = countEmptyPaths(paths, breakIndices[0], lineCount, false);
            }
        } 
        else if (layoutType == 32 || layoutType == 16) 
        {
            numOfEmptyLine[0] = countEmptyPaths(paths, 0, breakIndices[0], true);
            numOfEmptyLine[1] = countEmptyPaths(paths, 0, breakIndices[0], false);

            if (pathNum > 1) 
            {
                numOfEmptyLine[2] = countEmptyPaths(paths, breakIndices[0], breakIndices[1], true);
                numOfEmptyLine[3] = countEmptyPaths(paths, breakIndices[0], breakIndices[1], false);
            }
            if (pathNum > 2) 
            {
                numOfEmptyLine[4] = countEmptyPaths(paths, breakIndices[1], lineCount, true);
                numOfEmptyLine[5] = countEmptyPaths(paths, breakIndices[1], lineCount, false);
            }
        } 
        else 
        {
            numOfEmptyLine[0] = countEmptyPaths(paths, 0, lineCount, true);
            numOfEmptyLine[1] = countEmptyPaths(paths, 0, lineCount, false);
        }
        
        return numOfEmptyLine;
    }

    /**
     * 计算空路径的数量
     */
    private final int countEmptyPaths(GeneralPath[] paths, int start,int stop, boolean head) 
    {
        // Counts null or zero-height paths from the head or the tail and stops at the first one
        // with height. In an all-empty range, both directions count every line.
        int count = 0;
        if (head) 
        {
            // 头部的空行
            for (int i = start; i < stop; i++) 
            {
                if (paths[i] == null || paths[i].getBounds().height == 0D) 
                {
                    count++;
                } 
                else 
                {
                    break;
                }
            }
        } 
        else 
        {
            // 尾部的空行
            for (int i = stop - 1; i >= start; i--) 
            {
                if (paths[i] == null || paths[i].getBounds().height == 0D) 
                {
                    count++;
                } 
                else 
                {
                    break;
                }
            }
        }
        
        return count;
    }

    /**
     * 根据布局类型和行数，计算断点索引。
     * 断点用于指示排列时的分组边界。
     * 
     * @param pathNum 路径数量，此参数未使用
     * @return 断点索引数组
     */
    private int[] computeBreakIndices(int pathNum) 
    {
        // Type 31 has one break at lineCount − lineCount / 2, so 5 lines split 3 and 2. Types 32
        // and 16 break at the rounded-up third and after (lineCount + 1) / 3 more lines: 7 lines
        // split 3, 2, 2 and 5 lines split 2, 2, 1. Other types return null.
        int[] breakIndices = null;
        int rNum = 0;
        if (layoutType == 31) 
        {
            pathNum = 1;
            breakIndices = new int[pathNum];
            breakIndices[0] = lineCount - lineCount / 2; 
        } 
        else if (layoutType == 32 || layoutType == 16) 
        {
            rNum = lineCount / 3;
            if (lineCount % 3 != 0) 
            {
                rNum = rNum + 1;
            }
            int rLineNum = (lineCount + 1) / 3;
            pathNum = 2;
            breakIndices = new int[pathNum];
            breakIndices[0] = rNum;
            breakIndices[1] = rNum + rLineNum;
        }

        return breakIndices;
    }

    /**
     * 上下两个排组分别变形
     * 
     * @param paths
     * @param width
     * @param pathHeight
     * @param x
     * @param y
     */
    private final void layoutTwoLineArc(GeneralPath[] paths, float width, float pathHeight, float[] x, float[] y) 
    {
        // Clamps y[0] into [0, 1] in the caller's array. Only element 0 of the scaled copy is set.
        // Example: y[0] 0.7 gives 1.4 for the upper band and 0.4 for the lower band.
        int pathNum = paths.length;
        if (pathNum <= 0) 
        {
            return;
        }

        AffineTransform af = ShapeObjectUtils.getSharedTransform();
        float[] yNew = new float[y.length];
        
        if (y[0] < 0) 
        {
            y[0] = 0f;
        } 
        else if (y[0] > 1) 
        {
            y[0] = 1f;
        }
        yNew[0] = y[0] * 2;
        // 每组高度
        float newHeight = (float) (pathHeight * 0.9375 / 2);
        // With exactly two lines, each band holds one line, which is centred vertically in the
        // band height before warping.
        if (lineCount == 2) 
        {
            centerVertically(paths[0], af, newHeight);
        }

        paths[0] = WordArtPathBuilder.buildPath(paths[0], 28, x, yNew, width, newHeight);

        if (pathNum > 1) 
        {
            yNew[0] = yNew[0] - 1;
            if (lineCount / 2 == 1) 
            {
                centerVertically(paths[1], af, newHeight);
            }
            paths[1] = WordArtPathBuilder.buildPath(paths[1], 30, x, yNew, width, newHeight);

            // 下组移到下半部分并留出间距
            af.setToTranslation(0, pathHeight / 2 + (SPACING_RATIO * pathHeight) / 2);
            paths[1].transform(af);
        }
    }

    /**
     * 上中下三个排组分别变形
     * 
     * @param paths
     * @param pathWidth
     * @param pathHeight
     * @param x
     * @param y
     * @param breakIndices
     */
    private final void layoutThreeLineArc(GeneralPath[] paths, float pathWidth, float pathHeight, float[] x, float[] y, int[] breakIndices)
    {

        // Clamps each y into [0, 0.5] in the caller's array and triples it. Example: 0.4 gives 1.2
        // for the top band, 0.2 for the middle band and -0.2 in element 0 for the bottom band.
        int pathNum = paths.length;
        if (pathNum <= 0) 
        {
            return;
        }

        AffineTransform af = ShapeObjectUtils.getSharedTransform();
        // 控制点偏移限制在0～0.5
        float[] newY = new float[y.length];
        int len = newY.length;
        for (int i = 0; i < len; i++) 
        {
            if (y[i] < 0) 
            {
                y[i] = 0f;
            } 
            else if (y[i] > 0.5) 
            {
                y[i] = 0.5f;
            }
            newY[i] = y[i] * 3;
        }

        // 每组高度
        float newHeight = (float) (pathHeight * 0.9183333333333333 / 3);

        // A band holding a single line is centred vertically in the band height before its warp.
        if (breakIndices[0] == 1) 
        {
            centerVertically(paths[0], af, newHeight);
        }

        paths[0] = WordArtPathBuilder.buildPath(paths[0], 28, x, newY,
                        pathWidth, newHeight);

        if (pathNum > 1) 
        {
            for (int i = 0; i < newY.length; i++) 
            {
                newY[i] = newY[i] - 1;
            }
            
            if (breakIndices[1] - breakIndices[0] == 1) 
            {
                centerVertically(paths[1], af, newHeight);
            }

            paths[1] = WordArtPathBuilder.buildPath(paths[1], 26, x, newY, pathWidth, newHeight);

            // The middle band moves down one band height plus the small spacing; the bottom band
            // moves down two band heights plus a fixed fraction of the height.
            af.setToTranslation(0, newHeight + SPACING_RATIO_SMALL * pathHeight);
            paths[1].transform(af);
            if (pathNum > 2) 
            {
                newY[0] = newY[0] * (-1);
                if (lineCount - breakIndices[1] == 1) 
                {
                    centerVertically(paths[2], af, newHeight);
                }

                paths[2] = WordArtPathBuilder.buildPath(paths[2], 30, x, newY, pathWidth, newHeight);
                af.setToTranslation(0, newHeight * 2 + 0.08166666666666667 * pathHeight);
                paths[2].transform(af);
            }
        }
    }

    /**
     * 弯曲波形布局：上中下三个排组分别缩放、定位并变形。
     * 
     * @param curvePaths 排组路径数组
     * @param curveWidth 宽度
     * @param curveHeight 高度
     * @param moveX 控制点的x比例数组
     * @param moveY 控制点的y比例数组
     * @param breakIndices 断点索引数组
     * @param emptyLineNums 各排组首尾空行数量
     * @param alignment 对齐方式
     */
    private final void layoutCurvedWave(GeneralPath[] curvePaths, float curveWidth, float curveHeight, float[] moveX, float[] moveY, int[] breakIndices,int[] emptyLineNums, int alignment) {
        // Only element 0 of the control arrays is copied and used. The top and bottom bands are
        // warped by buildPathAdjusted; the middle band is only scaled and placed.
        AffineTransform af = ShapeObjectUtils.getSharedTransform();
        float[] moveXs = new float[moveX.length];
        float[] moveYs = new float[moveY.length];
        moveXs[0] = moveX[0];
        moveYs[0] = moveY[0];

        // 控制点相对中心的角度（度）
        double controlAngle = -WordArtGeometry.ellipseAngle(1.0, 1.0,
                Math.toDegrees(WordArtGeometry.angleBetweenCoords(0.5, 0.5, moveXs[0], moveYs[0])));
        // 控制点到中心的相对距离
        double wavePercent = Point.distance(moveXs[0], moveYs[0], 0.5, 0.5) / 0.5;
        // The control point's distance from the centre, relative to 0.5, is kept at least 1/3.
        // Example: (0.5, 0.6) is at 0.2, so it is pushed out to 1/3 along the same angle.
        if (wavePercent < 0.3333333333333333) 
        {
            // 距离过小时按最小距离处理
            wavePercent = 0.3333333333333333;
            moveXs[0] = (float) (wavePercent * Math.cos(Math.toRadians(controlAngle)) * 0.5 + 0.5);
            moveYs[0] = (float) (-wavePercent * Math.sin(Math.toRadians(controlAngle)) * 0.5 + 0.5);
        }
        double semiStandardDistancePercent = 1.0 - wavePercent;
        double angle = 360.0 - Math.toDegrees(WordArtGeometry.angleBetweenCoords(curveWidth / 2.0F, curveHeight / 2.0F,
                moveX[0] * curveWidth, moveY[0] * curveHeight));
        // The band ellipse's half-axis factors grow with the control distance: (W + W ×
        // wavePercent) / 4.
        double w1 = (curveWidth + curveWidth * (1.0 - semiStandardDistancePercent)) / 4.0;
        double h1 = (curveHeight + curveHeight * (1.0 - semiStandardDistancePercent)) / 4.0;

        // 上下组可用的弧长
        double firstLine;
        // firstLine is the arc length available to the outer bands. It depends on which quadrant
        // the control angle falls in, with half the perimeter at 0, 180 and 360 degrees.
        if (!(angle < 90.0) && (!(angle > 180.0) || !(angle < 270.0))) 
        {
            if (angle > 90.0 && angle < 180.0 || angle > 270.0 && angle < 360.0) 
            {
                double dx;
                if (angle > 90.0 && angle < 180.0) 
                {
                    dx = 180.0 - angle;
                } 
                else 
                {
                    dx = 360.0 - angle;
                }
                firstLine = 2.0 * WordArtGeometry.ellipseArcApprox(w1, h1, dx);
            } 
            else 
            {
                firstLine = 0.0;
                if (angle == 180.0 || angle == 360.0 || angle == 0.0) 
                {
                    firstLine = WordArtGeometry.ellipsePerimeter(w1, h1) / 2.0;
                }
            }
        } 
        else 
        {
            double dx;
            if (angle > 90.0) 
            {
                dx = angle - 180.0;
            } 
            else 
            {
                dx = angle;
            }
            firstLine = WordArtGeometry.ellipsePerimeter(w1, h1) - 2.0 * WordArtGeometry.ellipseArcApprox(w1, h1, dx);
        }

        // 中间组的高度和宽度
        double pHeight = curveHeight * semiStandardDistancePercent / 2.0;
        double px = curveWidth * (1.0 - semiStandardDistancePercent)
                * Math.cos(Math.asin(pHeight / (curveHeight * (1.0 - semiStandardDistancePercent))));

        int groupSize = lineCharCounts.length / 3;
        int midMax = 0;
        int topMax = 0;
        int bottomMax = 0;
        double maxCount = 0.0;
        for (int k = 0, len = lineCharCounts.length; k < len; k++) 
        {
            if (maxCount < lineCharCounts[k]) 
            {
                maxCount = lineCharCounts[k];
            }
        }
        // 每个字符占的宽度
        double unit;
        if (lineCharCounts.length < 2) 
        {
            unit = firstLine / maxCount;
        } 
        else 
        {
            // The middle band's line range, in step with computeBreakIndices. Example: 7 lines
            // give 3 to 4; 5 lines give 2 to 3.
            int midStart = lineCharCounts.length % 3 < 2 ? groupSize + lineCharCounts.length % 3
                    : groupSize + lineCharCounts.length % 3 - 1;
            int midEnd = midStart + groupSize - 1 + (lineCharCounts.length % 3 == 2 ? 1 : 0);
            if (midStart != midEnd) 
            {
                for (int k = midStart; k <= midEnd; k++) 
                {
                    if (midMax < lineCharCounts[k]) 
                    {
                        midMax = lineCharCounts[k];
                    }
                }
                if (midMax == 0) 
                {
                    unit = firstLine / maxCount;
                } 
                else 
                {
                    // The width unit per character fits the middle band's longest line into px.
                    // When that band is empty, the longest line overall is fitted to firstLine
                    // instead.
                    unit = px / midMax;
                }
            } 
            else 
            {
                midMax = lineCharCounts[midStart];
                if (midMax == 0) 
                {
                    unit = firstLine / maxCount;
                } 
                else 
                {
                    unit = px / midMax;
                }
            }
        }
        int topEnd = lineCharCounts.length % 3 >= 1 ? groupSize + 1 : groupSize;
        for (int k = 0; k < topEnd; k++) 
        {
            if (topMax < lineCharCounts[k]) 
            {
                topMax = lineCharCounts[k];
            }
        }
        if (lineCharCounts.length >= 3) 
        {
            for (int k = groupSize * 2 + lineCharCounts.length % 3, len = lineCharCounts.length; k < len; k++) 
            {
                if (bottomMax < lineCharCounts[k]) 
                {
                    bottomMax = lineCharCounts[k];
                }
            }
        } 
        else 
        {
            bottomMax = 0;
        }
        // Caps the unit so the longest line of all still fits within firstLine.
        if (maxCount > firstLine / unit) 
        {
            unit = firstLine / maxCount;
        }

        int pathNum = curvePaths.length;
        double scaleY0 = pHeight * 3.0 / curveHeight;
        if (pathNum > 0) 
        {
            double scaleX0;
            double offsetX0;
            // An empty band is scaled to zero size, so nothing of it is visible.
            if (topMax == 0) 
            {
                scaleX0 = 0.0;
                offsetX0 = 0.0;
                scaleY0 = 0.0;
            } 
            else 
            {
                if (breakIndices[0] == 1) 
                {
                    centerVertically(curvePaths[0], af, curveHeight / 3.0F);
                }
                if (alignment == 4) 
                {
                    unit = firstLine / topMax;
                }
                // The top band is scaled to unit × topMax wide and centred. translate is
                // concatenated before scale, so the scale is applied to the path first.
                scaleX0 = unit * topMax / curvePaths[0].getBounds2D().getWidth();
                offsetX0 = (curveWidth - unit * topMax) / 2.0;
            }
            af.setToTranslation(offsetX0, 0.0);
            af.scale(scaleX0, scaleY0);
            curvePaths[0].transform(af);
            curvePaths[0] = WordArtPathBuilder.buildPathAdjusted(curvePaths[0], 13, moveXs, moveYs, curveWidth, curveHeight,
                    lineCharCounts, alignment);
            if (pathNum > 1) 
            {
                double offsetX1;
                double offsetY1;
                double scaleX1;
                double scaleY1;
                if (midMax == 0) 
                {
                    offsetX1 = 0.0;
                    offsetY1 = 0.0;
                    scaleX1 = 0.0;
                    scaleY1 = 0.0;
                } 
                else 
                {
                    if (alignment == 4) 
                    {
                        unit = px / midMax;
                    }
                    scaleX1 = unit * midMax / curvePaths[1].getBounds2D().getWidth();
                    // The middle band is placed by alignment within the chord px: 1 starts at its
                    // left edge, 3 ends at its right edge, and anything else centres it.
                    if (alignment == 1) 
                    {
                        offsetX1 = (curveWidth - px) / 2.0;
                    } 
                    else if (alignment == 3) 
                    {
                        offsetX1 = (curveWidth + px) / 2.0 - unit * midMax - curvePaths[1].getBounds2D().getX() * scaleX1;
                    } 
                    else 
                    {
                        offsetX1 = (curveWidth - unit * midMax) / 2.0 - curvePaths[1].getBounds2D().getX() * scaleX1;
                    }
                    offsetY1 = (curveHeight - pHeight) / 2.0;
                    scaleY1 = pHeight * 3.0 / curveHeight;
                }
                af.setToTranslation(offsetX1, offsetY1);
                af.scale(scaleX1, scaleY1);
                curvePaths[1].transform(af);
                if (pathNum > 2) 
                {
                    double scaleX2;
                    double scaleY2;
                    double offsetX2;
                    double offsetY2;
                    if (bottomMax == 0) 
                    {
                        scaleX2 = 0.0;
                        scaleY2 = 0.0;
                        offsetX2 = 0.0;
                        offsetY2 = 0.0;
                    } 
                    else 
                    {
                        if (alignment == 4) 
                        {
                            unit = firstLine / bottomMax;
                        }
                        if (lineCount - breakIndices[1] == 1) 
                        {
                            centerVertically(curvePaths[2], af, curveHeight / 3.0F);
                        }
                        scaleX2 = unit * bottomMax / curvePaths[2].getBounds2D().getWidth();
                        // The bottom band is centred like the top band and moved down to
                        // curveHeight − pHeight before warping.
                        offsetX2 = (curveWidth - unit * bottomMax) / 2.0 - curvePaths[2].getBounds2D().getX() * scaleX2;
                        offsetY2 = curveHeight - pHeight;
                        scaleY2 = pHeight * 3.0 / curveHeight;
                    }
                    af.setToTranslation(offsetX2, offsetY2);
                    af.scale(scaleX2, scaleY2);
                    curvePaths[2].transform(af);
                    curvePaths[2] = WordArtPathBuilder.buildPathAdjusted(curvePaths[2], 14, moveXs, moveYs, curveWidth, curveHeight,
                            lineCharCounts, alignment);
                }
            }
        }
    }

    /**
     * Shifts the path down by (realHeight − height) / 2 from where it already is. Example: height
     * 20 in 60 moves it down 20. A zero-height path is left as is.
     */
    private final void centerVertically(GeneralPath path, AffineTransform af, double realHeight) {
        // 在给定高度内垂直居中
        Rectangle2D bound2d = path.getBounds2D();
        if (bound2d.getHeight() > 0D) {
            af.setToTranslation(0, (realHeight - bound2d.getHeight()) / 2);
            path.transform(af);
        }
    }
}
