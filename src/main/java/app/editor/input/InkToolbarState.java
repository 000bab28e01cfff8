package app.editor.input;
import g.a9.view.DocumentPanel;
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
import app.barcode.ShapeLayoutUtil;
import app.border2.TableHelper;
import game.commonkit.ShapeObjectUtils;
import emo.interfaces.graphics.IShapeMediator;
import emo.ebeans.InstantBar;
import emo.interfaces.graphics.IToolbarInfo;
import app.chart.ui.ToolbarSection;
import app.style2.SprmUtil;
import app.doors.model.ClipUtils;
import app.doors.model.NamedEntry;
import app.layout4.LayoutRules;
import app.shape.JalsaLioShape;
import app.chart.mouse.ChartMediator;
import app.text.proof.status.SpellStatusSink;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartAccess;
import game.commonkit.ChartUtils;
import game.commonkit.ObjectRenderUtil;
import javax.swing.JLabel;
import app.render3.BarcodeData;
import app.editor.shape.view.SelectionMediator;
import app.align.ColorHistory;
import app.border2.PGTableUtil;
import app.layout.align.BorderApplier;
import app.doc.layout.DocumentHelper2;
import g.a9.e.fieldformat.FieldHandler;
import g.a9.e.fieldformat.TableEditUtil;
import app.ui.paragraph.RulerController;
import app.doc.model.TextRun;
import app.jalsalio.JalsaLioData;
import app.format2.PictureObject;
import emo.file.print.DocumentHandle;
import app.doc.Edits;
import application.Application;
import application.workbooks.Workbook;
import application.workbooks.workbook.documents.document.DocumentField;
import application.workbooks.workbook.documents.document.DocumentFields;
import game.commonkit.DlgUtility;
import app.attrs.CellFormat;
import app.doc.border.BorderUtil;
import app.list.format.ListNumbering;
import app.editor.helper.EditorCellFormat;
import app.shape.edit.ShapeUtils;
import app.shape.ShapeUtil;
import app.table.data.attr.AttributeReader;
import app.attrs.TextDocument;
import app.layout.page.ShapeNode;
import java.util.Hashtable;
import emo.system.link.ClipItem;
import app.doc.util.TextFormatHandler;
import app.style2.WpDocument;
import app.geom.render.LayoutNode;
import app.crossref.CrossRefController;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.contentcontrol.ContentControls;
import app.text.layout3.LayoutUtils;

/**
 * Handles toolbar state updates and actions: pen mode, mail merge state,
 * menu flags, text positioning, style lists, and selection-based enable/disable.
 */
public class InkToolbarState extends ShapeStateHandler {
    public MenuItemFactory view;
    // Cleared once command 3845 is refused for the current document.
    private boolean defaultEnabled = true;
    // Whether the edited object was a JalsaLio at the last refresh.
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
                DoorData data = ((Document2) property).getObject(200000);
                DoorData inner;
                if (data != null && (inner = data.getInner()) != null) {
                    int pageIndex = type >> 16;
                    if (pageIndex < 0) {
                        int[] values = (int[]) CellLookup.getValueAt(inner, 50, 1);
                        if (values != null && values.length != 0) {
                            return values;
                        }
                        // fallback when nothing is stored
                        int[] defaults = new int[2];
                        defaults[1] = 10;
                        return defaults;
                    }
                    String[] mergeFields = (String[]) CellLookup.getValueAt(inner, 50, 0);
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
                        MailMergeController mailMergeController = (MailMergeController) activeEditor.getDocument().getHandler(8);
                        ArrayList names = mailMergeController.getFieldNames();
                        if (names == null) {
                            return null;
                        }
                        String[] typeCnt = (String[]) names.toArray(new String[names.size()]);
                        if (typeCnt == null) {
                            MessageBox.show("w10646");
                            return null;
                        }
                        int length = typeCnt.length;
                        EAction action2 = this.mainControl.getActionManager().getAction(-2147483180);
                        for (int j = 0; j < length; j++) {
                            eMenu.add(EMenuItem.create(typeCnt[j], '\u0000', 0, action2));
                        }
                        return null;
                    case 8308:
                        DocumentModel fillModel = EditorHelper.getActiveEditor(this.mainControl).getDocument();
                        Paint fillPaint = CellAttributes3.createPaint(CellLookup.getStyleData(fillModel), 268435479, fillModel.getAttrTable().lookupFill((CellRef) fillModel), null, false, null, 0, false, 0, false, null);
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
                            DocumentModel model = activeEditor2.getDocument();
                            int cellAlignment = EditorHelper.getCellAlignment(model);
                            // kinds 6 and 2 depend on the selection, 0 and 1 are always allowed
                            if (cellAlignment == 6 || cellAlignment == 2) {
                                disabled = LockedTextHelper.canEditSelection(activeEditor2, false) ? false : true;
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
                DocumentPanel.disposeShared(this.mainControl);
                this.mainControl.getWorkspace().refresh();
                StyleUtil.releaseCaches();
                return null;
            case 4228:
                DocumentModel foundModel = EditorHelper.getNavigationService().getDocument((DoorData) property);
                if (foundModel != null) {
                    TextEditor editor2 = EditorHelper.getNavigationService().getEditor(foundModel);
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
                DocumentModel boundModel = EditorHelper.getNavigationService().getDocument(oldData);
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
                    DocumentModel ownerModel = EditorHelper.getNavigationService().getDocument(source.getBinder());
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
            CommandStateController controller = this.mainControl.getCommandState();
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

	@Override
	protected void updateButtons(TextEditor editor, int msgType) {
		ActionManager manager = mainControl.getActionManager();
		CommandStateController item = mainControl.getCommandState();
		switch (msgType) {
		case -106:
		case 105:
			manager.setStatusChars("", 8);
			item.enableItem(384);
			item.enableItem(320);
			break;
		case -36:
		case -25:
		case -9:
		case -7:
		case -6:
		case -1:
			manager.setStatusChars("", 8);
			if (msgType == -9) {
				item.enableItem(288);
			}
			break;
		case -35:
		case -22:
		case -16:
		case -2:
		case 1:
		case 15:
		case 21:
		case 34:
		case 112: {
			manager.setStatusChars("", 8);
			item.enableItem(384);
			item.enableItem(1016);
			int type = mainControl.getSelectionState().objectInfo.getContainJalsaLioType();
			// types above 1000 carry an offset of 1100
			if (type > 1000) {
				type -= 1100;
			}
			boolean bResize = type == 1 || type == 2;
			if (msgType == 21 || msgType == -22) {
				if (!mainControl.getSelectionState().objectInfo.isInCANVAS()) {
					item.enableItem(523);
					item.enableItem(524);
					item.enableItem(525);
				}
				if (bResize) {
					item.disableItemRaw(931);
				}
			}
			if (msgType == 112) {
				manager.setCheckStatus(397, -9);
				editor.getEditView().refresh();
			}
			if (msgType == 15 || msgType == -16) {
				manager.setCheckStatus(154, -33);
			}
			if (msgType != 34 && msgType != -35) {
				break;
			}
			item.disableItemRaw(138);
			item.disableItemRaw(931);
			item.disableItemRaw(784);
			item.disableItemRaw(285);
			break;
		}
		case -29:
		case -19:
		case -8:
		case 7:
		case 18:
		case 28: {
			ISolidObject[] selectObject = ShapeObjectUtils
					.getSelectedChildren(editor.getShapeMediator().getSelectedObjectsAndComment(2));
			if (isEditableObject(selectObject[0])) {
				manager.setStatusChars("", 8);
				manager.setEnabledState(515, -9);
			} else {
				manager.setStatusChars("", 8);
			}
			item.enableItem(384);
			if ((msgType == 18 || msgType == -19) && selectObject[0].getContentLock() == 1) {
				disableUnusedItems();
			}
			if (msgType == -8) {
				item.disableItemRaw(105);
				item.disableItemRaw(891);
			}
			if (msgType == 28) {
				ISolidObject[] resGroup = ShapeObjectUtils.getSelectedChildren(selectObject);
				if (resGroup[0].getParentObject() != null) {
					item.enableItem(158);
				} else {
					DocumentModel document = editor.getDocument();
					// objects placed inside a table keep the command enabled
					if (TableHelper.getTableAt(ShapeLayoutUtil
							.getPositionOf(document, resGroup[0]), document) != null) {
						item.enableItem(158);
					} else {
						item.disableItemRaw(158);
					}
				}
			}
			if (msgType == -29) {
				item.disableItemRaw(158);
			}
			break;
		}
		case -23:
		case 22:
			manager.setStatusChars("", 8);
			item.enableItem(384);
			break;
		case -18:
		case -17:
		case -15:
		case -10:
		case -4:
			manager.setStatusChars("", 8);
			if (msgType == -18 && UIConstants.OS == 1) {
				manager.setCheckStatus(552, 8);
			}
			if (msgType != -15 && msgType != -4) {
				break;
			}
			item.enableItem(136);
			manager.setEnabled3(156, false);
			manager.setEnabledState(344, 8);
			manager.setEnabledState(345, 8);
			manager.setEnabledState(343, 8);
			manager.setEnabledState(925, 8);
			break;
		case -3:
			manager.setStatusChars("", 8);
			item.enableItem(384);
			item.enableItem(110);
			item.enableItem(322);
			break;
		case 0:
		case 5:
		case 6:
		case 8:
		case 24:
			manager.setStatusChars("", 8);
			if (msgType == 8) {
				item.enableItem(288);
			}
			break;
		case 2:
			manager.setStatusChars("", 8);
			item.enableItem(141);
			item.enableItem(384);
			break;
		case 3:
		case 9:
		case 14:
		case 16:
		case 17:
			manager.setStatusChars("", 8);
			if (msgType == 17 && UIConstants.OS == 1) {
				manager.setCheckStatus(552, 8);
			}
			if (msgType != 14 && msgType != 3) {
				break;
			}
			item.enableItem(136);
			manager.setEnabled3(156, false);
			break;
		case 100:
		case 103:
			manager.setStatusChars("", 8);
			item.enableItem(384);
			break;
		case 101:
			manager.setStatusChars("", 8);
			break;
		case 102:
			manager.setStatusChars("", 8);
			manager.setStatusChars("", 8);
			disableCommands();
			break;
		case 104: {
			manager.setStatusChars("", 8);
			IShapeMediator mediator = editor.getShapeMediator();
			ISolidObject[] selectObject = null;
			if (mediator != null) {
				selectObject = mediator.getSelectedObjectsAndComment(2);
			}
			if (selectObject != null && selectObject[0].getParentObject() == null) {
				item.disableItemRaw(158);
			}
			item.enableItem(384);
			break;
		}
		case 106:
			item.enableItem(384);
			item.disableItemRaw(25);
			break;
		case 107:
			manager.setStatusChars("", 8);
			item.enableItem(1016);
			break;
		case 108:
		case 109:
			manager.setStatusChars("", 8);
			item.disableItemRaw(138);
			item.disableItemRaw(139);
			item.disableItemRaw(1144);
			item.disableItemRaw(818);
			item.disableItemRaw(299);
			item.disableItemRaw(323);
			item.disableItemRaw(513);
			item.disableItemRaw(931);
			item.disableItemRaw(784);
			item.disableItemRaw(514);
			item.disableItemRaw(515);
			item.disableItemRaw(516);
			item.disableItemRaw(517);
			item.disableItemRaw(518);
			item.disableItemRaw(519);
			item.disableItemRaw(325);
			item.disableItemRaw(284);
			item.disableItemRaw(324);
			item.disableItemRaw(322);
			item.disableItemRaw(164);
			if (mainControl.getSelectionState().objectInfo.isEquationSingle()) {
				item.enableItem(288);
			}
			break;
		case 110:
			manager.setStatusChars("", 8);
			item.disableItemRaw(192);
			item.disableItemRaw(193);
			item.disableItemRaw(194);
			item.disableItemRaw(195);
			item.disableItemRaw(196);
			item.disableItemRaw(197);
			item.disableItemRaw(198);
			item.disableItemRaw(199);
			item.disableItemRaw(200);
			item.disableItemRaw(201);
			item.disableItemRaw(202);
			item.disableItemRaw(203);
			item.disableItemRaw(204);
			item.disableItemRaw(205);
			item.disableItemRaw(206);
			item.disableItemRaw(207);
			item.disableItemRaw(208);
			item.disableItemRaw(209);
			item.disableItemRaw(210);
			item.disableItemRaw(211);
			item.disableItemRaw(212);
			item.disableItemRaw(213);
			item.disableItemRaw(215);
			item.disableItemRaw(216);
			item.disableItemRaw(217);
			item.disableItemRaw(218);
			item.disableItemRaw(220);
			item.disableItemRaw(222);
			item.disableItemRaw(1122);
			item.disableItemRaw(1123);
			item.disableItemRaw(223);
			item.disableItemRaw(106);
			item.disableItemRaw(508);
			item.enableItem(385);
			item.enableItem(799);
			item.enableItem(114);
			if (getObjectCommand(editor) == -3) {
				item.enableItem(515);
				item.enableItem(322);
			}
			break;
		case 111:
			manager.setStatusChars("", 8);
			item.enableItem(143);
			item.enableItem(144);
			item.enableItem(583);
			item.enableItem(385);
			item.enableItem(799);
			item.enableItem(166);
			item.enableItem(384);
			item.enableItem(589);
			break;
		default:
			manager.setStatusChars("", 8);
			break;
		}
	}

    @Override
    public void refresh(boolean force, TextEditor editor) {
        initDefaults();

        TextEditor pane = editor;
        if (pane == null) {
            return;
        }

        int command = resolveCommandType(pane);

        ActionManager am = mainControl.getActionManager();
        CommandStateController cs = mainControl.getCommandState();

        boolean forceRefresh = false;
        if (command == 18 || command == -19
            || command == 7 || command == -8
            || command == 104 || command == 28 || command == -29
            || command == 34 || command == -35) {
            forceRefresh = true;
        }

        if (command == 100) {
            IShapeMediator mediator = pane.getShapeMediator();
            if (mediator != null) {
                ISolidObject obj = mediator.getEditObject();
                if (obj != null) {
                    if (!obj.isJalsaLio() && lastJalsaLioSelected) {
                        forceRefresh = true;
                    }
                    lastJalsaLioSelected = obj.isJalsaLio();
                }
            }
        }

        if (commandType != command || force || forceRefresh) {
            if (isSpecialCommand(commandType) && !isSpecialCommand(command)) {
                am.andStatus(-131073);
                am.andStatus(-65537);
            }
            commandType = command;
            am.andStatus(-9);
            updateButtons(pane, command);
            IToolbarInfo info = mainControl.getSelectionState().objectInfo;
            if (info.isInOrgnization() && command == -22) {
                am.setEnabled3(357, false);
            } else {
                am.setEnabled3(357, true);
            }
            if (command < 0 && command != -2) {
                cs.disableItemRaw(141);
            }
        }

        String ext = mainControl.getFileInfo().getPath();
        if (ext.toLowerCase().endsWith("") || ext.toLowerCase().endsWith("")
            || ext.toLowerCase().endsWith("") || ext.toLowerCase().endsWith("")
            || ext.toLowerCase().endsWith("doc") || ext.toLowerCase().endsWith("")
            || ext.toLowerCase().endsWith("dot") || ext.toLowerCase().endsWith("")
            || ext.toLowerCase().endsWith("") || ext.toLowerCase().endsWith("")
            || ext.toLowerCase().endsWith("") || ext.toLowerCase().endsWith("")) {
            am.setEnabled3(1028, true);
        } else {
            am.setEnabled3(1028, false);
        }

        onRefresh(pane, command);
        if (defaultEnabled && !mainControl.isCommandAllowed(3845, pane.getDocument().getSettings().getKey(), null)) {
            defaultEnabled = false;
        }
    }

    @Override
    protected void onRefresh(TextEditor editor, int command) {
        TextEditor pane = editor;
        ActionManager am = mainControl.getActionManager();
        CommandStateController cs = mainControl.getCommandState();

        int alignQ = EditorHelper.getCellAlignment(pane.getDocument());
        int selectionType = 0;

        boolean readOnly = EditorHelper.isCellEnabled(pane.getDocument());
        updateHint(readOnly, pane);

        if (SelectionUtil.canEditAt(pane, pane.getSelectionStart()) && alignQ == 2) {
            updateSelectionState(0, pane);
            am.setState(170, 1);
            clearDisabledFlags();
        } else {
            selectionState = -1;
            updateSelectionState(alignQ, pane);
        }

        updateInkToolbar(pane);

        if (command == 18 || command == -19) {
            IToolbarInfo info = mainControl.getSelectionState().objectInfo;
            am.setCheckStatus(550, info.docFieldContentLocked() ? 8 : -9);
            am.setCheckStatus(551, 8);
        }

        onSelectionChange(pane, pane.getEditorType());

        int shapeType = SelectionUtil.getStyleIndex(pane.getCaret().getDot());
        setPenMode(shapeType);

        updateGroupEnabled(pane);
        updateLayoutType(pane);
        updateMarkPenState(pane);
        updateClipFlag(pane);
        onDetach(pane);
        updateMenuFlags(command);
        updateTextPosition(pane);

        onPrepare(pane, 1);

        boolean isDocWriter = pane instanceof DocumentPane && pane.getEditState().active;
        am.setStatusChars("", isDocWriter ? 8192 : ~8192);

        boolean isInkMark = pane.getShapeMediator().getView().isInkMark();
        am.setStatusChars("", isInkMark ? 4096 : ~4096);

        SpellStatusSink spellSink = pane.getStatusSink();
        if (spellSink != null && spellSink instanceof LevelCommand) {
            JLabel label = ((LevelCommand) spellSink).label;
            if (label != null) {
                label.setEnabled(!isInkMark);
            }
        }

        boolean disabledType = EditorHelper.isDisabledType(pane);
        setFormatEnabled(disabledType);

        boolean imeActive = pane instanceof DocumentPane && ((DocumentPane) pane).isImeActive();
        boolean editState = pane.getViewType() != 23 && !imeActive && !isInkMark;
        SprmUtil.setEditState(mainControl, editState);
        SprmUtil.updateEditState(mainControl);

        boolean layoutGood = hasValidLayout(pane);
        pane.getMarker().setFlag(pane, 0, layoutGood);
        pane.getMarker().setFlag(pane, 1, isNotPage(pane));

        if (mainControl.codeEnabled) {
            boolean hasCode = mainControl.getCodeManager().getModule(-1) != null;
            am.setSelectedFlag(686, hasCode);
            if (am.isEnabled3(686) && am.isSelected(686)) {
                am.setCheckStatus(687, -17);
                am.setCheckStatus(688, -17);
            }
        }

        pane.getToolbarUpdater().begin();
        pane.getToolbarUpdater().setRange(pane.getRoot(), pane.getSelectionStart(), pane.getSelectionEnd());
        pane.getToolbarUpdater().updateTextTools();
        pane.getToolbarUpdater().updateParagraphTools();

        updateFormatButtons(pane, command);

        if (command == 102) {
            pane.getToolbarUpdater().updateShapeTools();
            return;
        }

        if (isSpecialCommand(command)) {
            pane.getToolbarUpdater().updateObjectTools();

            if (command == 100) {
                cs.setEnabledFlag(288, true);
            }

            am.setEnabled3(319, false);

            if (command != 106) {
                pane.getShapeMediator().setRibbonObjectData();
            } else {
                ((DocumentPane) pane).refreshRibbonTools();
                ((DocumentPane) pane).refreshRibbonData();
            }

            InstantBar bar = ((DocumentPane) pane).getInstantBar(-1, null);
            if (bar != null && !(bar instanceof ToolbarSection)) {
                bar.close();
            }
        } else {
            ISolidObject[] selectedObjects = pane.getShapeMediator().getSelectedObjects();
            selectedObjects = ShapeObjectUtils.getSelectedChildren(selectedObjects);
            if (selectedObjects != null && selectedObjects.length == 1
                && selectedObjects[0].getObjectType() == 21
                && selectedObjects[0].isJalsaLio()) {
                JalsaLioShape jalsaLio = (JalsaLioShape) selectedObjects[0];
                selectedObjects = LayoutRules.collectAllNodes(jalsaLio);
            }

            pane.getToolbarUpdater().updateSelection(selectedObjects, command);

            ISolidObject[] objs = pane.getShapeMediator().getSelectedObjects();
            boolean jalsaLioPresent = false;
            if (objs != null && objs.length > 0) {
                int len = objs.length;
                boolean first = objs[0].isJalsaLioCan();
                if (!first) {
                    for (int i = 0; i < len; i++) {
                        boolean jalsaLio = objs[i].isJalsaLio();
                        if (jalsaLio) {
                            jalsaLioPresent = true;
                            break;
                        }
                    }
                }
            }

            if (objs != null && objs.length > 1) {
                for (int i = 0; i < objs.length; i++) {
                    ISolidObject obj = objs[i];
                    if (obj.isGroup()) {
                        ISolidObject[] groupChildren = obj.getDirectChild();
                        if (groupChildren != null) {
                            boolean found = false;
                            for (int j = 0; j < groupChildren.length; j++) {
                                ISolidObject child = groupChildren[j];
                                int childType = child.getObjectType();
                                if (childType == -3 || childType == 2) {
                                    found = true;
                                    break;
                                }
                            }
                            if (found) {
                                cs.enableItem(515);
                                cs.enableItem(322);
                            }
                        }
                    }
                }
            }

            am.setEnabled3(20, !jalsaLioPresent);
            am.setEnabled3(21, !jalsaLioPresent);
            cs.enableItem(25);

            if (command == 110 && pane.getToolbarUpdater().isObjectMode()) {
                pane.getToolbarUpdater().updateObjectTools();
            } else {
                pane.getToolbarUpdater().updateLineTools();
                pane.getToolbarUpdater().updateShapeTools();
                pane.getToolbarUpdater().updateFillTools();
            }

            if (command != 106) {
                pane.getShapeMediator().setRibbonObjectData();
            }

            boolean hasInk = ObjectRenderUtil.anyObjectHasFlag(objs);
            if (hasInk) {
                cs.enableItem(288);
            }
        }

        boolean chartSelected = true;
        ChartControl chartCtrl = (ChartControl) ChartUtils.findSelectedChart(mainControl, false, false);
        if (chartCtrl != null) {
            IShapeMediator mediator = chartCtrl.getMediator();
            if (mediator != null && mediator instanceof ChartMediator) {
                ChartMediator chartMediator = (ChartMediator) mediator;
                ISolidObject[] sel = chartMediator.getSelectedObjects();
                if (sel != null) {
                    chartSelected = false;
                }
            }
            if (chartSelected) {
                if (chartCtrl.isReady()) {
                    ChartAccess.applyCellFlags(mainControl);
                }
                ChartAccess.updateFlagsForState(chartCtrl);
            }
        }

        if (ClipUtils.isActive()) {
            NamedEntry[] result = ClipUtils.getEntries(mainControl);
            ClipUtils.setEnabled(mainControl, result != null && result.length > 0);
        }

        handleActionText(pane, null);
        updateObjectToolbar(pane);

        boolean mode = canEditObject(pane, command);
        mode = mode && !isInkMark;
        SprmUtil.setObjectEditState(mainControl, mode);
        SprmUtil.setObjectToolsState(mainControl, true);
    }

    private void updateObjectToolbar(TextEditor editor) {
        IToolbarInfo info = mainControl.getSelectionState().objectInfo;
        int type = info.getContainJalsaLioType();
        boolean textbox = info.isInGroup();
        boolean inTextBox = info.isSelectObjectInTextBox();

        boolean jalsaLioExt = type > 1000;
        if (jalsaLioExt) {
            type -= 1100;
        }

        ActionManager am = mainControl.getActionManager();

        int jalsaLio = type == 1 ? 1 : 0;
        int single = (type == 1 || type == 2) ? 1 : 0;
        boolean multiple = type == 2;
        boolean group = type == 3;

        boolean editing = info.isEditing();
        boolean textEditable = info.canEditText();

        boolean enable = single == 0 && !multiple && !group;
        boolean rangeFree = isRangeFree(editor);

        am.setEnabled3(313, enable);
        am.setEnabled3(314, enable);
        am.setEnabled3(311, enable);
        am.setEnabled3(140, enable);

        if (type <= 0) {
            return;
        }

        am.setEnabled3(934, single == 0);

        CommandStateController cs = mainControl.getCommandState();
        cs.setEnabledFlag(288, single == 0 && !multiple);
        cs.setEnabledFlag(325, !group);
        cs.setEnabledFlag(284, jalsaLioExt);
        cs.setEnabledFlag(161, !group);
        cs.setEnabledFlag(323, jalsaLioExt);
        cs.setEnabledFlag(164, false);

        cs.setEnabledFlag(300, (single != 0 || multiple) && rangeFree);
        cs.setEnabledFlag(301, (single != 0 || multiple) && rangeFree);
        cs.setEnabledFlag(312, false);
        cs.setEnabledFlag(576, multiple);
        cs.setEnabledFlag(921, jalsaLio != 0 || group);
        cs.setEnabledFlag(777, jalsaLioExt && !inTextBox);
        cs.setEnabledFlag(9, jalsaLioExt && !inTextBox);
        cs.setEnabledFlag(844, jalsaLioExt && !inTextBox);
        cs.setEnabledFlag(160, jalsaLio != 0 && isJalsaLioDataSelected(editor));
        cs.setEnabledFlag(1135, jalsaLio != 0 && isJalsaLioDataSelected(editor));

        ISolidObject[] selectedObj = editor.getShapeMediator().getSelectedObjects(0);
        cs.setEnabledFlag(141, (multiple || group || single != 0 || editing) && selectedObj[0].getLayoutType() == 6);

        cs.setEnabledFlag(818, jalsaLioExt);
        cs.setEnabledFlag(139, jalsaLioExt || jalsaLio != 0);
        cs.setEnabledFlag(1144, jalsaLioExt || jalsaLio != 0);

        if (multiple || group || single != 0) {
            cs.setEnabledFlag(299, true);
            cs.setEnabledFlag(514, true);
            cs.setEnabledFlag(513, true);

            int pos = SelectionUtil.getStyleIndex(editor.getSelectionStart());
            if (pos == 5) {
                IShapeMediator mediator = editor.getShapeMediator();
                if (mediator != null) {
                    ISolidObject[] sel = mediator.getSelectedObjects();
                    if (sel != null && sel.length > 0) {
                        pos = SelectionUtil.getStyleIndex(ShapeLayoutUtil.getPositionOf(editor.getDocument(), sel[0]));
                    }
                }
            }

            boolean disable = pos == 3 || pos == 4;
            cs.setEnabledFlag(775, !inTextBox && !disable);

            cs.setEnabledFlag(166, false);

            if (textEditable || multiple) {
                cs.setEnabledFlag(515, true);
                cs.setEnabledFlag(1016, true);
                cs.setEnabledFlag(322, true);
            }

            cs.setEnabledFlag(323, false);
            cs.setEnabledFlag(321, false);
            if (mainControl.getActionManager().isSelected(321)) {
                editor.getFormatPainter().setActive(false);
            }
            cs.setEnabledFlag(143, false);
            cs.setEnabledFlag(324, false);
            cs.setEnabledFlag(144, false);
            cs.setEnabledFlag(578, false);
            cs.setEnabledFlag(583, false);
            cs.setEnabledFlag(157, false);
            cs.setEnabledFlag(219, false);
            cs.setEnabledFlag(114, jalsaLio == 0);
            cs.setEnabledFlag(153, false);
            cs.setEnabledFlag(1101, false);
            cs.setEnabledFlag(101, false);
            cs.setEnabledFlag(102, false);
            cs.setEnabledFlag(94, false);
            cs.setEnabledFlag(92, false);
            cs.setEnabledFlag(95, false);
            cs.setEnabledFlag(96, false);
            cs.setEnabledFlag(97, false);
            cs.setEnabledFlag(98, false);
            cs.setEnabledFlag(99, false);
            cs.setEnabledFlag(155, true);
            cs.setEnabledFlag(587, false);
            cs.setEnabledFlag(690, false);
            cs.setEnabledFlag(691, false);
            cs.setEnabledFlag(357, !multiple);
        }

        cs.setEnabledFlag(317, jalsaLio == 0 && rangeFree);
        cs.setEnabledFlag(318, jalsaLio == 0 && rangeFree);
        cs.setEnabledFlag(293, jalsaLio == 0);
        if (jalsaLio == 0 && !jalsaLioExt) {
            cs.disableItemRaw(349);
        } else {
            cs.enableItem(349);
        }

        cs.setEnabledFlag(346, group);
        cs.setEnabledFlag(347, type == -3 || textbox);

        editor.getMenuState().setItemEnabled(191, single == 0 && !multiple);
        editor.getMenuState().setItemEnabled(569, jalsaLioExt);
        editor.getMenuState().setItemEnabled(510, jalsaLioExt);
        editor.getMenuState().setItemEnabled(217, jalsaLioExt);
        cs.setEnabledFlag(121, jalsaLioExt && single == 0 && !multiple);

        cs.setEnabledFlag(25, false);
        cs.setEnabledFlag(27, false);
        cs.setEnabledFlag(26, false);
    }

    private boolean isJalsaLioDataSelected(app.doc.util.TextEditor pane) {
        SelectionMediator shapeContainer = (SelectionMediator) pane.getShapeMediator();
        ISolidObject[] objs = shapeContainer == null ? null : shapeContainer.getSelectedObjects();
        if (objs != null && objs.length > 0 && objs[0].isJalsaLio()) {
            for (int i = 0; i < objs.length; i++) {
                Object data = objs[i].getDataByPointer();
                if (data instanceof app.diagram.model.data.JalsaLioData) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 根据选中对象和编辑状态更新命令的状态
     */
    private void updateFormatButtons(app.doc.util.TextEditor pane, int cmdType) {
        ActionManager actionManager = mainControl.getActionManager();
        CommandStateController stateController = mainControl.getCommandState();

        int mask = 16;
        IShapeMediator shapeContainer = pane.getShapeMediator();
        ISolidObject[] selectedObjs = shapeContainer.getSelectedObjects();

        {
            boolean gray = false;
            if (selectedObjs != null) {
                int type = selectedObjs[0].getObjectType();
                if (type != 19 && type != 15) {
                    if (!selectedObjs[0].isJalsaLio() && selectedObjs[0].getParentObject() instanceof JalsaLioShape) {
                        gray = true;
                    }
                } else {
                    gray = true;
                }
            }
            actionManager.setCheckStatus(895, gray ? mask : ~mask);
        }

        if (isSpecialCommand(cmdType)) {
            app.doc.util.TextFormatHandler atts = pane.getFormatHandler();
            if (atts.isSelectionEmpty()) {
                actionManager.setCheckStatus(151, ~mask);
                actionManager.setCheckStatus(783, ~mask);
                actionManager.setCheckStatus(798, ~mask);
                actionManager.setCheckStatus(799, ~mask);
                actionManager.setState(151, 7);
            } else {
                if (atts.isSoftBreak()) {
                    actionManager.setCheckStatus(151, mask);
                    actionManager.setCheckStatus(783, mask);
                    actionManager.setCheckStatus(798, mask);
                    actionManager.setCheckStatus(799, mask);
                } else {
                    long currentPos = pane.getSelectionStart();
                    if (cmdType != 100 && (!EditorHelper.isInTextBox(currentPos)
                            || SelectionUtil.canEditAt(pane, currentPos))) {
                        if (hasSpecialTarget(pane)) {
                            actionManager.setCheckStatus(151, ~mask);
                            actionManager.setCheckStatus(783, ~mask);
                            actionManager.setCheckStatus(798, ~mask);
                            actionManager.setCheckStatus(799, mask);
                            actionManager.setState(151, 16);
                        } else {
                            actionManager.setCheckStatus(151, mask);
                            actionManager.setCheckStatus(798, cmdType == 102 ? ~mask : mask);
                            actionManager.setCheckStatus(799, cmdType == 102 ? mask : ~mask);
                            actionManager.setCheckStatus(385, cmdType == 102 ? mask : ~mask);
                            actionManager.setState(151, 1);
                        }
                    } else {
                        actionManager.setCheckStatus(151, ~mask);
                        actionManager.setCheckStatus(783, ~mask);
                        actionManager.setCheckStatus(798, ~mask);
                        actionManager.setCheckStatus(799, ~mask);
                        stateController.updateToolbarState(mapCommandToType(pane, cmdType));
                    }
                }
            }
        } else {
            int cmdState = getSelectionDefaultState(pane);
            actionManager.setCheckStatus(151, ~mask);
            actionManager.setCheckStatus(783, ~mask);
            actionManager.setCheckStatus(798, ~mask);
            actionManager.setCheckStatus(799, ~mask);
            stateController.updateToolbarState(mapCommandToType(pane, cmdState));
        }
    }

    private void updateMarkPenState(app.doc.util.TextEditor ctrl) {
        ActionManager actionManager = mainControl.getActionManager();
        IShapeMediator shapeContainer = ctrl.getShapeMediator();
        boolean ismark = shapeContainer.getView().isInkMark();
        boolean isOnlyInk = ctrl.isInkOnly();
        mainControl.getActionManager().setSelectedFlag(528, !isOnlyInk);
        actionManager.setEnabled3(529, ismark);

        int type = shapeContainer.getMarkPenType();
        if (type >= 10) {
            actionManager.setState(526, mainControl.extendedMarkPen ? type - 9 : -1);
        } else {
            actionManager.setState(526, type - (mainControl.extendedMarkPen ? 2 : 1));
        }
        if (!actionManager.isSelected(527)) {
            actionManager.setSelectedIndex(526, type);
        }
        int fc = -1;
        if (shapeContainer.getAppType() == 1) {
            Object srtc = shapeContainer.getMarkTexture();
            if (srtc == Boolean.TRUE){
                ColorHistory.setColor(UIConstants.WINDOW_FONTCOLOR);
            } else if (srtc instanceof Color){
                Color drc = (Color)srtc;
                for (int i = 0; i < ColorTable.CHART_COLORS.length; i++) {
                    if (drc.equals(ColorTable.CHART_COLORS[i])) {
                        fc = i;
                        break;
                    }
                }
                ColorHistory.setColor(drc);
            }
        }
        actionManager.setSelectedIndex(958, fc);
        ColorHistory.setStyle(type);
        ColorHistory.updateSelectedIndex(type, shapeContainer.getMarkLineStyle());
        actionManager.setSelectedFlag(527, shapeContainer.getMarkRubberMode());
    }

    /**
     * 转换命令类型
     */
    private int mapCommandToType(app.doc.util.TextEditor pane, int cmdType) {
        int ret;
        switch (cmdType) {
            case -106:
            case 105:
                ret = 14;
                break;
            case -29:
            case 28:
            case 104:
                ret = 8;
                break;
            case -28:
            case -27:
            case -26:
            case 25:
            case 26:
            case 27:
                ret = 13;
                break;
            case -25:
            case 24: {
                ISolidObject[] objs = mainControl.getActiveMediator().getSelectedObjects();
                if (objs != null && objs.length == 1) {
                    BarcodeData barcodeData = (BarcodeData) objs[0].getDataByPointer();
                    if (barcodeData != null) {
                        if (barcodeData.getTagType() > 0) {
                            ret = 17;
                        } else {
                            ret = 11;
                        }
                        break;
                    }
                }
                ret = 1;
            }
            break;
            case -23:
            case -18:
            case -16:
            case -14:
            case 13:
            case 15:
            case 17:
            case 22:
            case 102:
            case 108:
                ret = 1;
                break;
            case -22:
            case 21: {
                //这里获取所选的图形
                ISolidObject[] objs = ShapeObjectUtils.getSelectedChildren(pane.getShapeMediator().getSelectedObjectsAndComment(2));
                ret = 12;
                if (objs != null && objs[0] != null) {
                    if (objs[0].isJalsaLioCan()) {
                        ret = 2;
                    } else if (objs[0].isOrganization()) {
                        ret = 15;
                    }
                }
            }
            break;
            case -19:
            case 18:
            case 103:
                ret = 10;
                break;
            case -15:
            case -4:
            case 3:
            case 14:
                ret = 6;
                break;
            case -9:
            case 8:
                ret = 4;
                break;
            case -8:
            case 7:
            case 100: {
                //这里获取所选的图形
                ISolidObject[] objs2 = ShapeObjectUtils.getSelectedChildren(pane.getShapeMediator().getSelectedObjectsAndComment(2));
                if (objs2[0].getObjectType() == 1) {
                    ret = 2;
                } else if (objs2[0].getObjectType() == 7) {
                    ret = 8;
                } else {
                    ret = 5;
                }
            }
            break;
            case -7:
            case -6:
            case -1:
            case 0:
            case 5:
            case 6:
                ret = 5;
                break;
            case -3:
            case 2:
                ret = 3;
                break;
            case -2:
            case 1:
                ret = 2;
                break;
            case 16:
                ret = -1;
                break;
            case 101:
            case 106:
                ret = -1;
                break;
            case 107:
                ret = 2;
                break;
            case 109:
                ret = 8;
                break;
            case 122:
                ret = 16;
                break;
            default:
                ret = 1;
                break;
        }
        return ret;
    }

    private void disableUnusedItems() {
        CommandStateController stateController = mainControl.getCommandState();
        stateController.enableItem(138);
        stateController.enableItem(139);
        stateController.enableItem(1144);
        stateController.enableItem(818);
        stateController.enableItem(140);
        stateController.enableItem(141);
        stateController.enableItem(160);
        stateController.enableItem(1135);
        stateController.enableItem(161);
        stateController.enableItem(576);
        stateController.enableItem(312);
        stateController.enableItem(95);
        stateController.enableItem(97);
        stateController.enableItem(98);
        stateController.enableItem(99);
        stateController.enableItem(569);
        stateController.enableItem(295);
        stateController.enableItem(297);
        stateController.enableItem(298);
        stateController.enableItem(299);
        stateController.enableItem(299);
        stateController.enableItem(299);
        stateController.enableItem(300);
        stateController.enableItem(301);
        stateController.enableItem(312);
        stateController.enableItem(310);
        stateController.enableItem(313);
        stateController.enableItem(314);
        stateController.enableItem(311);
        stateController.enableItem(317);
        stateController.enableItem(318);
        stateController.enableItem(319);
        stateController.enableItem(321);
        stateController.enableItem(322);
        stateController.enableItem(323);
        stateController.enableItem(324);
        stateController.enableItem(576);
        stateController.enableItem(325);
        stateController.enableItem(325);
        stateController.enableItem(513);
        stateController.enableItem(931);
        stateController.enableItem(514);
        stateController.enableItem(515);
        stateController.enableItem(516);
        stateController.enableItem(517);
        stateController.enableItem(518);
        stateController.enableItem(519);
        stateController.enableItem(116);
        stateController.enableItem(1155);
        stateController.enableItem(1156);
        stateController.enableItem(117);
        stateController.enableItem(118);
        stateController.enableItem(119);
        stateController.enableItem(124);
        stateController.enableItem(125);
        stateController.enableItem(128);
        stateController.enableItem(1015);
        stateController.enableItem(130);
        stateController.enableItem(131);
        stateController.enableItem(130);
        stateController.enableItem(133);
        stateController.enableItem(121);
        stateController.enableItem(571);
        stateController.enableItem(113);
        stateController.enableItem(1118);
    }

    private void setLockedFlags(boolean isEditCode) {
        ActionManager actionManager = mainControl.getActionManager();
        int lock = 536870912;

        actionManager.setCheckStatus(139, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(1144, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(300, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(301, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(312, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(317, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(318, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(818, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(311, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(313, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(314, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(140, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(446, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(447, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(459, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(448, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(449, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(450, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(451, isEditCode ? ~lock : lock);
        actionManager.setEnabledState(141, isEditCode ? ~lock : lock);
        actionManager.setEnabledState(160, isEditCode ? ~lock : lock);
        actionManager.setEnabledState(-80, isEditCode ? ~lock : lock);
        actionManager.setEnabledState(-81, isEditCode ? ~lock : lock);
    }

    private void setHiddenFlags(boolean isEditCode) {
        ActionManager actionManager = mainControl.getActionManager();
        int hide = 536870912;

        actionManager.setCheckStatus(9, isEditCode ? ~hide : hide);
        actionManager.setCheckStatus(156, isEditCode ? ~hide : hide);
        actionManager.setCheckStatus(775, isEditCode ? ~hide : hide);
        actionManager.setCheckStatus(844, isEditCode ? ~hide : hide);
        actionManager.setCheckStatus(777, isEditCode ? ~hide : hide);
    }

    private void clearDisabledFlags() {
        ActionManager actionManager = mainControl.getActionManager();
        int flag = 536870912;

        actionManager.setCheckStatus(163, flag);
        actionManager.setCheckStatus(394, flag);
        actionManager.setCheckStatus(142, flag);
        actionManager.setCheckStatus(793, flag);
        actionManager.setCheckStatus(128, flag);
        actionManager.setCheckStatus(1015, flag);
        actionManager.setCheckStatus(400, flag);
        actionManager.setCheckStatus(399, flag);
        actionManager.setCheckStatus(414, flag);
        actionManager.setCheckStatus(415, flag);
        actionManager.setCheckStatus(295, flag);
        actionManager.setCheckStatus(152, flag);
        actionManager.setCheckStatus(153, flag);
        actionManager.setCheckStatus(1101, flag);
        actionManager.setCheckStatus(104, flag);
        actionManager.setCheckStatus(103, flag);
        actionManager.setCheckStatus(526, flag);
        actionManager.setCheckStatus(527, flag);
        actionManager.setCheckStatus(360, flag);
        actionManager.setCheckStatus(366, flag);
        actionManager.setCheckStatus(367, flag);
        actionManager.setCheckStatus(528, flag);
        actionManager.setCheckStatus(529, flag);
        actionManager.setCheckStatus(510, flag);
        actionManager.setCheckStatus(398, flag);
        actionManager.setCheckStatus(141, flag);
        actionManager.setCheckStatus(856, flag);
        actionManager.setCheckStatus(857, flag);
    }

    private void disableCommands() {
        CommandStateController stateController = mainControl.getCommandState();
        stateController.disableItemRaw(110);
        stateController.disableItemRaw(81);
        stateController.disableItemRaw(138);
        stateController.disableItemRaw(295);
        stateController.disableItemRaw(297);
        stateController.disableItemRaw(298);
        stateController.disableItemRaw(299);
        stateController.disableItemRaw(322);
        stateController.disableItemRaw(73);
        stateController.disableItemRaw(66);
        stateController.disableItemRaw(21);
        stateController.disableItemRaw(20);
        stateController.disableItemRaw(22);
        stateController.disableItemRaw(339);
        stateController.disableItemRaw(154);
        stateController.disableItemRaw(40);
        stateController.disableItemRaw(38);
        stateController.enableItem(216);
        stateController.disableItemRaw(58);
        stateController.disableItemRaw(18);
        stateController.disableItemRaw(19);
        stateController.disableItemRaw(338);
        stateController.disableItemRaw(513);
        stateController.disableItemRaw(931);
        stateController.disableItemRaw(515);
        stateController.disableItemRaw(516);
        stateController.disableItemRaw(784);
        stateController.disableItemRaw(798);
        stateController.disableItemRaw(354);
        stateController.disableItemRaw(355);
        stateController.disableItemRaw(783);
    }

    public void updateInkToolbar(app.doc.util.TextEditor editor){
        if (editor instanceof DocumentPane){
            int lock = 4;
            boolean isStartIme = ((DocumentPane) editor).isImeActive();
            ActionManager am = mainControl.getActionManager();
            if (!isStartIme) {
                am.andStatus(~lock);
                am.setCheckStatus(115, ~lock);
                am.setCheckStatus(762, ~lock);

                am.setCheckStatus(587, ~lock);
                am.setCheckStatus(586, ~lock);
                am.setCheckStatus(584, ~lock);
                am.setCheckStatus(585, ~lock);
            } else {
                am.orStatusChars("",lock);
                am.setCheckStatus(115, lock);
                am.setCheckStatus(762, lock);
                am.setCheckStatus(587, lock);
                am.setCheckStatus(586, lock);
                am.setCheckStatus(584, lock);
                am.setCheckStatus(585, lock);
            }
        }
    }

    @Override
    public void updateSelectionState(int yIsPage, TextEditor textEditor) {
        boolean editable = false;
        boolean permitted = false;

        ActionManager am = mainControl.getActionManager();
        am.setState(170, yIsPage > 0 ? 1 : 0);

        if (this.selectionState == yIsPage) {
            return;
        }
        this.selectionState = yIsPage;

        if (yIsPage == 0) {
            am.andStatus(-536870913);
            editable = true;
            if (!PGTableUtil.isDrawing(mainControl)) {
                BorderApplier.setBorderFlags(mainControl, true);
            }
        }
        else {
            DocumentModel doc = textEditor.getDocument();
            if (yIsPage == 3) {
                am.orStatusChars("",
                        536870912);
                am.orStatusChars("",
                        536870912);
                boolean bgOrIsFieldHw2 = yIsPage == 3
                        && textEditor.isFieldHw();
                if (bgOrIsFieldHw2) {
                    am.setEnabledState(170, 536870912);
                    am.setEnabledState(526, -536870913);
                    am.setEnabledState(527, -536870913);
                    am.setEnabledState(360, -536870913);
                    am.setEnabledState(366, -536870913);
                    am.setEnabledState(367, -536870913);
                    am.setEnabledState(529, -536870913);
                }
                if (textEditor.getTimeStamp() != -1L
                        && DocumentHelper2.hasFieldsIn(doc, textEditor.getTimeStamp(), textEditor.getTimeStamp())) {
                    FieldHandler fieldManager2 = (FieldHandler) doc.getHandler(24);
                    Object field2 = fieldManager2.getFieldAt(doc, textEditor.getCaret().getDot());
                    if (field2 != null) {
                        if (SelectionUtil.hitTestCaret(textEditor)) {
                            am.setCheckStatus(21, -536870913);
                            am.setCheckStatus(20, -536870913);
                        }
                        am.setCheckStatus(22, -536870913);
                        am.setCheckStatus(339, -536870913);
                        am.setCheckStatus(24, -536870913);
                    }
                }
                am.setEnabledState(1009, 536870912);
                am.setEnabledState(824, 536870912);
                am.setEnabledState(825, 536870912);
                am.setEnabledState(189, 536870912);
                am.setEnabledState(187, 536870912);
                am.setEnabledState(188, 536870912);
            }
            else if (yIsPage == 2) {
                am.andStatus(-536870913);
                editable = SelectionUtil.canModifySelection(textEditor, yIsPage);
                if (editable) {
                    am.orStatusChars("",
                            536870912);
                    long[] selectedRanges = textEditor.getSelections();
                    long[] runRanges = selectedRanges.clone();
                    int rangeCount = (int) selectedRanges[0];
                    // Widen each selected range to the runs it touches
                    for (int ii = 1; ii <= rangeCount; ++ii) {
                        long startPosition = selectedRanges[ii * 2];
                        long endPosition = selectedRanges[ii * 2 + 1];
                        TextRun run = doc.getLeafElement(startPosition);
                        long runStart = run.getStart(doc);
                        long runEnd = run.getEnd(doc);
                        if (runEnd < endPosition) {
                            run = doc.getLeafElement(endPosition - 1L);
                            runEnd = run.getEnd(doc);
                        }
                        runRanges[ii * 2] = runStart;
                        runRanges[ii * 2 + 1] = runEnd;
                    }
                    long docStart = doc.getAreaStart(0L);
                    long docEnd = doc.getAreaStart(0L);
                    long[] documentRange = new long[] { 1L, 0L, docEnd, docStart };
                    boolean specialCaretPosition = EditorHelper.isInTextBox(textEditor.getCaret().getDot());
                    ISolidObject sole = SelectionUtil.findSelectedObjectAt(textEditor,
                            textEditor.getCaret().getDot());
                    if (sole == null) {
                        sole = SelectionUtil.getFirstSelectedObject(textEditor);
                    }
                    boolean inRange = false;
                    if ((sole != null)
                            && (sole.getDataByPointer() instanceof TextContent)) {
                        long position = ShapeLayoutUtil.getPositionOf(doc, sole);
                        inRange = FormulaNode.containsRange(textEditor, position, position);
                    }
                    if (sole != null
                            && (!specialCaretPosition
                            || !inRange)) {
                        if (sole.getDataByPointer() instanceof JalsaLioData) {
                            am.setEnabledState(322, 536870912);
                            am.setEnabledState(515, 536870912);
                            am.setEnabledState(151, 536870912);
                            am.setEnabledState(830, 536870912);
                            am.setEnabledState(369, 536870912);
                            am.setEnabledState(368, 536870912);
                            am.setEnabledState(367, 536870912);
                            am.setEnabledState(366, 536870912);
                            am.setEnabledState(320, 536870912);
                            am.setEnabledState(1132, 536870912);
                            am.setEnabledState(1096, 536870912);
                            am.setEnabledState(691, 536870912);
                            am.setEnabledState(357, 536870912);
                            am.setEnabledState(361, 536870912);
                            am.setEnabledState(364, 536870912);
                            am.setEnabledState(1015, 536870912);
                        }
                    }
                    permitted = SelectionUtil.isOperationPermitted(textEditor,
                            yIsPage, runRanges);
                    boolean lockFlag = mainControl.getView().isLocked() || permitted;
                    this.setLockedFlags(lockFlag);
                    boolean wholeDocPermitted = SelectionUtil.isOperationPermitted(textEditor,
                            yIsPage, (long[]) documentRange);
                    this.setHiddenFlags(wholeDocPermitted);
                }
                else {
                    am.setEnabledState(1009, 536870912);
                    am.orStatusChars("",
                            536870912);
                    am.setCheckStatus(82, -536870913);
                    am.setEnabledState(824, 536870912);
                    am.setEnabledState(825, 536870912);
                    am.setEnabledState(962, 536870912);
                    am.setEnabledState(964, 536870912);
                    am.setEnabledState(1011, 536870912);
                }
                am.setEnabledState(-80, 536870912);
                am.setEnabledState(-81, 536870912);
                am.setEnabledState(346, 536870912);
                am.setEnabledState(347, 536870912);
                am.setEnabledState(962, 536870912);
                am.setEnabledState(964, 536870912);
            }
            else if (yIsPage == 6 || yIsPage == 7) {
                am.andStatus(-536870913);
                am.setEnabledState(895, 536870912);
                am.setEnabledState(361, 536870912);
                am.setEnabledState(120, 536870912);
                editable = SelectionUtil.canModifySelection(textEditor, yIsPage);
                if (editable) {
                    am.orStatusChars("",
                            536870912);
                    long[] selectedRanges = textEditor.getSelections();
                    long[] runRanges = selectedRanges.clone();
                    long[] firstCharRanges = selectedRanges.clone();
                    int rangeCount = (int) selectedRanges[0];
                    // Widen each selected range to the runs it touches and keep the first character of each
                    for (int ii = 1; ii <= rangeCount; ++ii) {
                        long startPosition = selectedRanges[ii * 2];
                        long endPosition = selectedRanges[ii * 2 + 1];
                        TextRun run = doc.getLeafElement(startPosition);
                        long runStart = run.getStart(doc);
                        long runEnd = run.getEnd(doc);
                        if (runEnd < endPosition) {
                            run = doc.getLeafElement(endPosition - 1L);
                            runEnd = run.getEnd(doc);
                        }
                        runRanges[ii * 2] = runStart;
                        runRanges[ii * 2 + 1] = runEnd;
                        firstCharRanges[ii * 2] = runStart;
                        firstCharRanges[ii * 2 + 1] = runStart + 1L;
                    }
                    long docStart = doc.getAreaStart(0L);
                    long docEnd = doc.getAreaEnd(0L);
                    long[] documentRange = new long[] { 1L, 0L, docEnd, docStart };
                    boolean specialCaretPosition = EditorHelper.isInTextBox(textEditor.getCaret().getDot());
                    ISolidObject sole = SelectionUtil.findSelectedObjectAt(textEditor,
                            textEditor.getCaret().getDot());
                    if (sole == null) {
                        sole = SelectionUtil.getFirstSelectedObject(textEditor);
                    }
                    boolean inRange = false;
                    if (sole != null) {
                        long position = ShapeLayoutUtil.getPositionOf(doc, sole);
                        inRange = FormulaNode.containsRange(textEditor, position, position);
                    }
                    if (sole != null
                            && !specialCaretPosition
                            && !inRange) {
                        if (sole.getDataByPointer() instanceof JalsaLioData) {
                            am.setEnabledState(515, 536870912);
                            am.setEnabledState(151, 536870912);
                            am.setEnabledState(830, 536870912);
                            am.setEnabledState(369, 536870912);
                            am.setEnabledState(368, 536870912);
                            am.setEnabledState(367, 536870912);
                            am.setEnabledState(366, 536870912);
                            am.setEnabledState(320, 536870912);
                            am.setEnabledState(1132, 536870912);
                            am.setEnabledState(1096, 536870912);
                            am.setEnabledState(691, 536870912);
                            if (!(sole.getDataByPointer() instanceof PictureObject)) {
                                am.setEnabledState(357, 536870912);
                            }
                            am.setEnabledState(361, 536870912);
                            am.setEnabledState(364, 536870912);
                            am.setEnabledState(1015, 536870912);
                        }
                    } else if (sole != null
                            && inRange
                            && sole.getDataByPointer() == null) {
                        am.setEnabledState(564, -536870913);
                    }
                    permitted = SelectionUtil.isOperationPermitted(textEditor,
                            yIsPage, runRanges);
                    boolean lockFlag = mainControl.getView().isLocked() || permitted;
                    this.setLockedFlags(lockFlag);
                    boolean wholeDocPermitted = SelectionUtil.isOperationPermitted(textEditor,
                            yIsPage, documentRange);
                    this.setHiddenFlags(wholeDocPermitted);
                    boolean firstCharPermitted = SelectionUtil.isOperationPermitted(textEditor,
                            yIsPage, firstCharRanges);
                    if (firstCharPermitted) {
                        am.setEnabledState(158, -536870913);
                    }
                    else {
                        am.setEnabledState(158, 536870912);
                    }
                }
                else {
                    am.setEnabledState(-80, 536870912);
                    am.setEnabledState(-81, 536870912);
                    am.setEnabledState(346, 536870912);
                    am.setEnabledState(347, 536870912);
                    am.setEnabledState(1009, 536870912);
                    am.orStatusChars("",
                            536870912);
                    am.setEnabledState(962, 536870912);
                    am.setEnabledState(964, 536870912);
                    am.setEnabledState(114, yIsPage == 2 ? -536870913 : 536870912);
                    am.setEnabledState(392, yIsPage == 2 ? -536870913 : 536870912);
                    am.setEnabledState(393, yIsPage == 2 ? -536870913 : 536870912);
                    am.setEnabledState(997, yIsPage == 2 ? -536870913 : 536870912);
                    am.setEnabledState(1011, 536870912);
                    am.setEnabledState(1010, 536870912);
                    am.setEnabledState(902, 536870912);
                    am.setEnabledState(909, 536870912);
                    am.setEnabledState(913, 536870912);
                    am.setEnabledState(914, 536870912);
                    am.setEnabledState(915, 536870912);
                    am.setEnabledState(896, 536870912);
                    am.setEnabledState(897, 536870912);
                    am.setEnabledState(898, 536870912);
                    am.setEnabledState(899, 536870912);
                    am.setEnabledState(900, 536870912);
                }

                RulerController helper = textEditor.getPopupHelper();
                if (helper.active && !permitted) {
                    helper.deactivate();
                }

                am.setEnabledState(864, permitted ? -536870913 : 536870912);
                if (!helper.active) {
                    boolean isSelected = am.isSelected(864);
                    textEditor.setFloatingBarVisible(permitted && isSelected, false);
                }
                am.setEnabledState(824, 536870912);
                am.setEnabledState(825, 536870912);
                am.setEnabledState(962, 536870912);
                am.setEnabledState(964, 536870912);
            }
            else if (yIsPage == 1) {
                am.orStatusChars("",
                        536870912);
                editable = true;
            }
            else if (yIsPage == 4) {
                boolean isInTable = TableEditUtil.isInTable(textEditor.getDocument(), textEditor.getSelectionStart());
                if (isInTable) {
                    am.orStatusChars("", 536870912);
                    am.orStatusChars("", 536870912);
                    am.setEnabledState(824, 536870912);
                    am.setEnabledState(825, 536870912);
                }
                else {
                    am.andStatus(-536870913);
                    editable = true;
                    BorderApplier.setBorderFlags(mainControl, false);
                }
            }
            else if (yIsPage == 5) {
                am.setEnabledState(824, 536870912);
                am.setEnabledState(825, 536870912);
            }
            am.setEnabledState(856, 536870912);
            am.setEnabledState(857, 536870912);
        }

        am.setEnabled3(-44, yIsPage != 4);
        am.setEnabled3(852, yIsPage != 4
                && yIsPage != 3);
        boolean val = editable;
        am.setEnabled3(23, val);
        am.setEnabled3(-30, val);
        am.setEnabled3(681, yIsPage == 0);
        am.setEnabled3(940, yIsPage == 0);
        boolean isContent = yIsPage == 3 || yIsPage == 6 || yIsPage == 7;
        am.setEnabled3(-36, !isContent);
        am.setEnabled3(-37, !isContent);
        am.setEnabled3(-35, !isContent);
        am.setEnabled3(-29, !isContent);

        am.setEnabled3(-65, val);
        am.setEnabled3(894, val);
        am.setEnabled3(-16, val);
        if (yIsPage > 0) {
            am.setEnabledState(793, 536870912);
        }
        am.setEnabled3(667, val);
        am.setEnabled3(677, val);

        if (textEditor.getShapeMediator().getSelectedObjects(2) == null) {
            return;
        }

        am.setEnabled3(564, val);
        am.setEnabled3(668, val);
        am.setEnabled3(669, val);
        am.setEnabled3(670, val);
        am.setEnabled3(670, val);
        am.setEnabled3(671, val);
        am.setEnabled3(672, val);
        am.setEnabled3(673, val);
        am.setEnabled3(674, val);
        am.setEnabled3(675, val);
        am.setEnabled3(676, val);
    }

	@Override
	public void updateHint(boolean b, TextEditor textEditor) {
		ActionManager manager = mainControl.getActionManager();
		if (b) {
			manager.setStatusChars("", 262144);
			manager.setCheckStatus(1101,262144);
		} else {
			manager.setStatusChars("", -262145);
			manager.setCheckStatus(1101,-262145);
		}
	}

	@Override
	public void stateChanged(TextEditor control, int newState) {
		if (control == null)
			return;
		ActionManager manager = mainControl.getActionManager();
		boolean stateChanged = (pendingState != newState);
		if ((pendingState == 1
				|| pendingState == -1
				|| pendingState == 5)
				&& (newState == 0 || newState == 2)) {
			if (mainControl.toolBars.isVisible(23)) {
				mainControl.toolBars.setVisible(23, false);
			}
		}
		if (stateChanged && newState == 5) {
			if (mainControl.toolBars.isVisible(23)) {
				mainControl.toolBars.setVisible(23, false);
			}
		}
		pendingState = newState;
		if(!AppContext2.locked)
		mainControl.toolBars.setEnabled(23, true);
		DocumentPanel view = (DocumentPanel) EditorHelper.getParentDocView(control);
		if (view != null && view.getToolbar() != null) {
			boolean b = newState != 23 && newState != 5 && newState != 25;
			view.getToolbar().setVisible(b);
			mainControl.getActionManager().setProperty(938, 10, -1, view.isViewMode() ? 2 : 0);
		}
		
		manager.andStatus(~4194304);
		int state = 4194304;
		manager.setCheckStatus (549, state);
		// true when the first selected object is a picture
		boolean isPicUnLocked = false;
		IShapeMediator mediator  =  control.getShapeMediator ();
		if(mediator!=null){
			ISolidObject[] objs = mediator.getSelectedObjects ();
			if(objs!=null&&objs[0].getDataByPointer () instanceof PictureObject){
				isPicUnLocked = true;
			}
		}
		switch (newState) {
		case 0:
		case 5:
			manager.setStatusChars("", state);
			if(stateChanged)mainControl.getStatusBar().showEditMode(16);
			break;
		case 1:
			if(stateChanged)mainControl.getStatusBar().showEditMode(17);
			manager.setStatusChars("", state);
			if(isPicUnLocked){
				manager.setEnabledState(384, state);
				manager.setEnabledState(357, state);
			}
			mainControl.toolBars.setVisible(23,true);
			break;
		case 2:
			manager.setStatusChars("", state);
			if (isPicUnLocked){
				manager.setEnabledState(384, state);
				manager.setEnabledState(357, state);
			}
			if (stateChanged) {
				mainControl.getStatusBar().showEditMode(18);
			}
			break;
		case 23:
			int aling = EditorHelper.getCellAlignment(control.getDocument());
			if(aling == 5){
				manager.setCheckStatus (58, state);
				manager.setCheckStatus (57, state);
				manager.setCheckStatus (660, state);
				manager.setCheckStatus (662, state);
				control.getView().refresh (control, false);
			}else{
				manager.setCheckStatus (549, ~state);
			}
			manager.setStatusChars("",(state));
			manager.setStatusChars("",(state));
			manager.setStatusChars("",(state));
			manager.setCheckStatus(73, ~state);
			manager.setCheckStatus(152, ~state);
			manager.setCheckStatus(185, ~state);
			manager.setCheckStatus(42, ~state);
			manager.setCheckStatus(65, ~state);
			break;
		case 25:
			if(stateChanged)mainControl.getStatusBar().showEditMode(19);
			manager.setStatusChars("",(state));
			break;
		default:
			break;
		}
	}

	@Override
	public void setFormatEnabled(boolean b) {
		ActionManager manager = mainControl.getActionManager();
		int e = b ? 16384 : -16385;
		manager.setCheckStatus(105, e);
		manager.setCheckStatus(891, e);

		manager.setCheckStatus(94, e);
		manager.setCheckStatus(101, e);
		manager.setCheckStatus(110, e);
		manager.setCheckStatus(112, e);

		manager.setCheckStatus(92, e);

		manager.setCheckStatus(122, e);
		manager.setCheckStatus(125, e);

		manager.setCheckStatus(571, e);
		manager.setCheckStatus(140, e);
		manager.setCheckStatus(820, e);
		manager.setCheckStatus(191, e);
		manager.setCheckStatus(569, e);
		manager.setCheckStatus(121, e);
	
	}

	@Override
	public void onAttach(TextEditor textEditor) {
		DocumentHandle panel=EditorHelper.getParentDocView(textEditor);
		boolean isView=panel!=null&&panel.isViewMode();
		
		boolean isSign=(textEditor instanceof DocumentPane) && ((DocumentPane)textEditor).isSigned();
		boolean editable = !isSign&&Edits.isEditAllowed(mainControl);
		int lock = editable ? ~8388608 : 8388608;
		int lockBg = (editable&&isView)? ~8388608 : 8388608;
		
		ActionManager st = mainControl.getActionManager();
		st.setEnabledState(184, lockBg);
		st.setEnabledState(183, lock);
		st.setEnabledState(185, lock);
	}

	   @Override
	   public void applyMode(int mode) {
	        // this flag turns an item on; its complement turns it off
	        int statusFlag = 1048576;
	        ActionManager actionManager = mainControl.getActionManager();
	        switch(mode){
	        case -1:
	        	actionManager.setStatusChars("",~statusFlag);
	        	actionManager.setStatusChars("",~statusFlag);
	        	actionManager.setStatusChars("",~statusFlag);
	        	
	        	actionManager.setStatusChars("",~statusFlag);
	        	break;
	        case 0:
	        	actionManager.setStatusChars("",statusFlag);
	        	actionManager.setStatusChars("",statusFlag);
	        	actionManager.setStatusChars("",statusFlag);
	        	actionManager.setStatusChars("",statusFlag);
	        	
	        	actionManager.setCheckStatus(190, ~statusFlag);
	        	actionManager.setCheckStatus(9, ~statusFlag);
	        	actionManager.setCheckStatus(844, ~statusFlag);
	        	actionManager.setCheckStatus(55, ~statusFlag);
	        	actionManager.setCheckStatus(56, ~statusFlag);
	        	actionManager.setCheckStatus(81, ~statusFlag);
	        	actionManager.setCheckStatus(81, ~statusFlag);
	        	actionManager.setCheckStatus(416, ~statusFlag);
	        	actionManager.setCheckStatus(385, ~statusFlag);
	        	actionManager.setCheckStatus(379, ~statusFlag);
	        	actionManager.setCheckStatus(380, ~statusFlag);
	        	actionManager.setCheckStatus(381, ~statusFlag);
	        	actionManager.setCheckStatus(382, ~statusFlag);
	        	actionManager.setCheckStatus(383, ~statusFlag);
	        	actionManager.setCheckStatus(384, ~statusFlag);
	        	actionManager.setCheckStatus(367, ~statusFlag);
	        	actionManager.setCheckStatus(151, ~statusFlag);
	        	actionManager.setCheckStatus(783, ~statusFlag);
	        	actionManager.setCheckStatus(798, ~statusFlag);
	        	actionManager.setCheckStatus(799, ~statusFlag);
	        	actionManager.setCheckStatus(386, ~statusFlag);
	        	actionManager.setCheckStatus(387, ~statusFlag);
	        	actionManager.setCheckStatus(291, ~statusFlag);
	        	actionManager.setCheckStatus(355, ~statusFlag);
	        	actionManager.setCheckStatus(523, ~statusFlag);
	        	actionManager.setCheckStatus(524, ~statusFlag);
	        	actionManager.setCheckStatus(525, ~statusFlag);
	        	break;
	        case 1:
	        	actionManager.setStatusChars("",~statusFlag);
	        	actionManager.setCheckStatus(492,statusFlag);
	        	actionManager.setCheckStatus(134,statusFlag);
	        	actionManager.setCheckStatus(552,statusFlag);

	        	actionManager.setCheckStatus(578,~statusFlag);
	        	break;
	        case -2:
	        	actionManager.setStatusChars("",statusFlag);
	        	break;
	        case 2:
	        	actionManager.setStatusChars("",statusFlag);
	        	mainControl.toolBar.setEnabled(23,false);
	        	break;
	        case -3:
	        	actionManager.setStatusChars("",~statusFlag);
	        	EditorHelper.setAutoSpacing(mainControl,false);
	        	break;
	        case 3:
	        	actionManager.setStatusChars("",statusFlag);
	        	actionManager.setStatusChars("",statusFlag);
	        	actionManager.setStatusChars("",statusFlag);
	        	actionManager.setStatusChars("",statusFlag);
	        	actionManager.setCheckStatus(15,statusFlag);
	        	actionManager.setCheckStatus(764,statusFlag);
	        	actionManager.setCheckStatus(78,statusFlag);
	        	actionManager.setCheckStatus(76,~statusFlag);
	        	
	        	actionManager.setCheckStatus(571,statusFlag);
	        	actionManager.setCheckStatus(85,statusFlag);
	        	actionManager.setCheckStatus(177,statusFlag);
	        	actionManager.setCheckStatus(221,statusFlag);
	        	
	        	actionManager.setCheckStatus(168,statusFlag);
	        	actionManager.setCheckStatus(42,statusFlag);
	        	actionManager.setCheckStatus(186,statusFlag);
	        	actionManager.setCheckStatus(66,statusFlag);
	        	break;
	        case -4:			
	        	actionManager.setStatusChars("",~statusFlag);
	        	actionManager.setStatusChars("",~statusFlag);
	        	actionManager.setStatusChars("",~statusFlag);
	        	actionManager.setStatusChars("",~statusFlag);
	        }
	        
	    }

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

        DocumentModel documentModel = editor.getDocument();
        boolean editable = mainControl.getActionManager().isEnabled3(826);
        int groups = 0x1000000;
        ActionManager actionManager = mainControl.getActionManager();
        int currentIndex = 1;
        boolean hasMergeData = CellLookup.getValueAt(documentModel.getDocument(), 106, 10) != null;
        if (editable && (documentModel.hasHandler(8) || CellLookup.getValueAt(documentModel.getDocument(), 106, 0) != null || hasMergeData)) {
            MailMergeController mailMergeManager = (MailMergeController) documentModel.getHandler(8);
            Object object = CellLookup.getValueAt(documentModel.getDocument(), 106, 5);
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
            DocumentModel documentModel = editor.getDocument();
            CellFormat cellProps = documentModel.getEditor();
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
                    curPos = documentField2.getTextRange().getStart();
                } else if (documentField != null) {
                    curPos = documentField.getTextRange().getStart();
                } else if (documentField3 != null) {
                    curPos = documentField3.getTextRange().getStart();
                }
                if (((EditorCellFormat) cellProps).isOfficialDocument((TextDocument) documentModel)) {
                    if (documentModel.getNodeList().size() != 0) {
                        for (int n = 0; n < documentModel.getNodeList().size(); ++n) {
                            ShapeNode shapeNode = (ShapeNode) documentModel.getNodeList().get(n);
                            if (curPos == 0 && shapeNode.getLayoutState().isPlaceholder()) {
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
                                curPos = documentField6.getTextRange().getEnd();
                            } else if (documentField7 != null) {
                                curPos = documentField7.getTextRange().getEnd();
                            } else if (documentField8 != null) {
                                curPos = documentField8.getTextRange().getEnd();
                            } else if (documentField4 != null) {
                                curPos = documentField4.getTextRange().getEnd();
                            } else if (documentField5 != null) {
                                curPos = documentField5.getTextRange().getEnd();
                            }
                            if (shapeNode != null) {
                                mainControl.getActionManager().setSelectedFlag(1039, cellProps.isHidden(documentModel.getElementAt(curPos)));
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
        if (TableHelper.findTableContaining(editor.getDocument(), editor.getSelectionStart()) != null) {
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
        DocumentModel documentModel = textEditor.getDocument();
        CellFormat cellFormat = documentModel.getEditor();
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
        attributeTable = attributeTable == null ? new Hashtable<>() : attributeTable;
        app.attrs.AttributeSet2 charAttr = new app.attrs.AttributeSet2();
        for (int i = 0; i < styleNames.length; ++i) {
            if (styleNames[i] != null) {
                charAttr.setAttrs(SprmUtil.toAttributes(cellFormat.getDataByName(styleNames[i])));
                sizes[i] = cellFormat.getFontSize(charAttr);
                String s2 = "";
                if (sizes[i] < 10.0f) {
                    s2 = " ";
                }
                displayNames[i] = EditorHelper.concat3(new StringBuilder().append(s2).append((int) sizes[i]).toString(), DlgUtility.getDialogFont(), " ");
                int n = cellFormat.indexOfName(styleNames[i]);
                int level = cellFormat.getListIndex(charAttr);
                byte prefix = cellFormat.getListLevel(charAttr);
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
                attributeTable.put(displayNames[i], styleNames[i]);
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
        long curPos = SelectionUtil.getObjectPosition(textEditor.getDocument(), channel);
        if (SelectionUtil.canEditAt(textEditor, curPos)) {
            return 111;
        }
        if (EditorHelper.isInTextBox(curPos)) {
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
            long curPos = ShapeLayoutUtil.getPositionOf(textEditor.getDocument(), children[i]);
            boolean specialPosition = SelectionUtil.getStyleIndex(curPos) == 3 || SelectionUtil.getStyleIndex(curPos) == 4;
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
        if (array[0] != null && (array[0].getParentObject() != null || ShapeLayoutUtil.isLayoutObject(array[0]))) {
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

	/**
	 * Returns a state code for the current selection. A negative result is the bitwise complement
	 * of an object type and marks a layout type of 6. For example, type 3 becomes ~3, which is -4.
	 */
	private int getSelectionEditState(TextEditor context, boolean onlyGroupContainsText) {
		IShapeMediator shapeMediator = context.getShapeMediator();
		if (shapeMediator == null) {
			return 106;
		} else {
			int editMode = shapeMediator.getView().getEditMode();
			ISolidObject[] objects =  ShapeObjectUtils.getSelectedChildren(shapeMediator.getSelectedObjectsAndComment(2));
			if (objects != null) {
				if (editMode == 0) {
					if(objects.length == 1) {
						int objectType = objects[0].getObjectType();
						if(objectType == 22 ){	
							// If the group's contents do not classify as 0, 1 or 2, or the flag is
							// off, execution falls through and returns the group's own type 22.
							if(onlyGroupContainsText) {
								objects = ShapeObjectUtils.flattenGroupArray(objects);
								int value = classifyGroupSelection(objects);
								if(value == 0) {
									return 107;
								} else if(value == 1) {
									return 108;
								}else if(value == 2) {
									return 109;
								}
							}
						}else if(objectType == 1){
							if(objects[0].getDataByPointer() instanceof TextContent) {
								objectType = 7;
							} else {
								if(objects[0].isInkMark()) {
									objectType = 105;
								}
							}
							
						}
						// A nonzero JalsaLio type overrides every object type worked out above,
						// including ink marks, and still gets complemented below.
						if(mainControl.getSelectionState().objectInfo.getContainJalsaLioType() > 0) {
							objectType = 34;
						}
						
						if(objects[0].getLayoutType() == 6) {
							return ~objectType;
						}
						return objectType;
					}else{
						objects = ShapeObjectUtils.flattenGroupArray(objects);
					}
					
					int value = classifyGroupSelection(objects);
					if(value == 0) {
						return 107;
					}else if(value == 1) {
						return 108;
					}else if(value == 2) {
						return 109;
					}else {
						return 106;
					}
					
				} else if (editMode == 2) {
					return 102;
				} else if (editMode == 1) {
					int objectType = objects[0].getObjectType();
					if (objectType == 7 
							|| objectType == 1 
							|| objectType == 22) {
						if (objects[0].isJalsaLio() && !objects[0].isEditing()) {
							return 34;
						}
						return 100;
					}else if (objectType == 23) {
						return 101;
					} else if (objectType == 18) {
						return 103;
					} else if (objectType == 28) {
						return 104;
					}
					// Only two selected objects whose first is type 21 give 110. Other unmatched
					// types come back complemented.
					if(objects.length == 2 && objectType == 21) {
						return 110;
					}
					return ~objectType;
				} else if (editMode == 5) {
					return 113;
				} else if (editMode == 6) {
					// In edit mode 6 only type 3 is mapped. Anything else falls through to 106.
					byte layoutType = objects[0].getLayoutType();
					if(objects[0].getObjectType() == 3) {
						if(layoutType == 6) {
							return -4;
						} else {
							return 3;
						}
					}
				}
				return 106;
			} else {
				// With no selected objects, the caret checks run in order: shape text, then an
				// editable position, then an object selection.
				if (editMode == 5) {
					return 113;
				} else {
					 TextFormatHandler ph = context.getFormatHandler();
					 if(ph.isSelectionActive() || ph.isCaretActive()) {
						 if(EditorHelper.isInTextBox(context.getSelectionStart())) {
							 return 100;
					     } else if(SelectionUtil.canEditAt(context, context.getSelectionStart())) {
					    	 return 101;
					     } else if(ph.hasObjectSelection()){
					    	 return 112;
					     }
					 }
				}
				return 106;
			}
		}
	}

	/**
	 * Same encoding as getSelectionEditState. Here JalsaLio in edit mode 1 yields 1 rather than
	 * 34, and a multi-selection of one type yields that type without the layout complement.
	 */
	private int getSelectionDefaultState(TextEditor context) {
		IShapeMediator shapeMediator = context.getShapeMediator();
		if (shapeMediator == null) {
			return 106;
		}
		ISolidObject[] selectedObjects = shapeMediator.getSelectedObjectsAndComment(2);
		int editMode = shapeMediator.getView().getEditMode();
		ISolidObject[] objects = ShapeObjectUtils.getSelectedChildren(selectedObjects);
		if (objects != null) {
			if (editMode == 0) {
				if(objects.length == 1) {
					int objectType = objects[0].getObjectType();
					if (objects[0].isInkMark()) {
						objectType = 105; //墨痕
					}
					if(objects[0].getLayoutType() == 6) {
						return ~objectType;
					}
					return objectType;
				}else{
					objects = ShapeObjectUtils.flattenGroupArray(objects);
					int value = checkUniformType(objects);
					if(value == 0) {
						int objectType = objects[0].getObjectType();
						if (objects[0].isInkMark()) {
							objectType = 105; //墨痕
						}
						return objectType;
					}else if(value == 1){
						return 108; //混合
					}
				}
				return 106;
			} else if (editMode == 2) {
				return 102;
			} else if (editMode == 1) {

				int objectType = objects[0].getObjectType();
                if (objectType == 7 || objectType == 1 || objectType == 22) {
					if (objects[0].isJalsaLio()) {
						return 1;
					} else{
						return 100;
					}
                } else if (objectType == 23) {
					return 101;
				} else if (objectType == 18) {
					return 103;
				} else if (objectType == 28) {
					return 104;
				}
				return ~objectType;
			}else if (editMode == 6) {
				int objectType = objects[0].getObjectType();
				if(objectType == 3) {
					return 3;
				}
			}
		} else {
			// An object selection takes precedence over a special target.
			if(context.getFormatHandler().hasObjectSelection()) {
				return 112;
			}
			
			if(hasSpecialTarget(context)) {
				
				return 122;
			}
			
			return 106;
		}
			return 106;
	}

	/**
	 * True when a target offset is set (0 or more) or the leaf at the selection start has index
	 * 66.
	 */
	private boolean hasSpecialTarget(TextEditor context) {
		
		if(context.getTargetOffset() >= 0L) {
			return true;
		}
		
		LayoutNode node = LayoutUtils.findLeafAt2(context, context.getSelectionStart(), false);
		
		if (node != null && node.getIndex() == 66) {
			return true;
		}
		
		return false;
	}

	/**
	 * Counts objects that are not editable yet carry TextContent. The result is 0 when there are
	 * none, 2 when all of them do and 1 when some do. An empty array gives 0.
	 */
	@Override
	public int classifyGroupSelection(ISolidObject[] objs) {
		int compareCount = 0;
		for (int i = 0; i < objs.length; i++) {
			if (objs[i].isJalsaLio()) {
				if (objs[i].isJalsaLioCan()) {
					continue;
				} else {
					// JalsaLio inside a frame is skipped only while the single selected object is
					// a group.
					if (ObjectRenderUtil.isInsideFrame(objs[i])) {
					IShapeMediator shapeView = mainControl.getShapeMediator();
					if(shapeView != null) {
						ISolidObject[] sos = shapeView.getSelectedObjects();
						if(sos != null && sos.length==1 && sos[0].isGroup()) {
							continue;
						}
					}
					}
				}
			}
			if (!isEditableObject(objs[i])
					&& objs[i].getDataByPointer() instanceof TextContent) {
				compareCount++;
			}
			
		}
		if (compareCount == 0) {
			return 0;
		} else if (compareCount == objs.length) {
			return 2;
		} else if (compareCount > 0 && compareCount < objs.length) {
			return 1;  //混合
		} else {
			return -1; //其它
		}
	}

	private boolean isEditableObject(ISolidObject obj) {
		if (ObjectRenderUtil.isLinked(obj) && !BorderUtil.hasBorder(obj)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The array must be non-empty, because objs[0] is read unguarded. Ink marks compare as type
	 * 105 whatever their object type.
	 */
	@Override
	public int checkUniformType(ISolidObject[] objs) {
		int type = objs[0].getObjectType();
		if (objs[0].isInkMark()) {
			type = 105;  //墨痕
		}
		for (int i = 1; i < objs.length; i++) {
			int t = objs[i].getObjectType();
			if (objs[i].isInkMark()) {
				t = 105;
			}
			if (type != t) {
				return 1; //拥有多种类型
			}
		}
		return 0;
	}

	/**
	 * Maps 0 to 0, 1 and 2 to 1, 3 and 4 to 2, 5 to 3, and anything else to -1.
	 */
	private int mapEditModeCode(int editMode)
	{
		if (editMode == 0)
			return 0;
		else if (editMode == 1
				|| editMode == 2)
			return 1;
		else if (editMode == 3
				|| editMode == 4)
			return 2;
		else if (editMode == 5)
			return 3;
		return -1;
	}

	@Override
	protected boolean isSpecialCommand(int command) {
		if (command == 106 || command == 100 || command == 101
				|| command == 104 || command == 102 || command == 103
				|| command == 112)
			return true;
		return false;
	}

	private void updateClipFlag(TextEditor context) {
		int clipPaste = 524288;
		DocumentModel document = context.getDocument();
		if (document.hasHandler(16)) {
			CrossRefController practem = (CrossRefController) document
					.getHandler(16);
			AppContext2 toolkit = context.getMainControl();
			ClipItem data = toolkit.getClipBoard().getClipItem(toolkit, 0);
			if (data != null
					&& data.getMainControl() == toolkit
					&& practem.isEnabled()
					&& !data.isCopyAutoShape()) {
				// The flag is complemented, giving -524289, only when the clipboard item belongs
				// to this context, the extension is enabled and the item is not an auto shape.
				clipPaste = ~ clipPaste;
			}
		}
		mainControl.getActionManager().setEnabledState(27,
				clipPaste);
	}

	@Override
	public boolean canEditObject(TextEditor context, int curClass) {
		boolean bl102 = (curClass == 102) ? true : false;
		int editMode = context.getEditorType();
		int curType = EditorHelper.getDocumentType(context.getDocument());
		int jalsaLioType = mainControl.getSelectionState().objectInfo.getContainJalsaLioType();
		boolean isSmartScience = jalsaLioType > 1000;
		boolean isEncryption = false;
		if(curType == 6 || curType == 2) {
			isEncryption= LockedTextHelper.isPositionEditable(context.getDocument(), context.getSelectionStart())? false: true;
		}
		
		// Values above 1000 are shifted down by 1100, so 1101 becomes 1 and is then refused.
		// Values from 1001 to 1099 go negative and pass.
		if(isSmartScience){ 
			jalsaLioType = jalsaLioType - 1100;
		}	
		return (
				(editMode == 23) ? false : (curType == 3) ? false : isEncryption ? false : bl102 ? false : (curType == 7) ? false : 
				(jalsaLioType ==1) ? false : (jalsaLioType ==2) ? false : (jalsaLioType ==3) ? false : true
				);
	}

	@Override
	public boolean isNotPage(TextEditor context) {
		int editMode = context.getEditorType();
		if (editMode != 23 && !mainControl.getEditOptions().readOnly)
			return true;
		return false;
	}

	@Override
	public boolean hasValidLayout(TextEditor context) {
		return (context.getMainControl().getLayoutInfo().mode != -1 && context
				.getMainControl().getLayoutInfo().mode != 2);
	}

   /**
    * Widens the selection to whole paragraphs. Returns false only when a full-span control exactly
    * spans that widened range.
    */
   public boolean isRangeFree(TextEditor context){
	    
	    long select = context.getSelectionStart();
	    long end = context.getSelectionEnd();
	    
        DocumentModel doc = (WpDocument) context.getDocument();
        SdtController handler = ContentControls.getFormStore(doc);
        // The paragraph lookups run before the handler null check, so they happen even when there
        // is no handler.
        long start = doc.getParagraphElement(select).getStartOffset(doc);
        end = doc.getParagraphElement(end).getEndOffset(doc);
        if(handler == null) {
            return true;
        }
        ShapeElement[] e = handler.getControlsIn(start , end, false);
        if(e != null) {
            for(int i = 0; i < e.length; i++) {
                ShapeElement ob = e[i];
                if(ob == null) {
                    continue;
                }
                if(ob.isFullSpan()) {
                	if(start == ob.getSizeAttr(doc) && end - 1 == ob.getPosAttr(doc)) {
                		return false;
                	}
                }
            }
        }
        
        return true;
   }

	@Override
	public void setStatusBit(int command, boolean mask) {
		  // When masked, the flag is sent as ~131072, which is -131073.
		  int flag = 131072;
		  if(mask) {
			  flag = ~flag;
		  }
			mainControl.getActionManager().setEnabledState(
					command, flag);
	}

	@Override
	public void setActive(boolean active) {
		// The static flag is updated before the command states are pushed. The refresh runs once,
		// after all of them.
		InkToolbarState.active = active;
		// An inactive state is sent as ~1, which is -2.
		int value = active ? 1 : ~1;
		ActionManager eventManager = mainControl.getActionManager();
		CommandStateController controller = mainControl.getCommandState();
		eventManager.setEnabledState(13, value);
		eventManager.setEnabledState(94, value);
		eventManager.setEnabledState(101, value);
		eventManager.setEnabledState(110, value);
		eventManager.setEnabledState(92, value);
		eventManager.setEnabledState(143, value);
		eventManager.setEnabledState(144, value);
		eventManager.setEnabledState(166, value);
		eventManager.setEnabledState(295, value);
		eventManager.setEnabledState(344, value);
		eventManager.setEnabledState(345, value);
		eventManager.setEnabledState(342, value);
		eventManager.setEnabledState(343, value);
		controller.refresh();
	}

	@Override
	public boolean isActive() {
		return active;
	}

	/**
	 * Clears the shared references. After this the instance must not be used, since mainControl is
	 * dereferenced throughout.
	 */
	@Override
	public void release() {
		attributeTable = null;
		pendingText = null;
		mainControl = null;
	}
}
