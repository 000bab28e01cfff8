/*
 * Inserts audio, video, Flash and MIDI files into spreadsheet cells as MediaObject values, and
 * plays them back from those cells. Insertion starts at a file chooser (insertImage, insertMedia2)
 * and runs through insertFiles, which classifies each path with getMediaType and passes valid ones
 * to placeMedia, moving the target cell after each success. Playback starts at scheduleShow, which
 * gathers MediaObjects from the active cell or from the visible selected ranges into the shared
 * static mediaList, then fires a one-shot Timer whose actionPerformed calls playSelected. Static
 * fields hold the single preview dialog, the play mode, the last dialog position and whether an
 * external player process must be destroyed, so every caller shares one playback state. Other
 * helpers build file filters, sniff container types, and copy media into a temp cache folder or
 * clear it.
 */
package app.media;

import game.commonkit.DocumentFileKit;
import game.commonkit.InsertQueue;
import game.commonkit.ShapeObjectUtils;
import game.commonkit.SheetFormulaUtil;
import emo.commonkit.image.ImageUtils;
import emo.commonkit.mediaplayer.ProgressListener;
import emo.doors.CellRange;
import emo.ebeans.EDialog;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.MessageBox;

import app.preview.dialog.MediaPreviewDialog;
import app.dalsavia.AppState;
import app.office.color.BitFlags;
import app.filedialog.FileFilter;
import app.filedialog.OpenFileDialog;
import app.hyperlink.dialog.WrappedObject;
import app.shape.edit.ShapeController;
import app.shape.menu.FileDialogs;
import app.sheet.edit2.SheetEditHandler;
import app.sheet.view.EditSessionHandler;
import app.sheet.view.SheetView;
import app.jalsalio.JalsaLioData;
import media.open.MediaOpener;
import sheet.edit.CompoundEdit;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

import javax.swing.Timer;

/**
 * Instances are created only as the Timer listener in scheduleShow: the constructor stores the
 * frame in a static field and the view in the instance, and actionPerformed reads both.
 */
public class MediaInserter implements ActionListener {

	/**
	 * Overwritten by every constructor call, so the timer callback uses the frame from the most
	 * recent scheduleShow.
	 */
	private static Frame parentFrame;
    private SpreadsheetView owner;
    /**
     * Shared list of MediaObjects to play. scheduleShow and setMediaList replace it, and
     * openPreview and playSelected index into it.
     */
    private static Vector mediaList;

    /**
     * Codes returned by getMediaType. TYPE_INVALID marks names that are unrecognised or not usable
     * on this platform.
     */
    public static final byte TYPE_IMAGE = 0;
    public static final byte TYPE_VIDEO = 1;
    public static final byte TYPE_AUDIO = 2;
    public static final byte TYPE_FLASH = 3;
    public static final byte TYPE_MIDI = 4;
    public static final byte TYPE_INVALID = 127;

    /**
     * At most one preview dialog is kept: openPreview and playSelected close the previous one
     * before they open another.
     */
    private static MediaPreviewDialog previewDialog;
    /**
     * Copied from UIConstants.OS once, when the class loads. Branches compare it with 0 (Flash and
     * preview dialog allowed) or 1.
     */
    private static int osType = UIConstants.OS;
    /**
     * While 0, stopPreview closes the preview dialog and setMediaList ignores new lists. Any other
     * value makes stopPreview close the MediaOpener dialog instead.
     */
    public static int playMode = 0;

    /**
     * Mode requested in scheduleShow, kept so the timer callback can pass it on to playSelected.
     */
    private static int timerMode;
    /**
     * Set only when the timer fires. scheduleShow drops any request that arrives within 2000 ms of
     * it.
     */
    private static long lastActionTime;
    /**
     * Screen position saved when stopPreview closes a showing preview, and applied to the next
     * preview dialog.
     */
    public static Point dialogLocation = null;
    private static int startMode = 0;

    private MediaInserter(Frame dialog, SpreadsheetView sheet){
        parentFrame = dialog;
        owner = sheet;
    }

    /**
     * Asks for one path through ImageUtils.chooseFilePath and inserts it at the active cell with
     * the given type. It returns silently when the mediator is null or the app context reports
     * media disabled.
     */
    public static void insertImage(byte type, ObjectMediatorHub mediator){
        if(mediator == null) return;

        // The mediator result is cast to the spreadsheet view. Its active sheet supplies both the
        // app context and the target cell.
        SpreadsheetView view = (SpreadsheetView)mediator.invoke(23, null);
        SheetModel2 model = view.getActiveSheet();
        AppContext2 context = model.getBinder().getApp();
		if(!context.isEnabledForMedia()) return;

        String file = ImageUtils.chooseFilePath(context, 4);

        if(file != null){
            // On OS 1, a path that isPlayableFile rejects (anything other than video, audio or
            // MIDI) stops with a message before any cell changes.
            if(UIConstants.OS == 1 && !isPlayableFile(file)){
                MessageBox.show("w10406");
                return;
            }
            int row = model.getActiveRow();
            int col = model.getActiveColumn();
            // Wrapping the single path in an array sends it through the same checks and placement
            // that insertMedia2 uses.
            insertFiles(new File[] { new File(file) }, model, row, col, type);
        }
	}

	 /**
	  * Lets the user pick a sound or movie file and inserts the selection at the active cell. On
	  * OS 1 it uses FileDialogs.chooseFiles; elsewhere it uses a single-select OpenFileDialog
	  * whose filters come from addFileFilters.
	  */
	 public static void insertMedia2(byte type, ObjectMediatorHub mediator) {
        if (mediator == null) {
            return;
        }
		File[] files = null;
		OpenFileDialog d = null;

		if (UIConstants.OS == 1) {
			if (type == TYPE_AUDIO) {
				// The filter array alternates a pattern list with its label, and the first pair
				// covers every pattern listed after it.
				files = FileDialogs.chooseFiles(
						AppContext2.findContext(mediator), true, true, "插入声音",
						new String[] { "*.mp3;*.wav;*.snd;*.au;*.aif;*.aifc;*.aiff;*.wma;*.mid;*.midi",
								"所有声音文件", 
								"*.mp3", "MP3 音频文件",
								";*.wav;*.snd;*.au;*.aif;*.aifc;*.aiff;*.wma", "Windows 音频文件",
								"*.mid;*.midi", "MIDI 文件"
						});
			} else {
				files = FileDialogs.chooseFiles(
						AppContext2.findContext(mediator), true, true, "插入影片",
						new String[] { "*.asf;*.avi;*.wmv;*.mpeg;*.mpg;*.mov;*.mp4;*.rmvb;*.rm;*.DAT",
								"所有影音文件", 
								"*.asf", "Windows Media 文件",
								"*.avi;*.wmv", "Windows 视频文件", 
								"*.mpeg;*.mpg", "电影文件", 
								"mov", "QuickTime 影片视频",
								"mp4", "MP4 视频文件",
								"*.rmvb;*.rm", "rm 文件"
						});
			}
		} else {
			// Single selection is set statically before the dialog is built.
			OpenFileDialog.setSingleSelect(true);
			AppContext2 context = AppContext2.findContext(mediator);
			if (type == TYPE_AUDIO) {
				d = new OpenFileDialog(context, context.getParentFrame(), 3);
			} else {
				d = new OpenFileDialog(context, context.getParentFrame(), 4);
			}

			addFileFilters(d, type);
			d.setDialogTitle(type == TYPE_AUDIO ? "插入声音" : "插入影片");
			d.setOkTextAndMnemonic("插入(U)", 'u');
			d.show();
			// No null check is needed here, because insertFiles returns at once when the selection
			// is null or empty.
			files = d.getSelectedFiles();
		}

		SheetModel2 sheetModel = ((SpreadsheetView) mediator.invoke(23, null)).getActiveSheet();
		int row = sheetModel.getActiveRow();
		int col = sheetModel.getActiveColumn();
		insertFiles(files, sheetModel, row, col, type);

		// d is non-null only in the OpenFileDialog branch, and it is released only after the
		// insert has finished.
		if (d != null) {
			d.releaseResources();
		}
	}

	/**
	 * Inserts the files one by one, starting at (row, col) and stepping in the view's direction
	 * after each successful placement. The first rejected file ends the whole batch, while files
	 * placed before it stay. Example: with direction 1, starting at (4,2), three files go to
	 * (4,2), (4,3) and (4,4).
	 */
	public static void insertFiles(File[] files, SheetModel2 sheetModel, int row, int col, byte type){

		// 获取文件数
		int fileCount = (files != null) ? files.length : 0;
		if (fileCount == 0) {
			return;
		} else {
            // Direction 0 adds a row, 1 adds a column, 2 removes a row and 3 removes a column. Any
            // other value keeps the same target, so each later file replaces the previous one in
            // that cell.
            int direction = sheetModel.getBinder()
                    .getApp().getView().getDirection();
			for (int i = 0; i < fileCount; i++) {
				File file = files[i];
				// A null entry ends the loop. An entry that is not a regular file, such as a
				// directory or a missing path, is skipped.
				if(file == null || !file.isFile()){
					if(file == null)
						return;
					continue;
				}

				String name = file.getName();
				// .rm and .dat names are refused here, before classification, even though
				// isVideoFile lists both extensions.
				if (name != null && (name.toLowerCase().endsWith(".rm") || name.toLowerCase().endsWith(".dat"))) {
					MessageBox.show("c10387");
					return;

				}
				// 获取媒体类型
				byte mediaType = getMediaType(file.getPath());

                if(UIConstants.OS == 1 && !isPlayableFile(file.getPath())){
                    MessageBox.show("w10406");
                    return;
                }
				// Images and unrecognised names end the batch. A message appears only when the
				// requested type was video or audio, so TYPE_IMAGE from insertImage fails
				// silently.
				if (mediaType == TYPE_INVALID || mediaType == TYPE_IMAGE) {

					if (type == TYPE_VIDEO) {
						MessageBox.show("c10387");
					} else if (type == TYPE_AUDIO) {
						MessageBox.show("c10386");
					}

					return;
				}
				// Flash is accepted only when osType is 0.
				if (mediaType == TYPE_FLASH && osType != 0) {
					MessageBox.show("c10387");
					return;
				}

				// placeMedia returns false only for a locked cell. That ends the batch without a
				// message.
				if(placeMedia(file.getPath(), sheetModel, row, col, mediaType, null)){

					// 按方向移动到下一个单元格
					switch(direction){
						case 0:
							row++;
							break;
						case 1:
							col++;
							break;
						case 2:
							row--;
							break;
						case 3:
							col--;
							break;
						default:
							break;
					}

					// Once the next target falls outside rows 0 to 1048575 or columns 0 to 16383,
					// the remaining files are dropped. Example: direction 2 starting at row 0
					// inserts one file, then moves to row -1 and stops.
					if(row < 0 || col < 0 || row > 1048575 || col > 16383){
						return;
					}
				} else{
					return;
				}
			}
		}
	}

    /**
     * Passes a null action, so placeMedia builds the undo description with
     * InsertQueue.describeInsert.
     */
    public static void insertFile(String file, SheetModel2 sheetModel, int row, int col) {
        insertFileAt(file, sheetModel, row, col, null);
    }

    /**
     * Unlike insertFiles, this skips the regular-file and OS checks and accepts Flash regardless
     * of osType. Any type other than audio, video, Flash or MIDI, including a null path
     * (TYPE_INVALID), shows a message naming the file. The boolean result of placeMedia is
     * discarded.
     */
    public static void insertFileAt(String file, SheetModel2 sheetModel, int row, int col, String action) {

		if (file != null && (file.toLowerCase().endsWith(".rm") || file.toLowerCase().endsWith(".dat"))) {
			MessageBox.show("c10387");
			return;
		}

		// 获取媒体类型
		byte mediaType = getMediaType(file);

		if (mediaType == TYPE_AUDIO || mediaType == TYPE_VIDEO || mediaType == TYPE_FLASH || mediaType == TYPE_MIDI) {
            placeMedia(file, sheetModel, row, col, mediaType, action);
        } else {
            MessageBox.showMessage("w10177", file, " ");
            return;
        }
    }

    /**
     * Returns false only when the target cell is locked. Otherwise it returns true, either after
     * sending the file into a shape being edited or after writing the MediaObject into the cell.
     */
    private static boolean placeMedia(String file, SheetModel2 sheetModel, int row, int col, int mediaType, String action){

        if(sheetModel.getSheet().isCellLocked(sheetModel, row, col)){
            return false;
        }

        // The MediaObject is fully configured before the branch below, even though the
        // shape-editing path never uses it.
        MediaObject mediaObj = new MediaObject();
        // 设置媒体类型
        mediaObj.setMediaType(mediaType);

        // 保存媒体的Sheet id
        mediaObj.setSheetId(sheetModel.getIndex());
        // 文件路径
        mediaObj.setFilePath(file);

        // 文档视图
        SpreadsheetView spreadSheetView = sheetModel.getSheet();

        // The reference name is the text between the last separator and the last dot. Example:
        // "C:\clips\intro.mp4" with a backslash separator gives "intro".
        int start = file.lastIndexOf(File.separator);
        int last = file.lastIndexOf(".");
		mediaObj.setReferenceName(sheetModel.getIndex(), file.substring((start + 1), last));

		// 插入到图形
		CallbackHandler callbackHandler = sheetModel.getBinder().getApp().getEventSource().getHandler();
		// The shape route is tried only when the app's event handler is an EditSessionHandler.
		// Otherwise control goes straight to the cell write.
		if (callbackHandler instanceof EditSessionHandler) {
			SheetView sheetView = (SheetView) ((EditSessionHandler) callbackHandler).getPanel();
			IShapeMediator mediator = sheetView.getShapeController();
			if (mediator != null) {
				ISolidObject[] ss = mediator.getSelectedObjects();
				// While a shape is being edited with exactly one selection, the insert is routed
				// there and the cell is left untouched. For a group, its first selected child is
				// used. Only JalsaLio receives the file, but true is returned either way.
				if (mediator.getView().isEditing() && ss != null && ss.length == 1) {
					ISolidObject selObj = ss[0];
					if (ss[0].isGroup()) {
						ISolidObject[] sss = ShapeObjectUtils.getSelectedChildren(new ISolidObject[] { ss[0] });
						selObj = (sss != null && sss.length > 0) ? sss[0] : null;
					}
					if (selObj != null && selObj.getDataByPointer() instanceof JalsaLioData) {
						((ShapeController) ((JalsaLioData) selObj.getDataByPointer()).getJalsaLioModel().getController())
								.insertMedia(file, "插入声音");
						((JalsaLioData) selObj.getDataByPointer()).getJalsaLioModel().getEditSession().finishEdit();
					}
					return true;
				}
			}
		}
		

		// 如果已有内容则被清除
        if(sheetModel.getCellValue(row, col) != null){
            // The old cell content is cleared through the view as a 1-by-1 block before the new
            // value is set.
            spreadSheetView.clearCell(row, col, 1, 1);
        }

        // 将媒体对象写入单元格
        CompoundEdit edit = new CompoundEdit();
		sheetModel.setCellWithUndo(row, col, mediaObj, edit);

		// 注册单元格编辑事件
		if (sheetModel.getSheet().getSheetObject(25) == null) {
			new SheetEditHandler(sheetModel.getSheet());
		}

		// The single cell is refreshed, marked dirty under two flag values, and reported to the
		// view, in that order, before the edit is closed.
		sheetModel.refreshCell(row, col, 1, 1);
		sheetModel.addDirtyRect(row, col, row, col, 262144L);
        sheetModel.addDirtyRect(row, col, row, col, 33554432L);
        spreadSheetView.notifyCellChange(spreadSheetView, sheetModel, row, col, row, col);

		// 插入
		edit.end();
        if(!edit.hasEdits()){
			SheetFormulaUtil.applyToSheet(edit, spreadSheetView, action != null ? action : InsertQueue.describeInsert(null,
					row, col, 2));
        }

        return true;
    }

    /**
     * Starts delayed playback. It closes any MediaOpener dialog, drops requests within 2000 ms of
     * the last playback start, builds mediaList, and arms a one-second one-shot timer. playMode 1
     * collects only the active cell; any other value collects the selected sheets. Example: a call
     * at t=10,000 ms when the timer last fired at t=9,000 ms returns without doing anything.
     */
    public static void scheduleShow(int playMode, Frame dialog, SpreadsheetView sheet){
        if(MediaOpener.isDialogShowing()) MediaOpener.closeDialog();
        long time = System.currentTimeMillis();

        if(time - lastActionTime < 2000) return;
        if(playMode == 1){
            // mediaList is replaced even when the collector returns null, so later openPreview or
            // playSelected calls show the message until a list is built again.
            mediaList = collectCellMedia(sheet.getActiveSheet());
        } else{
            mediaList = collectAllMedia(sheet);
        }

        if(mediaList == null || mediaList.size() == 0){
            MessageBox.show("w10406");
            return;
        }

        // A new listener carries this call's frame and view. javax.swing.Timer delivers the single
        // event on the Swing event thread after 1000 ms.
        Timer timer = new Timer(1000, new MediaInserter(dialog, sheet));
        timerMode = playMode;
        startMode = playMode;

        timer.setRepeats(false);
        timer.start();
    }

    @Override
    public void actionPerformed(ActionEvent e){
        if(mediaList == null || mediaList.size() <= 0) return;

        lastActionTime = System.currentTimeMillis();
        // Resetting playMode to 0 makes stopPreview close previewDialog rather than the
        // MediaOpener dialog, and makes setMediaList ignore lists.
        setPlayMode(0);
        playSelected(parentFrame, timerMode, owner, 0);
    }

    /**
     * Opens the preview dialog on entry index of mediaList, or launches Flash externally. index
     * must be inside the list, or Vector.get throws ArrayIndexOutOfBoundsException.
     */
    public static void openPreview(Frame frame, int playMode, SpreadsheetView sheet, int index){
        if(previewDialog != null){
            previewDialog.close();
            previewDialog = null;
        }
        if(mediaList == null || mediaList.size() <= 0){
            MessageBox.show("w10406");
            return;
        }


        MediaObject obj =  (MediaObject)mediaList.get(index);
        String file = obj.getFilePath();
        if(file == null) return;

        // If the stored path is not a file, only the part after the last backslash is kept and
        // appended to the document folder, with no separator added. Example: a missing
        // "D:\old\song.mp3" with folder "/docs/" becomes "/docs/song.mp3". With no backslash, or
        // only one at position 0, the whole path is appended.
        File f = new File(file);
        if(!f.isFile() || !f.exists()){
            try{
                if(file.lastIndexOf("\\") > 0)
                    file = file.substring(file.lastIndexOf("\\")+1, file.length());

                String dir = sheet.getDocument().getFolder();
                file = dir + file;
                f = new File(file);
            }catch(Exception ex){

            }
            // If the resolved path is also missing, a message appears and no dialog opens.
            if(f == null || !f.exists()){
                MessageBox.show("w10406");
                return;
            }
        }
        // Flash never reaches the preview dialog. It is launched externally when osType is 0;
        // otherwise a message appears.
        byte type = getMediaType(file);
        if(type == TYPE_FLASH){
            if(osType == 0)
            	launchExternal(file);
            else
            	MessageBox.show("w10406");
            return;
        }
        // The dialog receives the whole shared list and the start index, and it reopens at the
        // last saved position if there is one.
        previewDialog= new MediaPreviewDialog(frame, mediaList, playMode, index);

        if(dialogLocation != null){
            previewDialog.setLocation(dialogLocation);
        }
        previewDialog.attachTo(sheet);
        previewDialog.display();
    }

	/**
	 * Resolves entry index of mediaList the same way openPreview does, then picks a player. It
	 * uses an external MediaObject2 process, a ProgressListener for anything other than MIDI, or
	 * the preview dialog for MIDI.
	 */
	public static void playSelected(Frame frame, int playMode, SpreadsheetView sheet, int index) {
		if (previewDialog != null) {
			previewDialog.close();
			previewDialog = null;
		}
		if (mediaList == null || mediaList.size() <= 0) {
			MessageBox.show("w10406");
			return;
		}

		MediaObject obj = (MediaObject) mediaList.get(index);
		String file = obj.getFilePath();
		if (file == null) {
			return;
		}

		File f = new File(file);
		if (!f.isFile() || !f.exists()) {
			try {
				if (file.lastIndexOf("\\") > 0)
					file = file.substring(file.lastIndexOf("\\") + 1, file.length());

				String dir = sheet.getDocument().getFolder();
				file = dir + file;
				f = new File(file);
			} catch (Exception ex) {

			}
			if (f == null || !f.exists()) {
				MessageBox.show("w10406");
				return;
			}
		}
		if (getMediaType(file) == TYPE_FLASH) {
			if (osType == 0) {
				launchExternal(file);
			} else
				MessageBox.show("w10406");
			return;
		}
		

		// Because && binds tighter than ||, the external player is chosen either when all five
		// conditions from OS 1 to not native mode hold, or when there is no Xuggle jar and native
		// mode is off.
		if (UIConstants.OS == 1 && getMediaType(file) == TYPE_AUDIO &&  MediaObject2.checkExternalPlayer()
				&& !isX86() && !MediaObject2.nativeMode || !MediaObject2.hasXuggleJar() && !MediaObject2.nativeMode ) {
			// needsRelease records that an external process was started, so stopPreview or
			// stopSheetPlayback destroys it later. Mode 3 is passed as true.
			needsRelease = true;
			MediaObject2.startAsync(null, -1.0F, file, playMode == 3 ? true : false);
		} else {
			if (file != null && getMediaType(file) != TYPE_MIDI) {
				// If a ProgressListener is already active for this object, no second one is
				// started.
				if(ProgressListener.isActiveFor(obj)) {
					return;
				}
				ProgressListener listener = new ProgressListener(frame,
						false, obj, null, getMediaType(file), true);
				listener.setMediaList(mediaList);
				listener.open(file);
			} else {
				// The MIDI dialog always starts at entry 0, whatever index was passed.
				previewDialog = new MediaPreviewDialog(frame, mediaList, playMode, 0);
				if (dialogLocation != null) {
					previewDialog.setLocation(dialogLocation);
				}

				previewDialog.attachTo(sheet);
				previewDialog.display();
			}

		}

	}

	/**
	 * Opens a Flash file in the handler program reported by ENativeMethods.sendString(".swf"). It
	 * shows a message and returns false under launch modes 0 and 1, for a null handler or the
	 * "error" reply, and when exec throws. Names that are not Flash return false silently.
	 */
	public static boolean launchExternal(String file) {
		
		AppContext2 context = AppContext2.findContext(null);
		if ((context.getLaunchMode() == 0)
				|| (context.getLaunchMode() == 1)) {
			MessageBox.show("w10406");
			return false;
		}

		if (file != null && getMediaType(file) == TYPE_FLASH) {
			String handler = ENativeMethods.sendString(".swf");
			if (handler != null && !handler.equals("error")) {
				// Everything from the last space onward is cut off. Example: `C:\P\fp.exe %1`
				// becomes `C:\P\fp.exe`, and `"\\srv\fp.exe" %1` also loses its leading quote and
				// the character before the space, giving `\\srv\fp.exe`.
				int spaceIndex = handler.lastIndexOf(" ");

				if (spaceIndex != -1) {
					if (handler.startsWith("\"\\\\")) {
						handler = handler.substring(1, spaceIndex - 1);
					} else {
						handler = handler.substring(0, spaceIndex);
					}

				}
				// The file is wrapped in double quotes before it is joined to the handler with a
				// space.
				String quotedFile = "\"" + file + "\"";

				try {
					Runtime.getRuntime().exec(handler + " " + quotedFile);
					return true;
				} catch (Exception ex) {
					MessageBox.show("w10406");
					return false;
				}

			} else {
				MessageBox.show("w10406");
				return false;
			}
		} else {// 非flash，不做处理
			return false;
		}
	}

    /**
     * Returns a one-element list holding the active cell's MediaObject, or null when the cell
     * holds no media or its file cannot be found. The cell value is unwrapped from WrappedObject,
     * then from SheetStorage. An open preview is stopped first.
     */
    private static Vector collectCellMedia(SheetModel2 sheet){

        Object obj = sheet.getCellValue(sheet.getActiveRow(), sheet.getActiveColumn());
        if(getPreviewDialog() != null){
            stopPreview(false);
        }
        Vector list = new Vector();
        if(obj instanceof WrappedObject){
            obj = ((WrappedObject)obj).getValue();
        }
        if(obj instanceof SheetStorage) {
            obj = ((SheetStorage) obj).getPayload();
        }
        if(obj instanceof MediaObject){
            String file = ((MediaObject)obj).getFilePath();
            if(file == null){
                return null;
            }
            File f = new File(file);
            if(!f.isFile() || !f.exists()){
                try{
                    if(file.lastIndexOf("\\") > 0)
                        file = file.substring(file.lastIndexOf("\\")+1, file.length());
                    // The fallback folder comes from the sheet's binder and is joined directly to
                    // the bare file name.
                    String dir = sheet.getBinder().getFolder();
                    file = dir + file;
                    f = new File(file);
                }catch(Exception ex){

                }
                if(!f.isFile() || !f.exists()){
                    return null;
                }else{
                    ((MediaObject)obj).setFilePath(file);
                    list.add(obj);
                }
            }else{
                list.add(obj);
            }
        }else{
            return null;
        }

        return list;
    }

    /**
     * Gathers the visible MediaObjects from the selected ranges of every selected sheet and drops
     * entries whose file cannot be found. It moves the active cell's object to the front so
     * playback begins there, and returns null when nothing remains.
     */
    private static Vector collectAllMedia(SpreadsheetView spreadSheetView){
        SheetModel2 sheetModel = spreadSheetView.getActiveSheet();
        Object activeValue = sheetModel.getCellValue(sheetModel.getActiveRow(), sheetModel.getActiveColumn());

        Vector sheets = spreadSheetView.getSelectedCells();
        int count = sheets.size();
        SheetModel2 sheet;

        Vector medias = new Vector();
        Object value = null;
        for (int i = 0; i < count; i++) {
            // Entries of getSelectedCells are used here as Integer sheet indexes.
            sheet = spreadSheetView.getSheetByIndex(((Integer) sheets.get(i)));
            Vector v = collectRangeMedia(sheet);
            int size = v.size();
            for(int j = 0; j < size; j++){
                value = v.get(j);
                if(value instanceof MediaObject){
                    // Any open preview is stopped while the list is being rebuilt.
                    if(getPreviewDialog() != null){
                        stopPreview(false);
                    }
                    String file = ((MediaObject)value).getFilePath();
                    if(file == null){
                        continue;
                    }
                    File f = new File(file);
                    if(!f.isFile() || !f.exists()){
                        try{
                            if(file.lastIndexOf("\\") > 0)
                                file = file.substring(file.lastIndexOf("\\")+1, file.length());
                            // Paths are resolved against the folder of the sheet that holds the
                            // media, not the active sheet.
                            String dir = sheet.getBinder().getFolder();
                            file = dir + file;
                            f = new File(file);
                        }catch(Exception ex){

                        }
                        if(!f.isFile() || !f.exists()){
                            continue;
                        }else{
                            ((MediaObject)value).setFilePath(file);
                            medias.add(value);
                        }
                    }else{
                        medias.add(value);
                    }
                }
            }
        }
        if(medias.size() == 0){
            return null;
        }
        // Only a match at a position greater than 0 is moved. Example: [A, B, C] with C active
        // becomes [C, A, B]. A match at 0 is already first, and -1 (active value not in the list)
        // leaves the order unchanged.
        if(medias.indexOf(activeValue) > 0){
            medias.remove(activeValue);
            medias.add(0, activeValue);
        }
        // Trims the vector's capacity to its size before it becomes the shared list.
        medias.trimToSize();
        return medias;
    }

    /**
     * Ignored when list is null or playMode is 0. Otherwise the previous vector is emptied in
     * place before being replaced, so any other holder of it sees it empty.
     */
    public static void setMediaList(Vector list){
        if(list == null || playMode == 0)
            return;
        if(mediaList != null){
            mediaList.removeAllElements();
        }
        mediaList = list;
    }

    /**
     * Visits every cell of every range in row-major order, with both ends inclusive. Example: rows
     * 2–3 and columns 0–1 give four cells. Hidden rows and columns are skipped, values are
     * unwrapped, and a MediaObject already in the result (by equals) is not added again.
     */
    private static Vector collectRangeMedia(SheetModel2 sheetModel){
        Vector val = sheetModel.getRanges();
        int rangeCount = val.size();
        CellRange range;
        Vector v = new Vector();
        for (int i = 0; i < rangeCount; i++) {
            range = (CellRange) val.get(i);
            int starRow = range.getStartRow();
            int endRow = range.getEndRow();
            int starCol = range.getStartCol();
            int endCol = range.getEndCol();

            for (int row = starRow; row < endRow + 1; row++) {
                for (int col = starCol; col < endCol + 1; col++) {

                    Object obj = sheetModel.getCellValue(row, col);
					if (!sheetModel.isRowHidden(row) && !sheetModel.isColumnHidden(col)) {
						if (obj instanceof WrappedObject) {
							obj = ((WrappedObject) obj).getValue();
						}
						if (obj instanceof SheetStorage) {
							obj = ((SheetStorage) obj).getPayload();
						}
						if (obj instanceof MediaObject) {
							if (!v.contains(obj)) {
								v.add(obj);
							}
						}
					}
                }
            }
        }
        return v;
    }

    /**
     * Set by playSelected when it starts an external process, and cleared by whichever stop method
     * destroys that process.
     */
    private static boolean needsRelease = false;

    /**
     * Synchronized on the class. It destroys a pending external process once, then closes either
     * the preview dialog or the MediaOpener dialog, depending on playMode. The dialog position is
     * saved only while the dialog is showing.
     */
    public static synchronized void stopPreview(boolean flag){
        if(needsRelease){
            MediaObject2.destroyProcess();
            needsRelease = false;
        }
        if(playMode == 0){
            if(previewDialog != null){
                if(previewDialog.isShowing()) dialogLocation = previewDialog.getLocationOnScreen();
                previewDialog.close();
                previewDialog = null;
            }
        } else{
            MediaOpener.closeDialog();
        }
	}

    /**
     * Stops playback of the active cell's object. A matching ProgressListener stops all listeners.
     * Otherwise, on osType 0, the preview is closed only if it is playing that same object.
     */
    public static void stopCellPlayback(SheetModel2 sheetModel){
        Object obj = sheetModel.getCellValue(sheetModel.getActiveRow(), sheetModel.getActiveColumn());
        if(obj instanceof WrappedObject){
            obj = ((WrappedObject)obj).getValue();
        }
        if(ProgressListener.isActiveFor(obj)){
            ProgressListener.stopAll();
        }else if(osType == 0 && previewDialog != null){
            if(previewDialog.getCurrentObject() != obj) return;
            previewDialog.stop();

            // Posting WINDOW_CLOSING lets the close run later on the event thread through the
            // dialog's own window listeners, as if the user had closed it.
            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(previewDialog, WindowEvent.WINDOW_CLOSING));
        }

    }

    /**
     * Destroying an external process takes priority. Otherwise the preview is stopped and closed
     * only when it belongs to the given view; a null view returns without change.
     */
    public static void stopSheetPlayback(SpreadsheetView spreadSheetView){
    	if(needsRelease){
            MediaObject2.destroyProcess();
	  	    needsRelease = false;
    	}
        else if(osType == 0 && previewDialog != null){
            if(spreadSheetView == null) return;
            if(previewDialog.getSheet() == spreadSheetView){
                previewDialog.stop();
                Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(previewDialog, WindowEvent.WINDOW_CLOSING));
                stopPreview(false);
            }
        }
    }

    /**
     * For MIDI on osType 0: if the preview is playing another object, this one is removed from the
     * dialog's list; if it is playing this one, the dialog is stopped and closed. Media other than
     * MIDI stops every ProgressListener. The argument must be a MediaObject, or the cast throws.
     */
    public static void removeMedia(Object media){


        String s = ((MediaObject)media).getFilePath();
         if(getMediaType(s) == MediaInserter.TYPE_MIDI){
            if(osType == 0){
                if(previewDialog == null) return;

                if(previewDialog != null){
                    if(previewDialog.getCurrentObject() != media){

                        Vector v = previewDialog.getMediaList();
                        if(v == null) return;

                        int size = v.size();
                        for(int i = 0; i < size; i++){
                            // Matching uses identity and stops at the first hit, and the shortened
                            // list is set back on the dialog.
                            if(v.get(i) == media){
                                v.remove(i);
                                previewDialog.setMediaList(v);
                                return;
                            }
                        }
                        return;
                    }
                    previewDialog.stop();
                    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(previewDialog, WindowEvent.WINDOW_CLOSING));
                }
                return;
            }else{
                discardMedia(media);
                return;
            }
        }
        ProgressListener.stopAll();
    }

    private static void discardMedia(Object media){

    }

    public static void setPlayMode(int mode){
        playMode = mode;
    }

    /**
     * Returns 1 when obj is the preview dialog's current object or has an active ProgressListener;
     * otherwise returns 0.
     */
    public static int getPlayingState(Object obj){
        if(previewDialog != null && previewDialog.getCurrentObject() == obj
                || ProgressListener.isActiveFor(obj)){
            return 1;
        }
        return 0;
    }

    /**
     * True only on osType 0 while a preview dialog exists and has a current object.
     */
    public static boolean isPreviewing(){
        if(osType == 0 && previewDialog != null){
            if(previewDialog != null && previewDialog.getCurrentObject() != null){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    public static MediaPreviewDialog getPreviewDialog(){
        return previewDialog;
    }

    public static void setPreviewDialog(MediaPreviewDialog mediaDialog){
        if(previewDialog == null){
            return;
        }
        previewDialog = mediaDialog;
    }

    /**
     * Exposes the preview as an EDialog only on osType 0; on other systems it returns null.
     */
    public static EDialog getDialog(){
        if(osType == 0)
            return previewDialog;
        else
            return null;
    }

	/**
	 * Returns the last path component through File.getName, or an empty string for null.
	 */
	public static String getFileName(String file) {
		String fileName = "";
		if (file == null) {
			return fileName;
		} else {
			File mediaFile = new File(file);
			return mediaFile.getName();
		}
	}

	/**
	 * The checks run in a fixed order. .swf comes first, then .mid and .midi, which isAudioFile
	 * also lists, so MIDI gets its own code. Images come before audio and video. Audio and video
	 * become TYPE_INVALID when osType is not 1 and native mode is off, or when media is disabled.
	 * Example: "Clip.MP4" on OS 1 gives TYPE_VIDEO.
	 */
	public static byte getMediaType(String file) {

		if (file == null) {
			return TYPE_INVALID;
		}
		// 小写文件名
		String lowerName = file.toLowerCase();

		if (lowerName.endsWith(".swf")) {
			return TYPE_FLASH;
		}

		if (lowerName.endsWith(".mid") || lowerName.endsWith(".midi")) {
			return TYPE_MIDI;
		}

		boolean isImage = isImageFile(lowerName);
		boolean isVideo = isVideoFile(lowerName);
		boolean isAudio = isAudioFile(lowerName);
		if (isImage) {
			return TYPE_IMAGE;
		} else if (isVideo || isAudio) {
			if((osType != 1 && !MediaObject2.nativeMode)|| AppContext2.mediaDisabled){
				return TYPE_INVALID;
			}
			return classifyMedia(lowerName);
		} else {
			return TYPE_INVALID;
		}
	}
	
	/**
	 * The video list is checked first, so any name that reaches here and is not video is treated
	 * as audio.
	 */
	private static byte classifyMedia(String name) {
		return isVideoFile(name) ? TYPE_VIDEO : TYPE_AUDIO;
	}

	/**
	 * Expects an already lower-cased name and matches by suffix only.
	 */
	private static boolean isImageFile(String lowerName) {
		return lowerName.endsWith(".bmp")
		// 位图格式
				|| lowerName.endsWith(".cdr")
				// CDR 矢量图
				|| lowerName.endsWith(".cgm")
				// 计算机图形
				|| lowerName.endsWith(".dcx")
				|| lowerName.endsWith(".dib")
				// 与设备无关的位图
				|| lowerName.endsWith(".dxf")
				// 图形交换格式文件
				|| lowerName.endsWith(".emf")
				// 增强型图元文件
				|| lowerName.endsWith(".empf")
				// Microsoft开发的一种与设备无关的图形文件格式
				|| lowerName.endsWith(".eps")
				// 封装的PostScript
				|| lowerName.endsWith(".gif")
				// 图形交换格式
				|| lowerName.endsWith(".iff")
				// 交换文件格式
				|| lowerName.endsWith(".jpeg")
				// 联合图像专家组
				|| lowerName.endsWith(".kdc")
				// Kodak数码相机原始数据文件
				|| lowerName.endsWith(".pad")
				// 胶片图象文件
				|| lowerName.endsWith(".pcd")
				// 照片CD图象文件
				|| lowerName.endsWith(".pcx")
				// 画笔位图
				|| lowerName.endsWith(".pgm")
				|| lowerName.endsWith(".pict")
				// 标准Macintosh图形格式
				|| lowerName.endsWith(".pix")
				|| lowerName.endsWith(".png")
				// 可移植的网络图形
				|| lowerName.endsWith(".pnm")
				// 便携位图数据文件
				|| lowerName.endsWith(".ppm")
				// 便携像素映射矩阵
				|| lowerName.endsWith(".psd")
				// PhotoShop图像格式
				|| lowerName.endsWith(".ras")
				// SUN光栅格式
				|| lowerName.endsWith(".jpg")
				// JPG图片
				|| lowerName.endsWith(".sgi")
				// SGI光栅图像格式
				|| lowerName.endsWith(".tif")
				// 标志图像格式
				|| lowerName.endsWith(".tiff")
				// 图像文件格式(TIFF)
				|| lowerName.endsWith(".wmf")
				// 图元文件
				|| lowerName.endsWith(".fpx");
		// 固定图像格式
	}

	private static boolean isVideoFile(String lowerName) {
		return lowerName.endsWith(".avi")
		// AVI格式
				|| lowerName.endsWith(".asf")
				// 高级串流格式
				|| lowerName.endsWith(".divx")
				// 新一代视频格式
				|| lowerName.endsWith(".dv")
				// 数字视频格式
				|| lowerName.endsWith(".dv1")
				// 数字视频格式
				|| lowerName.endsWith(".ivf")
				|| lowerName.endsWith(".mp4")
				// MPEG-4视频格式
				|| lowerName.endsWith(".m2v")
				// mpeg-2图象层的视频数据
				|| lowerName.endsWith(".m2p")
				// MPEG-2程序码流(.vob)
				|| lowerName.endsWith(".mov")
				// QuickTime格式
				|| lowerName.endsWith(".mpe")
				// MPEG格式的视频数据
				|| lowerName.endsWith(".mpeg")
				// MPEG视频数据
				|| lowerName.endsWith(".mpeg1")
				// mpeg视频数据1
				|| lowerName.endsWith(".mpeg2")
				// mpeg视频数据2
				|| lowerName.endsWith(".mpeg4")
				// mpeg视频数据4
				|| lowerName.endsWith(".mpg")
				// MPEG 2视频数据
				|| lowerName.endsWith(".mpv2")
				// mpeg视频流
				|| lowerName.endsWith(".mp2v")
				// mpeg 2视频流
				|| lowerName.endsWith(".pls")
				// Ogg 资源的播放列表格式
				|| lowerName.endsWith(".ogm")
				// Ogg Vorbis视频流
				|| lowerName.endsWith(".qu")
				|| lowerName.endsWith(".qt")
				// 05版Quicktime格式
				|| lowerName.endsWith(".rm")
				// RealVideo
				|| lowerName.endsWith(".rmm")
				// RealMedia多媒体文件
				|| lowerName.endsWith(".rmx")
				// Real 高清MPEG-4(HD)格式
				|| lowerName.endsWith(".mpa")
				|| lowerName.endsWith(".rmvb")
				// RealMedia可变比特率格式
				|| lowerName.endsWith(".rnx")
				// 播放模式文件
				|| lowerName.endsWith(".rp")
				|| lowerName.endsWith(".rpm")
				// Real播放器
				|| lowerName.endsWith(".rpx")
				// RealPlayer增强格式
				|| lowerName.endsWith(".rt") || lowerName.endsWith(".smil") // 同步多媒体集成语言
				|| lowerName.endsWith(".wmv")
				// Windows Media Video
				|| lowerName.endsWith(".viv")
				// Vivo视频
				|| lowerName.endsWith(".vivo")
				// Vivo JP网络视频
				|| lowerName.endsWith(".vob")
				|| lowerName.endsWith(".dat")
				// Video CD格式
				|| lowerName.endsWith(".flv")
				|| lowerName.endsWith("mkv");
	}

	/**
	 * Public, but it matches lower-case suffixes only. getMediaType lower-cases the name before
	 * calling it, and other callers must do the same.
	 */
	public static boolean isAudioFile(String lowerName) {
		return lowerName.endsWith(".aac")
		// 高级音频编码文件
				|| lowerName.endsWith(".ac3")
				|| lowerName.endsWith(".aiff")
				// Audio Interchange File格式
				|| lowerName.endsWith(".aif")
				// AIFF音频文件
				|| lowerName.endsWith(".aifc")
				// 编码声音文件
				|| lowerName.endsWith(".ape")
				// Monkey's Audio音频格式
				|| lowerName.endsWith(".au")
				|| lowerName.endsWith(".cda")
				// 为 CD 音轨进行光盘驱动器的内容索引提供了多个层次
				|| lowerName.endsWith(".dts")
				// 高音质音频文件
				|| lowerName.endsWith(".gsw")
				// 可伸缩音调/音频压缩技术文件
				|| lowerName.endsWith(".g729")
				// Voices and sounds with good voice quality文件
				|| lowerName.endsWith(".g728")
				// CELP格式文件
				|| lowerName.endsWith(".lsf")
				// Lucasarts乐器格式
				|| lowerName.endsWith(".lsx")
				// Lucasarts乐器下载格式
				|| lowerName.endsWith(".mid")
				// MIDI (乐器数字接口) 文件
				|| lowerName.endsWith(".midi")
				// MIDI (乐器数字接口) 文件
				|| lowerName.endsWith(".mod")
				// MOD 音乐表 文件
				|| lowerName.endsWith(".mp")
				// Moving Pictures experts
				|| lowerName.endsWith(".mp1")
				// MPEG-1层 I 文件
				|| lowerName.endsWith(".mp3")
				// MPEG-1 层 III 文件
				|| lowerName.endsWith(".mpv")
				// MPEG-1文件
				|| lowerName.endsWith(".ogg")
				// ogg
				|| lowerName.endsWith(".ra")
				// RealAudio文件
				|| lowerName.endsWith(".rma")
				// RealAudio格式
				|| lowerName.endsWith(".snd")
				// .au文件的另一种格式
				|| lowerName.endsWith(".tvq")
				// TwinVQ文件
				|| lowerName.endsWith(".voc")
				// VOC文件
				|| lowerName.endsWith(".vox")
				// Dialogic的ADPCM波形文件
				|| lowerName.endsWith(".vqf")
				// Yamaha文件
				|| lowerName.endsWith(".wav")
				|| lowerName.endsWith(".wma")
				// Windows Media Audio
				|| lowerName.endsWith(".xmi")
				// MIDI文件(带有扩展元素信息的文件)
				|| lowerName.endsWith(".flac")
				// FLAC格式，无损数据压缩 formats
				|| lowerName.endsWith(".m4a")
				// MPEG-4 音频文件
		;
	}

	/**
	 * Returns a single combined filter. On osType 0 the video set adds swf; the audio set adds mid
	 * and midi on osType 0 but not on other systems.
	 */
	public static FileFilter getFileFilter(byte mediaType) {
		return osType == 0 ? ((mediaType == TYPE_AUDIO) ? new FileFilter(new String[] { "mp3",
				"wav", "snd", "au", "aif", "aifc", "aiff" ,"wma","mid","midi" }, "所有声音文件")
				: new FileFilter(new String[] { "asf", "avi", "wmv", "mpeg",
						"mpg", "mov", "swf", "mp4","rmvb" }, "所有影音文件"))
				: ((mediaType == TYPE_AUDIO) ? new FileFilter(new String[] { "mp3",
						"wav", "snd", "au", "aif", "aifc", "aiff","wma" }, "所有声音文件")
						: new FileFilter(new String[] { "asf", "avi", "wmv",
								"mpeg", "mpg", "mov","mp4","rmvb" }, "所有影音文件"));
	}

	/**
	 * Adds the combined filter first and selects it, then adds the narrower filters. Both audio
	 * branches add identical filters; the video branches differ only in the Shockwave Flash entry,
	 * which appears on osType 0.
	 */
	public static void addFileFilters(OpenFileDialog dialog, byte mediaType) {
		if (osType == 0) {
			if (mediaType == TYPE_AUDIO) {
				FileFilter filter = new FileFilter(new String[] { "mp3", "wav", "snd", "au", "aif", "aifc", "aiff","wma", "mid", "midi" },
						"所有声音文件");
				dialog.addFilter(filter);
				dialog.selectFilter(filter);
				dialog.addFilter(new FileFilter("mp3", "MP3 音频文件"));
				dialog.addFilter(new FileFilter(new String[] { "wav", "snd", "au", "aif", "aifc", "aiff","wma" },
						"Windows 音频文件"));
				dialog.addFilter(new FileFilter(new String[] { "mid", "midi" }, "MIDI 文件"));
			} else {
				FileFilter filter = new FileFilter(new String[] { "asf", "avi", "wmv", "mpeg", "mpg", "mov", "swf", "mp4","rmvb" },
						"所有影音文件");
				dialog.addFilter(filter);
				dialog.selectFilter(filter);
				dialog.addFilter(new FileFilter("asf", "Windows Media 文件"));
				dialog.addFilter(new FileFilter(new String[] { "avi", "wmv" }, "Windows 视频文件"));
				dialog.addFilter(new FileFilter(new String[] { "mpeg", "mpg" }, "电影文件"));
				dialog.addFilter(new FileFilter("mov", "QuickTime 影片视频"));
				dialog.addFilter(new FileFilter(new String[] { "rmvb" }, "rm 文件"));
				dialog.addFilter(new FileFilter("mp4", "MP4 视频文件"));
				dialog.addFilter(new FileFilter("swf", "Shockwave Flash"));
			}
		} else {
			if (mediaType == TYPE_AUDIO) {
				FileFilter filter = new FileFilter(new String[] { "mp3", "wav", "snd", "au", "aif", "aifc", "aiff","wma","mid","midi" },
						"所有声音文件");
				dialog.addFilter(filter);
				dialog.selectFilter(filter);
				dialog.addFilter(new FileFilter("mp3", "MP3 音频文件"));
				dialog.addFilter(new FileFilter(new String[] { "wav", "snd", "au", "aif", "aifc", "aiff","wma" },
						"Windows 音频文件"));
				dialog.addFilter(new FileFilter(new String[] { "mid", "midi" }, "MIDI 文件"));
			} else {
				FileFilter filter = new FileFilter(new String[] { "asf", "avi", "wmv", "mpeg", "mpg", "mov", "mp4","rmvb" },
						"所有影音文件");
				dialog.addFilter(filter);
				dialog.selectFilter(filter);
				dialog.addFilter(new FileFilter("asf", "Windows Media 文件"));
				dialog.addFilter(new FileFilter(new String[] { "avi", "wmv" }, "Windows 视频文件"));
				dialog.addFilter(new FileFilter(new String[] { "mpeg", "mpg" }, "电影文件"));
				dialog.addFilter(new FileFilter("mov", "QuickTime 影片视频"));
				dialog.addFilter(new FileFilter(new String[] { "rmvb" }, "rm 文件"));
				dialog.addFilter(new FileFilter("mp4", "MP4 视频文件"));
			}
		}
    }

    /**
     * Builds the same filters as addFileFilters, in the same order, so index 0 is the combined
     * filter.
     */
    public static Vector getFilterList(byte mediaType){
        Vector filters = new Vector();
        if(osType == 0){
            if(mediaType == TYPE_AUDIO){
                filters.add(new FileFilter(new String[]{"mp3", "wav", "snd", "au", "aif", "aifc", "aiff", "wma", "mid", "midi" }, "所有声音文件"));
                filters.add(new FileFilter("mp3", "MP3 音频文件"));
                filters.add(new FileFilter(new String[]{"wav", "snd", "au", "aif", "aifc", "aiff","wma"}, "Windows 音频文件"));
                filters.add(new FileFilter(new String[]{"mid", "midi"}, "MIDI 文件"));
            } else{
                filters.add(new FileFilter(new String[] { "asf", "avi", "wmv", "mpeg", "mpg", "mov", "swf", "mp4","rmvb" }, "所有影音文件"));
                filters.add(new FileFilter("asf", "Windows Media 文件"));
                filters.add(new FileFilter(new String[] { "avi", "wmv" }, "Windows 视频文件"));
                filters.add(new FileFilter(new String[] { "mpeg", "mpg" }, "电影文件"));
                filters.add(new FileFilter("mov", "QuickTime 影片视频"));
                filters.add(new FileFilter(new String[] { "rmvb" }, "rm 文件"));
                filters.add(new FileFilter("mp4", "MP4 视频文件"));
                filters.add(new FileFilter("swf", "Shockwave Flash"));
            }
        } else{
            if(mediaType == TYPE_AUDIO){
                filters.add(new FileFilter(new String[]{"mp3", "wav", "snd", "au", "aif", "aifc", "aiff", "wma", "mid", "midi" }, "所有声音文件"));
                filters.add(new FileFilter("mp3", "MP3 音频文件"));
                filters.add(new FileFilter(new String[]{"wav", "snd", "au", "aif", "aifc", "aiff" ,"wma"}, "Windows 音频文件"));
                filters.add(new FileFilter(new String[]{"mid", "midi"}, "MIDI 文件"));
            } else{
                filters.add(new FileFilter(new String[] { "asf", "avi", "wmv", "mpeg", "mpg", "mov", "mp4","rmvb" }, "所有影音文件"));
                filters.add(new FileFilter("asf", "Windows Media 文件"));
                filters.add(new FileFilter(new String[] { "avi", "wmv" }, "Windows 视频文件"));
                filters.add(new FileFilter(new String[] { "mpeg", "mpg" }, "电影文件"));
                filters.add(new FileFilter("mov", "QuickTime 影片视频"));
                filters.add(new FileFilter(new String[] { "rmvb" }, "rm 文件"));
                filters.add(new FileFilter("mp4", "MP4 视频文件"));
            }
        }
        return filters;
	}

    /**
     * 按扩展名或读取文件前四个字节,判断文件类型。
     * @param fileName: 文件名.
     * @return 文件类型: 1 或 2; 无法判断时为 0.
	 */
	public static byte detectContainerType(String fileName) {
		if(fileName == null){
			return  0;
		}
		//小写文件名
		String lowerName = fileName.toLowerCase();
		if (lowerName.endsWith(".avi") || lowerName.endsWith(".asf") || lowerName.endsWith(".wmv")
				|| lowerName.endsWith(".mid") || lowerName.endsWith(".midi") || lowerName.endsWith(".rmf")
				|| lowerName.endsWith(".snd") || lowerName.endsWith(".aif") || lowerName.endsWith(".aiff")
				|| lowerName.endsWith(".aifc") || lowerName.endsWith(".wma")
				|| lowerName.endsWith(".asx")|| lowerName.endsWith(".m3u") || lowerName.endsWith(".mod") ) {
				return 1;
		} else if (lowerName.endsWith(".wav") || lowerName.endsWith(".mov") 
				|| lowerName.endsWith(".mpa") || lowerName.endsWith(".cda")) {
			return 2;
		} else {
			try {
				File f = new File(fileName);
				// A missing file returns 0. An existing file that does not start with those four
				// bytes returns 2, including a file shorter than four bytes, and any exception
				// returns 0.
				if (f.exists()) {
					FileInputStream fileIn = new FileInputStream(f);
					byte[] b = new byte[4];
					fileIn.read(b);
					// "RIFF" 文件头
					if (b[0] == 82 && b[1] == 73 && b[2] == 70 && b[3] == 70) {
						fileIn.close();
						return 1;
					}
					fileIn.close();
					return 2;
				}
			} catch (Exception ex) {
				return 0;
			}
			return 0;
		}
	}

    /**
     * True only for video, audio or MIDI as classified by getMediaType. Where that method returns
     * TYPE_INVALID for audio and video, only MIDI names pass.
     */
    public static boolean isPlayableFile(String fileName){
        if(fileName == null) return false;

        byte type = getMediaType(fileName);

        if(type != MediaInserter.TYPE_VIDEO && type != MediaInserter.TYPE_AUDIO
                && type != MediaInserter.TYPE_MIDI){
            return false;
        }

        return true;
    }

    /**
     * Compares the os.arch system property exactly with "i386" or "x86".
     */
    public static boolean isX86(){
    	return ((System.getProperty("os.arch").equals("i386") || System.getProperty("os.arch").equals("x86")) ? true : false);
    }

    public static int getStartMode(){
    	return startMode;
    }
   
    /**
     * 将源文件拷贝到缓存目录下的media文件夹, 失败时返回原路径。
     */
    public static String copyMediaToCache(String fileName){
    	String flag = fileName;//假如失败则返回原来的字符串
    	if (fileName != null) {
    		File sourcefile = new File(fileName);
	    	// Only existing files under 10*1024*1024 = 10,485,760 bytes are copied. A larger or
	    	// missing file returns the path unchanged.
	    	if(sourcefile.exists() && sourcefile.length() < 10*1024*1024){//10M
	    		// 拷贝到缓存目录下的media文件夹
	    		String destDir = BitFlags.getTempDir();
	    		// "media" is appended to the temp directory string without a separator, and
	    		// ensureDirectory creates the folder if needed.
	    		destDir = destDir+"media";
	    		ensureDirectory(destDir);
	    		int icount = fileName.lastIndexOf(File.separator);
	        	String sInput = fileName.substring(icount + 1, fileName.length());
	        	String timeId = String.valueOf(System.nanoTime());
	        	// The copy name is the System.nanoTime value followed by the original name, e.g.
	        	// "<temp>media/123456789clip.mp4", so repeated copies of one file get different
	        	// names.
	        	String destPath = destDir+File.separator+timeId+sInput;
	    		File f = new File(destPath);
	    		// When that exact target already exists, nothing is copied and the original path
	    		// is returned.
	    		if(f != null && !f.exists()){
	    			boolean isCopy = false;
	    			// The native copy is tried first and AppState.copyFile only if it fails. The
	    			// cache path is returned only when one of them succeeds.
	    			isCopy = ENativeMethods.copyFile(fileName, f.getAbsolutePath());// 先用本地方法拷贝
		    		if(!isCopy){
                        isCopy = AppState.copyFile(new File(fileName), f, 0, -1L);
		    		}
	    			if(isCopy){
	    				flag = destPath;
	    			}
	    		}
	    	}
    	 }
    	return flag;
    }
    
    /** 确保文件夹存在,不存在则创建,成功返回true.
	 */
    public static boolean ensureDirectory(String dir) {
        boolean lFlag = false;
        File rFile = new File(dir);
        if(rFile.exists()&&rFile.isDirectory()) // 当文件夹存在
        {
        	lFlag =true;
        }else if (!rFile.exists()) {
            lFlag = rFile.mkdirs();
        }
        if (!rFile.exists() ) {
        	lFlag = ENativeMethods.mkdirs(dir);
        }
        return lFlag;
    }
    
    /**
     * 只有当前一个实例在运行时，清空媒体缓存目录
     */
    public static void clearMediaCache() {
    	int count = ENativeMethods.getRuningEIOCount();
    	if(count<=1){//判断是否还有其他实例在运行
	    	String path = BitFlags.getTempDir();
	    	File dir = new File(path + "media");
	    	DocumentFileKit.deleteFilesInDir(dir,false);
    	}
    }

}
