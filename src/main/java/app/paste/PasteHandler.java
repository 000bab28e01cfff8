/*
 * Converts a clipboard item into a requested data flavor. HTML is produced by pasting the clip
 * into a hidden temporary document and copying it back out. Image flavors return the result of
 * ImageSaver.saveAsPng, a temporary BMP file path, or a temporary PNG file path. execute acts only
 * for opcode 0 with exactly two arguments, the ClipItem and the DataFlavor. getTablesFromRoots
 * collects the cell objects referenced by the clip's roots.
 */
package app.paste;

import game.commonkit.DocumentFileKit;
import emo.commonkit.image.FormatTable;
import emo.commonkit.image.ImageSaver;
import emo.doors.Binder;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.WorkbookDocument;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.link.ClipItem;
import emo.system.link.IClipBoard;

import app.dispatch.Executable;
import app.editor.input.ClipSession;
import app.editor.input.clip.ClipHelper;
import app.editor.input.DocumentPane;
import app.style2.WpDocument;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;

public class PasteHandler implements Executable {

    @Override
    public Object execute(int opcode, Object... args) throws Exception {
        if (args == null || args.length != 2) {
            return null; // 缺少必要参数
        }
        ClipItem clipItem = (ClipItem) args[0];
        DataFlavor flavor = (DataFlavor) args[1];
        AppContext2 ctx = clipItem.getMainControl();
        DoorData doorData = (DoorData) ctx.getServiceManager().request(15, null);
        if (opcode != 0 || clipItem == null) {
            return null;
        }
        // Flavors are compared by identity with the ClipItem constants, so a flavor that is equal
        // but a different instance returns null.
        if (flavor == ClipItem.HTML_DATAFLAVOR) {
            return createHtmlPasteData(ctx, clipItem);
        } else if (flavor == ClipItem.IMAGE_DATAFLAVOR || flavor == ClipItem.BMP_DATAFLAVOR || flavor == ClipItem.PNG_DATAFLAVOR) {
            Object result = null;
            Object imageData = null;
            // Image data is always read under IMAGE_DATAFLAVOR, whichever image flavor was
            // requested. A null or non-Image value is returned as is.
            Object imgItem = clipItem.getHashData(ClipItem.IMAGE_DATAFLAVOR);
            if (imgItem == null || !(imgItem instanceof Image)) {
                return imgItem;
            }
            Image img = (Image) imgItem;
            if (flavor == ClipItem.IMAGE_DATAFLAVOR) {
                return ImageSaver.saveAsPng(img);
            }
            if (flavor == ClipItem.BMP_DATAFLAVOR) {
                // The file name is the temp directory followed by the current time in milliseconds
                // and .bmp, and the path is returned rather than the image.
                String imageName = DocumentFileKit.getTempDir() + System.currentTimeMillis() + ".bmp";
                ImageSaver.saveToFileName(img, imageName);
                return imageName;
            }
            if (flavor == ClipItem.PNG_DATAFLAVOR) {
                // The extension and the writer format both come from index 3 of the format table.
                String imagePath = IClipBoard.getClipTempFilePath(FormatTable.EXTENSIONS[3]);
                ImageSaver.writeImage(img, imagePath, 3);
                return imagePath;
            }
        }
        return null;
    }

    /**
     * Builds a throwaway workbook with one sheet, pastes the clip into an undisplayed
     * DocumentPane, and copies the pane back out to obtain HTML. Global flags for copying,
     * HTML-only mode and toolbar suspension are set around the work. Any exception is swallowed,
     * and the value obtained so far is returned; that value is null unless the HTML was already
     * read.
     */
    private Object createHtmlPasteData(AppContext2 ctx, ClipItem clipItem) {
        Object paste = null;
        try {
            ClipHelper.setCopying(true);
            Binder book = new WorkbookDocument(ctx);
            WpDocument doc = new WpDocument(book.addSheet(1));
            doc.putUserData("service_for_temp", Boolean.TRUE);
            DocumentPane pane =  new DocumentPane(doc, 0);
            pane.setDisplayable(false);
            // cmd starts at 1, and only the JalsaLio check below lowers it to 0.
            int cmd = 1;
            pane.setViewMode(0);
            ClipSession.ClipHelper.setHtmlOnly(true);
            CustomBarActionListener.getInstance().setSuspended(true);
            pane.getPasteHandler().paste(pane, clipItem, pane.getPosition());
            // When nothing is selected after the paste, the whole content is selected, so the copy
            // below includes everything that was pasted.
            if (pane.getShapeMediator().getSelectedObjects() == null) {
                pane.select(0L, pane.getContent().getLength());
            }

            ClipSession.ClipHelper.setHtmlOnly(true);

            // A mode of -1 leaves the clip mode untouched. Any other mode is replaced for the copy
            // and set to 0 afterward rather than restored.
            int isNeedCopy = ClipHelper.getMode();
            AppContext2 context = ctx;
            if (context.getShapeMediator() != null && context.getShapeMediator().getView() != null && context.getShapeMediator().getView().isEditing()) {
                // 当前编辑的画布对象
                ISolidObject solidiObject = context.getShapeMediator() == null ? null : context.getShapeMediator().getCurrentCanvas();
                if (solidiObject != null && solidiObject.isJalsaLio()) {
                    if (!context.getAppState().isBusy()) {
                        ((WpDocument)pane.getDocument()).editingJalsaLio = true;
                        // Editing JalsaLio when the application is not busy forces copy mode 0.
                        cmd = 0;
                    }
                }
            }
            if (isNeedCopy != -1) {
                // Mode 0 applies to JalsaLio or when OS is 1 with OS_ARCH 0. Mode 2 applies to the
                // other OS 1 cases, and mode 1 applies everywhere else.
                ClipHelper.setMode(cmd == 0 || (UIConstants.OS == 1 && UIConstants.OS_ARCH == 0) ? 0
                        : (UIConstants.OS == 1 ? 2 : 1));
            }
            // The copied item provides the HTML, and then the item, the pane and the temporary
            // workbook are disposed.
            ClipItem item = ClipHelper.copy(pane);
            if (isNeedCopy != -1) {
                ClipHelper.setMode(0);
            }
            paste = item.getData(ClipItem.HTML_DATAFLAVOR);
            CustomBarActionListener.getInstance().setSuspended(false);
            ClipHelper.setCopying(false);
            item.dispose();
            pane.dispose();
            book.close();
        } catch (Exception e) {
        }
        return paste;
    }

    /**
     * 根据剪切板数据获得DOORS表格数据
     */
    private DoorObject[] getTablesFromRoots(ClipItem item, DoorData mainSheet) {
        // Only the first root group is read, and the method returns null when the clip has no
        // roots. The results gathered before the break are kept.
        Binder book = mainSheet.getBinder();
        int[][][] arrRoots = item.getRoots();
        if (arrRoots == null) {
            return null;
        }
        int[][] roots = arrRoots[0];
        int len = roots.length;
        ArrayList result = new ArrayList();
        for (int i = 0; i < len; i++) {
            int[] root = roots[i];
            if (root != null) {
                if ((root[1] == 0x10000)) {
                    // 行范围是整列的
                    break;
                }
                // Each non-null root supplies the sheet ID, row and column at indices 2, 3 and 4,
                // and the value found there must be a DoorObject or the cast fails.
                int sheetID = root[2];
                int row = root[3];
                int col = root[4];
                result.add((DoorObject) book.getObject(sheetID).getValue(row, col));
            }
        }
        return (DoorObject[])result.toArray(new DoorObject[result.size()]);
    }

    @Override
    public void release() {

    }
}
