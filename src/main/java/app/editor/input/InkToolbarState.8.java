package app.editor.input;

import application.Application;
import application.workbooks.Workbook;
import application.workbooks.workbook.documents.document.DocumentField;
import application.workbooks.workbook.documents.document.DocumentFields;

import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.ActionManager;

import app.attrs.CellFormat;
import app.doc.border.BorderUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.barcode.ShapeLayoutUtil;
import app.mail.MailMergeController;
import app.list.format.ListNumbering;
import app.style2.CellLookup;
import app.editor.helper.EditorCellFormat;
import app.style2.SprmUtil;
import app.layout.align.BorderApplier;
import app.shape.edit.ShapeUtils;
import app.shape.ShapeUtil;
import app.border2.TableHelper;
import app.table.data.attr.AttributeReader;
import app.doc.model.DocumentModel;
import app.text.document.model.TextDocument;
import app.layout.page.ShapeNode;
import java.util.Hashtable;

/**
 * Handles toolbar state updates and actions: pen mode, mail merge state,
 * menu flags, text positioning, style lists, and selection-based enable/disable.
 */
public class InkToolbarState extends app.doc.util.ShapeStateHandler {

    @Override
    public void setPenMode(int code) {
        if (mapEditModeCode(this.penMode) == mapEditModeCode(code) && !DocumentViewUtils.isUnlinked(EditorHelper.getActiveEditor(mainControl))) {
            return;
        }
        this.penMode = code;
        ActionManager actionManager = mainControl.getActionManager();

        actionManager.andStatus(-2097153);
        this.penMode = code;
        String penDescription = "";

        switch (code) {
            case 0:
                return;
            case 1:
                penDescription = "";
                break;
            case 2:
                penDescription = "";
                break;
            case 3:
            case 4:
                penDescription = "";
                if (mainControl.getShapeMediator().getView().isInkMark()) {
                    mainControl.getShapeMediator().endInkMark();
                }
                break;
            default:
            	actionManager.andStatus(-2097153);
                break;
        }
        actionManager.setStatusChars(penDescription, 0x200000);
    }

    @Override
    public void onDetach(TextEditor editor) {

        DocumentModel documentModel = editor.getDocumentModel();
        boolean editable = mainControl.getActionManager().isEnabled3(826);
        int groups = 0x1000000;
        ActionManager actionManager = mainControl.getActionManager();
        int currentIndex = 1;
        boolean hasMergeData = CellLookup.getValue(documentModel.getDoorsDocument(), 106, 10) != null;
        if (editable && (documentModel.hasAttachment(8) || CellLookup.getValue(documentModel.getDoorsDocument(), 106, 0) != null || hasMergeData)) {
            MailMergeController mailMergeManager = (MailMergeController) documentModel.getAttachment(8);
            Object object = CellLookup.getValue(documentModel.getDoorsDocument(), 106, 5);
            if (hasMergeData && !mailMergeManager.isMerged()) {
                mailMergeManager.reloadSource();
            }
            boolean hasSource = mailMergeManager.hasSource();
            boolean hasMergeField = hasSource ? mailMergeManager.hasMergeFieldInDoc() : false;
            boolean isMergeMode = hasMergeField ? mailMergeManager.isMergeMode() : false;
            int nonMergeGroups = hasSource ? ~groups : groups;
            int linkedNonMergeable = hasMergeField ? ~groups : groups;
            int disableMergeActive = hasMergeField ? ~groups : groups;
            boolean isPreview = object == null ? false : ((Boolean) object).booleanValue();
            if (hasMergeData) {
                disableMergeActive = hasMergeField && mailMergeManager.getSelectedIndices().length > 0 ? ~groups : groups;
            }
            int selectedRecord = mailMergeManager.hasReservedName() && hasMergeField && mainControl.getActionManager().isEnabled3(15) ? ~groups : groups;
            actionManager.setEnabledState(178, ~nonMergeGroups);
            actionManager.setEnabledState(827, nonMergeGroups);
            actionManager.setEnabledState(828, disableMergeActive);
            actionManager.setEnabledState(468, nonMergeGroups);
            actionManager.setEnabledState(469, disableMergeActive);
            actionManager.setSelectedFlag(469, isMergeMode || isPreview);
            actionManager.setEnabledState(470, nonMergeGroups);
            actionManager.setEnabledState(471, ~groups);
            actionManager.setEnabledState(472, nonMergeGroups);
            actionManager.setEnabledState(473, linkedNonMergeable);
            actionManager.setEnabledState(474, linkedNonMergeable);
            actionManager.setEnabledState(475, linkedNonMergeable);
            actionManager.setEnabledState(476, selectedRecord);
            currentIndex = mailMergeManager.getCurrentIndex();
        } else {
            actionManager.setEnabledState(178, ~groups);
            actionManager.setEnabledState(827, groups);
            actionManager.setEnabledState(828, groups);
            actionManager.setEnabledState(468, groups);
            actionManager.setEnabledState(469, groups);
            actionManager.setSelectedFlag(469, false);
            actionManager.setEnabledState(470, groups);
            actionManager.setEnabledState(471, ~groups);
            actionManager.setEnabledState(472, groups);
            actionManager.setEnabledState(473, groups);
            actionManager.setEnabledState(474, groups);
            actionManager.setEnabledState(475, groups);
            actionManager.setEnabledState(476, groups);
        }
        actionManager.setProperty(470, 7, 0, currentIndex);
        
        boolean previewSelected = mainControl.getActionManager().isSelected(828);
        editor.getViewController().updateMergePreview(editor, previewSelected);
    }

    @Override
    public void updateMenuFlags(int state) {
        int mask = 0x8;
        ActionManager actionManager = mainControl.getActionManager();
        actionManager.setCheckStatus(587, mask);
        actionManager.setCheckStatus(586, mask);
        actionManager.setCheckStatus(584, mask);
        actionManager.setCheckStatus(585, mask);
        if (state == 7 || state == -8 || state == 100) {
            IShapeMediator shapeMediator = mainControl.getShapeMediator();
            if (shapeMediator == null || shapeMediator.getSelectedObjects() == null) {
                return;
            }
            ISolidObject[] children = ShapeObjectUtils.getSelectedChildren(shapeMediator.getSelectedObjects());
            if (children != null && children[0] != null && !children[0].isGroup()) {
                if (children[0].getNodeType() != 0) {
                    actionManager.setCheckStatus(587, mask);
                    actionManager.setCheckStatus(586, mask);
                    actionManager.setCheckStatus(584, mask);
                    actionManager.setCheckStatus(585, mask);
                    return;
                }
                if (ObjectRenderUtil.isLinkEnd(children[0])) {
                    actionManager.setCheckStatus(587, ~mask);
                    actionManager.setState(587, 0);
                }
                switch (ObjectRenderUtil.getLinkPosition(children[0])) {
                    case 0: {
                        if (mainControl.linkAllowed) {
                            actionManager.setState(587, 1);
                            actionManager.setCheckStatus(587, ~mask);
                        }
                        actionManager.setCheckStatus(586, ~mask);
                        actionManager.setCheckStatus(584, ~mask);
                        actionManager.setCheckStatus(585, ~mask);
                        break;
                    }
                    case 1: {
                        if (mainControl.linkAllowed) {
                            actionManager.setState(587, 1);
                            actionManager.setCheckStatus(587, ~mask);
                        }
                        actionManager.setCheckStatus(586, ~mask);
                        actionManager.setCheckStatus(585, ~mask);
                        break;
                    }
                    case 2: {
                        actionManager.setCheckStatus(584, ~mask);
                        actionManager.setCheckStatus(0xA0, ~mask);
                        actionManager.setCheckStatus(1135, ~mask);
                    }
                }
            }
        }
    }

    public void updateTextPosition(TextEditor editor) {
        if (editor != null && mainControl.getApplicationType() == 1) {
            DocumentModel documentModel = editor.getDocumentModel();
            CellFormat cellProps = documentModel.getCellFormat();
            if (!((EditorCellFormat) cellProps).isOfficialDocument((TextDocument) documentModel)) {
                return;
            }
            Workbook workbook = Application.getWorkbooks().getActiveWorkbook();
            if (workbook != null) {
                DocumentFields documentFields = workbook.getDocuments().getActiveDocument().getDocumentFields();
                DocumentField documentField = documentFields.getDocumentField("\u53d1\u6587\u673a\u5173\u540d\u79f0_n");
                DocumentField documentField2 = documentFields.getDocumentField("");
                DocumentField documentField3 = documentFields.getDocumentField("\u53d1\u6587\u673a\u5173\u540d\u79f0_1");
                long curPos = 0;
                if (documentField2 != null) {
                    curPos = documentField2.getTextRange().getStartOffset();
                } else if (documentField != null) {
                    curPos = documentField.getTextRange().getStartOffset();
                } else if (documentField3 != null) {
                    curPos = documentField3.getTextRange().getStartOffset();
                }
                if (((EditorCellFormat) cellProps).isOfficialDocument((TextDocument) documentModel)) {
                    if (documentModel.getNodeList().size() != 0) {
                        for (int n = 0; n < documentModel.getNodeList().size(); ++n) {
                            ShapeNode shapeNode = (ShapeNode) documentModel.getNodeList().get(n);
                            if (curPos == 0 && shapeNode.getProperties().isPlaceholder()) {
                                curPos = shapeNode.getStartOffset();
                            }
                            int fieldIndex = AttributeReader.readInt(shapeNode.getContent().getAttributes(), 0x3EB0);
                            DocumentField documentField6 = documentFields.getDocumentField(new StringBuilder().append("").append(String.valueOf(fieldIndex)).toString());
                            DocumentField documentField7 = documentFields.getDocumentField(new StringBuilder().append("\u53d1\u6587\u673a\u5173\u540d\u79f0").append(String.valueOf(fieldIndex)).toString());
                            DocumentField documentField8 = documentFields.getDocumentField(new StringBuilder().append("").append(String.valueOf(fieldIndex)).toString());
                            DocumentField documentField4 = documentFields.getDocumentField(new StringBuilder().append("").append(String.valueOf(fieldIndex)).toString());
                            DocumentField documentField5 = documentFields.getDocumentField(new StringBuilder().append("").append(String.valueOf(fieldIndex)).toString());
                            // the first field found sets the position to its end
                            if (documentField6 != null) {
                                curPos = documentField6.getTextRange().getEndOffset();
                            } else if (documentField7 != null) {
                                curPos = documentField7.getTextRange().getEndOffset();
                            } else if (documentField8 != null) {
                                curPos = documentField8.getTextRange().getEndOffset();
                            } else if (documentField4 != null) {
                                curPos = documentField4.getTextRange().getEndOffset();
                            } else if (documentField5 != null) {
                                curPos = documentField5.getTextRange().getEndOffset();
                            }
                            if (shapeNode != null) {
                                mainControl.getActionManager().setSelectedFlag(1039, cellProps.isFlag294(documentModel.getElementAt(curPos)));
                            }
                        }
                        return;
                    }
                    mainControl.getActionManager().setSelectedFlag(1039, false);
                }
            }
        }
    }

    @Override
    public void onPrepare(TextEditor editor, int ticker) {
        int[] attrValues;
        ActionManager actionManager = mainControl.getActionManager();
        if (TableHelper.findTableContaining(editor.getDocumentModel(), editor.getSelectionStart()) != null) {
            if (ticker == 1) {
                attrValues = BorderApplier.getDefaultFormat(editor);
                boolean allTopSet = attrValues[1] == 2;
                boolean allLeftSet = attrValues[2] == 2;
                boolean allRightSet = attrValues[3] == 2;
                boolean allBottomSet = attrValues[4] == 2;
                boolean allOutsideSet = attrValues[5] == 2;
                boolean allInsideSet = attrValues[6] == 2;
                actionManager.setSelectedFlag(1124, allTopSet);
                actionManager.setSelectedFlag(1125, allLeftSet);
                actionManager.setSelectedFlag(1126, allRightSet);
                actionManager.setSelectedFlag(1127, allBottomSet);
                actionManager.setSelectedFlag(1128, allOutsideSet);
                actionManager.setSelectedFlag(1129, allInsideSet);
                if (mainControl.getBorderPainter() != null) {
                	int index = mainControl.getBorderPainter().mode;
                }
            } else {
                actionManager.setSelectedFlag(1124, false);
                actionManager.setSelectedFlag(1125, false);
                actionManager.setSelectedFlag(1126, false);
                actionManager.setSelectedFlag(1127, false);
                actionManager.setSelectedFlag(1128, false);
                actionManager.setSelectedFlag(1129, false);
                if (mainControl.getBorderPainter() != null && mainControl.getBorderPainter().mode == 0) {
                    editor.getTableController().refresh();
                }
            }
        }
    }

    @Override
    public void handleAction(TextEditor textEditor) {
        this.handleActionText(textEditor, null);
    }

    @Override
    public void handleActionText(TextEditor textEditor, String string) {
        DocumentModel documentModel = textEditor.getDocumentModel();
        CellFormat cellFormat = documentModel.getCellFormat();
        String[] styleNames = null;
        if (string == null && this.pendingText == null) {
            this.pendingText = "";
        } else if (string != null && this.pendingText != null) {
            if (this.pendingText.equals(string)) {
                return;
            }
            this.pendingText = string;
        }
        if (this.pendingText.equals("\u6b63\u5728\u4f7f\u7528\u4e2d\u7684\u6837\u5f0f")) {
            styleNames = cellFormat.getUsedStyleNames();
        } else if (this.pendingText.equals("")) {
            styleNames = cellFormat.getAllStyleNames();
        } else if (this.pendingText.equals("")) {
            styleNames = cellFormat.getVisibleStyleNames();
        } else if (this.pendingText.equals("\u7528\u6237\u81ea\u5b9a\u4e49\u7684\u6837\u5f0f")) {
            styleNames = cellFormat.getCustomStyleNames();
        }
        if (styleNames == null) {
            return;
        }
        int length = styleNames.length;
        float[] sizes = new float[length];
        String[] displayNames = new String[length];
        styleNameMap = styleNameMap == null ? new Hashtable<>() : styleNameMap;
        app.doc.attrs.AttributeSet2 charAttr = new app.doc.attrs.AttributeSet2();
        for (int i = 0; i < styleNames.length; ++i) {
            if (styleNames[i] != null) {
                charAttr.setAttributes(SprmUtil.toAttributes(cellFormat.getDataByName(styleNames[i])));
                sizes[i] = cellFormat.getAttr304(charAttr);
                String s2 = "";
                if (sizes[i] < 10.0f) {
                    s2 = " ";
                }
                displayNames[i] = EditorHelper.concat3(new StringBuilder().append(s2).append((int) sizes[i]).toString(), DlgUtility.getDialogFont(), " ");
                int n = cellFormat.indexOfName(styleNames[i]);
                int level = cellFormat.getRank(charAttr);
                byte prefix = cellFormat.getFillCode(charAttr);
                if (level >= 0 && prefix >= 0) {
                    for (byte b = 0; b < prefix; ++b) {
                        displayNames[i] = displayNames[i].concat(" ");
                    }
                    Object listText = ListNumbering.getListText(documentModel, n);
                    if (listText instanceof String) {
                        displayNames[i] = displayNames[i].concat((String) listText);
                    }
                }
                displayNames[i] = displayNames[i].concat(new StringBuilder().append("  ").append(styleNames[i]).append("  ").toString());
                styleNameMap.put(displayNames[i], styleNames[i]);
            }
        }
        ActionManager actionManager = mainControl.getActionManager();
        actionManager.setValue2(295, "data", styleNames);
        actionManager.setValue2(295, "displayData", displayNames);
    }

    private int getSelectionKind(TextEditor textEditor) {
        IShapeMediator shapeMediator = textEditor.getShapeMediator();
        ISolidObject[] channel = shapeMediator.getSelectedObjectsAndComment(2);
        if (channel == null) {
            return -1;
        }
        int editMode = shapeMediator.getView().getEditMode();
        if (editMode != 1 && editMode != 6) {
            return -1;
        }
        int channelType = channel[0].getObjectType();
        if (channelType == 7 || channelType == 1 || channelType == 22) {
            return -1;
        }
        if (channelType == 23) {
            return 101;
        }
        long curPos = SelectionUtil.getObjectPosition(textEditor.getDocumentModel(), channel);
        if (SelectionUtil.canEditAt(textEditor, curPos)) {
            return 111;
        }
        if (EditorHelper.isSpecialMarker(curPos)) {
            return 110;
        }
        return -1;
    }

    private void updateGroupEnabled(TextEditor textEditor) {
        ISolidObject[] children = ShapeObjectUtils.getSelectedChildren(textEditor.getShapeMediator().getSelectedObjectsAndComment(2));
        int n = 8;
        ActionManager actionManager = mainControl.getActionManager();
        if (children == null) {
            actionManager.setCheckStatus(385, n);
            actionManager.setCheckStatus(799, n);
            return;
        }
        for (int i = 0; i < children.length; ++i) {
            long curPos = ShapeLayoutUtil.getPositionOf(textEditor.getDocumentModel(), children[i]);
            boolean specialPosition = SelectionUtil.getPositionType(curPos) == 3 || SelectionUtil.getPositionType(curPos) == 4;
            if (children[i].getObjectType() == 23 || ShapeUtil.isTextureShapeType(children[i].getShapeType()) && ShapeUtils.hasTextureFill(children[i]) || specialPosition || ShapeUtils.isNotWrappable(children[i]) || children[i].getObjectType() == 28) {
                actionManager.setCheckStatus(385, n);
                actionManager.setCheckStatus(799, n);
                return;
            }
        }
        actionManager.setCheckStatus(385, ~n);
        actionManager.setCheckStatus(799, ~n);
        this.applyParentFlags(children, textEditor, n);
    }

    @Override
    protected void applyParentFlags(ISolidObject[] array, TextEditor textEditor, int n) {
        ActionManager actionManager = mainControl.getActionManager();
        if (array[0] != null && (array[0].getParentObject() != null || BorderUtil.isInlineObject(array[0]))) {
            actionManager.setCheckStatus(385, n);
            actionManager.setCheckStatus(799, n);
        }
        int directionOfSelection = this.getSelectionKind(textEditor);
        if (directionOfSelection == 110 || directionOfSelection == 111 || directionOfSelection == 101) {
            actionManager.setCheckStatus(385, n);
            actionManager.setCheckStatus(799, n);
        }
        if (array.length > 1) {
            actionManager.setCheckStatus(385, n);
            actionManager.setCheckStatus(799, n);
        }
    }

    private void updateLayoutType(TextEditor textEditor) {
        ISolidObject[] channel = ShapeObjectUtils.getSelectedChildren(textEditor.getShapeMediator().getSelectedObjectsAndComment(2));
        if (channel == null) {
            return;
        }
        byte layoutType = channel[0].getLayoutType();
        for (int i = 1; i < channel.length; ++i) {
            if (channel[i].getLayoutType() == layoutType) continue;
            layoutType = -1;
        }
        mainControl.getActionManager().setSelectedIndex(385, this.mapDirection(layoutType));
    }

    @Override
    public int mapDirection(int n) {
        switch (n) {
            case 0: {
                return 1;
            }
            case 1: {
                return 5;
            }
            case 2: {
                return 6;
            }
            case 3: {
                return 2;
            }
            case 4: {
                return 3;
            }
            case 5: {
                return 4;
            }
            case 6: {
                return 0;
            }
        }
        return -1;
    }

    @Override
    public int getObjectCommand(TextEditor editor) {
        return this.getSelectionEditState(editor, true);
    }
}
