package emo.file.ole;

import game.commonkit.DocumentFileKit;
import game.commonkit.OleFileUtils;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.MessageBox;
import emo.system.ErrorLog;
import emo.system.AppContext2;

import app.editor.input.TextContent;
import app.dalsavia.AppState;
import app.editor.view.EditorPanel;
import app.propset.ChartData;
import app.core.io.DataStream;
import app.shape.ShapeObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class OleInsertHelper {
	
	public static int editOle(EditOle editole, AppContext2 appcontext, String approtype, String path, int model, int objType) {
		return editOleInternal(editole, appcontext, approtype, path, model, false, objType);
	}
	
	public static int editOleInternal(EditOle objEditOle, AppContext2 appcontext, String approtype, String path, int model, boolean useEditorWindow, int objType) {
		int result = 0;
		try {
			String eofPath = path;
			if (eofPath.endsWith(".ezf")) {
				String tempPath = eofPath.substring(0, eofPath.length() - 4) + ".eof";
				File eofFile = new File(tempPath);
				if (!eofFile.exists()) {
					eofPath = OleFileUtils.extract(path);
				} else {
					eofPath = tempPath;
				}
			}
			String docPath = appcontext.getFrame().getTitle();
			String docTitle = docPath.substring(docPath.lastIndexOf(File.separatorChar) + 1);
			int appHandle = 0;
			if (useEditorWindow) {
				EditorPanel editpanel = (EditorPanel)appcontext.getView();
				appHandle = ENativeMethods.getComponentHwnd(editpanel.getDocument().getPane().getComponent());
			} else {
				appHandle = ENativeMethods.getComponentHwnd(appcontext.getFrame());
			}
			Object[] args = new Object[]{objEditOle, objEditOle.getOleObject(), approtype, eofPath, docTitle, model, new Integer(appHandle), new Integer(objEditOle.getVerbState()), new Integer(objType), objEditOle.getOleObject().getProgId()};
			result = ENativeMethods.editOleObject(args);
		} catch (Exception e) {
			result = -2;
		}
		return result;
	}
	
	private static String resolveClsidPath(String s) {
		String iconPath = null;
		String winSysPath = null;
		if (s.equals("{0003000C-0000-0000-C000-000000000046}")) {
			winSysPath = ENativeMethods.getWinOsSystemPath();
			if (winSysPath != null) {
				iconPath = winSysPath + "\\packager.exe";
				File packager = new File(iconPath);
				if (!packager.exists()) {
					iconPath = winSysPath + "\\packager.dll";
				}
			}
		} else {
			iconPath = ENativeMethods.getInfoFromCLSID(s, "DefaultIcon");
			if (iconPath == null) {
				iconPath = ENativeMethods.getInfoFromCLSID(s, "LocalServer32");
			}
			if (iconPath == null) {
				winSysPath = ENativeMethods.getWinOsSystemPath();
				if (winSysPath != null) {
					iconPath = winSysPath + "\\ole32.dll";
				}
			}
			// no drive colon: relative to the system directory
			if (iconPath.indexOf(58) == -1) {
				StringBuffer buffer = new StringBuffer(iconPath);
				buffer.insert(0, ENativeMethods.getWinOsSystemPath() + "\\");
				iconPath = buffer.toString();
			}
		}
		return iconPath;
	}

	private static String resolveFilePath(String s) {
		String iconPath = null;
		String sysPath = null;
		iconPath = ENativeMethods.getInfoFromFile(s, "DefaultIcon");
		if (iconPath == null) {
			iconPath = ENativeMethods.getInfoFromCLSID(s, "LocalServer32");
		}
		if (iconPath == null) {
			sysPath = ENativeMethods.getWinOsSystemPath();
			if (sysPath != null) {
				iconPath = sysPath + "\\packager.exe";
				File packager = new File(iconPath);
				if (!packager.exists()) {
					iconPath = sysPath + "\\packager.dll";
				}
			}
		}
		if (iconPath.indexOf(58) == -1) {
			StringBuffer buffer = new StringBuffer(iconPath);
			buffer.insert(0, ENativeMethods.getWinOsSystemPath() + "\\");
			iconPath = buffer.toString();
		}
		return iconPath;
	}

	public static String getIconPath(String source, int kind) {
		String info = null;
		if (kind == 1) {
			info = resolveClsidPath(source);
		} else if (kind == 2) {
			info = resolveFilePath(source);
		} else {
			return null;
		}
		// strips a trailing ",index" part
		int commaIndex = info.lastIndexOf(44);
		int dotIndex = info.lastIndexOf(46);
		if (commaIndex != -1 && commaIndex >= dotIndex) {
			return info.substring(0, commaIndex);
		}
		return info;
	}

	public static int getIconIndex(String source, int kind) {
		if (source == null) {
			return 0;
		}
		String info = null;
		if (kind == 1) {
			info = resolveClsidPath(source);
		} else {
			info = resolveFilePath(source);
		}
		int commaIndex = info.lastIndexOf(44);
		int dotIndex = info.lastIndexOf(46);
		if (commaIndex != -1 && commaIndex >= dotIndex) {
			String indexText = info.substring(commaIndex + 1, info.length()).trim();
			if (indexText == null) {
				return 0;
			}
			return Integer.parseInt(indexText);
		}
		return 0;
	}

	public static int[] readMetaSize(String path) throws IOException {
		FileInputStream fileStream = new FileInputStream(path);
		BufferedInputStream input = new BufferedInputStream(fileStream, 128);
		int[] size = null;
		// little-endian EMF header: record type 1, bounds frame, then the " EMF" signature
		if ((input.read() | input.read() << 8 | input.read() << 16 | input.read() << 24) == 1) {
			input.skip(20L);
			int left = input.read() | input.read() << 8 | input.read() << 16 | input.read() << 24;
			int top = input.read() | input.read() << 8 | input.read() << 16 | input.read() << 24;
			int right = input.read() | input.read() << 8 | input.read() << 16 | input.read() << 24;
			int bottom = input.read() | input.read() << 8 | input.read() << 16 | input.read() << 24;
			if ((input.read() | input.read() << 8 | input.read() << 16 | input.read() << 24) == 1179469088) {
				double width = (double)(right - left) / 26.46;
				double height = (double)(bottom - top) / 26.46;
				if (!(width <= 20.0) && !(height <= 20.0)) {
					while (width >= 600.0 || height >= 768.0) {
						width *= 0.6;
						height *= 0.6;
					}
				} else {
					width *= 1.5;
					height *= 1.5;
				}
				size = new int[]{(int)width, (int)height};
			}
		}
		fileStream.close();
		input.close();
		return size;
	}
	
	public static boolean ensureMetaFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			return true;
		}
		try {
			RandomAccessFile data = new RandomAccessFile(path, "rw");
			byte[] header = new byte[24];
			for (int i = 0; i < 24; ++i) {
				header[i] = 0;
			}
			header[0] = 1;
			header[2] = 9;
			header[5] = 3;
			header[6] = 12;
			header[12] = 3;
			header[18] = 3;
			data.write(header);
			data.close();
			return true;
		} catch (Exception e) {
			ErrorLog.log(e);
			return false;
		}
	}
	
	public static void insertOle(ISolidObject shape) {
		OleObject ole = (OleObject)shape.getDataByPointer();
		String path = DocumentFileKit.newTempPath(".eof");
		String picPath = ole.getMetaFile().replace(".eof", ".emf");
		File metaFile = new File(ole.getMetaFile());
		if(metaFile == null){
			MessageBox.show("w10259");
			return;
		}
		boolean copied = AppState.copyFile(metaFile, new File(path), 0, metaFile.length());
		if(!copied){
			MessageBox.show("w10259");
			return;
		}
		ole.setOleType(2);
		ole.setDisType(0);
		String type = ole.getOleTypeName();
		ole.unlockOleSrc();
		boolean wasTopmost = true;
		
		AppContext2 appContext = shape.getCellObjectSheet().getBinder().getApp();
		if(appContext.isTopmost()){
			appContext.setTopmost(false);
			wasTopmost = false;
		}
		int flags = 0;
		AppContext2.setOleModal(true);
		AppContext2.oleInserting = true;
		int result;
		int hwnd = 0;
		if(AppContext2.embedded){
			hwnd = ENativeMethods.getComponentHwnd(AppContext2.embeddedFrame);
		}else{
			hwnd = ENativeMethods.getComponentHwnd(appContext.getFrame());
		}
		try{
			result = ENativeMethods.insertOleObjFromFile(ole.getMetaFile(), path, flags, hwnd);
		}catch(Exception e){
			result = -1;
		}
		ole.lockOleSrc();
		if (!wasTopmost) {
			appContext.setTopmost(true);
		}
		if (result == -1) {
			MessageBox.show("w10258");
			AppContext2.oleInserting = false;
			AppContext2.setOleModal(false);
			return;
		}
		if (result == -2) {
			MessageBox.show("w10259");
			AppContext2.oleInserting = false;
			AppContext2.setOleModal(false);
			return;
		}
		if (result == 0 || result == 1) {
			ole.setEdited(true);
			ole.setPicFilePath(picPath);
			wasTopmost = true;
			if (appContext.isTopmost()) {
				appContext.setTopmost(false);
				wasTopmost = false;
			}
			try {
				int[] size = new int[]{ole.getPhysicalWidth(), ole.getPhysicalHeight()};
				int[] metaSize = ENativeMethods.getMetaSize(ole.getPicFilePath());
				if (metaSize != null) {
					size[0] = metaSize[0];
					size[1] = metaSize[1];
				}
				if (size[0] > 1000 || size[0] < 20) {
					float imgrate = (float)size[1] / size[0];
					if (size[0] > 1000) {
						size[0] = size[0] / 2 % 1000;
					}
					if (size[0] <= 20) {
						size[0] = 200;
					}
					size[1] = (int)(imgrate * size[0]);
				}
				shape.setSize(size[0], size[1]);
			} catch (Exception e) {
			}
			appContext.getFrame().toFront();
			if (!wasTopmost) {
				appContext.setTopmost(true);
			}
		}
		AppContext2.oleInserting = false;
		AppContext2.setOleModal(false);
		ole.setOleName(type);
		return;
	}
	
	public static OleObject createOleFromClipboard(AppContext2 appContext) {
		OleObject ole = new OleObject();
		String path = ole.getMetaPath();
		ole.setOleType(2);
		boolean result = ENativeMethods.pasteOleFromClipBoard(path);
		if (!result) {
			return null;
		}
		ChartData data = new ChartData();
		DataStream stream = null;
		try {
			File file = new File(path);
			data.load(appContext, file, false);
			stream = data.getStream("\u0003ObjInfo", false);
			if (stream != null && stream.readShort() == 64) {
				ole.setDisType(1);
				String clsid = ENativeMethods.getCLSIDFromFile(path, true);
				String iconPath = getIconPath(clsid, 1);
				int iconIndex = getIconIndex(clsid, 1);
				String typeName = ENativeMethods.getInfoFromCLSID(clsid, "");
				if (!ENativeMethods.getFileIconByIndex(ole.getPicFilePath(), iconPath, iconIndex, typeName)) {
					return null;
				}
			}
		} catch (Exception e) {
			// an unreadable object info stream still yields the pasted object
		} finally {
			if (stream != null) {
				stream.closeStream();
			}
			if (data != null) {
				data.close();
			}
		}
		ole.setOleName(path);
		return ole;
	}
	
	public static void pasteOle(AppContext2 appcontext) {
		int os = UIConstants.OS;
		boolean hasDrop = ENativeMethods.hasDropObject();
		if (hasDrop) {
			app.office.drop.DropHandler.pasteDropped(appcontext);
		} else {
			OleObject ole = createOleFromClipboard(appcontext);
			if (ole != null) {
				insertOleShape(ole, appcontext);
			}
		}
	}
	
	public static void insertOleShape(OleObject ole, AppContext2 appcontext) {
		File imageFile = new File(ole.getPicFilePath());
		if (!imageFile.exists()) {
			ENativeMethods.getImageFromClipbrdAndSaveToFile(ole.getPicFilePath());
		}
		IShapeMediator mediator = appcontext.getShapeMediator();
		ShapeView view = mediator.getView();
		if (appcontext.appType != 2 && view.isEditing()) {
			mediator = ((TextContent)view.getEditObject().getDataByPointer()).getEditor().getShapeMediator();
		}
		ShapeObject shape = new ShapeObject(mediator.getActiveCellSheet(), ole, 1, null, mediator);
		shape.setLineOtherLib(shape.getLineInfo().copyLib(shape.getShareAttLib(), shape.getFillAttRow(), shape.getLineOtherLib(), false));
		shape.setFillAttLib(shape.getFillInfo().copyLib(shape.getShareAttLib(), shape.getFillAttRow(), shape.getFillAttLib(), false));
		shape.setLockRatio(1);
		ole.setSheet(shape.getCellObjectSheet());
		try {
			int[] size = new int[]{ole.getPhysicalWidth(), ole.getPhysicalHeight()};
			if (size[0] > 1000 || size[0] < 20) {
				float rate = (float)size[1] / size[0];
				if (size[0] > 1000) {
					size[0] = size[0] / 2 % 1000;
				}
				if (size[0] <= 20) {
					size[0] = 200;
				}
				size[1] = (int)(rate * size[0]);
			}
			shape.setSize(size[0], size[1]);
		} catch (Exception e) {
		}
		mediator.displayOLE(shape, "粘贴");
		appcontext.getFrame().toFront();
	}
}
