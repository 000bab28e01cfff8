/*
 * Menu handler that maps the integer tags passed to perform onto macro actions: running the
 * selected form or activating a document, importing a macro from a .txt, .java or .frm/.frx pair,
 * exporting the selected binding as text or as a form, exporting and then removing it, printing
 * and copying. Export state lives in static fields that prepareTextExport or prepareFormExport
 * fill before the save dialog is shown, and writeTextMacro and isExportReady read them afterwards,
 * so a prepare call must come first. The .frx written by writeBinaryMacro is read back by
 * importMacro in the same object order.
 */
package app.macro.menu;

import game.commonkit.DocumentFileKit;
import emo.doors.Document2;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.ebeans.data.Methods;
import emo.macro.model.MacroBean;
import emo.macro.model.MacroBinding;
import emo.macro.model.MacroController;
import emo.macro.model.MacroTreeNode;
import emo.macro.model.FormModelRef;
import emo.macro.model.MacroDesktop;
import emo.macro.model.MacroAttribute;
import emo.macro.model.MacroDocument;
import emo.macro.model.BinderImpl;
import emo.macro.model.BeanSetting;
import emo.macro.modules.form.FormRoot;
import emo.macro.modules.form.FormNames;
import emo.file.print.MacroPrinter;
import emo.file.print.PrintController;
import emo.system.MessageBox;
import emo.system.ErrorLog;
import app.desktop.AppContext2;

import app.desktop.FrameLayout;
import app.desktop.ActiveDocument2;
import app.macro.run.MacroNodeHolder;
import app.macro.run.MacroFormWindow;
import app.filedialog.OpenFileDialog;
import app.filedialog.FileFilter;
import app.files.dialog.chooser.remote.FtpClient;
import app.savedialog.FileSaveDialog;
import app.shape.menu.FileDialogs;
import app.macro.ui.text.FormTextArea;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.PrintStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;

public class FormMenu extends Methods {

	/**
	 * Replaced by every prepare call; isExportReady and notifyExported dereference it, so a
	 * prepare call must have run before either is used.
	 */
	private static FileSaveDialog exportDialog;

	/** 导出类型：23 宏属性，16 宏文档，17 窗体 */
	private static int exportKind = -1;

	private static FileFilter exportFilter;

	/**
	 * Pattern and description pairs handed to the native chooser, for example {"*.txt", "所有文本文件"}.
	 */
	private static String[] exportFilterPatterns;

	/**
	 * Default file name offered by the native chooser; for attribute macros it is the name up to
	 * its first dot.
	 */
	private static String exportDefaultName;

	/**
	 * Uses the current document to pick the action: outside the main document it acts on the
	 * selected tree node, and on the main document it runs the document only when it is not
	 * already running.
	 */
	public void runOrStopMacro() {
		Document2 doc = AppContext2.getController().getCurrentDocument();
		// Identity comparison: isMain is true only when the controller's document is the very
		// object the document manager reports as current.
		boolean isMain = doc == mainControl.getDocumentManager().getCurrent();
		if (doc != null && !isMain) {
			BinderImpl controller = (BinderImpl) AppContext2
					.getController();
			MacroTreeNode node = controller.getSelectedNode();
			if (node == null) {
				return;
			}
			int type = node.getType();
			// Type 261 runs the form held by the active tab, and only when that tab is a
			// MacroNodeHolder; type 256 does nothing; any other node type activates a document
			// instead.
			if (type == 261) {
				ActiveDocument2 tab = FrameLayout.getActiveDocument();
				if (tab instanceof MacroNodeHolder) {
					MacroNodeHolder h = (MacroNodeHolder) tab;
					MacroFormWindow w = h
							.getFormWindow();
					try {
						w.runForm();
					} catch (Exception ex) {
						// A missing file gets the user message w10858; every other failure is only
						// logged.
						if (ex instanceof FileNotFoundException) {
							MessageBox.showMessage(
									AppContext2.getMainFrame(mainControl),
									"w10858"
							);
						} else {
							ErrorLog.log(ex);
						}
					}
				}
			} else if (type == 256) {
				return;
			} else {
				// If the selected document is the main current one there is nothing to switch to;
				// a null selection falls back to the current document.
				Document2 anotherDoc = AppContext2.getController().getSelectedDocument();
				if (anotherDoc == mainControl.getDocumentManager().getCurrent()) {
					return;
				}
				if (anotherDoc == null) {
					anotherDoc = AppContext2.getController().getCurrentDocument();
				}
				mainControl.windowManager.activateDocument(anotherDoc);
			}
		} else if (isMain && !doc.isRunning()) {
			try {
				doc.run();
			} catch (Exception ex) {
				// Run failures on the main document are logged silently, with no message shown.
				ErrorLog.logSilently(ex);
			}
		}
	}

	/**
	 * Picks one file, then chooses the import path from the lowercased path suffix: .txt text,
	 * .java form source, or .frm text plus its .frx object stream.
	 */
	public void importMacro() {
		File f = null;
		OpenFileDialog dialog = null;
		// OS value 1 uses the native multi-format chooser and keeps only its first file; any other
		// value uses OpenFileDialog, which defaults to the txt filter.
		if (UIConstants.OS == 1) {
			File[] ff = FileDialogs.chooseFiles(
					AppContext2.getMainFrame(this.mainControl),
					this.mainControl,
					true,
					false,
					"导入",
					new String[]{"*.txt", "所有文本文件", "*.frm", "所有窗体文件",
							"*.*", "所有文件"}
			);
			if (ff != null && ff.length > 0) {
				f = ff[0];
			}
		} else {
			dialog = new OpenFileDialog(mainControl, AppContext2.getMainFrame(mainControl),
					0);
			FileFilter txtFilter = new FileFilter(
					"txt",
					"所有文本文件"
			);
			FileFilter frmFilter = new FileFilter(
					"frm",
					"所有窗体文件"
			);
			dialog.addFilter(txtFilter);
			dialog.addFilter(frmFilter);
			dialog.selectFilter(txtFilter);
			dialog.setDialogTitle("导入");
			dialog.setOkTextAndMnemonic("导入(O)", 'O');
			dialog.show();
			f = dialog.getSelectedFile();
		}
		ObjectInputStream importStream = null;
		try {
			HashMap controlValueSet = null, componentSet = null, eventSet = null, beanComponent = null, actionlSet = null, objectMinSizeList = null;
			if (f == null) {
				return;
			}
			String filePath = f.getPath();
			StringBuffer buf = new StringBuffer();
			// The reader is opened before dispatch because the .frm branch reads the form source
			// text from it only after the .frx objects have been loaded.
			FileInputStream textStream = new FileInputStream(f);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					textStream));
			String line = "";
			// Lines are joined with "\n", so the original line separators are normalised.
			if (filePath.toLowerCase().endsWith("txt")) {
				while ((line = reader.readLine()) != null) {
					buf.append(line);
					buf.append("\n");
				}
				reader.close();
				String name = f.getName();
				// The name lookup is case-sensitive: "Report.txt" gives point 6 and macro name
				// "Report", whereas a file named "Report.TXT" passes the lowercase suffix test but
				// gives -1 here and the import stops silently.
				int point = name.lastIndexOf(".txt");
				if (point <= 0) {
					return;
				}
				String macroName = name.substring(0, point);
				if (!FormNames.isValidName(macroName)) {
					MessageBox.showMessage(
							AppContext2.getMainFrame(mainControl),
							"w10545"
					);
					return;
				}
				// A false result from importTextMacro is reported as w10476 with the macro name.
				if (!AppContext2.getController().importTextMacro(buf.toString(),
						macroName, AppContext2.getController().getCurrentDocument())) {
					MessageBox.showMessage(
							AppContext2.getMainFrame(mainControl),
							"w10476", macroName, " "
					);
				}
			} else if (filePath.toLowerCase().endsWith("java")) {
				String name = f.getName();
				int point = name.lastIndexOf(".java");
				if (point <= 0) {
					return;
				}
				String macroName = name.substring(0, point);
				if (!FormNames.isValidName(macroName)) {
					MessageBox.showMessage(
							AppContext2.getMainFrame(mainControl),
							"w10545"
					);
					return;
				}
				// The .java file itself is handed to importFormFile; only its name is validated
				// here.
				if (!((BinderImpl)AppContext2.getController()).importFormFile(
						f
				, AppContext2.getController().getCurrentDocument())) {
					MessageBox.showMessage(
							AppContext2.getMainFrame(mainControl),
							"w10476",
							macroName, " "
					);
				}
			} else if (filePath.toLowerCase().endsWith("frm")) {
				// The binary companion path replaces everything from the last "frm" onward, so
				// "C:/x/Form1.frm" becomes "C:/x/Form1.frx".
				int frmLoc = filePath.toLowerCase().lastIndexOf("frm");
				String name = f.getName();
				String macroName = name.substring(0, name.lastIndexOf(".frm"));
				if (frmLoc > 0) {
					String path1 = filePath.substring(0, frmLoc);
					filePath = path1 + "frx";

					File binFile = new File(filePath);
					// A missing .frx stops the import with w10594 before the name is even
					// validated.
					if (!binFile.exists()) {
						MessageBox.showMessage(
								AppContext2.getMainFrame(mainControl),
								"w10594"
						);
						return;
					}
					if (!FormNames.isValidName(macroName)) {
						MessageBox.showMessage(
								AppContext2.getMainFrame(mainControl),
								"w10545"
						);
						return;
					}
					FileInputStream binStream = new FileInputStream(binFile);
					importStream = new ObjectInputStream(
							new BufferedInputStream(binStream));
				}
				try {
					// The read order must match the write order in writeBinaryMacro: six maps, the
					// encoded bean-settings string, then the head text.
					controlValueSet = (HashMap) importStream.readObject();
					componentSet = (HashMap) importStream.readObject();
					eventSet = (HashMap) importStream.readObject();
					beanComponent = (HashMap) importStream.readObject();
					actionlSet = (HashMap) importStream.readObject();
					objectMinSizeList = (HashMap) importStream
							.readObject();
					HashMap beanProps = decodeBeanSettings((String) importStream.readObject());
					String headText = (String) importStream.readObject();
					// str stays empty and is handed to MacroDesktop as its text argument; the real
					// source text is set separately through setSourceText.
					String str = "";
					while ((line = reader.readLine()) != null) {
						buf.append(line);
						buf.append("\n");
					}
					reader.close();
					MacroBean bean;
					Integer valTemp;
					HashMap beanComponentNew = new HashMap();
					// The serialized beans carry no instance, so each bean's class is instantiated
					// by name through reflection and rewrapped in a new MacroBean that keeps the
					// same Integer value; a bean whose class fails to load or construct is printed
					// and dropped from the map.
					for (Object aKeySet : beanComponent.keySet()) {
						bean = (MacroBean)aKeySet;
						valTemp = (Integer) beanComponent.get(bean);
						Object c = null;
						String className = bean.getBeanClassName();
						try {
							Class thisCls = Class.forName(className);
							c = thisCls.newInstance();
							bean.setBeanInstance(c);
							MacroBean mb = new MacroBean(
									bean.getName(),
									bean
							);
							beanComponentNew.put(mb, valTemp);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					beanComponent = beanComponentNew;

					// The maps are split between two objects: five maps and the head text go to
					// the form model, while the minimum sizes and bean settings go to the desktop
					// that is linked back to it.
					FormModelRef fa = new FormModelRef();
					fa.setControlValues(controlValueSet);
					fa.setComponents(componentSet);
					fa.setEvents(eventSet);
					fa.setBeanComponents(beanComponent);
					fa.setActions(actionlSet);
					fa.setHeadText(headText);
					MacroDesktop m = new MacroDesktop(
							mainControl,
							str,
							AppContext2.getController().getCurrentDocument(),
							fa
					);
					m.setBeanProperties(beanProps);
					m.setMinSizes(objectMinSizeList);
					m.setSourceText(buf.toString());
					fa.setDesktop(m);
					// addGroupTo returning false is reported as w10476 together with the form's
					// head text.
					boolean imported = AppContext2.getController().addGroupTo(
							fa, AppContext2.getController().getCurrentDocument());
					if (imported == false) {
						MessageBox.showMessage(AppContext2.getMainFrame(mainControl),
								"w10476", headText, " ");
					}
					importStream.close();
				} catch (Exception ex) {
					MessageBox.showMessage(AppContext2.getMainFrame(mainControl),
							"w10594");
					importStream.close();
					return;
				}
			} else {
				MessageBox.showMessage(AppContext2.getMainFrame(mainControl),
						"w10177", f.getName(), " ");
			}
		} catch (InvalidClassException ex) {
			MessageBox.showMessage(AppContext2.getMainFrame(mainControl),
					"w10594");
			return;
		} catch (StreamCorruptedException ex) {
			MessageBox.showMessage(AppContext2.getMainFrame(mainControl),
					"w10177", f.getName(), " ");
			return;
		} catch (OptionalDataException ex) {
			MessageBox.showMessage(AppContext2.getMainFrame(mainControl),
					"w10177", f.getName(), " ");
			return;
		} catch (IOException ex) {
			MessageBox.showMessage(AppContext2.getMainFrame(mainControl),
					"w10594");
			return;
		}
		// Reached only when no branch returned early; on the native-chooser path dialog stays
		// null.
		if(dialog != null) {
			dialog.cleanup();
		}
	}

	/** 导出选中的宏 */
	public static void exportMacro(emo.system.AppContext2 mainControl) {
		// exportKind comes from the binding's class: 23 for MacroAttribute, 16 for MacroDocument,
		// and anything else is cast to FormModelRef and gets 17, with its text-only option
		// choosing plain text or form preparation.
		MacroController controller = AppContext2.getController();
		MacroBinding binding = controller.getBinding();
		File file = null, formData = null, formDataIn = null;
		if (binding instanceof MacroAttribute) {
			exportKind = 23;
			prepareTextExport(mainControl, binding);
		} else if (binding instanceof MacroDocument) {
			exportKind = 16;
			prepareTextExport(mainControl, binding);
		} else {
			exportKind = 17;
			if (((FormModelRef) binding).getTextOnlyOption()
					.isSelected()) {
				prepareTextExport(mainControl, binding);
			} else {
				prepareFormExport(mainControl, binding);
			}
		}
		// The native chooser is used only on OS value 1 when Swing dialogs are not requested;
		// otherwise the dialog built by the prepare call is shown.
		if (UIConstants.OS == 1
				&& !DocumentFileKit.useSwingDialogs()) {
			File[] array = FileDialogs.chooseFiles(null, mainControl,
					1, false, "导出", exportFilterPatterns, null,
					true, exportDefaultName);
			if (array != null && array.length > 0)
				file = array[0];
		} else {
			exportDialog.setDialogTitle("导出");
			exportDialog.setOkButton("导出(O)", 'O');
			exportDialog.show();
			file = exportDialog.getSelectedFile();
		}
		if (file == null) {
			return;
		}
		String path = file.getPath();
		// The first "frm" in the path marks a form file: "C:/out/Form1.frm" gives the companion
		// "C:/out/Form1.frx"; a full form export without it appends ".frx", so "C:/out/Form1"
		// gives "C:/out/Form1.frx".
		int fIndex = path.indexOf("frm");
		if (fIndex > 0) {
			String newPath = path.substring(0, fIndex) + "frx";
			formData = new File(newPath);
		} else if (exportKind == 17) {
			if (!((FormModelRef) binding).getTextOnlyOption()
					.isSelected()) {
				String frx = path + ".frx";
				formData = new File(frx);
			} else {
				formDataIn = new File(path);
			}
		} else {
			formDataIn = new File(path);
		}
		if (exportKind == 23) {
			writeTextMacro(binding, file, formDataIn);
		} else if (exportKind == 16) {
			writeTextMacro(binding, file, formDataIn);
		} else if (exportKind == 17) {
			if (((FormModelRef) binding).getTextOnlyOption()
					.isSelected()) {
				writeTextMacro(binding, file, formDataIn);
			} else {
				// In full form mode the binary companion is written first, then the source text
				// goes to the chosen file.
				writeBinaryMacro(binding, formData);
				writeTextMacro(binding, file, formDataIn);
			}
		}
		if (exportDialog != null) {
			exportDialog.cleanup();
		}
	}

	/** 询问是否导出，然后删除当前选中的宏 */
	public static void exportMacroConfirmed(emo.system.AppContext2 mainControl) {
		// Asks through w60443 first: option 2 cancels everything, option 0 exports exactly as
		// exportMacro does, and any other option skips the export but still removes the macro.
		MacroController controller = AppContext2.getController();
		MacroBinding binding = controller.getBinding();
		if (binding == null) {
			return;
		}
		int option = MessageBox.showMessage(
				AppContext2.getMainFrame(mainControl),
				"w60443",
				binding.getName(),
				""
		);
		if (option == 2) {
			return;
		} else if (option == 0) {
			if (binding instanceof MacroAttribute) {
				exportKind = 23;
				prepareTextExport(mainControl, binding);
			} else if (binding instanceof MacroDocument) {
				exportKind = 16;
				prepareTextExport(mainControl, binding);
			} else {
				exportKind = 17;
				if (((FormModelRef) binding).getTextOnlyOption()
						.isSelected()) {
					prepareTextExport(mainControl, binding);
				} else {
					prepareFormExport(mainControl, binding);
				}
			}
			File file = null, formData = null, formDataIn = null;
			if (UIConstants.OS == 1
					&& !DocumentFileKit.useSwingDialogs()) {
				File[] array = FileDialogs.chooseFiles(null, mainControl,
						1, false, "导出", exportFilterPatterns, null,
						true, exportDefaultName);
				if (array != null && array.length > 0)
					file = array[0];
			} else {
				exportDialog.setDialogTitle("导出");
				exportDialog.setOkButton("导出(O)", 'O');
				exportDialog.show();
				file = exportDialog.getSelectedFile();
			}
			// Dismissing the save dialog returns before the removal below, so the macro is kept.
			if (file == null) {
				return;
			}
			String path = file.getPath();

			int fIndex = path.indexOf("frm");
			if (fIndex > 0) {
				String newPath = path.substring(0, fIndex) + "frx";
				formData = new File(newPath);
			} else if (exportKind == 17) {
				if (!((FormModelRef) binding).getTextOnlyOption()
						.isSelected()) {
					String frx = path + ".frx";
					formData = new File(frx);
				} else {
					formDataIn = new File(path);
				}
			} else {
				formDataIn = new File(path);
			}
			if (exportKind == 23) {
				writeTextMacro(binding, file, formDataIn);
			} else if (exportKind == 16) {
				writeTextMacro(binding, file, formDataIn);
			} else if (exportKind == 17) {
				if (((FormModelRef) binding).getTextOnlyOption()
						.isSelected()) {
					writeTextMacro(binding, file, formDataIn);
				} else {
					writeBinaryMacro(binding, formData);
					writeTextMacro(binding, file, formDataIn);
				}
			}
			if (exportDialog != null) {
				exportDialog.cleanup();
			}
		}
		// Removal depends on the binding's type: attributes go through removeForms on their target
		// document, documents through removeMacro and forms through removeGroup; the layout is
		// then refreshed.
		if (binding instanceof MacroAttribute) {
			MacroAttribute attr = (MacroAttribute) binding;
			Document2 mainDoc = binding.getTarget();
			((BinderImpl) AppContext2.getController()).removeForms(mainDoc, new MacroAttribute[] { attr });
		} else if (binding instanceof MacroDocument) {
			controller.removeMacro((MacroDocument) binding);
		} else if (binding instanceof FormModelRef) {
			controller.removeGroup((FormModelRef) binding);
		}
		FrameLayout.refresh(mainControl);
	}

	/**
	 * Prints the target document of the current binding.
	 */
	public void printMacro() {
		MacroController controller = AppContext2.getController();
		MacroBinding binding = controller.getBinding();
		MacroPrinter fp = new MacroPrinter(
				binding.getTarget());
		fp.print(AppContext2.getMainFrame(mainControl));
	}

	/**
	 * Stores a clone of the editor text area, and for forms also a clone of the designer root, in
	 * the controller together with the editor size; the copy-selection flag records whether any
	 * text was selected.
	 */
	public void copyMacro() {
		MacroBinding binding = AppContext2.getController().getBinding();
		PrintController fp = new PrintController(
				mainControl, 4);
		if (binding instanceof FormModelRef) {
			FormModelRef model = (FormModelRef) binding;
			FormRoot root = model.getDesigner().getRoot();
			FormTextArea root1 = (FormTextArea) model.getModule().getEditor().getEditorPane();
			AppContext2.getController().setCopiedTextArea(root1.clone()); // 克隆一份
			AppContext2.getController().setCopiedFormRoot(root.clone());
			AppContext2.getController().setCopiedSize(root1.getSize());
			if (root1.getSelectedText() != null) {
				AppContext2.setCopySelection(true);
			} else {
				AppContext2.setCopySelection(false);
			}
		} else if (binding instanceof MacroDocument) {
			MacroDocument model = (MacroDocument) binding;
			FormTextArea root1 = (FormTextArea) model.getWindow().getEditorPane();
			AppContext2.getController().setCopiedTextArea(root1.clone()); // 克隆一份
			AppContext2.getController().setCopiedSize(root1.getSize());
			if (root1.getSelectedText() != null) {
				AppContext2.setCopySelection(true);
			} else {
				AppContext2.setCopySelection(false);
			}
		} else if (binding instanceof MacroFormWindow) {
			MacroFormWindow d = (MacroFormWindow) binding;
			FormTextArea root = (FormTextArea) d.getCodePane()
					.getEditorPane();
			AppContext2.getController().setCopiedTextArea(
					root.clone()
			); // 克隆一份
			AppContext2.getController().setCopiedSize(root.getSize());
			if (root.getSelectedText() != null) {
				AppContext2.setCopySelection(true);
			} else {
				AppContext2.setCopySelection(false);
			}
		}
		// PrintController is built and run with mode 4 after the copied state has been stored.
		fp.run(AppContext2.getMainFrame(mainControl),
				4);
	}

	/**
	 * Serializes a form into the .frx stream that importMacro reads back.
	 */
	private static void writeBinaryMacro(MacroBinding binding, File file) {
		try {
			ObjectOutputStream exportStream = new ObjectOutputStream(
					new BufferedOutputStream(new FileOutputStream(file)));
			FormModelRef fa = (FormModelRef) binding;
			HashMap controlValueSet = fa.getControlValues(), componentSet = fa.getComponents(), eventSet = fa
					.getEvents();
			HashMap beanComponent = fa.getBeanComponents(), actionlSet = fa
					.getActions();
			MacroDesktop desktop = fa.getModule();
			HashMap objectMinSizeList = desktop.getMinSizes();
			HashMap beanPropsHash = desktop.getBeanProperties();
			String headText = fa.getName();
			HashMap beanComponentNew = new HashMap();
			HashMap instanceNames = new HashMap();
			// Bean instances are detached before writing so that only the bean descriptions are
			// serialized; they are kept by their Integer value and put back after the stream is
			// closed.
			for (Object aKeySet : beanComponent.keySet()) {
				MacroBean bean = (MacroBean) aKeySet;
				Integer valTemp = (Integer) beanComponent.get(bean);
				instanceNames.put(valTemp, bean.getBeanInstance());
				bean.setBeanInstance(null);
				beanComponentNew.put(bean, valTemp);
			}
			beanComponent = beanComponentNew;
			exportStream.writeObject(controlValueSet);
			exportStream.writeObject(componentSet);
			exportStream.writeObject(eventSet);
			exportStream.writeObject(beanComponent);
			exportStream.writeObject(actionlSet);
			exportStream.writeObject(objectMinSizeList);
			exportStream.writeObject(encodeBeanSettings(beanPropsHash));
			exportStream.writeObject(headText);
			exportStream.writeObject(Boolean.TRUE); // bin stream
			exportStream.close();
			MacroBean bean;
			Integer valTemp;
			HashMap tmpProps = new HashMap();
			for (Object aKeySet : beanComponent.keySet()) {
				bean = (MacroBean) aKeySet;
				valTemp = (Integer) beanComponent.get(bean);
				bean.setBeanInstance(instanceNames.get(valTemp));
				tmpProps.put(bean, valTemp);
			}
			beanComponent = tmpProps;
			// The file is uploaded through the dialog's FTP client only when isExportReady reports
			// an FTP target.
			if (isExportReady()) {
				notifyExported(file);
			}
		} catch (Exception ex) {
			// Failures are logged under MA074031; the user sees no message.
			ErrorLog.log("MA074031", ex);
		}
	}

	private static void writeTextMacro(MacroBinding binding, File textFile,
									   File binFile) {
		try {
			String content = null;
			// The content depends on exportKind: 16 takes the document source, 23 the attribute's
			// macro text, and anything else the form desktop's source text.
			if (exportKind == 16) {
				MacroDocument doc = (MacroDocument) binding;
				content = doc.getSourceText();
			} else if (exportKind == 23) {
				content = ((MacroAttribute) binding).getMacroText();
			} else {
				FormModelRef model = (FormModelRef) binding;
				MacroDesktop desktop = model.getModule();
				model.getTextOnlyOption()
						.isSelected();
				content = desktop.getSourceText();
			}
			PrintStream textStream = new PrintStream(new BufferedOutputStream(
					new FileOutputStream(textFile)));
			// println appends one line separator after the content.
			textStream.println(content);
			textStream.close();
			if (isExportReady()) {
				notifyExported(textFile);
			}
		} catch (java.io.IOException ex) {
			ErrorLog.log("MA074032", ex);
		}
	}

	/**
	 * Sets the shared export state for a form export and builds a save dialog for the current
	 * document, suggesting the binding name plus ".frm".
	 */
	private static void prepareFormExport(emo.system.AppContext2 mainControl,
										  MacroBinding binding) {

		FileFilter frm = new FileFilter(
				"frm",
				"所有窗体文件"
		);
		exportFilter = frm;
		exportFilterPatterns = new String[] { "*.frm", "所有窗体文件" };
		exportDefaultName = binding.getName();
		exportDialog = new FileSaveDialog(mainControl, AppContext2.getController()
				.getCurrentDocument(), AppContext2
				.getMainFrame(mainControl), binding.getName() + ".frm",
				10);
		exportDialog.addFilter(frm);
		exportDialog.selectFilter(frm);
	}

	/**
	 * Sets the shared export state for a text export; an attribute name is cut at its first dot,
	 * so "Module1.Macro1" suggests "Module1.txt".
	 */
	private static void prepareTextExport(emo.system.AppContext2 mainControl,
										  MacroBinding binding) {

		FileFilter txt = new FileFilter(
				"txt",
				"所有文本文件"
		);
		exportFilter = txt;
		exportFilterPatterns = new String[] { "*.txt", "所有文本文件" };
		String documentName = null;
		if (binding instanceof MacroAttribute) {
			documentName = binding.getName();
			String name = documentName.substring(0, documentName.indexOf("."));
			documentName = name;
		} else {
			documentName = binding.getName();
		}
		exportDefaultName = documentName;
		exportDialog = new FileSaveDialog(mainControl, AppContext2
				.getMainFrame(mainControl), documentName + ".txt", 10);
		exportDialog.addFilter(txt);
		exportDialog.selectFilter(txt);
	}

	/**
	 * Encodes the map as "count$" followed by "name#flag#" for each entry, plus "props#" when the
	 * flag is true; for example, one bean "b1" with properties "x=1" gives "1$b1#true#x=1#", and a
	 * null map gives "". Names and property strings must not contain '#'.
	 */
	private static String encodeBeanSettings(HashMap beanPropsHash) {
		if (beanPropsHash != null) {
			StringBuffer buf = new StringBuffer();
			int count = beanPropsHash.size();
			buf.append(String.valueOf(count) + "$");
			for (Object key : beanPropsHash.keySet()) {
				String beanName = (String) key;
				buf.append(beanName);
				buf.append("#");
				BeanSetting record = (BeanSetting) beanPropsHash
						.get(beanName);
				// The flag written is hasProperties, which decides whether a properties field
				// follows.
				boolean isDefault = record.hasProperties();
				buf.append(isDefault);
				buf.append("#");
				if (isDefault) {
					buf.append(record.getProperties());
					buf.append("#");
				}
			}
			return buf.toString();
		}
		return "";
	}

	/**
	 * Reverses encodeBeanSettings by cutting at each '#': "1$b1#true#x=1#" gives count 1, name
	 * "b1", flag true and properties "x=1"; a null input returns an empty map.
	 */
	private static HashMap decodeBeanSettings(String beanPropList) {
		HashMap hash = new HashMap();
		if (beanPropList != null) {
			int index = beanPropList.indexOf("$");
			int count = new Integer(beanPropList.substring(0, index));
			String infoStr = beanPropList.substring(index + 1);
			for (int i = 0; i < count; i++) {
				index = infoStr.indexOf("#");
				String beanName = infoStr.substring(0, index);
				infoStr = infoStr.substring(index + 1);
				index = infoStr.indexOf("#");
				boolean isDefault = infoStr.substring(0, index)
						.equalsIgnoreCase("true");
				infoStr = infoStr.substring(index + 1);
				String properties = null;
				if (isDefault) {
					index = infoStr.indexOf("#");
					properties = infoStr.substring(0, index);
					infoStr = infoStr.substring(index + 1);
				}
				hash.put(beanName, new BeanSetting(
						properties, isDefault));
			}
			return hash;
		}
		return hash;
	}

	/**
	 * Uploads under the file's bare name through the export dialog's FTP client.
	 */
	public static void notifyExported(File file) {
		exportDialog.getFtpClient()
				.upload(file.getName());
	}

	/**
	 * True only when the dialog's selected type is 11 or 7 and it has an FTP client.
	 */
	public static boolean isExportReady() {
		int selectedType = exportDialog
				.getSelectedType();
		FtpClient ftp = exportDialog.getFtpClient();
		if ((selectedType == 11 || selectedType == 7)
				&& ftp != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Tags 0 to 6 map to run, import, export, export-then-remove, print, copy and showing the
	 * current view; any other tag returns false.
	 */
	@Override
	public boolean perform(int tag, int subItemID, EMenuItem item, int index,
			int mask) {
		switch (tag) {
		case 0: {
			runOrStopMacro();
			return true;
		}
		case 1: {
			importMacro();
			return true;
		}
		case 2: {
			exportMacro(mainControl);
			return true;
		}
		case 3: {
			exportMacroConfirmed(mainControl);
			return true;
		}
		case 4: {
			printMacro();
			return true;
		}
		case 5: {
			copyMacro();
			return true;
		}
		case 6: {
			AppContext2.getMainFrame(mainControl).showView(
					AppContext2.getCurrentView()
			);
			return true;
		}
		}
		return false;
	}
}
