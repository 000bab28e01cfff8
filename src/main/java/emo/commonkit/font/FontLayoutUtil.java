package emo.commonkit.font;

import com.ibm.icu.lang.UCharacter;

import app.doc.model.core.AttrSource;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.model.CellRef;
import app.geom.render.Container2;
import app.geom.render.LayoutNode;
import app.ui.font.FontStyleKey;
import app.text.run2.TextLine;
import app.attrs.CellFormat;
import app.attrs.DecodedText;
import app.doc.util.TextEditor;
import app.fields.CharInfo;
import app.text.run.CharStyle;
import app.text.run.DrawSurface;
import app.text.run.FillStyle;
import app.text.run.FlagUtil;
import app.text.run.ShapeStyle;
import app.fields.FieldManager;
import app.editor.input.DocumentPane;
import app.ui.layout.FlowNode;
import app.text.layout3.FlowPainter;
import app.text.layout3.GlyphLayout;
import app.ui.layout.LayoutThread;
import app.text.layout3.LayoutUtils;
import app.style2.TextEditUtil;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 字体布局核心工具类，处理多语言文本的字体解析、缓存管理、脚本分析、字形布局等功能
 */
public class FontLayoutUtil {

    // 脚本类别常量
    public static final byte CLASS_OTHER = 0;   // 其他脚本
    public static final byte CLASS_ARABIC = 1;  // 阿拉伯脚本
    public static final byte CLASS_MONGOLIAN = 2;   // 蒙古脚本
    public static final byte CLASS_TIBETAN = 3; // 藏文脚本
    public static final byte CLASS_DEVANAGARI = 4;  // 梵文脚本

    // 样式常量
    public static final byte STYLE_AUTO = 0;
    public static final byte STYLE_ARABIC = 1;
    public static final byte STYLE_MONGOLIAN = 2;
    public static final byte STYLE_TIBETAN = 3;
    public static final byte STYLE_DEVANAGARI = 4;

    public static final FontRenderContext RENDER_CONTEXT = new FontRenderContext(null, true, true);   // 字体渲染上下文，启用抗锯齿和小数度量
    public static final byte LAYOUT_MODE_3 = 3;

    public static final byte CHAR_LINE_FEED = 10;    // 换行符
    public static final int NOT_A_CHAR = 0xFFFE;    // 无效字符标记

    public static final boolean ENABLE_FALLBACK = true;
    public static final boolean ENABLE_SHAPING = true;

    public static final byte BREAK_NONE = 0;
    public static final byte BREAK_ARABIC_JOIN = 1;
    public static final byte BREAK_MONGOLIAN_JOIN = 2;
    public static final byte BREAK_TIBETAN = 4;
    public static final byte BREAK_DEVANAGARI = 5;
    public static final byte BREAK_SPACE = 6;

    public static final byte ATTR_BIT_8 = 8;
    public static final byte ATTR_BIT_11 = 11;
    public static final byte ATTR_BIT_12 = 12;
    public static final byte ATTR_BIT_13 = 13;
    public static final byte ATTR_BIT_14 = 14;
    public static final byte ATTR_BIT_15 = 15;
    public static final byte ATTR_BIT_16 = 16;
    public static final byte ATTR_BIT_17 = 17;
    public static final byte ATTR_BIT_18 = 18;
    public static final byte ATTR_BIT_19 = 19;
    public static final byte ATTR_BIT_20 = 20;
    public static final byte ATTR_BIT_21 = 21;
    public static final byte ATTR_BIT_23 = 23;
    public static final byte ATTR_BIT_24 = 24;
    public static final byte ATTR_BIT_25 = 25;
    public static final byte ATTR_BIT_26 = 26;
    public static final byte ATTR_BIT_27 = 27;

    public static final byte MODE_DEFAULT = 0;  // 默认布局模式

    /**
     * 获取一个文字布局状态对象
     *
     * @return 可重用的TextLayoutState实例
     */
    public static TextLayoutState obtainLayoutState() {
        return FontObjectPool.INSTANCE.takeState();
    }

    /**
     * 归还一个已使用完毕的文字布局状态对象到池中
     *
     * @param state 要释放的TextLayoutState对象
     */
    public static void releaseLayoutState(TextLayoutState state) {
        FontObjectPool.INSTANCE.recycleState(state);
    }

    /**
     * 分配一个指定大小的字符数组
     *
     * @param size 请求的字符数组大小
     * @return 分配的字符数组
     */
    public static char[] allocChars(int size) {
        return FontObjectPool.INSTANCE.takeCharArray(size);
    }

    /**
     * 释放一个字符数组回对象池
     *
     * @param chars 要释放的字符数组
     */
    public static void freeChars(char[] chars) {
        FontObjectPool.INSTANCE.recycleCharArray(chars);
    }

    /**
     * 获取缓存的字形向量
     *
     * @param container 包含该字形向量的容器
     * @param key       字形向量的标识
     * @return 缓存的GlyphVector对象，可能为null
     */
    public static GlyphVector createGlyphVector(Container2 container, GlyphKey key) {
        return FontObjectPool.INSTANCE.getCachedGlyphVector(container, key);
    }

    /**
     * 缓存一个字形向量
     *
     * @param container 包含该字形向量的容器
     * @param key       字形向量的标识
     * @param vector    字形向量
     */
    public static void cacheGlyphVector(Container2 container, GlyphKey key, GlyphVector vector) {
        FontObjectPool.INSTANCE.cacheGlyphVector(container, key, vector);
    }

    /**
     * 标记某个容器的字形向量
     *
     * @param container 要标记的容器
     * @param flag      标记值
     */
    public static void markGlyphs(Container2 container, boolean flag) {
        FontObjectPool.INSTANCE.returnGlyphVectors(container, flag);
    }

    /**
     * 创建一个字形键
     *
     * @param str    字体族名
     * @param style  字体样式
     * @param chars  要渲染的字符数组
     * @param count  字符数
     * @return 创建的GlyphKey对象
     */
    public static GlyphKey createGlyphKey(String str, byte style, char[] chars, int count) {
        return FontObjectPool.INSTANCE.takeGlyphKey(str, style, chars, count);
    }

    /**
     * 释放一个字形键回对象池
     *
     * @param key 要释放的GlyphKey对象
     */
    public static void disposeGlyphKey(GlyphKey key) {
        FontObjectPool.INSTANCE.recycleGlyphKey(key);
    }

    /**
     * 获取对象池的数组对象
     *
     * @return 对象数组
     */
    public static Object[] obtainObjectPool() {
        return FontObjectPool.INSTANCE.takeObjectArray();
    }

    /**
     * 释放对象池的数组对象
     *
     * @param objects 要释放的对象数组
     */
    public static void releaseObjectPool(Object[] objects) {
        FontObjectPool.INSTANCE.recycleObjectArray(objects);
    }

    /**
     * 清空对象池数组
     *
     * @param objects 要清空的对象数组
     */
    public static void clearObjectPool(Object[] objects) {
        FontObjectPool.INSTANCE.clearObjectArray(objects);
    }

    /**
     * 布局文本段落
     * 委托给layoutGlyphRun进行实际布局，然后执行渲染
     *
     * @param start        段落起始位置
     * @param end          段落结束位置
     * @param limit        字符处理限制
     * @param limitRun     end之前使用的run
     * @param hint         用于字体解析的run
     * @param attrRange    接收字形布局的节点
     * @param altLimit     字形布局的偏移基准
     * @param styleSrc     样式来源run
     * @param altBase      解码文本的起始位置
     * @param offsetRef    附加的限制位置
     * @param style        形状样式
     * @param format       布局格式
     * @param charStyle    字符样式
     * @param isRtl        是否从右到左
     * @param dataSource   数据源
     * @param shapingMode  形状模式
     * @param state        文字布局状态
     * @return TextLayoutState 对象
     */
    public static TextLayoutState layoutSegment(long start, long end, long limit, TextRun limitRun,
                                                TextRun hint, LayoutNode attrRange, long altLimit, TextRun styleSrc,
                                                long altBase, long offsetRef, ShapeStyle style, CellFormat format,
                                                CharStyle charStyle, boolean isRtl, DocumentModel dataSource,
                                                short shapingMode, TextLayoutState state) {
        boolean hasTextStyle = style.textStyle != null;
        boolean charCacheEnabled = false;

        // 如果ShapeStyle包含TextStyle，设置字符缓存开关
        if (hasTextStyle) {
            charCacheEnabled = style.textStyle.isEnabled();
            style.textStyle.setEnabled(hasTextStyle);
        }

        // 如果当前位置超出已知的run范围，查找下一个run
        if (start >= state.length) {
            TextRun run = dataSource.getLeafElement(start);

            if (run != null) {
                state.length = run.getRunStart(dataSource);
                state.styleCode = run.getRunType(dataSource);
            } else {
                state.length = Long.MAX_VALUE;
                state.styleCode = 0;
            }
        }

        long effectiveAltBase = altBase;
        DecodedText decodedText = hasTextStyle ? style.textStyle.getDecoded() : null;

        // 如果没有预解码的文本，从数据源读取
        if (decodedText == null) {
            decodedText = dataSource.getText(start, Math.min(limit, 60));
            effectiveAltBase = start;
        }

        // 调用底层 layoutGlyphRun 进行实际布局
        TextLayoutState result = layoutGlyphRun(decodedText, start, end, Math.min(state.length, charStyle.startOffset == 2 ? Math.min(limit, offsetRef) : limit),
                limitRun, hint, attrRange, altLimit, effectiveAltBase, styleSrc, style, format, charStyle,
                isRtl, dataSource, hasTextStyle ? style.textStyle.isFlagged() : true, (short) charStyle.startOffset, shapingMode, state);

        // 复杂脚本时生成字形布局
        if (result.flags != 0) {
            renderRun(decodedText, start, result.position, effectiveAltBase, altBase, attrRange, dataSource, charStyle, result);
        }

        // 恢复ShapeStyle的字符缓存开关
        if (hasTextStyle) {
            style.textStyle.setEnabled(charCacheEnabled);
        }

        return result;
    }

    /**
     * 带样式上下文的段落布局方法
     * 实际布局逻辑复用自layoutGlyphRun，然后执行渲染
     */
    public static TextLayoutState layoutSegmentWithStyle(DecodedText decodedText, long start, long end,
                                                         long limit, TextRun limitRun,
                                                         TextRun hint, LayoutNode attrRange, long altLimit,
                                                         long decodedStart, TextRun styleSrc, long offsetRef,
                                                         ShapeStyle style, CellFormat format, CharStyle charStyle,
                                                         boolean isRtl, DocumentModel dataSource, boolean flagged,
                                                         boolean hasTextStyle, long effectiveLimit,
                                                         byte styleCode, short spanMode, short shapingMode,
                                                         TextLayoutState state) {
        boolean cacheEnabled = false;

        if (hasTextStyle) {
            cacheEnabled = style.textStyle.isEnabled();
            style.textStyle.setEnabled(hasTextStyle);
        }

        if (styleCode == 1 && start >= effectiveLimit) {
            TextRun run = dataSource.getLeafElement(start);

            if (run != null) {
                effectiveLimit = run.getRunStart(dataSource);
                styleCode = run.getRunType(dataSource);
            } else {
                effectiveLimit = Long.MAX_VALUE;
                styleCode = 0;
            }
        }

        long resolvedDecodedStart = decodedStart;

        if (decodedText == null) {
            decodedText = dataSource.getText(start, Math.min(limit, 60));
            resolvedDecodedStart = start;
        }

        TextLayoutState result = layoutGlyphRun(decodedText, start, end, styleCode == 1 ? Math.min(effectiveLimit, limit) : limit,
                limitRun, hint, attrRange, altLimit, resolvedDecodedStart, styleSrc, style, format,
                charStyle, isRtl, dataSource, flagged, spanMode, shapingMode, state);

        if (result.flags != 0) {
            renderRun(decodedText, start, result.position, resolvedDecodedStart, offsetRef, attrRange, dataSource, charStyle, result);
        }

        if (hasTextStyle) {
            style.textStyle.setEnabled(cacheEnabled);
        }

        return result;
    }

    /**
     * 布局单个字形运行区域，处理断点、重复布局检测
     * 1. 委托给findBreakRange确定可跳过的范围
     * 2. 委托给resolveRunFont解析字体
     * 3. 委托给isSameLayout检测后续run是否可合并
     */
    public static TextLayoutState layoutGlyphRun(DecodedText decodedText, long start, long end, long limit,
                                                 TextRun limitRun, TextRun hint, LayoutNode attrRange, long altLimit,
                                                 long decodedStart, TextRun styleSrc, ShapeStyle style,
                                                 CellFormat format, CharStyle charStyle, boolean isRtl,
                                                 DocumentModel dataSource, boolean flagged, short spanMode,
                                                 short shapingMode, TextLayoutState state) {

        // 如果范围过大（超过整数范围），使用end作为limit
        if (limit - start > Integer.MAX_VALUE) {
            limit = end;
        }

        // 标记模式 或者 当前位置没有缓存文本时，查找可跳过的范围
        if (flagged || !hasCachedGlyph(style, (int) (start - decodedStart))) {
            state = findBreakRange(dataSource, format, start, limit, decodedStart, style, styleSrc, charStyle, isRtl, state);

            // 如果起始处存在可跳过的范围，直接返回
            if (state.ready) {
                state.flags = 0;
                state.position = Math.min(state.tableOffset, limit);
                return state;
            }
        }

        // 扫描断点，找出需要布局的字符范围
        TextLayoutState result = scanBreakPoints(decodedText, start, limit, decodedStart, styleSrc, dataSource, charStyle,
                style, flagged, format, isRtl, state);

        long breakPosition = result.position;
        long currentPosition = breakPosition - 1;
        TextRun breakRun = breakPosition <= end ? limitRun :
                hasCachedGlyph(style, (int) (currentPosition - decodedStart)) ?
                        (TextRun) style.textStyle.getRunAt((int) (currentPosition - decodedStart), 0) :
                        dataSource.runAtOffset(currentPosition);

        // 特定域类型时，将位置推进到域的结束处
        if (format.isFlagA(breakRun)) {
            int fieldType = TextEditUtil.getRunLevel(currentPosition, dataSource);

            if (fieldType == 55 || fieldType == 98 || fieldType == 57 || fieldType == 58 || fieldType == 74 || fieldType == 60) {
                FieldManager fieldManager = (FieldManager) dataSource.getHandler(5);
                CharInfo fieldInfo = fieldManager.fieldAt(currentPosition);

                result.position = fieldInfo != null ? fieldInfo.resolveEnd(dataSource) : breakPosition;
            }
        }

        if (TextEditUtil.hasRunContent(breakRun, dataSource) || TextEditUtil.hasRunObject(breakRun, dataSource)) {
            result.position = dataSource.getNextOffset(currentPosition);
        }

        // 普通脚本无需进一步处理，直接返回
        if (result.flags == 0) {
            return result;
        }

        // 委托给resolveRunFont解析字体
        result.font = resolveRunFont(result, result.font, limitRun, hint, styleSrc, format, style, charStyle, spanMode);

        // 断点未超过end时直接返回
        if (breakPosition <= end) {
            return result;
        }

        long currentLimit = end;

        // 记录首个run的布局属性，用于后续比较
        result.layoutInfo = format.resolveFillStyle(limitRun, styleSrc, styleSrc.getCellRef());
        result.spacing = shapingMode;
        result.glyphCount = format.resolveShortValue(limitRun, styleSrc);
        result.layoutEngine = format.isFlagA(limitRun) ? ((FieldManager) dataSource.getHandler(5)).fieldNear(start, true) : null;

        long previousPosition = 0;

        // 遍历检查每个run是否有相同的布局属性
        for (; currentLimit < breakPosition; currentLimit = hasCachedGlyph(style, (int) (currentLimit - decodedStart)) ?
                decodedStart + style.textStyle.getRunEnd(style.textStyle.getRunIndex((int) (currentLimit - decodedStart))) :
                dataSource.getNextOffset(currentLimit)) {
            // 应用排除范围调整
            currentLimit = mapAdjustedIndex((int) (currentLimit - start), result.attributes) + start;

            if (currentLimit >= breakPosition) {
                return result;
            }

            TextRun currentRun = hasCachedGlyph(style, (int) (currentLimit - decodedStart)) ?
                    (TextRun) style.textStyle.getRunAt((int) (currentLimit - decodedStart), 0) :
                    dataSource.runAtOffset(currentLimit);
            boolean shouldContinue = currentRun != null;

            // 防止无限循环
            if (shouldContinue) {
                if (previousPosition == currentLimit) {
                    break;
                }

                previousPosition = currentLimit;
                shouldContinue = isSameLayout(styleSrc, style, charStyle, currentRun, currentLimit, format, dataSource, result, spanMode);
            }

            // 如果当前run有不同的布局属性，停止
            if (!shouldContinue) {
                breakPosition = currentLimit;
                break;
            }
        }

        result.position = Math.min(currentLimit, breakPosition);

        return result;
    }

    /**
     * 查找从start开始可跳过的字符范围
     */
    public static TextLayoutState findBreakRange(DocumentModel dataSource, CellFormat format, long start, long end,
                                                 long decodedStart, ShapeStyle style, TextRun styleSrc,
                                                 CharStyle charStyle, boolean isRtl, TextLayoutState state) {
        // 如果当前位置在已知区域内，直接返回
        if (start >= state.baseOffset && start < state.tableOffset) {
            return state;
        } else {
            long originalStart = start;

            if (hasCachedGlyph(style, (int) (start - decodedStart))) {
                start = style.textStyle.findBoundary((int) (start - decodedStart), true) + decodedStart;

                if (originalStart == start) {
                    state.ready = false;
                    int runIndex = style.textStyle.getRunIndex((int) (start - decodedStart));
                    state.baseOffset = start;
                    state.tableOffset = style.textStyle.getRunEnd(runIndex) + decodedStart;
                    return state;
                }
            } else if (dataSource != null && format != null && charStyle != null && styleSrc != null) {
                TextRun breakRun = start < end ? dataSource.runAtOffset(start) : null;

                while (breakRun != null && format.isBlockedNone(breakRun, styleSrc, charStyle, isRtl)) {
                    start = dataSource.getNextOffset(start);
                    breakRun = start < end ? dataSource.runAtOffset(start) : null;
                }

                if (originalStart == start) {
                    state.ready = false;
                    state.baseOffset = start;
                    state.tableOffset = dataSource.getNextOffset(start);
                    return state;
                }
            }

            state.ready = originalStart != start;
            state.baseOffset = originalStart;
            state.tableOffset = start;
            return state;
        }
    }

    public static TextLayoutState layoutChars(char[] chars, int start, int end, TextLayoutState state) {
        DecodedText decoded = DecodedText.obtain().set(chars, -1, 0, chars.length);
        TextLayoutState result = scanBreakPoints(decoded, start, end, 0, null, null, null, null, false, null, false, state);
        DecodedText.release(decoded);
        return result;
    }

    /**
     * 扫描文本区域，按脚本类别找出断点
     */
    public static TextLayoutState scanBreakPoints(DecodedText decodedText, long start, long end,
                                                  long decodedStart, TextRun styleSrc, DocumentModel dataSource,
                                                  CharStyle charStyle, ShapeStyle style, boolean flagged,
                                                  CellFormat format, boolean isRtl, TextLayoutState state) {
        int pos = 0;
        state.runs.clear();
        state.attributes = null;
        boolean breakHere = false;
        byte prevClass = 0;
        int rangeSize = (int) (end - start);
        int decodedBase = decodedText.base;

        int absPos = decodedText != null ? (int) (decodedBase + start - decodedStart) : 0;

        while (pos < rangeSize) {
            int absoluteIndex = absPos + pos;

            // 标记模式下非首字符，或当前位置无缓存文本时，查找可跳过的范围
            if (flagged && pos != 0 || !hasCachedGlyph(style, absoluteIndex - decodedBase)) {
                state = findBreakRange(dataSource, format, start + pos, end, decodedStart, style, styleSrc, charStyle, isRtl, state);

                // 如果找到可跳过的范围
                if (state.ready) {
                    if (state.tableOffset >= end) {
                        break;
                    }

                    // 记录跳过的排除范围
                    if (state.attributes == null)
                        state.attributes = new HashMap(3);

                    int jumpPos = (int) (state.tableOffset - start);

                    state.attributes.put(pos, jumpPos);
                    absoluteIndex = absPos + jumpPos;
                    pos = jumpPos;
                }
            }

            // 获取当前字符
            char currentChar = isInBounds(decodedText, absoluteIndex - decodedBase) ? decodedText.charAt(absoluteIndex) :
                    dataSource.getCharAt(start + pos);

            if (pos == 0) {
                prevClass = classifyScript(currentChar);
            } else {
                byte currentClass = classifyScript(currentChar);

                // 根据前一个字符的脚本类别判断是否断开
                switch (prevClass) {
                    case CLASS_OTHER:
                        breakHere = currentClass != prevClass;

                        // 查找前一个真实字符位置，跳过连接控制字符
                        if (breakHere) {
                            int matchIndex = -1;

                            for (int idx = state.runs.size() - 1; idx >= 0; --idx) {
                                int prevIndex = (Integer) state.runs.get(idx);
                                char prevChar = isInBounds(decodedText, absPos + prevIndex - decodedBase) ?
                                        decodedText.charAt(absPos + prevIndex) : dataSource.getCharAt(start + prevIndex);

                                switch (currentClass) {
                                    case CLASS_ARABIC:
                                        if (isJoiningControl(prevChar)) {
                                            continue;
                                        }
                                        break;
                                    case CLASS_MONGOLIAN:
                                        if (isIgnorableJoin(prevChar)) {
                                            continue;
                                        }
                                        break;
                                    default:
                                        break;
                                }

                                matchIndex = prevIndex;
                                break;
                            }

                            if (matchIndex == -1) {
                                int firstMatchIndex = (Integer) state.runs.get(0);

                                if (firstMatchIndex == 0) {
                                    prevClass = currentClass;
                                    breakHere = false;
                                    break;
                                }

                                pos = firstMatchIndex;
                            } else {
                                int afterBreakPos = matchIndex + 1;
                                if (state.attributes != null) {
                                    afterBreakPos = mapAdjustedIndex(afterBreakPos, state.attributes);
                                }

                                pos = afterBreakPos;
                            }
                        }
                        break;
                    case CLASS_ARABIC:
                        breakHere = currentClass != prevClass;

                        if (breakHere) {
                            breakHere = !isJoiningControl(currentChar);
                        }
                        break;
                    case CLASS_MONGOLIAN:
                        breakHere = currentClass != prevClass;

                        if (breakHere) {
                            breakHere = !isIgnorableJoin(currentChar);
                        }
                        break;
                    case CLASS_TIBETAN:
                        breakHere = currentClass != prevClass;
                        break;
                    case CLASS_DEVANAGARI:
                        breakHere = currentClass != prevClass;
                        break;
                    default:
                        break;
                }

                if (breakHere) {
                    break;
                }
            }

            // 检查当前字符是否为0x0A-0x0F之间的控制字符
            if ((currentChar < '\n' || currentChar > '\u000f')) {
                // 普通脚本超过50个字符时截断，不拆开代理对
                if (pos > 50 && prevClass == 0) {
                    if (Character.isLowSurrogate(currentChar)) {
                        --pos;
                    }

                    break;
                }

                // 只保留最近3个字符位置
                if (state.runs.size() == 3) {
                    state.runs.remove(0);
                }

                state.runs.add(pos);
                ++pos;
            } else {
                if (prevClass == 0) {
                    ++pos;
                }
                break;
            }
        }

        state.flags = prevClass;
        state.position = Math.min(start + pos, end);
        return state;
    }

    public static byte classifyScript(int ch) {
        // 检查字符属于哪个脚本范围
        if (isArabicRange(ch)) {
            return CLASS_ARABIC;
        } else if (isMongolianRange(ch)) {
            return CLASS_MONGOLIAN;
        } else if (isTibetanRange(ch)) {
            return CLASS_TIBETAN;
        } else {
            return isDevanagariRange(ch) ? CLASS_DEVANAGARI : CLASS_OTHER;
        }
    }

    /**
     * 检查当前run是否与已记录的run有相同的布局属性
     * 1. 调用resolveRunFont解析字体
     * 2. 对比各种布局属性：spacing, font, glyphCount, layoutEngine, layoutInfo
     *
     * @param lastRun    样式来源run
     * @param style      ShapeStyle 样式对象
     * @param charStyle  CharStyle 字符样式
     * @param currentRun 当前TextRun
     * @param end        当前run的位置
     * @param format     CellFormat 格式对象
     * @param source     DocumentModel 文档模型
     * @param last       已记录属性的状态
     * @param first      字体解析模式
     * @return true=布局属性相同, false=需要断开
     */
    public static boolean isSameLayout(TextRun lastRun, ShapeStyle style, CharStyle charStyle, TextRun currentRun, long end, CellFormat format, DocumentModel source, TextLayoutState last, short first) {

        if (last.spacing != FlowPainter.computeNodeOffset(source, currentRun)) {
            return false;
        } else if (!last.font.equals(resolveRunFont(last, null, currentRun, null, lastRun, format, style, charStyle, first))) {
            return false;
        } else if (last.glyphCount != format.resolveShortValue(currentRun, lastRun)) {
            return false;
        } else if (last.layoutEngine != (format.isFlagA(currentRun) ? ((FieldManager) source.getHandler(5)).fieldNear(end, true) : null)) {
            return false;
        } else {
            FillStyle fillStyle = format.resolveFillStyle(currentRun, lastRun, lastRun.getCellRef());

            return last.layoutInfo.shiftX != fillStyle.shiftX ? false : (last.layoutInfo.mode != fillStyle.mode ? false : last.layoutInfo.strength == fillStyle.strength);
        }
    }

    /**
     * 为指定范围生成字形布局并加入目标节点
     * 优先使用缓存的字形向量，未命中时重新排版并缓存
     *
     * @param decodedCp    已解码的 DecodedText
     * @param start        起始位置
     * @param end          结束位置
     * @param decodedStart 解码起始位置
     * @param altLimit     字形布局的偏移基准
     * @param attrRange    接收字形布局的节点
     * @param source       DocumentModel 文档模型
     * @param charStyle    CharStyle 字符样式
     * @param state        TextLayoutState 文字布局状态
     */
    public static void renderRun(DecodedText decodedCp, long start, long end, long decodedStart, long altLimit, LayoutNode attrRange, DocumentModel source, CharStyle charStyle, TextLayoutState state) {
        GlyphLayout glyphLayout = new GlyphLayout(attrRange.getLayoutSource());
        boolean needAllocFromSource = !isInBounds(decodedCp, (int) (end - decodedStart));
        if (needAllocFromSource) {
            decodedCp = source.getText(start, end - start);
            decodedStart = start;
        }

        int limit = (int) (end - start);
        char[] chars = allocChars(limit);
        if (state.attributes != null && !state.attributes.isEmpty()) {
            limit = 0;
            long position = start;

            while (position < end) {
                position = mapAdjustedIndex((int) (position - start), state.attributes) + start;

                if (position < end) {
                    chars[limit++] = decodedCp.charAt((int) (position - decodedStart + (long) decodedCp.base));
                    ++position;
                }
            }
        } else {
            decodedCp.getChars((int) (start - decodedStart), (int) (end - decodedStart), chars);
        }

        GlyphVector glyphVector = null;
        GlyphKey key = null;
        boolean isLayout = Thread.currentThread() instanceof LayoutThread && ((LayoutThread) Thread.currentThread()).isSuspended();
        if (isLayout) {
            markGlyphs(attrRange.getContainer(), false);
        } else {
            key = createGlyphKey(state.font.getFamily(), (byte) state.font.getStyle(), chars, limit);
            glyphVector = createGlyphVector(attrRange.getContainer(), key);
        }

        // 没有可用的缓存时重新排版字形
        if (glyphVector == null) {
            glyphVector = layoutGlyphs(state.font, chars, limit, state.flags == 1 ? 1 : 0, true);
            glyphLayout.applyLayout(glyphVector, chars, (int) (start - altLimit), (int) (end - altLimit), limit, state.advances, state.attributes, charStyle, state.flags);
            if (isLayout) {
                freeChars(chars);
            } else {
                cacheGlyphVector(attrRange.getContainer(), key, glyphVector);
            }
        } else {
            glyphLayout.applyLayout(glyphVector, chars, (int) (start - altLimit), (int) (end - altLimit), limit, state.advances, state.attributes, charStyle, state.flags);
            disposeGlyphKey(key);
            freeChars(chars);
        }

        if (needAllocFromSource) {
            DecodedText.release(decodedCp);
        }

        if (attrRange instanceof FlowNode) {
            ((FlowNode) attrRange).getGlyphLists().add(glyphLayout);
        } else if (attrRange instanceof DrawSurface) {
            ((DrawSurface) attrRange).getGlyphBlocks().add(glyphLayout);
        } else if (attrRange instanceof TextLine) {
            ((TextLine) attrRange).getOverflowItems().add(glyphLayout);
        }

    }

    /**
     * 创建字形布局
     *
     * @param font     字体对象
     * @param chars    待渲染字符数组
     * @param limit    字符数
     * @param flags    布局标志
     * @param rawPixel 是否改用按字体单位大小取得的字体
     * @return 字形向量
     */
    public static GlyphVector layoutGlyphs(Font font, char[] chars, int limit, int flags, boolean rawPixel) {
        if (limit < chars.length) {
            chars[limit] = ' ';
        }

        if (rawPixel) {
            FontInfo info = FontInfoCache.getFontInfo(font.getFamily(), font.getStyle());
            font = FontCache.getFamilyFont(font.getFamily(), font.getStyle(), info.getUnitsPerEm());
        }

        return font.layoutGlyphVector(RENDER_CONTEXT, chars, 0, limit, flags | 2 | 4);
    }

    /**
     * 根据跳过范围映射转换字符索引
     *
     * @param idx         原始索引
     * @param offsetShift 起点到终点的跳过范围映射表
     * @return 调整后的索引
     */
    public static int mapAdjustedIndex(int idx, Map offsetShift) {
        if (offsetShift != null && offsetShift.size() != 0) {
            Iterator iterator = offsetShift.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();

                if (idx >= (Integer) entry.getKey() && idx < (Integer) entry.getValue()) {
                    return (Integer) entry.getValue();
                }
            }

            return idx;
        } else {
            return idx;
        }
    }

    /**
     * 计算文本宽度
     *
     * @param metric     字形布局对象
     * @param start      字符布局起点偏移量
     * @param offset     偏移量
     * @param count      字符数
     * @param fm         字体度量对象
     * @param style      填充样式
     * @param scriptCode 脚本类别
     * @param flags      文本标志
     * @return 字符占据的宽度
     */
    public static float measureWidth(GlyphLayout metric, int start, int offset, int count, FontMetrics fm, FillStyle style, byte scriptCode, int flags) {
        if (metric == null) {
            return 0.0F;
        }

        if (start + offset + count > metric.getEndOffset()) {
            throw new RuntimeException("越界");
        }

        float totalWidth = 0.0F;
        Font font = resolveFont(fm, scriptCode, flags, metric.isLayoutBit8());
        FontInfo fontInfo = FontInfoCache.getFontInfo(font.getFamily(), font.getStyle());
        float conv = (font instanceof FamilyFont ? ((FamilyFont) font).getPointSize() : font.getSize()) / fontInfo.getUnitsPerEm();

        for (int i = 0; i < count; ++i) {
            float advance = metric.scaledAdvance(i + start + offset, conv);

            if (style != FillStyle.DEFAULT) {
                if (style.mode != 0) {
                    advance *= fontInfo.getCharScale(style.mode, conv * fontInfo.getUnitsPerEm(), flags);
                }

                advance *= style.strength;

                if (metric.containsCharIndex(i + offset, start)) {
                    advance += style.shiftX;
                }
            }

            if (advance < 0.0F) {
                advance = 0.0F;
            }

            totalWidth += advance;
        }

        return totalWidth;
    }

    public static GlyphLayout findRun(long docPos, int start, int length, LayoutNode target, DocumentModel dataSource, FontMetrics fm, byte scriptCode, int flags) {
        return findOrReplaceRun(docPos, start, length, target, null, dataSource, null, fm, false, scriptCode, flags);
    }

    /**
     * 在字形布局列表中查找匹配的字形布局
     * 字体族不一致时按新字体重新布局
     *
     * @param docPos     文档字符位置
     * @param start      匹配的起始位置
     * @param length     匹配的字符长度
     * @param target     持有字形布局的节点
     * @param style      形状样式
     * @param dataSource 文档数据源
     * @param charStyle  字符样式
     * @param metrics    字体度量对象
     * @param refont     是否在字体不一致时重新布局
     * @param scriptCode 脚本类别
     * @param flags      文本标志
     * @return 找到的字形布局对象，不存在时返回null
     */
    public static GlyphLayout findOrReplaceRun(long docPos, int start, int length, LayoutNode target, ShapeStyle style, DocumentModel dataSource, CharStyle charStyle, FontMetrics metrics, boolean refont, byte scriptCode, int flags) {
        GlyphLayout run = findRunInList(start, length, target);

        if (run != null) {
            Font font = resolveFont(metrics, scriptCode, flags, run.isLayoutBit8());
            if (refont && font != null && !font.getFamily().equalsIgnoreCase(run.getFont().getFamily())) {
                List lst;
                if (target instanceof FlowNode) {
                    lst = ((FlowNode) target).getGlyphLists();
                } else if (target instanceof TextLine) {
                    lst = ((TextLine) target).getOverflowItems();
                } else {
                    lst = ((DrawSurface) target).getGlyphBlocks();
                }

                lst.remove(run);

                long runStart = run.getStartPosition(dataSource);
                boolean hasTextStyle = style.textStyle != null;
                int charCount = run.getEndOffset();
                TextLayoutState state = obtainLayoutState();
                state.attributes = run.getExcludedRanges();
                state.flags = scriptCode;
                state.font = font;
                renderRun(hasTextStyle ? style.textStyle.readTextWithStyle(dataSource, runStart, run.getBaseOffset(), charCount) : dataSource.getText(runStart, charCount), runStart, runStart + (long) charCount, runStart, docPos - (long) start, target, dataSource, charStyle, state);
                run = findRunInList(start, length, target);
                releaseLayoutState(state);
            }
        }

        return run;
    }

    public static GlyphLayout findRunInList(int start, int length, LayoutNode target) {
        List lst;
        if (target instanceof FlowNode) {
            lst = ((FlowNode) target).getGlyphLists();
        } else if (target instanceof TextLine) {
            lst = ((TextLine) target).getOverflowItems();
        } else {
            if (!(target instanceof DrawSurface)) {
                return null;
            }

            lst = ((DrawSurface) target).getGlyphBlocks();
        }

        int n = lst.size();

        for (int i = 0; i < n; ++i) {
            GlyphLayout run = (GlyphLayout) lst.get(i);
            if (start >= run.getBaseOffset() && start + length <= run.getBaseOffset() + run.getEndOffset()) {
                return run;
            }
        }

        return null;
    }

    public static Font resolveFont(FontMetrics fm, byte scriptCode, int flags, boolean useCompositeFallback) {
        Font font;

        if (fm instanceof CompositeFontMetrics) {
            font = selectMetricsFont((CompositeFontMetrics) fm, useCompositeFallback, flags).baseFont;
        } else if (fm instanceof FontStyleKey) {
            font = ((FontStyleKey) fm).textMetrics.baseFont;
        } else {
            font = fm.getFont();
        }

        return applyScriptFallback(font, scriptCode);
    }

    public static TextFontMetrics selectMetricsFont(CompositeFontMetrics metrics, boolean forceFallback, int flags) {
        if (!forceFallback && !testBit(flags, ATTR_BIT_17) && !testBit(flags, ATTR_BIT_18) && !testBit(flags, (byte) 1) && !testBit(flags, (byte) 0) && !testBit(flags, ATTR_BIT_25)) {
            return metrics.eudc == null ? metrics.fallback : metrics.eudc;
        }

        return metrics.fallback;
    }

    /**
     * 解析run的字体
     * 1. 已有字体且run未变化时沿用
     * 2. 委托给FontCache.getZoomedCellFont()
     * 3. 委托给applyScriptFallback()
     *
     * @param layout     文字布局状态
     * @param font       已解析的字体
     * @param run        要解析字体的run
     * @param prevRun    已解析字体对应的run
     * @param styleSrc   样式来源run
     * @param format     布局格式
     * @param style      形状样式
     * @param charStyle  字符样式
     * @param scriptType 字体解析模式
     * @return 调整后的字体对象
     */
    public static Font resolveRunFont(TextLayoutState layout, Font font, AttrSource run, TextRun prevRun, TextRun styleSrc, CellFormat format, ShapeStyle style, CharStyle charStyle, short scriptType) {
        if (font == null || run != prevRun) {
            CompositeFont fontGroup = FontCache.getZoomedCellFont(run, styleSrc, format, style.isRef);
            if (scriptType != 1 && scriptType != 2 && !charStyle.widowControl && !charStyle.hyphenate && format.getAttr616(run) != 2 && format.getBookmark(run) != 1) {
                font = fontGroup.fallbackFont;

                if (font == null) {
                    font = fontGroup.arabFont;
                }
            } else {
                font = fontGroup.arabFont;
            }
        }

        return applyScriptFallback(font, layout.flags);
    }

    /**
     * 应用脚本特定的字体回退
     *
     * @param baseFont 基础字体对象
     * @param type     脚本类别
     * @return 调整后的字体
     */
    public static Font applyScriptFallback(Font baseFont, byte type) {
        if (baseFont == null) {
            return baseFont;
        }

        FontInfo fontInfo = FontInfoCache.getFontInfo(baseFont.getFamily(), baseFont.getStyle());
        List families = null;
        int bit = 0;
        if (type == 1) {
            if (fontInfo.isUnderlined()) {
                return baseFont;
            }

            if (FontUtils.knownFamilies.contains(FontNames.ARABIC_FONT) && baseFont.getStyle() < 2) {
                return FontCache.getFamilyFont(FontNames.ARABIC_FONT, baseFont.getStyle(), baseFont.getSize());
            }

            List arabicFamilies = FontFileParseKit.getUnicodeRange2family(13);
            int n = arabicFamilies != null ? arabicFamilies.size() : -1;

            for (int i = 0; i < n; ++i) {
                String family = (String) arabicFamilies.get(i);
                char c = family.charAt(family.length() - 1);

                if (c == '\ufffc' || c == '\ufffd' || c == '\ufffe') {
                    family = family.substring(0, family.length() - 1);
                }

                FamilyFont candidate = FontCache.getFamilyFont(family, baseFont.getStyle(), baseFont.getSize());

                if (FontFileParseKit.canDisplay(candidate, 1536) || FontFileParseKit.canDisplay(candidate, 1872) || FontFileParseKit.canDisplay(candidate, 2208) || FontFileParseKit.canDisplay(candidate, 0xFB50) || FontFileParseKit.canDisplay(candidate, 0xFE70)) {
                    return candidate;
                }
            }

            return baseFont;
        }

        if (type == 2) {
            if (fontInfo.isStrikeout()) {
                return baseFont;
            }

            if (FontUtils.knownFamilies.contains("Menk Qagan Tig")) {
                return FontCache.getFamilyFont("Menk Qagan Tig", baseFont.getStyle(), baseFont.getSize());
            }

            families = FontFileParseKit.getUnicodeRange2family(81);
            bit = 6144;
        } else if (type == 3) {
            if (FontFileParseKit.canDisplay(baseFont, 3840)) {
                return baseFont;
            }

            if (FontUtils.knownFamilies.contains("Microsoft Himalaya")) {
                return FontCache.getFamilyFont("Microsoft Himalaya", baseFont.getStyle(), baseFont.getSize());
            }

            families = FontFileParseKit.getUnicodeRange2family(70);
            bit = 3840;
        } else if (type == 4) {
            if (fontInfo.isOutlined() && FontFileParseKit.canDisplay(baseFont, 2305)) {
                return baseFont;
            }

            if (FontUtils.knownFamilies.contains("Nirmala UI")) {
                return FontCache.getFamilyFont("Nirmala UI", baseFont.getStyle(), baseFont.getSize());
            }

            families = FontFileParseKit.getUnicodeRange2family(15);
            bit = 2305;
        }

        int n = families != null ? families.size() : -1;

        for (int i = 0; i < n; ++i) {
            String family = (String) families.get(i);
            char c = family.charAt(family.length() - 1);

            if (c == '\ufffc' || c == '\ufffd' || c == '\ufffe') {
                family = family.substring(0, family.length() - 1);
            }

            FamilyFont candidate = FontCache.getFamilyFont(family, baseFont.getStyle(), baseFont.getSize());
            if (FontFileParseKit.canDisplay(candidate, bit)) {
                return candidate;
            }
        }

        return baseFont;
    }

    /**
     * 创建简单的字形布局
     * 1. 委托给resolveFont()
     * 2. 委托给layoutGlyphs()
     * 3. 构建GlyphLayout对象
     *
     * @param metrics              字体度量对象
     * @param chars                字符数组
     * @param count                字符数
     * @param advances             字符宽度数组
     * @param scriptCode           脚本类别
     * @param flags                文本标志
     * @param useCompositeFallback 是否使用复合度量的回退字体
     * @return 字形布局对象
     */
    public static GlyphLayout createSimpleRun(FontMetrics metrics, char[] chars, int count, float[] advances, byte scriptCode, int flags, boolean useCompositeFallback) {
        Font f = resolveFont(metrics, scriptCode, flags, useCompositeFallback);
        GlyphVector glyphVector = layoutGlyphs(f, chars, count, scriptCode == 1 ? 1 : 0, true);
        GlyphLayout run = new GlyphLayout(null);
        run.applyLayout(glyphVector, chars, 0, count, count, advances, null, null, scriptCode);
        run.setLayoutBit8(true);
        return run;
    }

    public static int setBit(int value, byte position) {
        int x = 1 << position;
        return value | x;
    }

    /**
     * 清除值中指定位置的bit
     *
     * @param value    要修改的int值
     * @param position 要清除的位位置（0-31）
     * @return 修改后的值，指定位已清零
     */
    public static int clearBit(int value, byte position) {
        int mask = ~(1 << position);  // 生成清除掩码
        return value & mask;
    }

    /**
     * 检查值中指定位置的bit是否为1
     *
     * @param src    要检查的int值
     * @param offset 要检查的位位置（0-31）
     * @return 如果该位为1返回true，否则返回false
     */
    public static boolean testBit(int src, byte offset) {
        src >>>= offset;
        src &= 1;
        return src == 1;
    }

    /**
     * 将规范化后的样式写入位2..3
     *
     * @param scriptId   原始编码
     * @param styleBits  样式
     * @param styleFlags 样式变体
     * @return 打包后的编码
     */
    public static int packScriptStyle(int scriptId, byte styleBits, byte styleFlags) {
        styleFlags = normalizeDirection(styleBits, styleFlags);
        // 清除位2..3，然后写入规范化后的值
        return (scriptId & ~0xC) | (styleFlags << 2);
    }

    /**
     * 解码位2和位3：位2计1，位3计2
     */
    public static byte unpackLevel(int encoded) {
        return (byte) (((encoded >> 2 & 1) == 0 ? 0 : 1) + ((encoded >> 3 & 1) == 0 ? 0 : 2));
    }

    /**
     * 规范化样式
     * 样式为4时，根据dir映射为1或2
     *
     * @param style 原始样式
     * @param dir   样式变体
     * @return 规范化后的样式
     */
    public static byte normalizeDirection(byte style, byte dir) {
        if (style == 4) {
            style = dir == 1 || dir == 7 || dir == 5 ? (byte) 1 : (byte) 2;
        }
        return style;
    }

    /**
     * 设置第 index 个flag：bit(6 + index)
     */
    public static int setFlagAt(int result, byte index) {
        result = setBit(result, (byte) (6 + index));
        return result;
    }

    /**
     * 检查第 index 个flag：bit(6 + index)是否被设置
     */
    public static boolean testFlagAt(int result, byte index) {
        return testBit(result, (byte) (6 + index));
    }

    /**
     * 清除位6..10
     */
    public static int clearMaskBits(int result) {
        result &= 0xFFFFF83F;
        return result;
    }

    /**
     * 检查位6..10中是否有被设置的位
     */
    public static boolean hasMaskBits(int result) {
        return (result & 0x7C0) != 0;
    }

    public static int setDirectionBits(int result, int dir) {
        int code = 0;
        switch (dir) {
            case ATTR_BIT_11:
                code = 1;
                break;
            case ATTR_BIT_12:
                code = 2;
                break;
            case ATTR_BIT_14:
                code = 3;
                break;
        }
        if (code == 0) {
            result &= ~0x600000;
        } else {
            result |= (code << 21);
        }
        return result;
    }

    /**
     * 从位21..22解码方向值
     */
    public static int unpackDirection(int result) {
        int code = result >> 21 & 3;
        return code == 1 ? ATTR_BIT_11 : (code == 2 ? ATTR_BIT_12 : (code == 3 ? ATTR_BIT_14 : 15));
    }

    /**
     * Bit 4 检查：查看 bit 4 是否被设置
     *
     * @param loc 标志值
     * @return 如果 bit[4] 被设置返回 true，否则返回 false
     */
    public static boolean isBit4Set(int loc) {
        return testBit(loc, (byte) 4);
    }

    /**
     * Bit 18 检查：查看 bit 18 是否被设置
     *
     * @param target 标志值
     * @return 如果 bit[18] 被设置返回 true，否则返回 false
     */
    public static boolean isBit18Set(int target) {
        return testBit(target, (byte) ATTR_BIT_18);
    }

    /**
     * 检查索引是否在解码文本的范围内
     *
     * @param text 解码文本
     * @param idx  索引
     * @return 如果文本存在且索引有效返回true
     */
    public static boolean isInBounds(DecodedText text, int idx) {
        return text != null && idx >= 0 && idx < text.length;
    }

    /**
     * 检查位置是否落在样式缓存的解码文本内
     *
     * @param shape 形状样式
     * @param start 相对位置
     * @return 如果有缓存返回true
     */
    public static boolean hasCachedGlyph(ShapeStyle shape, int start) {
        return shape != null && shape.textStyle != null && isInBounds(shape.textStyle.getDecoded(), start);
    }


    /**
     * 检查字符是否属于需要特殊处理的字符
     * 字符分类范围：
     * 1. 特殊字符
     * 2. 私用区范围
     * 3. 阿拉伯语范围
     * 4. 藏语范围
     * 5. 梵文范围
     *
     * @param ch 要检查的字符
     * @return 如果是复杂字符返回true
     */
    public static boolean isComplexChar(char ch) {
        return FontUtils.isSpecialChar(ch) || isPrivateUseRange(ch) || isArabicRange(ch) ||
                isTibetanRange(ch) || isDevanagariRange(ch);
    }

    /**
     * 获取字符的镜像字符
     *
     * @param ch 原始字符
     * @return 镜像字符
     */
    public static char getMirrorChar(int ch) {
        return (char) UCharacter.getMirror(ch);
    }

    /**
     * 检查字符是否在阿拉伯语范围内
     *
     * @param ch 要检查的字符
     * @return 如果在阿拉伯语范围内返回true
     */
    public static final boolean isArabicRange(int ch) {
        return (ch >= 1536 && ch <= 1791) ||
                (ch >= 1872 && ch <= 1919) ||
                (ch >= 2208 && ch <= 2303);
    }

    /**
     * 检查字符是否是连接或方向控制字符
     *
     * @param ch 要检查的字符
     * @return 如果是控制字符返回true
     */
    public static boolean isJoiningControl(char ch) {
        return ch >= '\u200D' && ch <= '\u2069' && (ch == '\u200D' || ch == '\u202A' ||
                ch == '\u202B' || ch == '\u202D' || ch == '\u202E' || ch == '\u202C' ||
                ch == '\u2066' || ch == '\u2067' || ch == '\u2068' || ch == '\u2069' ||
                ch == '\u200E' || ch == '\u200F');
    }

    /**
     * 在按降序排列的数组子区间中执行二分查找
     *
     * @param list  降序数组
     * @param l     左边界（包含）
     * @param r     右边界（不包含）
     * @param index 要查找的值
     * @return 找到时返回索引，否则返回 -(插入点 + 1)
     */
    public static int binarySearchRange(int[] list, int l, int r, int index) {
        if (list == null || l > r || l < 0 || r > list.length) {
            throw new ArrayIndexOutOfBoundsException(l);
        }

        r--;
        while (l <= r) {
            int mid = (l + r) >>> 1;
            int val = list[mid];

            if (val < index) {
                r = mid - 1;  // 需要往左搜索
            } else if (val > index) {
                l = mid + 1;  // 需要往右搜索
            } else {
                return mid;  // 找到目标，返回索引
            }
        }
        return -(l + 1);  // 未找到，返回插入点负数编码
    }

    /**
     * 就地反转整型数组的元素顺序
     *
     * @param nums 待反转数组
     * @return 反转后的同一数组
     */
    public static int[] reverseArray(int[] nums) {
        for (int j = (nums.length >> 1) - 1; j >= 0; j--) {
            int temp = nums[j];
            nums[j] = nums[nums.length - 1 - j];
            nums[nums.length - 1 - j] = temp;
        }
        return nums;
    }

    /**
     * 检查字符是否是蒙古文字母 U+1820 或 U+1821
     */
    public static boolean isMongolianVariation(char ch) {
        return ch == '\u1820' || ch == '\u1821';
    }

    /**
     * 检查字符是否在蒙古语范围内
     */
    public static boolean isMongolianRange(int ch) {
        return ch >= 6144 && ch <= 6319;
    }

    /**
     * 检查字符是否是蒙古语变体选择符
     */
    public static boolean isMongolianSelector(char ch) {
        return ch >= '\u180b' && ch <= '\u180e';
    }

    /**
     * 检查字符是否是可忽略的连接控制
     */
    public static boolean isIgnorableJoin(char ch) {
        return ch == '\u200C' || ch == '\u200D' || ch == '\u202F';
    }

    /**
     * 检查字符是否在私用区范围内
     */
    public static boolean isPrivateUseRange(int ch) {
        return ch >= 57908 && ch <= 58191;
    }

    /**
     * 调整复杂脚本中的光标位置到字形布局的边界
     *
     * @param target 候选位置
     * @param offset 原光标位置
     * @param ref    文本编辑器
     * @param source 文档数据源
     * @return 调整后的光标位置
     */
    public static long adjustCaretOffset(long target, long offset, TextEditor ref, DocumentModel source) {
        // 基础检查
        if (target < 0 || offset == target || source == null) {
            return target;
        }

        char ch = source.getCharAt(target);

        // 普通脚本字符无需调整
        if (classifyScript(ch) == CLASS_OTHER && !isIgnorableJoin(ch)) {
            return target;
        }

        // 获取光标所在的单元
        CellRef cellRef;
        if (ref instanceof DocumentPane) {
            cellRef = LayoutUtils.findCell(ref, target, false);
        } else {
            cellRef = FlagUtil.findCellAt(ref, target, false);
        }

        if (cellRef != null && cellRef.getRunCount() != 0) {
            LayoutNode node = cellRef.getNode();
            GlyphLayout layout = findRunInList(cellRef.getStartIndex(), cellRef.getEndIndex(), node);
            if (layout == null) {
                return target;
            } else {
                long runStart = layout.getStartPosition(source);
                int runLength = layout.getEndOffset();
                if (target < runStart || target >= runStart + runLength) {
                    return target;
                }
                int offsetInRun = (int) (target - runStart);
                // 按移动方向调整到边界
                if (target > offset) {
                    int forwardIndex = layout.adjustIndex(offsetInRun, true);
                    return Math.min(forwardIndex + runStart, node.getEndOffsetPos(source));
                }
                int backwardIndex = layout.adjustIndex(offsetInRun, false);
                return Math.max(source.getLineStart(target), runStart + backwardIndex);
            }
        }
        return target;
    }

    /**
     * 字体度量不需要标点调整时返回true
     */
    public static boolean isNotVisible(TextFontMetrics fm) {
        return !fm.needsPunctAdjust();
    }

    /**
     * 计算蒙古文字符的断开掩码
     *
     * @param cell        单元引用
     * @param chars       字符数组
     * @param start       起始位置
     * @param limit       结束位置
     * @param glyphLayout 字形布局，可为null
     * @param dataSource  文档数据源
     * @return 每个字符的掩码；只有一个字符且为1时返回null
     */
    public static byte[] computeBreakMask(CellRef cell, char[] chars, long start, long limit, GlyphLayout glyphLayout, DocumentModel dataSource) {
        char ch = '\u0000';
        long end = glyphLayout == null ? limit : glyphLayout.getEndPosition(dataSource);
        if (end > limit) {
            LayoutNode parent = cell.getParentNode();
            if (parent != null) {
                long lineStart = parent.getStartOffset(dataSource);
                if (lineStart < end) {
                    ch = dataSource.getCharAt(lineStart);
                }
            }
        }

        byte[] m = new byte[chars.length];
        for (int j = chars.length - 1; j >= 0; --j) {
            char cur = chars[j];

            if (cur < '\u1820' && (cur < '\u180a' || cur > '\u180d')) {
                m[j] = 1;
            } else if (cur >= '\u1880') {
                if (cur <= '\u1886' || cur == '\u202F' || cur == '\u200C') {
                    m[j] = 1;
                }
            } else if (ch < '\u1820' && (ch < '\u180a' || ch > '\u180d')) {
                m[j] = 1;
            } else {
                if (ch >= '\u1880' && (ch <= '\u1886' || ch == '\u202F' || ch == '\u200C')) {
                    m[j] = 1;
                }
            }
            ch = cur;
        }

        if (end == limit) {
            m[chars.length - 1] = 1;
        }

        if (m.length == 1 && m[0] == 1) {
            m = null;
        }

        return m;
    }

    /**
     * 检查字符是否在藏语范围内
     */
    public static final boolean isTibetanRange(int ch) {
        return ch >= 3840 && ch <= 4095;
    }

    /**
     * 检查字符是否是 U+0F0B 或 U+0F0D
     */
    public static final boolean isTibetanDelimiter(char ch) {
        return ch == '\u0f0b' || ch == '\u0f0d';
    }

    /**
     * 检查字符是否是藏语基本字符
     */
    public static final boolean isTibetanBase(char ch) {
        return isTibetanRange(ch) && !isTibetanCombining(ch);
    }

    /**
     * 检查字符是否是藏语组合符号
     */
    public static final boolean isTibetanCombining(char ch) {
        return (ch >= '\u0f90' && ch <= '\u0f92') ||
                (ch >= '\u0f94' && ch <= '\u0f97') ||
                ch == '\u0f99' ||
                (ch >= '\u0f9f' && ch <= '\u0fa1') ||
                (ch >= '\u0fa3' && ch <= '\u0fa6') ||
                (ch >= '\u0fa8' && ch <= '\u0fab') ||
                (ch >= '\u0fad' && ch <= '\u0fb4') ||
                (ch >= '\u0fb6' && ch <= '\u0fb8') ||
                (ch >= '\u0fba' && ch <= '\u0fbc') ||
                ch == '\u0f72' ||
                ch == '\u0f74' ||
                ch == '\u0f7a' ||
                ch == '\u0f7c';
    }

    public static byte classifyTibetan(char ch) {
        if (ch >= '\u0f0b' && ch <= '\u0f0d') {
            return 1;
        } else if (isTibetanBase(ch)) {
            return 2;
        } else {
            return isTibetanCombining(ch) ? (byte) 3 : (byte) 0;
        }
    }

    /**
     * 判断字符的藏语分类基于Unicode范围
     */
    public static byte classifyTibetanMark(char ch) {
        if (ch >= '\u0f40' && ch <= '\u0f6c') {
            return 1;
        } else if (ch >= '\u0f71' && ch <= '\u0f81') {
            return 2;
        } else {
            return (ch != '\u0f35' && ch != '\u0f37' && ch != '\u0f39' && ch != '\u0fc6' &&
                    ch != '\u0f7e' && ch != '\u0f7f' && (ch < '\u0f82' || ch != '\u0f84') &&
                    ch != '\u0f86' && ch != '\u0f87') ? (byte) 0 : (byte) 3;
        }
    }

    /**
     * 检查字符是否在天城文范围内（含扩展区）
     */
    public static boolean isDevanagariRange(int ch) {
        return (ch >= 2304 && ch <= 2431) ||
                (ch >= 43232 && ch <= 43263);
    }
}
