package app.editor.input;
import emo.enative.ENativeMethods;
import emo.equ.navigation.BasePanel;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.doc.object.BorderUtil;
import app.doc.object.entry.EntryIndex;
import app.text.run.CharStyle;
import app.text.run.FlagUtil;
import app.doc.util.EditorHelper;
import app.doc.util.MathUtil;
import app.doc.util.TextEditor;
import app.text.layout3.LayoutUtils;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.comment.nav.CommentSorter;
import app.barcode.ShapeEditor;
import app.editor.model.shape.ShapeLayoutUtilHelper;
import app.style2.TextEditUtil;
import app.border2.BorderResolver;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.LayoutNode;

/**
 * 文本选区和编辑操作辅助工具类。
 *
 */
public final class SelectionUtil extends EditorHelper {
    /**
     * 在空格输入时尝试执行自动格式化。
     *
     * 根据光标位置检测是否适用缩进格式化，如果满足条件则执行自动格式并触发更新操作。
     *
     * @param editor 文档编辑对象
     * @param preChar 输入的字符串
     *
     * @return 自动格式化是否成功
     */
    public static boolean tryAutoFormatOnSpace(TextEditor editor, String preChar) {
        DocumentModel doc = editor.getDocument();
        if (!EditorHelper.isGroupG(editor.getViewType())) {
            return false;
        }

        if (editor.getSelection().isReadOnly() || (doc.hasProtection()
                && doc.getProtectionType() == 2)) {
            return false;
        }

        if (!EntryIndex.isAutoFormatEnabled(editor.getEditorPane())) {
            return false;
        }

        if (preChar == null || preChar.length() != 1 || !preChar.equals(" ")) {
            return false;
        }
        if (!editor.getUndoManager().canEdit(editor, 1023)) {
            return false;
        }

        ShapeEditor shapeEditor = (ShapeEditor)editor.getShapeEditor();

        ISolidObject[] objs = null;
        if (shapeEditor != null) {
            objs = shapeEditor.getSelectedObjects();
        }
        if (objs != null && shapeEditor.getView() != null
                && (!shapeEditor.getView().isEditing() || objs[0].isChartType())) {
            return false;
        }
        if (objs != null && objs.length == 1) {
            if (objs[0].isJalsaLio()) {
                return false;
            }
        }

        if (editor.getPendingEdit() == null) {
            long d = editor.getSelection().getCaretPosition();
            TextRun tr = doc.getRunAt(d);
            CellFormat fmt = doc.getFormat();

            int k = fmt.getTableLevel(tr.getAttributes());
            if (k >= 0) {
                return false;
            }

            if (BorderResolver.isBorderAt(editor, d)) {
                return false;
            }

            if (editor.getViewType() == 1) {
                return false;
            }

            if (EditorHelper.isBlockedAt(editor.getDocument(), d)) {
                return false;
            }
            if (!LockedTextHelper.isEditableAt(doc, d)) {
                return false;
            }

            int mode = fmt.getOrientation(tr.getAttributes());
            if (mode != 0 && mode != 3) {
                return false;
            }

            long start = tr.getStart(doc);
            long end = tr.getEnd(doc);
            boolean isContainsText = false;

            for (long i = start; i < end - 1; i++) {
                char twoChar = doc.charAt(i);

                if (twoChar != ' ' && twoChar != '\u3000' && twoChar != '\t' && twoChar != 15) {
                    isContainsText = true;
                    break;
                }
            }

            // 当整段都是空白字符时，不处理
            if (!isContainsText) {
                return false;
            }

            boolean flag = false;

            // 不处理有特殊符号的行
            LayoutNode layout = LayoutUtils.findAt(editor, d, editor.getSelection().getCaretBias());
            if (layout != null) {
                long lstart = layout.getStartOffset(doc);
                long lend = layout.getEndOffset(doc);

                // 该排版节点只有一个字符且是特殊换行符，不处理
                if (lstart + 1L == lend) {
                    String str = doc.getText(lstart, 1L);
                    if (str != null) {
                        char c = str.charAt(0);
                        if (c == '\n' || c == 11 || c == 15 || c == '\f' || c == 14 || c == '\r') {
                            flag = true;
                        }
                    }
                }

                // 只有两个字符，且第一个字符为\u0008，且第二个字符为特殊换行符，不处理
                if (lstart + 2L == lend) {
                    if (doc.charAt(lstart) == (char)8) {
                        ISolidObject obj = ShapeLayoutUtilHelper.getObjectAt(doc, lstart);
                        if (obj != null && obj.getLayoutType() != 6) {
                            char c1 = doc.charAt(lstart + 1L);
                            if (c1 == '\n' || c1 == 11 || c1 == 15 ||
                            c1 == '\f' || c1 == 14 || c1 == '\r') {
                                flag = true;
                            }
                        }
                    }
                }

                // 光标在排版行首且后面还有两个以上排版节点时不处理
                if ((lstart == d) && (layout.getNext() != null))
                    if (layout.getNext().getNext() != null)
                        flag = true;

                int lineCount = fmt.getLineCount(doc.getParagraph(d).getAttributes());
                int lineIndex = countRowsAt(editor, d, true);

                // 多行段落中，光标位于第二行之后
                if ((lineCount > 1) && (lineIndex > 2))
                    if (layout.getNext().getNext() != null)
                        flag = true;
            }

            long off = DocumentViewUtils.getLineStart(editor, d);
            // 是否为超链接
            boolean isHyperlink = ((CommentSorter)doc.getController(3))
                           .isHyperlinkRange(off, d);

            AttributeSet2 attrs = new AttributeSet2();

            float charWidth = FlagUtil.getCharWidth(doc, d);
            float spaceWidth = LayoutUtils.getSpaceWidth(doc, d);
            float inputDelta = 0.5f;
            // 如果采用输入法操作，加大差值
            if (ENativeMethods.getInputMethodState() == 1) {
                inputDelta = 1.0f;
            }
            // 光标所在行从段落开头开始，且不在超链接中
            if (off == tr.getStart(doc) && !isHyperlink) {
                if (flag) {
                    // 跳过控制字符后若已到段落末尾，不处理
                    long tempRun = d;
                    while (true) {
                        char c = doc.charAt(tempRun);
                        if (c == (char)14 || c == (char)15 || c == (char)8) {
                            tempRun++;
                            continue;
                        }
                        if (tempRun + 1L == tr.getEnd(doc))
                            return false;
                        break;
                    }
                }

                // 沿后续段落查找可沿用的格式
                CellRef ref1 = tr.getAttributes();
                TextRun tr1 = tr;
                long offStart = tr1.getEnd(doc);
                TextRun tr2 = doc.getPrecedingRun(offStart - 1L);
                CharStyle style = new CharStyle();
                while ((tr2 != null) && (tr2.getText().equals("\n"))) {
                    if (fmt.matchFormat(tr2, tr1, style)) {
                        tr1 = doc.getRunAt(offStart);
                        if (tr1 == null) break;
                        offStart = tr1.getEnd(doc);
                        tr2 = doc.getPrecedingRun(offStart - 1L);
                    } else {
                        break;
                    }
                }
                ref1 = ((tr1 != null) && (tr != tr1)) ? tr1.getAttributes() : ref1;

                int autoLabelMode = fmt.getIndentMode(ref1);
                float form1 = fmt.getLeftIndent(ref1);
                float form2 = fmt.getFirstLineIndent(ref1);
                boolean bc1 = fmt.isLeftIndentInChars(ref1);
                boolean bc2 = fmt.isFirstLineIndentInChars(ref1);
                boolean bc3 = editor.getEditorPane().getSettings().isCharUnitIndent(editor.getEditorPane());	// 是否采用字符为单位设置缩进

                // 按字符设置缩进时，将缩进值换算为字符单位
                form1 = (bc1 ? form1 : (bc3) ? form1 / spaceWidth : form1);
                form2 = (bc2 ? form2 : (bc3) ? form2 / charWidth : form2);
                bc1 = (bc1 || bc3);
                bc2 = (bc2 || bc3);

                // 最大行宽
                float maxLineHeight = getLineHeightFactor(editor, d);

                if (autoLabelMode == 0) {
                    fmt.setIndentMode(attrs, 1);

                    if (bc1) {	// 单位为char
                        if (bc2) {	// 单位都是char
                            if ((form2 + (inputDelta * (spaceWidth / charWidth))) * charWidth > maxLineHeight)
                                return false;
                        } else {	// 首行缩进
                            if (form2 + inputDelta * charWidth > maxLineHeight)
                                return false;
                        }

                        fmt.setLeftIndentChars(attrs, form1 + inputDelta);
                    } else {	// 单位为字符间距
                        if (bc2) {	// 单位都是char
                            if ((form2 + (inputDelta * (spaceWidth / charWidth))) * charWidth > maxLineHeight)
                                return false;
                        } else {	// 首行缩进
                            if (form2 + inputDelta * charWidth > maxLineHeight)
                                return false;
                        }

                        fmt.setLeftIndent(attrs, form1 + (inputDelta * spaceWidth));
                    }
                } else if (autoLabelMode == 1) {
                    if (layout != null && (layout.getStartOffset(doc) != off))
                        return false;

                    fmt.setIndentMode(attrs, 1);
                    if (bc2) {	// 单位都是char
                        if (bc1) {	// 单位为char
                            if (((form1 + inputDelta) * spaceWidth + form2 * charWidth) > maxLineHeight) {
                                return false;
                            }

                            fmt.setLeftIndentChars(attrs, form1 + inputDelta);
                        } else {	// 单位为字符间距
                            if (form1 + form2 * charWidth + (inputDelta * spaceWidth) > maxLineHeight) {
                                return false;
                            }

                            fmt.setLeftIndent(attrs, form1 + (inputDelta * spaceWidth));
                        }
                    } else {	// 首行缩进
                        if (bc1) {	// 单位为char
                            if ((form1 + inputDelta) * spaceWidth + form2 > maxLineHeight)
                                return false;

                            fmt.setLeftIndentChars(attrs, form1 + inputDelta);
                        } else {	// 单位为字符间距
                            if (form1 + (inputDelta * spaceWidth) + form2 > maxLineHeight)
                                return false;

                            fmt.setLeftIndent(attrs, form1 + (inputDelta * spaceWidth));
                        }
                    }
                } else {
                    if (bc1) {	// 单位为char
                        if (bc2) {	// 单位都是char
                            // 保证悬挂缩进有值
                            if ((form1 - inputDelta) <= 0) {
                                fmt.setLeftIndentChars(attrs, 0.0f);
                                fmt.setIndentMode(attrs, 0);

                                if (bc2) {
                                    fmt.setFirstLineIndentChars(attrs, form2 + (form1 * (spaceWidth / charWidth)));
                                } else {
                                    fmt.setFirstLineIndent(attrs, form2 + (form1 * spaceWidth));
                                }
                            } else {
                                fmt.setIndentMode(attrs, 2);
                                fmt.setLeftIndentChars(attrs, form1 - inputDelta);

                                if (bc2) {
                                    fmt.setFirstLineIndentChars(attrs, form2 + (inputDelta * (spaceWidth / charWidth)));
                                } else {
                                    fmt.setFirstLineIndent(attrs, form2 + inputDelta * charWidth);
                                }
                            }
                        } else {	// 首行缩进
                            // 保证悬挂缩进有值
                            if ((form1 - inputDelta) <= 0) {
                                fmt.setLeftIndentChars(attrs, 0.0f);
                                fmt.setIndentMode(attrs, 0);

                                if (bc2) {
                                    fmt.setFirstLineIndentChars(attrs, form2 + (form1 * (spaceWidth / charWidth)));
                                } else {
                                    fmt.setFirstLineIndent(attrs, form2 + (form1 * spaceWidth));
                                }
                            } else {
                                fmt.setIndentMode(attrs, 2);
                                fmt.setLeftIndentChars(attrs, form1 - inputDelta);

                                if (bc2) {
                                    fmt.setFirstLineIndentChars(attrs, form2 + (inputDelta * (spaceWidth / charWidth)));
                                } else {
                                    fmt.setFirstLineIndent(attrs, form2 + inputDelta * charWidth);
                                }
                            }
                        }
                    } else {	// 单位为char间距
                        // 保证悬挂缩进有值
                        if ((form1 - inputDelta * spaceWidth) <= 0) {
                            fmt.setLeftIndent(attrs, 0.0f);
                            fmt.setIndentMode(attrs, 0);

                            if (bc2) {
                                fmt.setFirstLineIndentChars(attrs, form2 + (((form1 / spaceWidth)) * (spaceWidth / charWidth)));
                            } else {
                                fmt.setFirstLineIndent(attrs, form2 + form1);
                            }
                        } else {
                            fmt.setIndentMode(attrs, 2);
                            fmt.setLeftIndent(attrs, form1 - inputDelta * spaceWidth);

                            if (bc2) {
                                fmt.setFirstLineIndentChars(attrs, form2 + (inputDelta * (spaceWidth / charWidth)));
                            } else {
                                fmt.setFirstLineIndent(attrs, form2 + (inputDelta * (spaceWidth / charWidth)) * charWidth);
                            }
                        }
                    }
                }

                editor.beginUndoEdit();
                SdtController controller = ContentControls.getFormStore(doc);
                boolean isTraceCc = DocumentViewUtils.isTrackingChanges(editor.getEditorPane());
                if (controller != null && !isTraceCc) {
                    ShapeElement ele = controller.findControlAt(d, true);
                    if (ele != null && ele.isLocked()) {
                        return false;
                    }
                }
                doc.applyAttributes(d, 1L, attrs);
                editor.endUndoEdit("自动套用格式");
                editor.getUndoManager().notifyEdit(editor, 1);
                DocumentViewUtils.editLockFlag = true;
                return true;
            }

            // 含特殊符号的行不执行自动格式
            if (flag) {
                return false;
            }

            // 光标位于排版行首时，按当前段落的格式调整缩进
            LayoutNode ln = LayoutUtils.findAt(editor, d, editor.getSelection().getCaretBias());
            if (ln != null && ln.getStartOffset(doc) == d) {
                CellRef ref1 = tr.getAttributes();
                /** 缩进方式 */
                int autoLabelMode = fmt.getIndentMode(ref1);
                /** 行首缩进 */
                float form1 = fmt.getLeftIndent(ref1);
                /** 首行缩进 */
                float form2 = fmt.getFirstLineIndent(ref1);
                /** 是否采用字符为单位设置行首缩进 */
                boolean bc1 = fmt.isLeftIndentInChars(ref1);
                /** 是否采用字符为单位设置首行缩进 */
                boolean bc2 = fmt.isFirstLineIndentInChars(ref1);
                boolean bc3 = editor.getEditorPane().getSettings().isCharUnitIndent(editor.getEditorPane());	// 是否采用字符为单位设置缩进

                // 按字符设置缩进时，将缩进值换算为字符单位
                form1 = (bc1 ? form1 : (bc3) ? form1 / spaceWidth : form1);
                form2 = (bc2 ? form2 : (bc3) ? form2 / charWidth : form2);
                bc1 = (bc1 || bc3);
                bc2 = (bc2 || bc3);

                // 最大行宽
                float maxLineHeight = getLineHeightFactor(editor, d);

                if (autoLabelMode == 0) {
                    fmt.setIndentMode(attrs, 2);

                    if (bc1) {	// 单位为char
                        if (bc2) {	// 单位都是char
                            if ((form2 + (inputDelta * (spaceWidth / charWidth))) * charWidth > maxLineHeight)
                                return false;
                        } else {	// 首行缩进
                            if (form2 + inputDelta * charWidth > maxLineHeight)
                                return false;
                        }

                        fmt.setLeftIndentChars(attrs, form1 + inputDelta);
                    } else {	// 单位为字符间距
                        if (bc2) {	// 单位都是char
                            if ((form2 + (inputDelta * (spaceWidth / charWidth))) * charWidth > maxLineHeight)
                                return false;
                        } else {	// 首行缩进
                            if (form2 + inputDelta * charWidth > maxLineHeight)
                                return false;
                        }

                        fmt.setLeftIndent(attrs, form1 + (inputDelta * spaceWidth));
                    }
                } else if (autoLabelMode == 1) {
                    if (bc1) {	// 单位为char
                        if (bc2) {	// 单位都是char
                            // 保证悬挂缩进有值
                            if ((form1 - inputDelta) <= 0) {
                                fmt.setLeftIndentChars(attrs, 0.0f);
                                fmt.setIndentMode(attrs, 0);

                                if (bc2) {
                                    fmt.setFirstLineIndentChars(attrs, form2 + (form1 * (spaceWidth / charWidth)));
                                } else {
                                    fmt.setFirstLineIndent(attrs, form2 + (form1 * spaceWidth));
                                }
                            } else {
                                fmt.setIndentMode(attrs, 1);
                                fmt.setLeftIndentChars(attrs, form1 - inputDelta);

                                if (bc2) {
                                    fmt.setFirstLineIndentChars(attrs, form2 + (inputDelta * (spaceWidth / charWidth)));
                                } else {
                                    fmt.setFirstLineIndent(attrs, form2 + (inputDelta * (spaceWidth / charWidth)) * charWidth);
                                }
                            }
                        } else {	// 首行缩进
                            // 保证悬挂缩进有值
                            if ((form1 - inputDelta) <= 0) {
                                fmt.setLeftIndentChars(attrs, 0.0f);
                                fmt.setIndentMode(attrs, 0);

                                if (bc2) {
                                    fmt.setFirstLineIndentChars(attrs, form2 + (form1 * (spaceWidth / charWidth)));
                                } else {
                                    fmt.setFirstLineIndent(attrs, form2 + (form1 * spaceWidth));
                                }
                            } else {
                                fmt.setIndentMode(attrs, 1);
                                fmt.setLeftIndentChars(attrs, form1 - inputDelta);

                                if (bc2) {
                                    fmt.setFirstLineIndentChars(attrs, form2 + (inputDelta * (spaceWidth / charWidth)));
                                } else {
                                    fmt.setFirstLineIndent(attrs, form2 + (inputDelta * (spaceWidth / charWidth)) * charWidth);
                                }
                            }
                        }
                    } else {	// 单位为char间距
                        // 保证悬挂缩进有值
                        if ((form1 - inputDelta * spaceWidth) <= 0) {
                            fmt.setLeftIndent(attrs, 0.0f);
                            fmt.setIndentMode(attrs, 0);

                            if (bc2) {
                                fmt.setFirstLineIndentChars(attrs, form2 + (((form1 / spaceWidth)) * (spaceWidth / charWidth)));
                            } else {
                                fmt.setFirstLineIndent(attrs, form2 + form1);
                            }
                        } else {
                            fmt.setIndentMode(attrs, 1);
                            fmt.setLeftIndent(attrs, form1 - inputDelta * spaceWidth);

                            if (bc2) {
                                fmt.setFirstLineIndentChars(attrs, form2 + (inputDelta * (spaceWidth / charWidth)));
                            } else {
                                fmt.setFirstLineIndent(attrs, form2 + (inputDelta * (spaceWidth / charWidth)) * charWidth);
                            }
                        }
                    }
                } else if (autoLabelMode == 2) {
                    fmt.setIndentMode(attrs, 2);
                    if (bc2) {	// 单位都是char
                        if (bc1) {	// 单位为char
                            if (((form1 + inputDelta) * spaceWidth + form2 * charWidth) > maxLineHeight) {
                                return false;
                            }

                            fmt.setLeftIndentChars(attrs, form1 + inputDelta);
                        } else {	// 单位为字符间距
                            if (form1 + form2 * charWidth + (inputDelta * spaceWidth) > maxLineHeight) {
                                return false;
                            }

                            fmt.setLeftIndent(attrs, form1 + (inputDelta * spaceWidth));
                        }
                    } else {	// 首行缩进
                        if (bc1) {	// 单位为char
                            if ((form1 + inputDelta) * spaceWidth + form2 > maxLineHeight)
                                return false;

                            fmt.setLeftIndentChars(attrs, form1 + inputDelta);
                        } else {	// 单位为字符间距
                            if (form1 + (inputDelta * spaceWidth) + form2 > maxLineHeight)
                                return false;

                            fmt.setLeftIndent(attrs, form1 + (inputDelta * spaceWidth));
                        }
                    }
                }

                editor.beginUndoEdit();
                doc.applyAttributes(d, 1L, attrs);
                editor.endUndoEdit("自动套用格式");
                editor.getUndoManager().notifyEdit(editor, 1);
                DocumentViewUtils.editLockFlag = true;

                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 获取指定位置所在行的最大缩进宽度。
     *
     * 根据该位置所在排版行的行距计算，结果再加1。
     *
     * @param editor 文档编辑对象
     * @param d 指定位置
     *
     * @return 最大缩进宽度
     */
    public static float getLineHeightFactor(TextEditor editor, long d) {
        float lineHeight = 0;
        float lineHeightFactor = 0;
        LayoutNode node = LayoutUtils.findLineNode(editor, d, false);
        if (node != null) {
            int lineHeightType = node.getSpacingInfo().getSpacingType();
            if (lineHeightType == 2 ||
                lineHeightType == 3) {
                lineHeight = node.getSpacingInfo().getFixedSpacing();
            } else {
                lineHeight = node.getSpacingInfo().getSpacing();
            }
            lineHeightFactor = MathUtil.toLayoutUnit(lineHeight);
        }
        return lineHeightFactor += 1.0f;
    }

    /**
     * 判断编辑器中的文档数据是否可编辑。
     *
     * @param editor 指定编排编辑器
     * @return 如果文档数据可编辑，返回true，否则返回false
     */
    public static boolean isTextEditable(TextEditor editor) {
        if (editor == null || !EditorHelper.isGroupG(editor.getViewType())) {
            return false;
        }
        return editor.getEditorPane().isEditable();
    }

    /**
     * 去除选区末尾的换行符范围。
     *
     * @param tEditor 指定编辑器
     * @param range 指定选区范围
     *              <br>0索引为开始值，1索引为结束值
     * @return 去除末尾换行符后的选区范围
     * <br>0索引为开始值，1索引为结束值
     */
    public static long[] trimSelectionTrailingNewline(TextEditor tEditor, long[] range) {
        if (!tEditor.localeTable()) {

            // 获取开始和结束值的差值
            int diff = (int) Math.abs(range[0] - range[1]);

            // 取选区内的文本
            String result = tEditor.getTextRange(Math.min(range[0], range[1]), diff);

            if (range != null && result != null) {
                // 选区只有一个字符且为换行符时
                if (diff == 1) {
                    char c = result.charAt(0);
                    if (c == '\n' || c == '\r') {
                        TextRun tr = tEditor.getDocument().getRunAt(range[0]);
                        CellFormat fmt = tEditor.getDocument().getFormat();
                        int cell = fmt.getBreakType(tr);
                        // 选区折叠到起点
                        if (cell != 1) {
                            range[1] = range[0];
                            tEditor.getSelection().setSelectionEnd(range[1]);
                        }
                    }
                } else if (diff > 1) {
                    if (tEditor.getViewType() == 7) {
                        char c = result.charAt(diff - 1);
                        if (c == '\n' || c == '\r') {
                            TextRun tr = tEditor.getDocument().getRunAt(range[0]);
                            CellFormat fmt = tEditor.getDocument().getFormat();
                            int cell = fmt.getBreakType(tr);
                            // 选区末尾去掉换行符
                            if (cell != 1) {
                                range[1]--;
                                tEditor.getSelection().setSelectionEnd(range[1]);
                            }
                        }
                    }
                }
            }
        }

        return range;
    }


    /**
     * 取得当前的编辑位置。
     *
     * @param editor 指定编辑器
     *
     * @return 当前编辑的位置
     * <hr>
     */
    public static long getEditPosition(TextEditor editor) {
        DocumentModel doc = editor.getDocument();
        long curPos = editor.getSelection().getCaretPosition();
        ShapeView view = editor.getShapeEditor().getView();
        if (view.isEditing()) {
            ISolidObject obj = view.getEditObject();
            if(obj.getObjectType() == 23){
                curPos = doc.mapPosition(obj.getWpCommentEnd());
            }else{
                curPos = ShapeLayoutUtilHelper.getPositionOf(doc, obj);
            }
        }
        return curPos;
    }

    /**
     * 判断当前选区起点处是否未被锁定。
     *
     * @param editor 指定编辑器
     *
     * @return 未锁定时返回true
     */
    public static boolean isNotLocked(TextEditor editor) {
        long mask = TextEditUtil.getLockState(resolveCommentPosition(editor, editor.getSelectionStart()));
        return (mask != 1152921504606846976L
                && mask != 2305843009213693952L
                && mask != 5764607523034234880L);
    }

    /**
     * 获取指定文本编辑器的指定位置，如果位置处为对象，则返回调整后的位置。
     *
     * @param editor 指定文本编辑器
     * @param d      指定位置
     * @return 调整后的编辑位置
     */
    public static long resolveCommentPosition(TextEditor editor, long d) {
        if (EditorHelper.isObjectPosition(d)) {
            ISolidObject[] objs = new ISolidObject[]{BorderUtil.findObject(editor, d)};

            if (objs != null && objs[0] != null) {
                if (canEditAt(editor, d)) {
                    CommentSorter commentCtl = (CommentSorter) editor.getDocument().getController(3);
                    // 找到比该对象大一层的元素
                    d = commentCtl.findEnclosingPosition(objs[0].getWpCommentStart(), d);
                } else {
                    d = getObjectPosition(editor.getDocument(), objs);
                }
            }
        }

        return d;
    }

    /**
     * 判断该功能当前是否可用。
     *
     * @param context 应用上下文
     * @return 可用时返回true
     */
    public static boolean isSpecialBlockAvailable(AppContext2 context) {
        if (context.getState().mode == 1) {
            return false;
        }
        return context.getFeatures().isEnabled(687) && EditorHelper.getSpecialBlock(context) != null;
    }
    /***
     * 判断光标处是否符合清除格式
     * @param context
     * @return
     */
    public static boolean isEmptyFormatAtCursor(AppContext2 context) {
        TextEditor editor = EditorHelper.getTextEditor(context);
        if (editor == null) return false;
        // 如果处于查找状态，不能清除格式
        if (BasePanel.isSearchStatus) return false;
        DocumentModel doc = editor.getDocument();
        long pos = editor.getSelectionStart();
        CellFormat cf = doc.getFormat();

        TextRun tr1 = doc.getPrecedingRun(pos);
        TextRun tr2 = doc.getRunAt(pos);
        if (tr1 == null || tr2 == null) return false;
        CellRef cr1 = tr1.getAttributes();
        CellRef cr2 = tr2.getAttributes();

        int[] formats1 = cf.getFormatIds(cr1);
        int[] formats2 = cf.getFormatIds(cr2);
        if (formats1 == null && formats2 == null) return true;

        return false;
    }


    /**
     * 判断指定位置是否位于排版节点的起点。
     * <p>
     * 位置等于节点起点，或起点到该位置之间只有不超过3个字符码为5到8的控制字符时，判断为真。
     *
     * @param layout 当前位置所在的LayoutNode对象
     * @param doc 当前文档模型对象
     * @param d 当前操作的编辑位置
     * @return 判断结果
     */
    public static boolean isAtFormatBoundary(LayoutNode layout, DocumentModel doc, long d) {
        if (layout != null) {
            long layStart = layout.getStartOffset(doc);
            if (d < layout.getEndOffset(doc) && d >= layStart) {
                if (layStart == d) {
                    return true;
                }
                int beginOff = (int) (d - layStart);
                if (beginOff < 4) {
                    boolean allLetter = true;
                    for (int i = 0; i < beginOff; i++) {
                        char c = doc.charAt(d - i - 1);
                        if (c > 8 || c < 5) {
                            allLetter = false;
                            break;
                        }
                    }
                    return allLetter;
                }
            }
        }
        return false;
    }

    /**
     * 根据位置找到当前对应的选中的对象。
     *
     * @param editor 指定编辑器
     * @param pos 指定的位置
     * @return 指定位置包含的对象
     */
    public static ISolidObject findSelectedObjectAt(TextEditor editor, long pos) {

        if (editor == null) {
            return null;
        }

        ISolidObject[] objs = ((ShapeEditor) editor.getShapeEditor()).getSelectedObjects();

        int objLength = objs == null ? -1 : objs.length;
        if (objLength < 0 && objs == null) {
            return null;
        } else {
            SolidContentInterface solidContentInterface;

            for (int i = 0; i < objLength; i++) {
                solidContentInterface = objs[i].getDataByPointer();

                if (solidContentInterface instanceof TextContent) {
                    long startPos = ((TextContent) solidContentInterface).getStartPosition();
                    long endPos = ((TextContent) solidContentInterface).getEndPosition();

                    if (startPos <= pos && pos <= endPos) {
                        return objs[i];
                    }
                }
            }

            return null;
        }
    }

}
