package app.sheet.border;

import game.commonkit.SheetFormulaUtil;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import app.sheet.paste.ClipItemFactory;
import app.format2.CellStyle2;
import app.dalsavia.CellSyncSender;
import app.layout.RowAutoFit;
import app.macro.support.record.FormulaWriter;
import app.chart.interaction.SheetShapeModel;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;

import java.awt.Color;
import java.util.Vector;

public class BorderCommand {

	// line style and width for each entry of the tool state's line choice
	private int[] lineStyles = {-1, 1, 2, 5, 4, 2, 0, 5, 4, 2, 0, 0, 6};

	private float[] lineWidths = {-1f, 0.25f, 0.5f, 0.5f, 0.5f, 0.25f, 0.75f, 1.5f, 1.5f, 1.5f, 1.5f, 2.25f, 0.75f};

	private int doubleLineStyle = 6;
	private int defaultLineStyle;
	private float borderWidth = 0.5f;
	private float heavyBorderWidth = 1.5f;

	public BorderCommand() {
		this(0.75f, 1.5f);
	}
    public BorderCommand(float borderWidth, float heavyBorderWidth) {
        if (borderWidth < 0.5f) {
            borderWidth = 0.5f;
        }
        if (heavyBorderWidth < 0.5f) {
            heavyBorderWidth = 0.5f;
        }
        this.borderWidth = borderWidth;
        this.heavyBorderWidth = heavyBorderWidth;
    }
    public void applyBorder(AppContext2 masv, int type, Color color)  {
        applyBorderToSheet(masv, type, color, false);
    }

    public void applyBorderToSheet(AppContext2 masv, int type, Color color, boolean withoutMask) {
        SpreadsheetView ss = masv.getWorkspace().getActivePane().getSpreadsheetView();
        SheetModel2[] models = ss.getSelectedCells();
        Vector doors = ss.getActiveSheet().getSelectionList();

        CompoundEdit undos = new CompoundEdit();
        prepareBorder(ss, models, doors, type, color, withoutMask, undos);
        undos.end();

        SheetFormulaUtil.applyToSheet(undos, ss, "设置边框");
        FormulaWriter.writeBorder(masv, type, null);
        CellSyncSender.broadcastIntsVectorsWith(ss, String.valueOf('\u000f'), ss.getSheetIds(models), doors, null, new int[] { type });
    }

    private void prepareBorder(SpreadsheetView ss, SheetModel2[] models, Vector doors, int type, Color color, boolean withoutMask, CompoundEdit edit0)  {
        CellSyncSender.sendPlainVectors(ss, String.valueOf('\u000f'), ss.getSheetIds(models), doors, null, new int[] { type });
        // the two side border types are swapped on right-to-left sheets
        if (ss.isRightToLeft()) {
            if (type == 2) {
                type = 3;
            } else if (type == 3) {
                type = 2;
            }
        }
        ClipItemFactory.prepare(ss.getToolState());
        applyBorderToCells(ss, models, doors, type, color, withoutMask, edit0);
    }

    public void applyBorderToCells(SpreadsheetView ss, SheetModel2[] models, Vector doors, int type, Color color, boolean withoutMask, CompoundEdit edit0) {
        if (models == null || doors == null) {
            return;
        }
        boolean oldForceUndo = ss.isForceUndo();
        ss.setForceUndo(false);
        try {
        CellStyle2 formats = null;
        short flag = 0;
        if (!withoutMask) {
            flag |= 0xf;
        }
        int borderCount = doors.size();
        int borderStyle = ss.getToolState().getLineChoice().x;
        int style = defaultLineStyle;
        float width = borderWidth;
        if (borderStyle >= 0 && borderStyle < lineStyles.length) {
            style = lineStyles[borderStyle];
            width = lineWidths[borderStyle];
        }
        CellRange door;
        int left, top, right, bottom;
        for (int i = 0; i < borderCount; i++) {
            door = (CellRange) doors.get(i);
            left = door.getLeft();
            top = door.getTop();
            right = door.getRight();
            bottom = door.getBottom();
            switch (type) {
                case 0:
                    formats = new CellStyle2(ss.getAppContext());
                    formats.diagonalUpSet = formats.diagonalDownSet = formats.bottomBorderSet = formats.rightBorderSet = formats.topBorderSet = formats.leftBorderSet = true;
                    formats.diagonalUpStyle = formats.diagonalDownStyle = formats.bottomBorderStyle = formats.rightBorderStyle = formats.topBorderStyle = formats.leftBorderStyle = -1;
                    formats.borderMask = flag;
                    ss.applyToRect(models, left, top, right, bottom, formats, edit0);
                    break;
                case 1:
                    if (right - left < 1048575) {
                        drawRightEdge(ss, models, right, top, bottom, style, color, width, edit0);
                    }
                    break;
                case 2:
                    drawBottomEdge(ss, models, left, top, right, style, color, width, edit0);
                    break;
                case 3:
                    drawTopEdge(ss, models, left, bottom, right, style, color, width, edit0);
                    break;
                case 4:
                    drawRightEdge(ss, models, right, top, bottom, doubleLineStyle, color, borderWidth, edit0);
                    break;
                case 5:
                    drawRightEdge(ss, models, right, top, bottom, defaultLineStyle, color, heavyBorderWidth, edit0);
                    break;
                case 6:
                    drawLeftEdge(ss, models, left, top, bottom, style, color, width, edit0);
                    drawRightEdge(ss, models, right, top, bottom, style, color, width, edit0);
                    break;
                case 7:
                    drawLeftEdge(ss, models, left, top, bottom, defaultLineStyle, color, borderWidth, edit0);
                    drawRightEdge(ss, models, right, top, bottom, doubleLineStyle, color, borderWidth, edit0);
                    break;
                case 8:
                    drawLeftEdge(ss, models, left, top, bottom, defaultLineStyle, color, borderWidth, edit0);
                    drawRightEdge(ss, models, right, top, bottom, defaultLineStyle, color, heavyBorderWidth, edit0);
                    break;
                case 9:
                    formats = new CellStyle2(ss.getAppContext());
                    formats.bottomBorderSet = formats.rightBorderSet = formats.topBorderSet = formats.leftBorderSet = true;
                    formats.bottomBorderStyle = formats.rightBorderStyle = formats.topBorderStyle = formats.leftBorderStyle = style;
                    formats.bottomBorderColor = formats.rightBorderColor = formats.topBorderColor = formats.leftBorderColor = color;
                    formats.bottomBorderWidth = formats.rightBorderWidth = formats.topBorderWidth = formats.leftBorderWidth = width;
                    formats.borderMask = flag;
                    ss.applyToRect(models, left, top, right, bottom, formats, edit0);
                    break;
                case 10:
                    // no outline when the whole sheet is selected
                    if (left == 0 && top == 0 && right == 1048575 && bottom == 16383) {
                        break;
                    }
                    drawLeftEdge(ss, models, left, top, bottom, style, color, width, edit0);
                    drawTopEdge(ss, models, left, bottom, right, style, color, width, edit0);
                    drawRightEdge(ss, models, right, top, bottom, style, color, width, edit0);
                    drawBottomEdge(ss, models, left, top, right, style, color, width, edit0);
                    break;
                case 11:
                    if (door.getWidth() != 1048576) {
                        drawLeftEdge(ss, models, left, top, bottom, defaultLineStyle, color, heavyBorderWidth, edit0);
                        drawRightEdge(ss, models, right, top, bottom, defaultLineStyle, color, heavyBorderWidth, edit0);
                    }
                    if (door.getHeight() != 16384) {
                        drawTopEdge(ss, models, left, bottom, right, defaultLineStyle, color, heavyBorderWidth, edit0);
                    }
                    drawBottomEdge(ss, models, left, top, right, defaultLineStyle, color, heavyBorderWidth, edit0);
                    break;
                default:
                    break;
            }
        }
        CellRange[] rwCDoor = new CellRange[borderCount];
        doors.toArray(rwCDoor);

        Object tables = null;
        ActionList paso = null;
        for (int i = models.length - 1; i >= 0; i--) {
            RowAutoFit.fitRowsAndRefresh(models[i], rwCDoor, edit0);

            tables = models[i].getNoteAwtGraphics();
            paso = ((SheetShapeModel)tables).getCommentModel().getUndoActions();
            if (edit0 != null) {
            	edit0.addEdit(paso);
            }
        }
        SheetModel2 model = ss.getActiveSheet();
        if (model != null) {
            model.markDirty(4194304L);
        }
        } finally {
        	ss.setForceUndo(oldForceUndo);
        }
    }

    private void drawLeftEdge(SpreadsheetView ss, SheetModel2[] models, int left, int top, int bottom, int style, Color color, float width, CompoundEdit edit0)  {
        CellStyle2 formats = new CellStyle2(ss.getAppContext());
        formats.leftBorderSet = true;
        formats.leftBorderStyle = style;
        formats.leftBorderColor = color;
        formats.leftBorderWidth = width;
        formats.borderMask = 1;
        ss.applyToRect(models, left, top, left, bottom, formats, edit0);
    }

    private void drawTopEdge(SpreadsheetView ss, SheetModel2[] models, int left, int bottom, int right, int style, Color color, float width, CompoundEdit edit0)  {
        CellStyle2 formats = new CellStyle2(ss.getAppContext());
        formats.topBorderSet = true;
        formats.topBorderStyle = style;
        formats.topBorderColor = color;
        formats.topBorderWidth = width;
        formats.borderMask = 8;
        ss.applyToRect(models, left, bottom, right, bottom, formats, edit0);
    }

    private void drawRightEdge(SpreadsheetView ss, SheetModel2[] models, int right, int top, int bottom, int style, Color color, float width, CompoundEdit edit0)  {
        CellStyle2 formats = new CellStyle2(ss.getAppContext());
        formats.rightBorderSet = true;
        formats.rightBorderStyle = style;
        formats.rightBorderColor = color;
        formats.rightBorderWidth = width;
        formats.borderMask = 2;
        ss.applyToRect(models, right, top, right, bottom, formats, edit0);
    }

    private void drawBottomEdge(SpreadsheetView ss, SheetModel2[] models, int left, int bottom, int right, int style, Color color, float width, CompoundEdit edit0)  {
        CellStyle2 formats = new CellStyle2(ss.getAppContext());
        formats.bottomBorderSet = true;
        formats.bottomBorderStyle = style;
        formats.bottomBorderColor = color;
        formats.bottomBorderWidth = width;
        formats.borderMask = 4;
        ss.applyToRect(models, left, bottom, right, bottom, formats, edit0);
    }

}
