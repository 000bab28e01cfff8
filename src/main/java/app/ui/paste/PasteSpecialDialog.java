/*
 * Runs a modal or modeless paste-special dialog over a clipboard item, listing the formats the
 * current clipboard and target allow and reporting the user's choice back through a
 * DocumentController. The caller passes a list that carries the source name, whether linking is
 * allowed and a content type; the same list is overwritten with the result when the user confirms.
 * Switching between the paste and link radio buttons rebuilds the format list in selected(), and
 * each change of list selection maps the chosen label to a numeric format code in
 * showFormatDescription(). Before acting, the dialog checks whether the clipboard's source has
 * switched to the system clipboard since it opened.
 */
package app.ui.paste;

import game.commonkit.DlgUtility;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextArea;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.file.ole.OleObject;
import emo.file.ole.OleInsertHelper;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.MessageBox;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import app.api.clip.ClipAssistant;
import app.doc.api.control.DocumentController;
import app.doors.model.ClipUtils;
import app.shape.edit.ShapeController;
import app.sheet.paste.CellBlock;
import app.shape.draw.ShapeUtil;
import app.shape.draw.ClipboardHelper;
import app.doc.util.TextEditor;
import app.clipboard.format.names.FormatNames;

import ui.LayoutMetrics;
import app.layout6.ToolbarLayout;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listens to the radio group, the format list and both buttons; selected() and
 * showFormatDescription() share formatNames, linkMode, pasteFormat and oleTypeName, which together
 * hold the user's current choice.
 */
public class PasteSpecialDialog extends EDialog implements ActionListener, EButtonGroupListener, ListSelectionListener {
	private AppContext2 editor;
	private static final long serialVersionUID = 1L;
	/**
	 * The width may grow in initControls() so that the wider radio label still fits beside the
	 * format list.
	 */
	private int dialogWidth = ToolbarLayout.PASTE_DIALOG_WIDTH;
	private int dialogHeight = ToolbarLayout.PASTE_DIALOG_HEIGHT;
	/**
	 * Static, so the location returned by init() is shared by every dialog instance and reused
	 * when the next one opens.
	 */
	private static int savedLocation;
	/**
	 * Input and output at once: index 0 holds the source name and index 1 a Boolean link flag when
	 * the dialog opens, and index 2 holds an Integer content type; on OK, indexes 0 and 1 are
	 * replaced by the link flag and the format code.
	 */
	private List clipValues;
	private DocumentController callback;
	private int sourceType;
	private ELabel sourceLabel;
	private EPanel resultPanel;
	private ERadioButton pasteRadio;
	private ERadioButton linkRadio;
	private EButtonGroup radioGroup;
	private ETextArea descriptionArea;
	private EList formatList;
	/**
	 * This four-slot array only holds a value until selected() first replaces it with a list built
	 * for the current clipboard.
	 */
	private String[] formatNames = new String[4];
	private boolean linkMode;
	private String sourceName;
	/**
	 * Format code for the current list selection; it keeps its previous value when the selected
	 * label matches no branch in showFormatDescription().
	 */
	private int pasteFormat;
	/**
	 * Clipboard source captured when the dialog opens, compared later to detect a change of source
	 * while the dialog is shown.
	 */
	private boolean fromSystem;
	private String oleTypeName;

	public PasteSpecialDialog(AppContext2 editor, boolean modal, DocumentController callback, Object clipObj, int sourceType) {
		super(editor.getMainFrame(), modal);
		this.editor = editor;
		this.clipValues = (List) clipObj;
		this.callback = callback;
		this.sourceType = sourceType;
		this.setTitle("选择性粘贴");
		this.fromSystem = editor.getClipBoard().isFromSystem();
		this.initControls();
		// The format list is filled before its selection listener is added, so the first
		// description has to be shown explicitly here.
		this.showFormatDescription(this.radioGroup.getSelectIndex());
		savedLocation = this.init(savedLocation, dialogWidth, dialogHeight + 1);
		this.show();
	}

	private void initControls() {
		FontMetrics fm = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
		// The left column is as wide as the space beside the list or the radio icon, gap and wider
		// radio label, whichever is larger.
		int panelW = Math.max(dialogWidth - ToolbarLayout.LIST_WIDTH,
				LayoutMetrics.RADIO_ICON_WIDTH + LayoutMetrics.GAP + Math.max(fm.stringWidth("粘贴(P)"), fm.stringWidth("粘贴链接(L)")));
		dialogWidth = Math.max(dialogWidth, panelW + ToolbarLayout.LIST_WIDTH);

		sourceName = (String) this.clipValues.get(0);
		// Shortens the source name so that, with its label, it fits the dialog width minus the
		// inset.
		sourceName = DlgUtility.fitText(sourceName, fm, dialogWidth - ToolbarLayout.PASTE_SOURCE_INSET);
		sourceLabel = new ELabel("源:" + sourceName);
		sourceLabel.added(panel, 0, 0);

		pasteRadio = new ERadioButton("粘贴(P)", false, 'P');
		pasteRadio.added(panel, 0, LayoutMetrics.GAP + LayoutMetrics.ROW_HEIGHT * 2);
		linkRadio = new ERadioButton("粘贴链接(L)", false, 'L');
		linkRadio.added(panel, 0, pasteRadio.getY() + LayoutMetrics.ROW_HEIGHT);
		// The link radio is enabled only when the caller's Boolean at index 1 is true.
		linkRadio.setEnabled((Boolean) this.clipValues.get(1));

		radioGroup = new EButtonGroup(3, this, ok, this);
		radioGroup.add(pasteRadio);
		radioGroup.add(linkRadio);
		radioGroup.setSelectIndex(0);

		resultPanel = new EPanel("结果", ToolbarLayout.PASTE_RESULT_WIDTH, ToolbarLayout.PASTE_RESULT_HEIGHT, null);
		resultPanel.added(panel, 0, pasteRadio.getY() + ToolbarLayout.PASTE_RESULT_Y);

		descriptionArea = new ETextArea("", resultPanel, ToolbarLayout.PASTE_TEXT_X, ToolbarLayout.PASTE_TEXT_Y, ToolbarLayout.PASTE_TEXT_WIDTH, ToolbarLayout.PASTE_TEXT_HEIGHT);

		formatList = new EList(ToolbarLayout.LIST_WIDTH, ToolbarLayout.LIST_HEIGHT);
		formatList.setSelectionMode(0);
		// Fills the format list for paste mode before the list is placed and before this dialog
		// listens to it.
		this.selected(radioGroup, 0);

		formatList.added(panel, panelW, pasteRadio.getY() - LayoutMetrics.ROW_HEIGHT, new ELabel("形式(A):", 'A'), -1, this);

		formatList.addListSelectionListener(this);

		ok = new EButton("确定", panel, dialogWidth - LayoutMetrics.BUTTON_RIGHT_OFFSET, dialogHeight - 2 * LayoutMetrics.BUTTON_HEIGHT - 2 - LayoutMetrics.BUTTON_GAP, this);

		cancel = new EButton("取消", panel, ok.getX(), dialogHeight - LayoutMetrics.BUTTON_HEIGHT - 2, this);

		ok.addActionListener(this);

		// Runs after the listener is added, so selection from here on goes through valueChanged().
		formatList.setSelectedIndex(0);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The dialog closes before the source check, so both OK and Cancel dismiss it; only OK
		// goes on to paste.
		this.close();
		// 对话框打开后剪贴板来源已变化
		if (!fromSystem && editor.getClipBoard().isFromSystem()) {
			MessageBox.showMessage(this, "w11111");
			return;
		}
		if (e.getSource() == ok) {
			// Reuses the caller's list: index 0 becomes 1 for link or 0 for paste, index 1 the
			// format code, then the controller runs command 43 on it.
			clipValues.set(0, linkMode ? 1 : 0);
			clipValues.set(1, this.pasteFormat);
			if (callback != null) {
				callback.execute(clipValues, 43, 0);
			}
		}
	}

	@Override
	public void selected(EButtonGroup group, int index) {
		if (group == this.radioGroup) {
			// 对话框打开后剪贴板来源已变化
			if (!fromSystem && editor.getClipBoard().isFromSystem()) {
				MessageBox.showMessage(this, "w11111");
				this.close();
			}
			IShapeMediator mediator = (ShapeController) editor.getShapeMediator();
			ISolidObject canvas = mediator == null ? null : mediator.getCurrentCanvas();
			// The short list is used only when the current canvas is JalsaLio and no edit is in
			// progress. It removes the plain text choice.
			boolean jalsaLioLimited = false;
			if (canvas != null && canvas.isJalsaLio()) {
				// jalsaLioLimited ends up true only when no edit is in progress on that canvas.
				jalsaLioLimited = editor.getEditState().isEditing();
				jalsaLioLimited = jalsaLioLimited ? false : true;
			}
			if (index == 1) {// 链接
				// The link list depends on the caller's content type at index 2; any type without
				// a case falls back to the plain paste formats.
				int type = (Integer) (clipValues.get(2));
				int selectIndex = 0;
				switch (type) {
				case 0:
					this.formatNames = FormatNames.textLinkFormats;
					break;
				case 3:
					this.formatNames = FormatNames.pictureLinkFormats;
					break;
				case -9:
					this.formatNames = new String[1];
					this.formatNames[0] = FormatNames.rangeLinkFormats[2];
					break;
				case 9:
					// With sourceType 2, range link entries 0 and 3 are offered; otherwise entries
					// 0, 2 and 3.
					if (this.sourceType == 2) {
						this.formatNames = new String[2];
						this.formatNames[0] = FormatNames.rangeLinkFormats[0];
						this.formatNames[1] = FormatNames.rangeLinkFormats[3];
					} else {
						this.formatNames = new String[3];
						this.formatNames[0] = FormatNames.rangeLinkFormats[0];
						this.formatNames[1] = FormatNames.rangeLinkFormats[2];
						this.formatNames[2] = FormatNames.rangeLinkFormats[3];
					}
					if (editor.getClipBoard().getClip(editor) != null) {
						ClipAssistant assistant = editor.getClipBoard().getClip(editor).getAssistant();
						// When the clipboard assistant reports 1 for both values 2 and 3, range
						// link entries 0, 1 and 3 are offered with the first selected, and this
						// break leaves the switch, skipping the default selection below.
						if (assistant != null && ((Integer) assistant.getValue(2)).intValue() == 1
								&& ((Integer) assistant.getValue(3)).intValue() == 1) {
							selectIndex = 0;
							this.formatNames = new String[3];
							this.formatNames[0] = FormatNames.rangeLinkFormats[0];
							this.formatNames[1] = FormatNames.rangeLinkFormats[1];
							this.formatNames[2] = FormatNames.rangeLinkFormats[3];
							break;
						}
					}
					// The default selection points at range link entry 3 for sourceType 2;
					// otherwise at entry 2 if a link source exists (index 1) or entry 3 (index 2)
					// if not.
					if (this.sourceType == 2) {
						selectIndex = 1;
					} else {
						selectIndex = ClipUtils.getLinkSource(editor) != null ? 1 : 2;
					}
					break;
				case 5:
					this.formatNames = FormatNames.chartLinkFormats;
					break;
				case 11:
					this.formatNames = FormatNames.multiTextLinkFormats;
					break;
				default:
					this.formatNames = FormatNames.pasteFormats;
					break;
				}
				formatList.setListData(formatNames);
				formatList.setSelectedIndex(selectIndex);
				linkMode = true;
			} else if (index == 0) {// 粘贴
				ClipItem item = this.editor.getClipBoard().getClip(editor);

				Object ds = item == null ? null : item.getData(ClipItem.TEXT_DATAFLAVOR);
				Object stb = item == null ? null : item.getData(ClipItem.STRINGREADER_FLAVOR);
				int type = -1;
				int systemType = editor.getClipBoard().getSystemImageType(editor, item);
				int copyType = editor.getClipBoard().getCopyShapeType(editor, item);
				// This branch handles content that came from the system clipboard and carries no
				// shape copy type; systemType then chooses the list.
				if (fromSystem && copyType == -1) {
					if (systemType == 1) {
						// Without a text flavour, only the third plain paste format is offered.
						if (ds == null) {
							this.formatNames = new String[1];
							this.formatNames[0] = FormatNames.pasteFormats[2];
						} else {
							// A CellBlock assistant gets a fixed four-entry list that adds a
							// worksheet table choice.
							if (item != null && item.getAssistant() != null && item.getAssistant() instanceof CellBlock) {
								this.formatNames = new String[4];
								this.formatNames[0] = "无格式文本";
								this.formatNames[1] = "带格式文本(RTF)";
								this.formatNames[2] = "工作表表格";
								this.formatNames[3] = "图片";
							} else {
								this.formatNames = new String[3];
								System.arraycopy(FormatNames.pasteFormats, 0, this.formatNames, 0, 3);
							}
						}
					} else if (systemType == 2) {
						// Content dropped from a file is offered only as a file, and the source
						// label is changed to the first dropped file, or left empty after the
						// prefix if no list is returned.
						if (ENativeMethods.hasDropObject()) {// 拖拽复制的文件
							this.formatNames = new String[1];
							this.formatNames[0] = "文件";
							String f = ENativeMethods.getDropFileList() != null ? ENativeMethods.getDropFileList()[0] : "";
							String text = "源:" + f;
							sourceLabel.setText(text);
						} else {
							this.formatNames = new String[2];
							// The first entry is named after the OLE type, with "OLE对象" used when
							// no object is created or it has no type name; showFormatDescription()
							// later matches this same name.
							OleObject ole = OleInsertHelper.createOleFromClipboard(editor);
							if (ole != null) {
								oleTypeName = ole.getOleTypeName();
							} else {
								oleTypeName = "OLE对象";
							}
							if (oleTypeName == null) {
								oleTypeName = "OLE对象";
							}
							this.formatNames[0] = oleTypeName;
							this.formatNames[1] = FormatNames.rangeLinkFormats[3];
						}

					} else {
						if (ds == null) {// 带格式文本
							this.formatNames = new String[1];
							this.formatNames[0] = "带格式文本(RTF)";
						} else {
							// With sourceType 2 and an unknown source application (-1), only the
							// first paste format is offered; otherwise one or three entries, with
							// the JalsaLio limit keeping only the first.
							if (sourceType == 2) {
								if (item.getSourceApplicationType() == -1) {
									this.formatNames = new String[1];
									System.arraycopy(FormatNames.pasteFormats, 0, this.formatNames, 0, 1);
								} else {
									this.formatNames = new String[jalsaLioLimited ? 1 : 3];
									System.arraycopy(FormatNames.pasteFormats, 0, this.formatNames, 0, jalsaLioLimited ? 1 : 3);
								}
							} else {
								this.formatNames = new String[jalsaLioLimited ? 1 : 2];
								System.arraycopy(FormatNames.pasteFormats, 0, this.formatNames, 0, jalsaLioLimited ? 1 : 2);
							}
						}
					}
				} else {
					// Content copied as a shape gets a list chosen by its copy type.
					if (copyType != -1) {
						switch (copyType) {
						case 2:
							if (sourceType == 2) {
								this.formatNames = ClipboardHelper.getShapeFormatNames(editor);
							} else {
								this.formatNames = new String[1];
								this.formatNames[0] = "图片";
							}
							break;
						case 3:
							this.formatNames = new String[1];
							this.formatNames[0] = "图片";
							break;
						case 4: {
							// Counts the slots first: one for the drawing object, one for a
							// picture when systemType is positive, one for plain text when
							// sourceType is not 2 and a string reader exists. For example,
							// systemType 1, sourceType 0 and a reader give 3 entries.
							int length = 1;
							if (sourceType != 2 && stb != null) {
								length += 1;
							}
							if (systemType > 0) {
								length += 1;
							}
							this.formatNames = new String[length];
							this.formatNames[0] = "绘图对象";
							// Slots are filled in a different order from the count: the picture
							// comes before plain text.
							int index2 = 1;
							if (systemType > 0) {
								this.formatNames[index2] = "图片";
								index2++;
							}
							if (sourceType != 2 && stb != null) {
								this.formatNames[index2] = FormatNames.pasteFormats[0];
							}
							break;
						}
						case 5:
							if (sourceType == 0) {
								this.formatNames = new String[2];
								this.formatNames[0] = "图表对象";
								this.formatNames[1] = "图片";
							} else {
								// Charts in targets other than sourceType 0 offer embedded and
								// linked data, but content from the system offers only linked data
								// and a source object type other than 0 only embedded data.
								if (item.isFromSystem()) {
									this.formatNames = new String[2];
									this.formatNames[0] = "链接源数据的图表";
									this.formatNames[1] = "图片";
								} else {
									if (item.getSourceObjectType() == 0) {
										this.formatNames = new String[3];
										this.formatNames[0] = "嵌入源数据的图表";
										this.formatNames[1] = "链接源数据的图表";
										this.formatNames[2] = "图片";
									} else {
										this.formatNames = new String[2];
										this.formatNames[0] = "嵌入源数据的图表";
										this.formatNames[1] = "图片";
									}
								}
							}
							break;
						case 6:
							this.formatNames = new String[1];
							this.formatNames[0] = "多媒体对象";
							break;
						case 7:
							this.formatNames = new String[1];
							this.formatNames[0] = "控件对象";
							break;
						case 8:
							if (sourceType == 2) {
								int autoshapeType = ShapeUtil.getIntProperty(editor.getSelectedObject());
								// With sourceType 2, autoshape types 11 and 5 are offered only as
								// a picture; others also as a drawing object.
								if (autoshapeType != 11 && autoshapeType != 5) {
									this.formatNames = new String[2];
									this.formatNames[0] = "绘图对象";
									this.formatNames[1] = "图片";
								} else {
									this.formatNames = new String[1];
									this.formatNames[0] = "图片";
								}
							} else {
								this.formatNames = new String[1];
								this.formatNames[0] = "绘图对象";
							}
							break;
						case 9:
							if (sourceType == 0) {
								this.formatNames = new String[1];
								this.formatNames[0] = "图片";
							} else if (sourceType == 2) {
								this.formatNames = new String[1];
								this.formatNames[0] = "绘图对象";
							} else {
								this.formatNames = new String[2];
								this.formatNames[0] = "工作表表格";
								this.formatNames[1] = "图片";
							}
							break;
						case 10:
							this.formatNames = new String[1];
							this.formatNames[0] = "公式编辑器";
							break;
						case 11:
							this.formatNames = new String[1];
							this.formatNames[0] = "电子签章";
							break;
						case 12:
							this.formatNames = new String[1];
							this.formatNames[0] = "OLE";
							break;
						case 13:
							this.formatNames = new String[1];
							this.formatNames[0] = "条码对象";
							break;
						case 14:
							this.formatNames = new String[1];
							this.formatNames[0] = "函数图像对象";
							break;
						case 17:
							this.formatNames = new String[1];
							this.formatNames[0] = "二维码对象";
							break;
						default:
							// Same counting as case 4, except plain text is added whenever a
							// string reader exists, regardless of sourceType.
							int length = 1;
							if (stb != null) {
								length += 1;
							}
							if (systemType > 0) {
								length += 1;
							}
							this.formatNames = new String[length];
							this.formatNames[0] = "绘图对象";
							int index2 = 1;
							if (systemType > 0) {
								this.formatNames[index2] = "图片";
								index2++;
							}
							if (stb != null) {
								this.formatNames[index2] = FormatNames.pasteFormats[0];
							}
							break;
						}
					} else {
						// Internal clipboard content with no shape copy type: a single linked
						// range, a single slide, or else text whose list depends on hasX and the
						// content type.
						if (editor.getClipBoard().isSingleCopyLinkRange(editor)) {
							this.formatNames = new String[1];
							this.formatNames[0] = "链接对象";
						} else if (editor.getClipBoard().isSingleCopySlide(editor)) {
							if (sourceType == 2) {
								this.formatNames = new String[2];
								this.formatNames[0] = "图片";
								this.formatNames[1] = "幻灯片";
							} else {
								this.formatNames = new String[1];
								this.formatNames[0] = "图片";
							}
						} else {
							boolean hasX = TextEditor.hasFlagX(item);
							type = (Integer) (clipValues.get(2));
							if (type == 9) {
								// The worksheet table choice is added only outside sourceType 0,
								// when the clipboard allows it and the target index is -1; for
								// example, no hasX and target -1 give plain text, RTF and
								// worksheet table.
								if (sourceType != 0 && editor.getClipBoard().canPasteAsWorkTable(editor)) {
									// The extra slot is sized from the targetIndex field and
									// filled when getTargetIndex() returns -1, so the two must
									// agree for every slot to be filled.
									this.formatNames = new String[(hasX ? 1 : 2) + (editor.targetIndex == -1 ? 1 : 0)];
									int start = 0;
									if (!hasX) {
										this.formatNames[0] = FormatNames.pasteFormats[0];
										start++;
									}
									this.formatNames[start] = FormatNames.pasteFormats[1];
									if (editor.getTargetIndex() == -1) {
										this.formatNames[start + 1] = "工作表表格";
									}

								} else {
									this.formatNames = new String[hasX ? 1 : 2];
									int start = 0;
									if (!hasX) {
										this.formatNames[0] = FormatNames.pasteFormats[0];
										start++;
									}
									this.formatNames[start] = FormatNames.pasteFormats[1];
								}
							} else if (type == -9) {
								if (sourceType == 0) {
									this.formatNames = new String[hasX ? 1 : 2];
									int start = 0;
									if (!hasX) {
										this.formatNames[0] = FormatNames.pasteFormats[0];
										start++;
									}
									this.formatNames[start] = FormatNames.pasteFormats[1];
								} else {
									// Here the free table takes the RTF slot, preceded by a
									// worksheet table when the target index is -1.
									if (editor.getClipBoard().canPasteAsWorkTable(editor)) {
										this.formatNames = new String[(hasX ? 1 : 2) + (editor.targetIndex == -1 ? 1 : 0)];
										int start = 0;
										if (!hasX) {
											this.formatNames[0] = FormatNames.pasteFormats[0];
											start++;
										}
										if (editor.getTargetIndex() == -1) {
											this.formatNames[start] = "工作表表格";
											this.formatNames[start + 1] = "自由表格";
										} else {
											this.formatNames[start] = "自由表格";
										}
									} else {
										this.formatNames = new String[hasX ? 1 : 2];
										int start = 0;
										if (!hasX) {
											this.formatNames[0] = FormatNames.pasteFormats[0];
											start++;
										}
										this.formatNames[start] = "自由表格";
									}
								}
							} else {
								// Length is 1 for RTF, plus 1 for plain text unless hasX or the
								// JalsaLio limit applies, plus 1 for a picture when there is a
								// system image or sourceType is 2. For example, no hasX, no limit
								// and sourceType 2 gives 3 entries.
								int length = 1;
								if (jalsaLioLimited || hasX) {
									length += 0;
								} else {
									length += 1;
								}
								if (systemType > 0 || sourceType == 2) {
									length += 1;
								}
								this.formatNames = new String[length];
								int index2 = 0;
								if (!hasX && !jalsaLioLimited) {
									this.formatNames[0] = FormatNames.pasteFormats[0];
									index2 += 1;
								}
								this.formatNames[index2] = FormatNames.pasteFormats[1];
								if (systemType > 0 || sourceType == 2) {
									this.formatNames[index2 + 1] = "图片";
								}
							}
						}
					}
				}
				// Paste mode always selects the first entry, unlike link mode, which may preselect
				// a later one.
				formatList.setListData(formatNames);
				formatList.setSelectedIndex(0);
				linkMode = false;
			}
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		this.showFormatDescription(this.radioGroup.getSelectIndex());
	}

	/**
	 * Shows a description and sets pasteFormat by matching the selected label; nothing changes
	 * when no entry is selected.
	 */
	private void showFormatDescription(int index) {
		if (formatList.getSelectedValue() != null) {
			String format = formatList.getSelectedValue().toString();
			if (index == 0) {// 粘贴

				// Paste-mode codes do not match link-mode codes for the same label: a picture is 3
				// here but 5 when linking, a chart object 5 here but 3 when linking.
				if (format.equals("图片")) {
					descriptionArea.setText("以“图片”的形式插入“剪贴板”的内容。");
					pasteFormat = 3;
				} else if (format.equals("多媒体对象")) {
					descriptionArea.setText("以“多媒体对象”的形式插入“剪贴板”的内容。");
					pasteFormat = 6;
				} else if (format.equals("图表对象")) {
					descriptionArea.setText("以“图表对象”的形式插入“剪贴板”的内容。");
					pasteFormat = 5;
				} else if (format.equals("工作表表格")) {
					descriptionArea.setText("以“工作表表格”的形式插入“剪贴板”的内容。");
					pasteFormat = 9;
				} else if (format.equals("幻灯片对象")) {
					descriptionArea.setText("以“幻灯片对象”的方式插入“剪贴板”的内容。");
					pasteFormat = 8;
				} else if (format.equals("幻灯片")) {
					descriptionArea.setText("以“幻灯片”的形式插入“剪贴板”的内容");
					pasteFormat = 2;
				} else if (format.equals("无格式文本")) {
					descriptionArea.setText("以“不带任何格式的文字”的形式插入“剪贴板”的内容。");
					pasteFormat = 0;
				} else if (format.equals("带格式文本(RTF)")) {
					descriptionArea.setText("以“带有字体和表格格式的文字”的形式插入“剪贴板”的内容。");
					pasteFormat = 1;
				} else if (format.equals("绘图对象")) {
					descriptionArea.setText("以“绘图对象”的形式插入“剪贴板”的内容。");
					pasteFormat = 4;
				} else if (format.equals("控件对象")) {
					descriptionArea.setText("以“控件对象”的形式插入“剪贴板”的内容");
					pasteFormat = 7;
				} else if (format.equals("OLE")) {
					descriptionArea.setText("以“OLE 对象”的形式插入“剪贴板”的内容。");
					pasteFormat = 12;
				} else if (format.equals("公式编辑器")) {
					descriptionArea.setText("以“公式编辑器”的形式插入“剪贴板”的内容。");
					pasteFormat = 10;
				} else if (format.equals("电子签章")) {
					descriptionArea.setText("以“电子签章”的形式插入“剪贴板”的内容");
					pasteFormat = 11;
				} else if (format.equals("函数图像对象")) {
					descriptionArea.setText("以“函数图像对象”的形式插入“剪贴板”的内容");
					pasteFormat = 14;
				} else if (format.equals("条码对象")) {
					descriptionArea.setText("以“条码对象”的形式插入“剪贴板”的内容");
					pasteFormat = 13;
				} else if (format.equals("自由表格")) {
					descriptionArea.setText("以“自由表格”的形式插入“剪贴板”的内容");
					pasteFormat = 15;
				} else if (format.equals("链接对象")) {
					descriptionArea.setText("以“链接对象”的形式插入“剪贴板”的内容");
					pasteFormat = 16;
				} else if (format.equals(oleTypeName)) {
					descriptionArea.setText("将“剪贴板”中的内容插入到您的文档中，以便您可以用“" + oleTypeName + "”来编辑它。");
					pasteFormat = 12;
				} else if (format.equals("文件")) {
					descriptionArea.setText("以“嵌入的文件”的形式插入“剪贴板”的内容。");
					pasteFormat = 12;
				} else if (format.equals("二维码对象")) {
					descriptionArea.setText("以“二维码对象”的形式插入“剪贴板”的内容");
					pasteFormat = 17;
				} else if (format.equals("嵌入源数据的图表")) {
					descriptionArea.setText("以“嵌入源数据的图表”的形式插入“剪贴板”的内容。");
					pasteFormat = 18;
				} else if (format.equals("链接源数据的图表")) {
					descriptionArea.setText("以“链接源数据的图表”的形式插入“剪贴板”的内容。");
					pasteFormat = 19;
				}
			} else if (index == 1) {// 链接
				// In link mode, only these six labels set a code; any other selection keeps the
				// previous pasteFormat.
				if (format.equals("无格式文本")) {
					descriptionArea.setText("以“不带任何格式的文字”的形式插入“剪贴板”的内容，当链接源改变时，链接目标会同时更新。");
					pasteFormat = 0;
				} else if (format.equals("带格式文本(RTF)")) {
					descriptionArea.setText("以“带有字体和表格格式的文字”的形式插入“剪贴板”的内容，当链接源改变时，链接目标会同时更新。");
					pasteFormat = 1;
				} else if (format.equals("链接区域")) {
					descriptionArea.setText("以“链接区域”的形式插入“剪贴板”的内容，当链接源改变时，链接目标会同时更新。");
					pasteFormat = 9;
				} else if (format.equals("图表对象")) {
					descriptionArea.setText("以“图表对象”的形式插入“剪贴板”的内容，当链接源改变时，链接目标会同时更新。");
					pasteFormat = 3;
				} else if (format.equals("幻灯片对象")) {
					descriptionArea.setText("以“幻灯片对象”的形式插入“剪贴板”的内容，当链接源改变时，链接目标会同时更新。");
					pasteFormat = 11;
				} else if (format.equals("图片")) {
					descriptionArea.setText("以“图片”的形式插入“剪贴板”的内容，当链接源改变时，链接目标会同时更新。");
					pasteFormat = 5;
				}
			}
		}
	}

	@Override
	protected void extraAction() {
		// The listener is removed before the controls are cleared, since a later selection event
		// would reach valueChanged() and read the now-null radio group and list.
		this.formatList.removeListSelectionListener(this);
		sourceLabel = null;
		resultPanel = null;
		pasteRadio = null;
		linkRadio = null;
		radioGroup = null;
		descriptionArea = null;
		formatList = null;
	}
}
