/*
 * Manages the VBA side of a document: addToolbars builds a ModuleList, stores it in toolbarStates,
 * binds each macro's source text into the macro controller's module beans, and then creates
 * command bars and, in ribbon view, a parsed custom UI. removeToolbars deletes the bars recorded
 * in that stored state and drops the entry, so it depends on addToolbars having run first.
 * getModuleSources works in the other direction, rebuilding each module's text from its header and
 * the attribute lines kept as its pending name. Text is split on CR or LF and joined again with
 * CRLF throughout.
 */
package app.desktop;


import app.dalsavia.AppState;
import app.propset.ProjectPathResolver;
import app.propset.ViewBounds;
import app.document.propset.format.AnimationListCell;
import app.document.propset.format.ControlSpec;
import app.control.MainControl;
import app.shape.menu.ShapeToolbarMethods;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.macro.model.DocumentController;
import emo.macro.model.MacroAttribute;
import emo.macro.model.MacroController;
import emo.macro.model.MacroDesktop;
import emo.macro.model.MacroDocument;
import emo.macro.model.MacroTextBean;
import emo.macro.model.BinderImpl;
import emo.system.ErrorLog;
import emo.system.MessageBox;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.SwingUtilities;

import vba.office.AbstractApplication;
import vba.office.ApplicationFactory;
import vba.office.CommandBar;
import vba.office.CommandBarButton;
import vba.office.CommandBarControl;
import vba.office.CommandBarControls;
import vba.office.ribbon.ParseCustomUI;

public class VbaToolbarManager {
	/**
	 * The trailing space is part of the prefix, and the match is case-sensitive, so "Attribute"
	 * followed by a tab is not treated as an attribute line.
	 */
	private String attributePrefix = "Attribute ";
	private String descriptionKey = "VB_Description";
	/**
	 * An attribute line containing this text marks the module as reserved in buildModuleText,
	 * which then writes a fresh VB_Name line instead of the stored attribute lines.
	 */
	private String invokeProcPrefix = ".VB_ProcData.VB_Invoke_Func = ";
	/**
	 * This is the joiner for output and also the StringTokenizer delimiter set, so a lone CR or a
	 * lone LF splits lines and empty lines are dropped.
	 */
	private String lineSeparator = "\r\n";
	/**
	 * Bars whose names start with this text are skipped both when bars are created and when they
	 * are deleted.
	 */
	private final String customPopupName = "Custom Popup";
	/**
	 * This name is skipped only on creation in initToolbars; removeToolbars does not check it.
	 */
	private final String reservedBarName = "符号栏";

	/**
	 * Holds one ModuleList per document. addToolbars puts it and removeToolbars removes it;
	 * calling addToolbars again replaces the earlier entry.
	 */
	private HashMap<Document2, ModuleList> toolbarStates = new HashMap<Document2, ModuleList>();

	/**
	 * 刷新文档对应的宏控制器
	 */
	public void refresh(Document2 document) {
		// Nothing happens for a null document, when VBA is unsupported, or when no controller or
		// document controller exists.
		if (document == null || !isVbaEnabled(document))
			return;

		MacroController control = AppContext2.getController();
		if (control == null)
			return;

		DocumentController docCtrl = (DocumentController) control.getDocumentControllers().get(document);
		if (docCtrl != null)
			docCtrl.refresh();
	}

	public ModuleList getState(Document2 document) {
		return (ModuleList) toolbarStates.get(document);
	}

	public void removeToolbars(Document2 document) {
		if (!isVbaEnabled(document))
			return;
		
		AbstractApplication app = getApplication(document);
		if (app != null) {
			// Without stored state no bars are deleted, but the map entry is still removed below.
			ModuleList state = (ModuleList) toolbarStates.get(document);
			if (state != null) {
				Object[] objs = state.getToolbarItems();
				if (objs != null) {
					for (int i = 0; i < objs.length; i++) {
						if (objs[i] instanceof AnimationListCell) {
							AnimationListCell item = (AnimationListCell) objs[i];
                            if (item.name.startsWith(customPopupName)) {
                                continue;
                            }
							CommandBar bar = app.getCommandBars().getItem(item.name);
							if (bar != null)
								bar.delete();
						}
					}
				}
			}
		}
		// This runs even when no application is found, so the stored state is dropped whenever VBA
		// is enabled.
		toolbarStates.remove(document);
	}

	/**
	 * 解析文档中的模块列表，绑定宏代码并添加工具栏
	 */
	public void addToolbars(Document2 document, ProjectPathResolver resolver) {
		if (!isVbaEnabled(document))
			return;

		// The state is stored before binding, so getState and getMacroName already return it while
		// bindMacros and initToolbars run.
		ModuleList state = new ModuleList(this, document, resolver);
		toolbarStates.put(document, state);
		
		bindMacros(document, state);

		initToolbars(document, state);
	}
	
	/**
	 * Each macro in the state is matched to a bean, its attribute-stripped text is loaded into
	 * that bean, and the full source is kept as the bean's pending name. Controller refresh is
	 * held off until the end.
	 */
	private void bindMacros(Document2 document, ModuleList state) {
		MacroController control = AppContext2.getController();
		DocumentController activeList = (DocumentController) control.getDocumentControllers().get(document);
		if (activeList == null)
			return;

		emo.system.AppContext2 context = document.getApp();
		int moduleScope = context.getDocumentManager().getAppType();
		Vector names = state.getMacroNames();
		Vector aliases = state.getAliases();
		String defaultAlias = state.getDefaultName();
		// Maps each macro name to its alias by shared index in the two vectors; positions whose
		// alias is null are left out, so those macros bind under their own name.
		HashMap mapping = new HashMap();
		for (int j = 0; j < aliases.size(); j++) {
			String alias = (String) aliases.get(j);
			if (alias != null)
				mapping.put(names.get(j), alias);
		}

		Vector moduleNames = state.getModuleNames();
		// A lower-cased copy keeps the same indexes as moduleNames, so a case-insensitive hit can
		// be turned back into the real module name.
		Vector moduleLCaseNames = new Vector();
		for (int j = 0; j < moduleNames.size(); j++) {
			String macroName = ((String) moduleNames.get(j)).toLowerCase();
			moduleLCaseNames.addElement(macroName);
		}
		
		String[] macroNames = new String[names.size()];
		names.toArray(macroNames);
		// Binding runs in case-insensitive alphabetical order, e.g. {"beta", "Alpha"} becomes
		// {"Alpha", "beta"}.
		macroNames = sortStrings(macroNames);
		// Refresh is turned off for the whole loop and turned back on in the final block, so the
		// controller refreshes once.
		activeList.setRefreshEnabled(false);
		Vector moduleBeans = control.getItemsOf(document);
		for (int j = 0; j < macroNames.length; j++) {
			String macroName = macroNames[j];
			String alias = (String) mapping.get(macroName);
			
			String bindName = alias != null ? alias : macroName;
			String source = state.getSource(macroName);
			MacroDocument bean = null;
			// A source containing this marker is added as a new form, with attribute lines removed
			// for display and the full source kept as its pending name. It skips the bean matching
			// below.
			if (source.indexOf("0{FCFB3D2A-A0FA-1068-A738-08002B3371B5}") != -1) {
				String displayLine = filterAttributeLines(source, false);
				MacroDocument formBean = control.addForm(document, bindName, displayLine);
				formBean.setPendingName(source);
			} else {
				// When bindName matches a module name ignoring case and the source lacks the
				// second marker, the bean is that form's module, and it gets its view bounds and
				// path from the state.
				if (moduleLCaseNames.contains(bindName.toLowerCase()) 
						&& source.indexOf("0{00020820-0000-0000-C000-000000000046}") == -1) {
					int idx = moduleLCaseNames.indexOf(bindName.toLowerCase());
					String moduleName = (String) moduleNames.get(idx);
					bean = control.getForm(document, moduleName).getModule();
					ViewBounds bounds = state.getBounds(moduleName);
					((MacroDesktop) bean).setViewBounds(bounds);
					String path = state.getPath(moduleName);
					((MacroDesktop) bean).setPath(path);
				} else if (source.indexOf("VB_Base") != -1) {
					for (int n = 0; n < moduleBeans.size(); n++) {
						MacroDocument item = (MacroDocument) moduleBeans.get(n);
						if (item == null || item.getModuleIndex() != 18)
							continue;

						MacroTextBean mtb = (MacroTextBean) item;
						int type = mtb.getMacroBean().getType();
						if (type == 3) {
							if (alias != null) {
								Object sheet = mtb.getMacroBean().getTarget();
								if (sheet instanceof SheetModel2) {
                                    if (((SheetModel2) sheet).getSheetName().equals(alias)) {
                                        bean = mtb;
                                        break;
                                    }
                                }
							}
						} else if (type == 5) {
                            
						} else if (type == 1) {
							if (moduleScope == 0) {
								boolean isDefaultModule = bindName.equals(defaultAlias);
								String sheetName = ((BinderImpl) control).defaultDocName;
								if (item != null && isDefaultModule 
										&& item.getName().equals(sheetName)) {
									bean = item;
									break;
								}
							} else if (moduleScope == 1) {
								String documentName = ((BinderImpl) control).documentModuleName;
								if (item != null && item.getName().equals(documentName)) {
									bean = item;
									break;
								}
							}
						}
					}
				} else {
					bean = control.findBean(document, bindName);
				}

				// Whatever branch ran, a missing bean falls back to a lookup by the bind name; if
				// that also fails, the macro is skipped.
				if (bean == null)
					bean = control.findBean(document, bindName);
				
				if (bean != null) {
					String displayLine = filterAttributeLines(source, false);
					bean.updateView();
					final MacroDocument target = bean;
					final String text = displayLine;
					try {
						// Off the event thread, and outside scope 2, the reload runs synchronously
						// on the event thread through invokeAndWait; otherwise it runs here. Any
						// failure is logged and the loop continues with the next macro.
						if (!SwingUtilities.isEventDispatchThread()) {
							if (moduleScope != 2) {
								SwingUtilities.invokeAndWait(new AllChartsPanel(this, target, text));
							} else {
								target.reloadText(0, text);
							}
						} else {
							target.reloadText(0, text);
						}
					} catch (Exception e) {
						ErrorLog.trace(e);
					}
	
					// The code name uses the original macro name, not the alias.
					if (macroName != null && bean.getModuleIndex() == 18)
						control.setCodeName((MacroTextBean)bean, macroName);
	
					// The full source, attribute lines included, is what buildModuleText later
					// reads back through getPendingName.
					target.setPendingName(source);
				}
			}
		}

		try {
			// The final refresh follows the same thread rule. Start mode 1 or scope 2 refreshes on
			// the current thread even off the event thread.
			if (SwingUtilities.isEventDispatchThread()) {
				activeList.setRefreshEnabled(true);
				activeList.refresh();
			} else {
				if (context.getDocumentManager().getStartMode() != 1 
						&& moduleScope != 2) {
					SwingUtilities.invokeAndWait(new ControlState(this, activeList));
				} else {
					activeList.setRefreshEnabled(true);
					activeList.refresh();
				}
			}
		} catch (Exception e) {
			ErrorLog.trace(e);
		}
	}
	
	/**
	 * Returns null for an unregistered document, when VBA is unsupported, when there is no
	 * controller, or when no bean qualifies. Beans with an empty header or not updating are
	 * skipped. Module index 30 is keyed by module name and others by bean name; a repeated key
	 * keeps the last source.
	 */
	public Hashtable getModuleSources(Document2 document) {
	    if (AppContext2.getDocumentIndex(document) == -1)
	        return null;
		if (!isVbaEnabled(document))
			return null;
		MacroController control = AppContext2.getController();
		if (control == null)
			return null;
		Hashtable tbl = new Hashtable();
		Vector moduleBeans = control.getItemsOf(document);
		for (int i = 0; i < moduleBeans.size(); i++) {
			MacroDocument bean = (MacroDocument) moduleBeans.get(i);
			if (bean.getHeader().length() == 0)
				continue;

			if (!bean.isUpdating())
				continue;

			String source = buildModuleText(bean);
			if (bean.getModuleIndex() == 30) {
				MacroAttribute maBean = (MacroAttribute) bean;
				String macroName = maBean.getModuleName();
				tbl.put(macroName, source);
			} else {
				tbl.put(bean.getName(), source);
			}
		}
		return tbl.size() == 0 ? null : tbl;
	}

	/**
	 * Translates an alias back to its macro name by shared index. Unknown input comes back
	 * unchanged, and a document without state gives "".
	 */
	public String getMacroName(Document2 document,String aliasOrMacroName) {
		ModuleList state = (ModuleList) toolbarStates.get(document);
		if (state == null)
			return "";

		Vector names = state.getMacroNames();
		Vector aliases = state.getAliases();
		int idx = aliases.indexOf(aliasOrMacroName);
		if (idx != -1)
			return (String) names.get(idx);
		return aliasOrMacroName;
	}

	/**
	 * Without a prompt, enabledState is 1 when macro documents are open and security is not 2, and
	 * 4 otherwise. With security 1 and prompting on, the dialog's answer replaces it. The result
	 * is applied only when macros are open and it is neither 5 nor 2; any value other than 1
	 * disables macros and switches ink mode on. For example, security 0 with a macro file open
	 * gives 1, so macros are enabled with no prompt.
	 */
	public void refreshRibbon(Document2 document) {
		emo.system.AppContext2 context = document.getApp();
		if (!context.getDocumentManager().isVbaSupported() || emo.system.AppContext2.runMode == 1)
			return;

		int securityState = context.getOptions().getMacroSecurity();
		boolean macroFileOpened = context.getDocumentManager().getDocumentManager().getMacroDocuments(document).length > 0;
		int enabledState = macroFileOpened && securityState != 2 
				? 1 : 4;
		boolean alwaysShow = context.getOptions().isMacroPromptEnabled();
		if (macroFileOpened && securityState == 1 && alwaysShow) {
			MessageBox.reset();
			enabledState = MessageBox.ask("wa0425", AppState.buildPromptArgs(document.getTitle(), enabledState), "");
		}
		
		try {
			if (enabledState != 5 && macroFileOpened && enabledState != 2) {
				AppContext2.setMacrosEnabled(document, enabledState == 1);
				if (enabledState != 1) {
					ShapeToolbarMethods method = (ShapeToolbarMethods)context.getActionManager().getMethods(12);
					method.toggleInkMode(true);
				}
			}
		} catch (Exception e) {
			ErrorLog.log(e);
		}
	}

	/**
	 * With no pending source, the result is the header alone. Otherwise the source's attribute
	 * lines go in front of the header, unless there are none or one carries the invoke marker, in
	 * which case a new VB_Name line from the bean name is used. For example, source "Attribute
	 * VB_Name = \"M\"\r\nSub A()" with header "Sub A()\n" gives "Attribute VB_Name = \"M\"\r\nSub
	 * A()\r\n".
	 */
	private String buildModuleText(MacroDocument bean) {
		String header = bean.getHeader();
		if (header == null)
			header = "";

		header = header.replaceAll("\n", lineSeparator);
		String source = bean.getPendingName();
		if (source == null || source.length() == 0)
			return header;

		String commentLines = filterAttributeLines(source, true);
		boolean reserved = false;
		String attributeName = "";
		if (commentLines != null 
				&& commentLines.indexOf(invokeProcPrefix) != -1)
			reserved = true;
		
		String text;
		if (commentLines == null || commentLines.length() == 0 
				|| reserved) {
			text = "Attribute VB_Name = \"".concat(bean.getName()).concat("\"")
					.concat(lineSeparator).concat(header);
		} else {
			text = commentLines.concat(header);
		}
		
		return text;
	}
	
	/**
	 * 按是否以 Attribute 开头筛选行：collect 为 true 时只保留 Attribute 行，否则去除 Attribute 行
	 */
	private String filterAttributeLines(String text, boolean collect) { 
		// Every kept line gets CRLF appended, so a non-empty result ends with CRLF, and input with
		// no matching lines gives "".
		StringBuilder ret = new StringBuilder();
		StringTokenizer st = new StringTokenizer(text, lineSeparator);
		while (st.hasMoreTokens()) {
			String line = st.nextToken();
			if (collect && line.startsWith(attributePrefix)) {
				ret.append(line).append(lineSeparator);
			} else if (!collect && !line.startsWith(attributePrefix)) {
				ret.append(line).append(lineSeparator);
			}
		}
		return ret.toString();
	}
	
	/**
	 * 保留非 Attribute 行以及包含 VB_Invoke_Func 的 Attribute 行
	 */
	private String extractHeaderLines(String text) {
		StringBuilder ret = new StringBuilder();
		StringTokenizer st = new StringTokenizer(text, lineSeparator);
		while (st.hasMoreTokens()) {
			String line = st.nextToken();
			if (!line.startsWith(attributePrefix)) {
				ret.append(line).append(lineSeparator);
			} else if (line.startsWith(attributePrefix)) {
				if (line.indexOf(invokeProcPrefix) != -1)
                    ret.append(line).append(lineSeparator);
            }
		}
		return ret.toString();
	}

	/**
	 * 创建工具栏控件，并在功能区视图下加载自定义界面
	 */
	private void initToolbars(Document2 document, ModuleList state) {
		// Without an application, neither bars nor the custom UI are created.
		AbstractApplication app = getApplication(document);
		if (app == null)
			return;

		Object[] objs = state.getToolbarItems();
		if (objs != null) {
			for (int i = 0; i < objs.length; i++) {
				if (objs[i] instanceof AnimationListCell) {
					AnimationListCell item = (AnimationListCell) objs[i];
					Object temp = null;
					if (item.name.startsWith(customPopupName)
                            || reservedBarName.equals(item.name)) {
						continue;
					}
					// Each bar is created from the item's name, and its child specs are added
					// recursively through addControl.
					CommandBar bar = app.getCommandBars().add(item.name,
							1, false, false);
					for (int j = 0; j < item.childCount; j++) {
						addControl(app, objs, bar.getControls(), item.children[j]);
					}
				}
			}
		}
		
		// The custom UI is loaded only for a non-empty path in ribbon view, and only a successful
		// parse is registered on the main control under this document.
		String filename = state.getCustomUIPath();
		app.writeLog("VBATools::initVBAToolbar()::CustomUIPath="+filename);
		if (filename != null && !"".equals(filename) && app.isRibbonView()) {
			File file = new File(filename);
			ParseCustomUI parseCustomUI = new ParseCustomUI(app, document, file);
			boolean isSuccessed = parseCustomUI.createUI();
			app.writeLog("VBATools::initVBAToolbar()::ParseCustomUI.isSuccessed="+isSuccessed);
			if (isSuccessed) {
				MainControl control = (MainControl) app.getMainControl().getApp();
				control.getCustomRibbons().put(document, parseCustomUI);
			}
		}
	}

	private void addControl(AbstractApplication app, Object[] objs, 
			CommandBarControls controls, ControlSpec spec) {
		try {
			app.isRibbonView();
			// The spec position is shifted by one before it is passed, e.g. position 0 is added at
			// 1.
			CommandBarControl ctrl = controls.add(spec.id, 
					spec.controlType, null, spec.position + 1, false);
			ctrl.setCaption(spec.caption);
			// The tooltip is set only when tooltips are on and the caption is not turned off.
			if (spec.tooltipOn && !spec.captionOff)
				ctrl.setTooltipText(spec.tooltipText);
			ctrl.setTag(spec.tag);
			ctrl.setOnAction(spec.onAction);
			ctrl.tbid = spec.toolbarId;
			ctrl.tcid = spec.controlType;

			if (ctrl instanceof CommandBarButton) {
				CommandBarButton button = (CommandBarButton) ctrl;
				// Style comes from two flags: both set gives 3, tooltip only gives 1, caption off
				// only gives 2, and neither gives 0.
				int style = 0;
				if (spec.tooltipOn && spec.captionOff) {
					style = 3;
                } else if (spec.tooltipOn) {
                    style = 1;
                } else if (spec.captionOff) {
                    style = 2;
                }
				button.setStyle(style);
			}

			// An explicit picture takes precedence; a pictureId is used only when it is positive.
			if (spec.picture != null) {
				((CommandBarButton) ctrl).setPictureImpl2(spec.picture, spec.pictureFlag);
			} else if (spec.pictureId > 0) {
				((CommandBarButton) ctrl).setPictureImpl2(spec.pictureId, null);
			}

			// A non-zero childIndex points into objs at the item holding this control's children,
			// which are added recursively; 0 means no children. An exception is caught per
			// control, so its children are lost but its siblings are still added.
			if (spec.childIndex != 0) {
				AnimationListCell item = (AnimationListCell) objs[spec.childIndex];
				for (int n = 0; n < item.childCount; n++) {
					addControl(app, objs, ctrl.getControls(), item.children[n]);
				}
			}
		} catch (Exception e) {
			ErrorLog.trace(e);
		}
	}

	private AbstractApplication getApplication(Document2 document) {
		AbstractApplication app = null;
		// Versions 0, 1 and 2 each pick their matching factory getter; any other version gives
		// null, and callers then skip bar work.
		int type = document.getVersion();
		if (type == 0) {
			app = ApplicationFactory.getExcelApp(document.getApp());
		} else if (type == 1) {
			app = ApplicationFactory.getWordApp(document.getApp());
		} else if (type == 2) {
			app = ApplicationFactory.getPPTApp(document.getApp());
		}
		return app;
	}

	private boolean isVbaEnabled(Document2 document) {
		if (document == null)
			return false;
		return document.getApp().getDocumentManager().isVbaSupported();
	}

	/**
	 * An in-place bubble sort ignoring case that returns the same array. Swaps happen only on a
	 * strict greater-than, so names equal apart from case keep their order.
	 */
	private String[] sortStrings(String[] names) {
		for (int n = 0; n < names.length - 1; n++) {
			for (int i = 0; i < names.length - n - 1; i++) {
				if (names[i].compareToIgnoreCase(names[i + 1]) > 0) {
					String temp = names[i];
					names[i] = names[i + 1];
					names[i + 1] = temp;
				}
			}
		}
		return names;
	}

	/**
	 * 列出文档下所有宏
	 */
	public Vector listMacros(Document2 document) {
		Vector v = new Vector();
		if (document == null) return v;
		
		// Only version 0 lists names from its name manager; every other version returns an empty
		// vector.
		if (document.getVersion() == 0) {
			String[] macros = document.getNameManager().getNames();
			
			for (int i=0; i<macros.length; i++) {
				v.add(macros[i]);
			}
			return v;
		}
		return v;
	}
	
	/**
	 * 列出文档下的模块名称
	 */
	public Vector getModuleNames(Document2 document) {
		Vector v = new Vector();
		if (document == null)
			return v;

		// The context is initialised before the controller is read.
		AppContext2.init(document.getApp());
		BinderImpl control = (BinderImpl) AppContext2.getController();
		Vector codeModules = control.getItemsOf(document);
		for (int i = 0; i < codeModules.size(); i++) {
			MacroDocument bean = (MacroDocument) codeModules.get(i);
			// The module-index-18 bean named after the document's code name is left out, and so is
			// every module-index-19 bean.
			if (bean.getModuleIndex() == 18 
					&& bean.getName().equals(document.getCodeName()))
				continue;

			if (bean.getModuleIndex() == 19)
				continue;

			String macroName = getBeanName(bean);
			if (macroName != null)
				v.add(macroName);
		}
		return v;
	}
	
	private String getBeanName(MacroDocument bean) {
        String beanPath = bean.getName();
        // For module index 30 the name is treated as a path: the part after the last separator, up
        // to its first dot, e.g. "dir" + separator + "Mod1.bas" gives "Mod1".
        if (bean.getModuleIndex() == 30) {
			String filename = beanPath;
			filename = filename.substring(beanPath
			        .lastIndexOf(File.separator) + 1);
			filename = filename.substring(0, filename.indexOf("."));
			beanPath = filename;
        }
        return beanPath;
    }
}
