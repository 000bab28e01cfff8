package app.shape.edit;

import app.attrs.RowSpanElement;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.style2.AttrStyleManager;
import app.format2.PictureObject;
import app.shape.draw.ShapeUtil;
import constants.ShapeTypeTable;
import app.macro.support.action.AutoLinkHelper;
import app.macro.support.action.ControlFocusUtil;
import app.border2.TableHelper;
import app.clipboard.SelectionEvent;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import doc.api.DocumentView;
import app.text.doc.content.JalsaLioData;
import app.doc.model.DocumentModel;
import app.doc.model.ShapeEditHandler;
import app.layout.page.ShapeNode;
import app.command2.ValueSetCommand;
import app.imagecache.ImageCache;
import game.commonkit.AttrStyleApplier;
import game.commonkit.ColorUtil;
import game.commonkit.ShapeObjectUtils;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.file.ole.OleDisplay;
import emo.graphics.wordart.WordArtAttributes;
import emo.graphics.wordart.WordArtLibraryDialog;
import emo.graphics.wordart.WordArtStyles;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import java.awt.Container;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import javax.swing.JComponent;

public class ShapeController implements Runnable, OleDisplay, ActionListener, IShapeMediator {
    protected AppContext2 m_app;
    protected ShapeModel m_model;
    protected ShapeView m_view;

    private ISolidObject m_pic; //图片裁剪时使用的图片副本
    private boolean resizingPicInClip;//裁剪状态下是否在调整图片大小
    private boolean movingPicInClip;//裁剪状态下是否在移动图片

    @Override
    public void setAlign(ISolidObject[] objects, int type, int reference, boolean toReference) {

        if (objects == null) {
            objects = getSelectedObjects();
        }
        ISolidObject[] targets;

        if (objects == null || (targets = objects) != null && targets[0] == null) {
            return;
        }

        Rectangle2D bounds;
        CompoundEdit edit;
        findBounds:
        {
            edit = new BarcodeEditCommand(this, targets, targets, true);
            edit.addEdit(ShapeUtils.createFormatCommand(targets));
            bounds = null;
            if (!toReference) {
                break findBounds;
            }

            JalsaLioShape jalsaLio;
            if (reference == 0 && this instanceof ShapeEditHandler) {
                TextEditor word = getWord();
                bounds = EditorHelper.getTextService().getBoundsAt((int) targets[0].getX(), (int) targets[0].getY(), null, word);
                bounds.setFrame(0.0D, 0.0D, bounds.getWidth(), bounds.getHeight());
            } else if (reference == 1 && m_view.getAppType() == 2) {
                bounds = (Rectangle) this.call(4, m_view);
                bounds.setFrame(0.0D, 0.0D, (double) bounds.getWidth() / m_view.getViewScale(), (double) bounds.getHeight() / m_view.getViewScale());
            } else if (reference == 2 || reference == 3) {
                jalsaLio = BarcodeUtils.getJalsaLioShape(targets[0]);
                if (jalsaLio != null) {
                    bounds = jalsaLio.getRectBounds(false);
                }
            }
        }

        float extent = 0.0F;

        switch (type) {
            case 0:
                edit.addEdit(AttLibUtil.alignLeft(this, targets, bounds));
                break;
            case 1:
                edit.addEdit(AttLibUtil.alignCenterHorizontal(this, targets, bounds));
                break;
            case 2:
                edit.addEdit(AttLibUtil.alignRight(this, targets, bounds));
                break;
            case 3:
                edit.addEdit(AttLibUtil.alignTop(this, targets, bounds));
                break;
            case 4:
                edit.addEdit(AttLibUtil.alignCenterVertical(this, targets, bounds));
                break;
            case 5:
                edit.addEdit(AttLibUtil.alignBottom(this, targets, bounds));
                break;
            case 6:
                if (bounds == null) {
                    int docType = m_view.getAppType();
                    if (docType == 0 && m_view.getAppType() == 0) {
                        Container parent = ((JComponent) m_view).getParent();
                        if (parent instanceof ObjectMediatorHub) {
                            extent = ((SheetModel2) ((ObjectMediatorHub) parent).query(11, null)).getVisibleWidth();
                        }
                    } else if (docType == 3) {
                        extent = getViewPortSize().width;
                    }
                }
                edit.addEdit(AttLibUtil.distributeHorizontally(this, targets, bounds, extent));
                break;
            case 7:
                if (bounds == null) {
                    int docType = m_view.getAppType();
                    if (m_view.getAppType() == 0) {
                        Container parent = ((JComponent) m_view).getParent();
                        if (parent instanceof ObjectMediatorHub) {
                            extent = ((SheetModel2) ((ObjectMediatorHub) parent).query(11, null)).getVisibleHeight();
                        }
                    } else if (docType == 3) {
                        extent = getViewPortSize().height;
                    }
                }
                edit.addEdit(AttLibUtil.distributeVertically(this, targets, bounds, extent));
        }

        AbsorbPointTool.setPointsChanged(targets, true);
        if (m_view.getAppType() == 2 || m_view.getAppType() == 1) {
            if (m_view != null) {
                if (m_view.isPCChange()) {
                    m_view.setPictureClip(true);
                    m_view.setIsPCChange(false);
                    IShapeMediator shapeMediator = this.getEditingMediator();
                    shapeMediator.pictureClip();
                    m_app.getCommandManager().setFlag(384, true);
                }
            }
        }

        if (m_view.isEditing()) {
            this.resetEditorBounds();
        }

        JalsaLioShape smart = BarcodeUtils.getJalsaLioShape(targets[0]);
        if (smart != null) {
            edit.addEdit(new ShapeSnapshot(this, new ShapeObject[]{smart}, 6));
        }

        edit.end();
        m_model.fireUndoableEditUpdate(edit, type != 6 && type != 7 ? "\u5bf9\u9f50\u5bf9\u8c61" : "\u5206\u5e03\u5bf9\u8c61");
        SelectionEvent state = !(m_view.getAppType() == 2)
                ? SelectionEvent.obtainMultiFlagged(m_view, targets, true)
                : SelectionEvent.obtainMultiFlaggedAtLevel(m_view, targets, true, 103);
        getModel().fireStateChangeEvent(state);
        synchronizeState(targets);
    }

    @Override
    public void method_flip(int type) {

        if (type == 0) {
            ShapeTransforms.rotateSelectionCounterClockwise(this);
        } else if (type == 1) {
            ShapeTransforms.rotateSelectionClockwise(this);
        } else if (type == 2) {
            ShapeTransforms.flipSelectionHorizontal(this);
        } else if (type == 3) {
            ShapeTransforms.flipSelectionVertical(this);
        }

        if (!this.m_app.refreshing) {
            this.synchronizeState(getSelectedObjects());
        }
        return;
    }

    @Override
    public void changeType(int type) {
        ISolidObject[] selectedObjects = ShapeObjectUtils.getSelectedChildren(getSelectedObjects());
        if (selectedObjects == null) return;
        ISolidObject[] targetObjects = ShapeObjectUtils.getSelectedChildren(selectedObjects);
        if (targetObjects == null)
            return;
        CompoundEdit edits = new BarcodeEditCommand(this, targetObjects, targetObjects);
        ShapeEditor undokit = getUndoEditKit();
        edits.addEdit(undokit.changeObjectType(targetObjects, type, false));
        updateHolder(selectedObjects, 2);

        if ((this.m_view).isEditing())
            ((ShapeView) this.m_view).resetEditorBounds();

        SelectionEvent state = SelectionEvent.obtainMultiFlagged(m_view, selectedObjects, true);
        getModel().fireStateChangeEvent(state);
        edits.end();
        this.synchronizeState(selectedObjects);
        this.m_model.fireUndoableEditUpdate(edits, "\u6539\u53d8\u81ea\u9009\u56fe\u5f62");
    }

    @Override
    public void resetCustomAttr(ISolidObject[] objects) {

        if (objects == null) {
            return;
        }

        ISolidObject[] flatObjects = ShapeObjectUtils.flattenGroupArray(objects);

        if (flatObjects != null && flatObjects.length <= 1) {

            ControlFocusUtil.resetFocus(m_app);

            DoorData sheet = this.getActiveCellSheet();
            AttrTable attrTable = sheet.getData().getAttrTable();
            DocumentView docView = AttrStyleApplier.getSheetFor(flatObjects[0]);
            int[] attrs = new int[15];

            for (int i = 0; i < attrs.length; ++i) {
                attrs[i] = -1;
            }

            int fillKind = AttrStyleApplier.getFillKind(flatObjects[0]);
            CompoundEdit edit = new CompoundEdit();
            ValueSetCommand styleCommand = new ValueSetCommand(docView, fillKind, flatObjects[0].getShapeStyleType(), docView.getStyleIndex(fillKind), flatObjects[0].getShapeStyleIndex());
            docView.setRange(fillKind, flatObjects[0].getShapeStyleType(), flatObjects[0].getShapeStyleIndex());
            edit.addEdit(styleCommand);

            IBaseShape shape = flatObjects[0].getShapeByPointer();
            attrs[0] = ((DoorsObject) flatObjects[0]).getLevel();

            attrs[1] = flatObjects[0].getFillAttLib();
            attrs[2] = flatObjects[0].getLineAttLib();
            attrs[3] = flatObjects[0].getShadowAttLib();
            attrs[4] = flatObjects[0].getThreeDAttLib();
            attrs[5] = flatObjects[0].getTextAttLib();
            attrs[6] = -1;
            if (flatObjects[0].getShapeByPointer() instanceof WordArtAttributes) {
                attrs[6] = ((WordArtAttributes) shape).getPresetIndex();
            }
            attrs[7] = -1;
            if (flatObjects[0].getDataByPointer() instanceof PictureObject) {
                attrs[7] = ((PictureObject) flatObjects[0].getDataByPointer()).getPresetIndex();
            }
            attrs[8] = flatObjects[0].getLineOtherLib();
            attrs[9] = flatObjects[0].getReflectAttLib();
            attrs[10] = flatObjects[0].getShineAttLib();
            if (attrs[0] != -1) {
                attrs[0] = attrTable.resolveAttr(flatObjects[0].getSolidAttRow(), attrs[0], 67108873, -1, false);
                attrs[0] = attrTable.setAttr(67108873, attrs[0], -417, 0);
                attrs[0] = attrTable.setAttr(67108873, attrs[0], -418, 1);
                attrs[0] = attrTable.setAttr(67108873, attrs[0], -457, 0);
            }

            if (attrs[1] != -1) {
                attrs[1] = attrTable.resolveAttr(flatObjects[0].getFillAttRow(), attrs[1], 67108873, -1, false);
                attrs[1] = attrTable.setAttrFlag(67108873, attrs[1], 195);
            }

            if (attrs[2] != -1) {
                attrs[2] = attrTable.resolveAttr(flatObjects[0].getLineAttRow(), attrs[2], 67108873, -1, false);
                attrs[2] = attrTable.setAttrFlag(67108873, attrs[2], 195);
            }

            if (attrs[8] != -1) {
                attrs[8] = attrTable.resolveAttr(flatObjects[0].getFillAttRow(), attrs[8], 67108873, -1, false);
                attrs[8] = attrTable.setAttrFlag(67108873, attrs[8], 195);
            }

            if (attrs[3] != -1) {
                attrs[3] = attrTable.resolveAttr(flatObjects[0].getShadowAttRow(), attrs[3], 67108873, -1, false);
                attrs[3] = attrTable.setAttrFlag(67108873, attrs[3], 195);
            }

            if (attrs[4] != -1) {
                attrs[4] = attrTable.resolveAttr(flatObjects[0].getThreeDAttRow(), attrs[4], 67108873, -1, false);
                attrs[4] = attrTable.setAttrFlag(67108873, attrs[4], 195);
            }

            if (attrs[5] != -1) {
                attrs[5] = attrTable.resolveAttr(flatObjects[0].getTextAttRow(), attrs[5], 67108873, -1, false);
                attrs[5] = attrTable.setAttrFlag(67108873, attrs[5], 195);
            }

            if (attrs[7] != -1) {
                attrs[7] = attrTable.resolveAttr(268435475, attrs[7], 67108873, -1, false);
            }

            if (attrs[9] != -1) {
                attrs[9] = attrTable.resolveAttr(flatObjects[0].getReflectAttRow(), attrs[9], 67108873, -1, false);
                attrs[9] = attrTable.setAttrFlag(67108873, attrs[9], 195);
            }

            if (attrs[10] != -1) {
                attrs[10] = attrTable.resolveAttr(flatObjects[0].getShineAttRow(), attrs[10], 67108873, -1, false);
                attrs[10] = attrTable.setAttrFlag(67108873, attrs[10], 195);
            }

            SolidContentInterface content = flatObjects[0].getDataByPointer();
            if (content != null && content instanceof TextContent) {
                TextContent textContent = (TextContent) content;
                RowSpanElement elem = textContent.getOrCreateModel();
                DocumentModel doc = textContent.getLayer().getDocumentModel();
                AttrStyleManager styleManager = (AttrStyleManager) doc.getStyleManager();
                long start = elem.getStartPosition(doc);
                short[] styleAttrs = doc.getRunAt(start).getStyleAttrs(doc);
                if (flatObjects[0].getApplicationType() == 2) {
                    int styleKey = DoorsUtil.findKey(styleAttrs, -307);
                    short[] remaining = null;
                    while (styleKey != 2147483647) {
                        remaining = DoorsUtil.removeKey(styleAttrs, -307);
                        styleAttrs = DoorsUtil.mergeKeys(styleManager.lookupStyle(styleKey), remaining, false);
                        styleKey = DoorsUtil.findKey(styleAttrs, -307);
                    }
                    styleAttrs = DoorsUtil.removeKey(styleAttrs, -307);
                    styleAttrs = DoorsUtil.removeKey(styleAttrs, -307);
                    styleAttrs = DoorsUtil.removeKey(styleAttrs, -328);
                    styleAttrs = DoorsUtil.removeKey(styleAttrs, -329);
                    styleAttrs = DoorsUtil.removeKey(styleAttrs, -327);
                    styleAttrs = DoorsUtil.removeKey(styleAttrs, -326);
                    styleAttrs = DoorsUtil.removeKey(styleAttrs, -325);
                    styleAttrs = DoorsUtil.removeKey(styleAttrs, -324);
                    styleAttrs = DoorsUtil.removeKey(styleAttrs, -323);
                }
                attrs[11] = attrTable.lookupAttr(DoorsUtil.removeKey(styleAttrs, -662), 67108873);
                attrs[12] = attrTable.lookupAttr(doc.getRunInfo(start).getStyleAttrs(doc), 67108873);
            }
            if (shape != null) {
                int beginArrowStyle = shape.getBeginArrowStyle();
                if (beginArrowStyle > 0) {
                    attrs[14] = attrTable.setAttr(67108873, attrs[14], 16033, beginArrowStyle);
                    attrs[14] = attrTable.setAttr(67108873, attrs[14], 16034, shape.getBeginArrowSize());
                }

                if (shape.getEndArrowStyle() > 0) {
                    attrs[14] = attrTable.setAttr(67108873, attrs[14], 16035, shape.getEndArrowStyle());
                    attrs[14] = attrTable.setAttr(67108873, attrs[14], 16036, shape.getEndArrowSize());
                }
            }
            if (!DoorsUtil.isPresent(attrTable.getAttr(67108873, attrs[1], -32767))) // , 设置填充效果
            {
                attrs[1] = attrTable.setAttr(67108873, attrs[1], -32767, 1);
            }
            if (!DoorsUtil.isPresent(attrTable.getAttr(67108873, attrs[2], -32767)))  //设置线条样式
            {
                attrs[2] = attrTable.setAttr(67108873, attrs[2], -32767, 2);
            }
            if (!DoorsUtil.isPresent(attrTable.getAttr(67108873, attrs[3], -32767)))  //设置阴影样式
            {
                attrs[3] = attrTable.setAttr(67108873, attrs[3], -32767, 4);
            }
            if (!DoorsUtil.isPresent(attrTable.getAttr(67108873, attrs[4], -32767)))  //设置三维效果
            {
                attrs[4] = attrTable.setAttr(67108873, attrs[4], -32767, 3);
            }
            if (!DoorsUtil.isPresent(attrTable.getAttr(67108873, attrs[0], -32767)))  //  设置预配格式
            {
                attrs[0] = attrTable.setAttr(67108873, attrs[0], -32767, 5);
            }
            if (!DoorsUtil.isPresent(attrTable.getAttr(67108873, attrs[5], -32767)))  //  设置预配文本框
            {
                attrs[5] = attrTable.setAttr(67108873, attrs[5], -32767, 8);
            }
            if (!DoorsUtil.isPresent(attrTable.getAttr(67108873, attrs[6], -32767)))  //  设置预配艺术字
            {
                attrs[6] = attrTable.setAttr(67108873, attrs[6], -32767, 7);
            }
            if (!DoorsUtil.isPresent(attrTable.getAttr(67108873, attrs[7], -32767)))  //  设置预配图片
            {
                attrs[7] = attrTable.setAttr(67108873, attrs[7], -32767, 6);
            }
            assert attrs.length == 15 : "ShapeMediator.resetCustomAttr() --- Error";
            edit.addEdit(docView.layoutLine(fillKind, attrs));
            edit.end();
            this.m_model.fireUndoableEditUpdate(edit, "\u8bbe\u7f6e\u9ed8\u8ba4\u503c");
            attrTable.getOwner().notifyChanged();
        }
    }

    @Override
    public void getWordArtObject(String text) {

        if (text != null) {
            int count = SelectionUtil.codePointCount(text);
            if (count >= 200) {
                char[] chars = text.toCharArray();
                count = SelectionUtil.findCharOffset(chars, 0, text.length(), 200);
                text = text.substring(0, count);
            }
            //替换字符标记
            if (text != null) {
                text = text.replace('\u000b', '\n');
                text = text.replace('\f', '\n');
                text = text.replaceAll(String.valueOf('\u0014'), "");
            }
        }
        WordArtLibraryDialog dialog = new WordArtLibraryDialog(m_app, m_app.getFrame(), true, this, text);
        dialog.show();
    }

    @Override
    public void shooo(int style, String text, Font font) {

        WordArtAttributes attrs = new WordArtAttributes(this, getActiveCellSheet());
        attrs = WordArtStyles.applyStylePreset(attrs, style);
        attrs.setText(text);
        attrs.setFont(font);
        attrs.finishSetup();
        ISolidObject wordArt = WordArtStyles.applyStyleEffects(new ShapeObject(getActiveCellSheet(), 2, -1, null, this), style, attrs);
        wordArt.setShapeByPointer(attrs);
        wordArt.setShapeType(136 + style, 0);
        wordArt.setSelected(m_view, true);
        wordArt.changeParentPos();
        if (wordArt != null) {
            this.addWordArtObject(wordArt);
            m_app.getToolbar().resetButton(false);
            AutoLinkHelper.linkObject(this, wordArt);
            select(wordArt, true);

            if (!this.m_view.isEditing()) {
                this.synchronizeState(wordArt);
            } else {
                this.synchronizeState(m_view.getEditObject());
            }

            AppContext2 app = this.m_app;
            if (!app.visibility.isVisible(13)) {
                app.visibility.setFlag(13, -9);
            }
        }
    }

    @Override
    public void addWordArtObject(ISolidObject solidObject) {
    }

    @Override
    public void method_wordArtTextDialogShow(int type) {
        if (type == 0) {
            JalsaLioEditAction.setWordArtTextOn(this);
        } else if (type == 1) {
            JalsaLioEditAction.setWordArtTextOff(this);
        }
    }

    @Override
    public void method_WordArtStyle(int type) {
        JalsaLioEditAction.setWordArtStyle(this, type);
    }

    @Override
    public void method_wordArthomoHeight(boolean sameHeight) {
        JalsaLioEditAction.setWordArtHeightEqual(this, sameHeight);
    }

    @Override
    public void method_wordArtErect(boolean erect) {
        JalsaLioEditAction.setWordArtErect(this, erect);
    }

    @Override
    public void method_wordArtAlignType(int alignType) {
        JalsaLioEditAction.setWordArtAlignType(this, alignType);
    }

    @Override
    public void method_wordArtPitch(int pitchType, int pitch) {
        JalsaLioEditAction.setWordArtPitch(this, pitchType, pitch);
    }


    @Override
    public void insertOrganization() {
        boolean b = true;
        TextEditor editor = EditorHelper.getActiveEditor(this.m_app);
        if (editor != null) {
            long selStart = editor.getSelectionStart();
            long selEnd = editor.getSelectionEnd();

            DocumentModel doc = editor.getDocumentModel();

            ShapeNode startNode = TableHelper.getTableAt(selStart, doc);
            ShapeNode endNode = TableHelper.getTableAt(selEnd - 1, doc);

            ShapeNode selTable = TableHelper.getTableAt(selEnd, doc);

            if (startNode != null && endNode != null) {
                b = endNode.getEndIndex() != startNode.getStartIndex() && startNode.getRowIndex() != endNode.getRowIndex();
            }
            //选区跨多个单元格时，仅在首尾单元格互为父节点的情况下继续插入
            if (startNode != null && endNode != null && selTable != null && b) {

                ShapeNode parentStart = (ShapeNode) startNode.getParentNode();

                ShapeNode parentEnd = (ShapeNode) endNode.getParentNode();

                if ((parentStart == null || parentStart != endNode) && (parentEnd == null || parentEnd != startNode)) {
                    return;
                }
            }
        }
        FrameRenderer.showDialog(this);
    }

    @Override
    public void addOrganization(ISolidObject organization) {
    }

    @Override
    public ActionList addJalsaLio(ISolidObject object) {
        return null;
    }

    @Override
    public void addAutoShapeForFinger(ISolidObject organization) {
    }

    @Override
    public void setNodeDefaultColor(ISolidObject node) {
        node.setFillAttLib(node.getFillInfo().applyColor(node.getShareAttLib(), node.getFillAttRow(), node.getFillAttLib(), ColorUtil.fromRGB(0xbb, 0xe0, 0xe3)));
    }

    @Override
    public void addNodeForToolbarMethods(int command, int level, int state) {
        switch (command) {
            case 668:
                FrameRenderer.addNodeBefore(m_app.getActiveMediator());
                return;
            case 669:
                FrameRenderer.addNodeAfter(m_app.getActiveMediator());
                return;
            case 670:
                FrameRenderer.addNodeBelow(m_app.getActiveMediator());
                return;
            case 671:
                FrameRenderer.setNodeLevel(m_app.getActiveMediator(), level - 1);
                return;
            case 672: {
                IShapeMediator mediator = m_app.getActiveMediator();
                FrameRenderer.setNodeCollapsed(mediator, state == 1);
                if (mediator.getTextBoxState() == 0) {
                    ISolidObject[] selected = mediator.getSelectedObjects();
                    if (selected != null && selected.length > 0
                            && selected[0].getDataByPointer() instanceof JalsaLioData) {
                        TextEditor editor = ((JalsaLioData) selected[0].getDataByPointer()).getEditor();
                        editor.getActionManager().perform(editor, 12);
                    }
                }
                return;
            }
            case 673:
                FrameRenderer.setNodeStyle(m_app.getActiveMediator(), 1);
                return;
            case 674:
                FrameRenderer.setNodeStyle(m_app.getActiveMediator(), 2);
                return;
            case 675:
                FrameRenderer.setNodeStyle(m_app.getActiveMediator(), 3);
                return;
            case 676:
                FrameRenderer.setNodeStyle(m_app.getActiveMediator(), 4);
                return;
            default:
                return;
        }
    }

    /**
     * 图片
     */
    @Override
    public void method_Picture(int type, Object obj) {

        if (type == 0) {
            PictureFormat.resetPicture(this);
        } else if (type == 1) {
            PictureFormat.resetPictureFormat(this, (Integer) obj);
        } else if (type == 2) {
            PictureFormat.adjustBrightness(this, (Integer) obj);
        } else if (type == 3) {
            PictureFormat.adjustContrast(this, (Integer) obj);
        } else if (type == 4) {
            PictureFormat.setResizePicInClipState(this, (Integer) obj == 1);
        }
    }

    /**
     * 图片剪贴
     */
    @Override
    public void pictureClip() {
        ISolidObject[] selectedObjects = getSelectedObjects();
        if (selectedObjects != null && selectedObjects.length == 1 && AttLibUtil.isValidContentObject(selectedObjects[0])) {
            setMovePicInClipState(false);
            setResizePicInClipState(false);

            DoorData data = selectedObjects[0].getCellObjectSheet();
            if (m_pic != null) {

                DoorsUtil.putColumn(data, 49, m_pic.getColumnNumber(), data.size());
                ImageCache.getInstance().removeImageByKey(m_pic.getCacheImageKey());
                m_pic.dispose();
                m_pic = null;
            }

            m_pic = (ISolidObject) selectedObjects[0].clone(data, data, data.size(), false);

            int column = data.copy().getFlags(49);

            data.copy().setAt(49, column, m_pic);

            m_pic.setColumnNumber(column);
            m_pic.setObjectID(column);
            m_pic.setParent(selectedObjects[0].getParent());

            PictureObject picutreObj = (PictureObject) m_pic.getDataByPointer();
            if (picutreObj != null) {
                float filWidth = picutreObj.getBoundsWidth(m_pic);
                float fileHeight = picutreObj.getBoundsHeight(m_pic);
                float bx = picutreObj.getBoundsX(m_pic);
                float by = picutreObj.getBoundsY(m_pic);

                m_pic.setBounds(bx, by, filWidth, fileHeight);

                if (!m_app.isDocumentLocked()) {
                    if (m_pic.getShapeType() != 1) {
                        getUndoEditKit().changeObjectType(new ISolidObject[]{m_pic}, 1, false);
                    }
                    int key = ShapeUtil.hashObjects(new Object[]{picutreObj.getDefaultImage().toString(), filWidth, fileHeight});
                    ImageCache.getInstance().putImageByKey(key, picutreObj.getDefaultImage(), false);
                    m_pic.setCacheImageKey(key);
                }
            }
        }
    }

    @Override
    public ISolidObject getPicObj() {
        return m_pic;
    }

    @Override
    public void setPicObj(ISolidObject obj) {
        this.m_pic = obj;
    }

    @Override
    public void setResizePicInClipState(boolean bool) {
        this.resizingPicInClip = bool;
    }

    @Override
    public boolean isResizePicInClipState() {
        return this.resizingPicInClip;
    }

    @Override
    public boolean isMovePicInClipState() {
        return this.movingPicInClip;
    }

    @Override
    public void setMovePicInClipState(boolean bool) {
        this.movingPicInClip = bool;
    }

    private IShapeMediator getEditingMediator() {

        IShapeMediator mediator = m_app.getActiveMediator();
        if (mediator != null && mediator.getView() != null && mediator.getView().isEditing()) {
            JComponent com = mediator.getView().getEditor();

            if (com != null && com instanceof TextEditor) {
                IShapeMediator editorMediator = ((TextEditor) com).getShapeMediator();
                ISolidObject[] arrays = editorMediator.getSelectedObjects();
                if (arrays != null && arrays.length > 0) {
                    mediator = editorMediator;
                }
            }
        }
        return mediator;
    }

    @Override
    public void setPredefinedSharpenAndSoften(int index) {

        float n = (float) ((Double) ShapeTypeTable.sharpenValues[index] / 100.0);
        ISolidObject[] ob = ShapeObjectUtils.getSelectedChildren(getEditingMediator().getSelectedObjects());
        //编辑动作
        CompoundEdit formatEdit = PictureFormat.setSaturation(m_app, ob, n);

        CompoundEdit edit = new BarcodeEditCommand(this, ob, ob, true);
        edit.addEdit(formatEdit);
        edit.end();
        this.getModel().fireUndoableEditUpdate(edit, "\u5bf9\u8c61\u683c\u5f0f");
        this.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(this.m_view, ob, true, 147));
    }


}
