package app.editor.input;
import app.chart.style2.LineWidthManager;
import app.color.picker.ColorTable;
import app.attrs.StyleUtil;
import app.doc.util.EditorHelper;
import app.doc.util.ShapeStateHandler;
import app.doc.util.TextEditor;
import app.paste.menu.linestyle.NumberingIcon;
import app.paste.menu.linestyle.NumberingMenuItem;
import app.editor.model.links.LinkRemover;
import app.mail.MailMergeController;
import app.style2.CellLookup;
import app.style2.TextEditUtil;
import app.layout4.CommandRunner;
import app.solid.ops.SolidObjectHelper;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import game.commonkit.CellAttributes3;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.ebeans.ColorPanel;
import emo.ebeans.EAction;
import emo.ebeans.EComboItem;
import emo.ebeans.EMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.system.ActionManager;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.CommandStateController;
import emo.system.MessageBox;

import java.awt.Color;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class InkToolbarState extends ShapeStateHandler {
    public MenuItemFactory view;
    private boolean defaultEnabled = true;
    boolean lastJalsaLioSelected;

    public InkToolbarState(AppContext2 mainControl) {
        this.mainControl = mainControl;
        if (mainControl.getActionManager() != null) {
            TextEditor editor = EditorHelper.getActiveEditor(mainControl);
            if (editor == null) {
                mainControl.getActionManager().setProperty(938, 10, -1, 2);
            }
        }
    }

    @Override
    protected Object getMethodsClass(int i) {
        switch (i & 0x7f) {
            case 0:
                return "g.a9.g.c";
            case 1:
                return "g.a9.g.b";
            case 2:
                return "g.a9.g.n";
            case 3:
                return "g.a9.g.g";
            case 4:
                return "g.a9.g.e";
            case 5:
                return "g.a9.g.m";
            case 6:
                return "g.a7.e.e";
            case 7:
                return "g.a9.g.k";
            case 9:
                return "g.a9.g.o";
            case 11:
                return "g.a9.g.f";
            case 12:
                return "g.a9.g.k";
            case 13:
                return "g.a9.g.i";
            default:
                break;
        }
        return null;
    }

    @Override
    public final boolean perform(int i, int i2, int i3, EMenuItem eMenuItem, int i4, int i5) {
        boolean perform = super.perform(i, i2, i3, eMenuItem, i4, i5);
        TextEditor editor = EditorHelper.getActiveEditor(this.mainControl);
        if (editor != null && ((DocumentPane) editor).getInputFlag()) {
            if (!((DocumentPane) editor).isImeLocked()) {
                EMenuItem eMenuItem2 = null;
                if (eMenuItem != null) {
                    if (eMenuItem instanceof EComboItem) {
                        eMenuItem2 = new EComboItem(null, ((EComboItem) eMenuItem).getData(0), null, 0, 20, 20);
                        ((EComboItem) eMenuItem2).setSelectedItem(((EComboItem) eMenuItem).getSelectedItem());
                    } else {
                        eMenuItem2 = EMenuItem.create(eMenuItem.getText(), '1', eMenuItem.order, null);
                    }
                }
                ((DocumentPane) editor).getImeSecondary().relay(i, i2, i3, eMenuItem2, i4, i2 == 819 ? 115 : i5);
            }
            ((DocumentPane) editor).setInputFlag(false);
        }
        return perform;
    }

    @Override
    public Object resolve(int type, Object property) {
        switch ((short) type) {
            case 4096:
                return new DocumentPanel((DoorData) property, this.mainControl, null);
            case 4097:
                return this;
            case 4099:
                Object[] array = (Object[]) property;
                return new DocumentPanel((DoorData) array[0], this.mainControl, (PageThumbnailCache) array[1]);
            case 4105:
                DoorData data = ((Document2) property).getData(200000);
                DoorData inner;
                if (data != null && (inner = data.getInner()) != null) {
                    int pageIndex = type >> 16;
                    if (pageIndex < 0) {
                        int[] values = (int[]) CellLookup.getAttribute(inner, 50, 1);
                        if (values != null && values.length != 0) {
                            return values;
                        }
                        // fallback when nothing is stored
                        int[] defaults = new int[2];
                        defaults[1] = 10;
                        return defaults;
                    }
                    String[] mergeFields = (String[]) CellLookup.getAttribute(inner, 50, 0);
                    if (mergeFields == null || pageIndex >= mergeFields.length) {
                        return null;
                    }
                    String mergeFieldsItem = mergeFields[pageIndex];
                    if (mergeFieldsItem != null) {
                        return mergeFieldsItem.substring(1);
                    }
                    return null;
                }
                return null;
            case 4112:
                return "g.a9.e.g.b";
            case 4161:
                if (type >> 16 == -20) {
                    return new short[]{1170, 1171, 1172, 1173, 1174, -1, 375, -1, 794, 795, -1, 397, 796, -1, 786, -1, 102, -1, 797, -1, 1427};
                }
                return null;
            case 4165:
                EMenu eMenu = (EMenu) property;
                int pos_menu = type >> 16;
                switch (pos_menu) {
                    case 442:
                    case 443:
                    case 444:
                        EditorHelper.getTextService().buildMenu(this.mainControl, eMenu, pos_menu, 2, 4, this.mainControl.parentWindow);
                        return null;
                    case 465:
                        Color highlight = this.mainControl.getViewSettings().highlightColor;
                        EAction action = this.mainControl.getActionManager().getAction(-2147483327);
                        eMenu.exFlag |= 0x200000;
                        ColorPanel.getPanel(eMenu, "\u65e0", "\u4e0d\u9ad8\u4eae\u663e\u793a", null, action, highlight != null ? highlight : Boolean.TRUE, null, 0, 5 * ColorPanel.PALLETTE_SIZE, 3 * ColorPanel.PALLETTE_SIZE + 6).addColors(action, 0x500 | ColorPanel.ITEM_HEIGHT, 15, 0, ColorTable.BASIC_COLORS, ColorTable.BASIC_COLOR_NAMES, highlight);
                        return null;
                    case 711:
                    case 8359:
                        TextEditor activeEditor = EditorHelper.getActiveEditor(this.mainControl);
                        if (activeEditor == null) {
                            return null;
                        }
                        MailMergeController mailMergeController = (MailMergeController) activeEditor.getDocumentModel().getController(8);
                        ArrayList names = mailMergeController.getFieldNames();
                        if (names == null) {
                            return null;
                        }
                        String[] typeCnt = (String[]) names.toArray(new String[names.size()]);
                        if (typeCnt == null) {
                            MessageBox.showMessage("w10646");
                            return null;
                        }
                        int length = typeCnt.length;
                        EAction action2 = this.mainControl.getActionManager().getAction(-2147483180);
                        for (int j = 0; j < length; j++) {
                            eMenu.add(EMenuItem.create(typeCnt[j], '\u0000', 0, action2));
                        }
                        return null;
                    case 8308:
                        DocumentModel fillModel = EditorHelper.getActiveEditor(this.mainControl).getDocumentModel();
                        Paint fillPaint = CellAttributes3.createPaint(CellLookup.getStyleData(fillModel), 268435479, fillModel.getAttributeStore().lookupFill((CellRef) fillModel), null, false, null, 0, false, 0, false, null);
                        EAction action3 = this.mainControl.getActionManager().getAction(-2147483506);
                        eMenu.exFlag |= 0x200000;
                        ColorPanel.getColorPanel(eMenu, "\u65e0\u586b\u5145\u989c\u8272", "\u65e0\u586b\u5145\u989c\u8272", null, action3, fillPaint != null ? fillPaint : Boolean.TRUE, new Object[]{"\u5176\u4ed6\u989c\u8272(M)...", "\u586b\u5145\u6548\u679c(F)..."}, 0, true);
                        return null;
                    case 8657:
                        int iconWidth = UIConstants.DPIAdjust(80);
                        int iconHeight = UIConstants.DPIAdjust(20);
                        NumberingIcon[] numberingIcons = new NumberingIcon[5];
                        NumberingMenuItem[] numberingMenuItems = new NumberingMenuItem[numberingIcons.length];
                        int itemFlags = 1140850824;
                        int itemType = 32800;
                        TextEditor activeEditor2 = EditorHelper.getActiveEditor(this.mainControl);
                        boolean disabled = false;
                        if (activeEditor2 != null) {
                            DocumentModel model = activeEditor2.getDocumentModel();
                            int cellAlignment = EditorHelper.getCellAlignment(model);
                            // kinds 6 and 2 depend on the selection, 0 and 1 are always allowed
                            if (cellAlignment == 6 || cellAlignment == 2) {
                                disabled = LockedTextHelper.isEditable(model, activeEditor2.getSelection()) ? false : true;
                            } else if (cellAlignment == 0 || cellAlignment == 1) {
                                disabled = false;
                            } else {
                                disabled = true;
                            }
                        }
                        for (int i = 0; i < numberingIcons.length; ++i) {
                            numberingIcons[i] = new NumberingIcon(this.mainControl, iconWidth, iconHeight, i, disabled);
                            numberingMenuItems[i] = new NumberingMenuItem(this.mainControl, i, null, numberingIcons[i], itemType, itemFlags);
                            numberingMenuItems[i].order = i;
                            numberingMenuItems[i].setEnabled(disabled ? false : true);
                        }
                        eMenu.add(numberingMenuItems);
                        return null;
                    default:
                        return null;
                }
            case 4169:
                if (property != null) {
                    return ((CallbackHandler) property).queryValue(((type >> 16 << 16) | 37), null);
                }
                return null;
            case 4186:
                CommandRunner.fireEvent(this.mainControl, 16, null);
                if (this.view != null) {
                    return this.view;
                }
                this.view = new MenuItemFactory(this.mainControl, this);
                return this.view;
            case 4224:
                DocumentPanel.releaseResources(this.mainControl);
                this.mainControl.getWorkspace().refresh();
                StyleUtil.releaseCaches();
                return null;
            case 4228:
                DocumentModel foundModel = EditorHelper.getNavigationService().findModel((DoorData) property);
                if (foundModel != null) {
                    TextEditor editor2 = EditorHelper.getNavigationService().findEditor(foundModel);
                    if (editor2 != null) {
                        LinkRemover.removeLinks(editor2);
                    }
                }
                return null;
            case 4229:
                DoorData[] eleDatas = (DoorData[]) property;
                DoorData oldData = eleDatas[0];
                DoorData newData = eleDatas[1];
                TextEditUtil.transferData(oldData, newData);
                DocumentModel boundModel = EditorHelper.getNavigationService().lookupModel(oldData);
                if (boundModel != null) {
                    EditorHelper.getNavigationService().unregister(oldData);
                    boundModel.setData(newData);
                    EditorHelper.getNavigationService().register(boundModel, newData);
                }
                return null;
            case 4230:
                DoorData[] eleDatas2 = (DoorData[]) property;
                TextEditUtil.transferData(eleDatas2[0], eleDatas2[1]);
                return null;
            case 4231:
                DoorData source = (DoorData) property;
                Collection objects = EditorHelper.getTextService().getSolidObjects(source);
                if (objects != null) {
                    Iterator it = objects.iterator();
                    DocumentModel ownerModel = EditorHelper.getNavigationService().findModel(source.getOwner());
                    while (it.hasNext()) {
                        SolidObjectHelper.attach(ownerModel, (ISolidObject) it.next());
                    }
                    return null;
                }
                return null;
            case 4232:
                DoorData target = (DoorData) property;
                Collection location = null;
                TextEditor activeEditor3 = EditorHelper.getActiveEditor(this.mainControl);
                if (activeEditor3 != null) {
                    location = EditorHelper.getTextService().getSolidObjects(target);
                }
                if (location != null) {
                    Iterator it2 = location.iterator();
                    while (it2.hasNext()) {
                        SolidObjectHelper.detach((ISolidObject) it2.next());
                    }
                    return null;
                }
                return null;
            default:
                break;
        }
        return null;
    }

    @Override
    public void handleCancel(int i, TextEditor textEditor) {
        textEditor.refresh();
    }

    @Override
    public void applyCommand(int i, Object obj, TextEditor textEditor) {
        if (textEditor != null) {
            int selectionDefaultState = getSelectionDefaultState(textEditor);
            ActionManager actions = this.mainControl.getActionManager();
            CommandStateController controller = this.mainControl.getCommandStateController();
            actions.setCheckStatus(151, -9);
            actions.setCheckStatus(783, -9);
            actions.setCheckStatus(798, -9);
            actions.setCheckStatus(799, -9);
            controller.updateToolbarState(mapCommandToType(textEditor, selectionDefaultState));
            if (selectionDefaultState == 3) {
                this.mainControl.getActionManager().setState(931, 0);
            }
        }
        if (i >= 0) {
            textEditor.refresh();
        } else {
            releaseContext(textEditor);
        }
    }

    @Override
    protected void initDefaults() {
        if (initialized) {
            ActionManager actions = this.mainControl.getActionManager();
            actions.setLabel(388, "\u6700\u7ec8\u72b6\u6001");
            actions.setSelectedFlag(82, true);
            actions.setSelectedFlag(402, true);
            actions.setSelectedFlag(403, this.mainControl.getActionManager().isSelected(528));
            actions.setSelectedFlag(404, true);
            actions.setSelectedFlag(405, true);
            LineWidthManager instance = LineWidthManager.getInstance();
            actions.setLabel(520, instance.getCurrentItem());
            actions.setLabel(521, instance.getCurrentItem());
            actions.setLabel(522, instance.getColor());
            actions.setCheckStatus(172, 1 << 29);
            actions.setSelectedIndex(-40, 9);
            initialized = false;
        }
    }

    @Override
    protected int resolveCommandType(TextEditor textEditor) {
        int object_command_type = getObjectCommand(textEditor);
        if (object_command_type == -3 || object_command_type == -9 || object_command_type == -7 || object_command_type == -6 || object_command_type == -1 || object_command_type == -25 || object_command_type == -15 || object_command_type == -4 || object_command_type == -10 || object_command_type == -17 || object_command_type == -18) {
            int command_list_type = getSelectionKind(textEditor);
            if (command_list_type == 111 || command_list_type == 110) {
                return command_list_type;
            }
        }
        return object_command_type;
    }
}
