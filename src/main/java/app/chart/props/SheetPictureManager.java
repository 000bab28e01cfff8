/*
 * Finds, creates, moves, renames and resizes chart objects on the sheets of one SpreadsheetView,
 * exposing them through ChartContainer. Lookups either go through a sheet's shape model, keeping
 * objects of type 3 whose data pointer is cast to EditController, or read a sheet cell whose value
 * is an EditController. Sheets are located by exact name with findSheet, and creation is handed to
 * ChartUtils.applyChartWizardSetting followed by a lookup of the new object. The shape-model and
 * chart-sheet lookups call removeShape with the sheet's pane before returning a controller, while
 * the cell-based lookups return the cell value directly.
 */
package app.chart.props;

import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

import app.props.CellAddress;
import doc.edit.EditController;
import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.ShapeObjectUtils;
import app.api.chart.ChartContainer;
import app.ui.chart.ChartEntry;

import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Vector;

public class SheetPictureManager
        implements ChartContainer
{
    /**
     * Set only in the constructor; every method reads the active sheet from it afresh, so results
     * follow whichever sheet is active at call time.
     */
    private SpreadsheetView sheet;

    public SheetPictureManager(SpreadsheetView sheet)
    {
        this.sheet = sheet;
    }

    public SpreadsheetView getSheet()
    {
        return this.sheet;
    }

    /**
     * Tries three sources in order. If call(8) on the shape model returns a non-empty array, only
     * a single type 3 object counts, so two selected objects give null. If the array is null or
     * empty and the active sheet is a chart sheet, the sheet's chart editor is used, or a child
     * that is the only selected one, is type 3, is not in a group and holds an EditController.
     * Otherwise the active cell's object is used if it is an EditController.
     */
    @Override
    public ChartEntry getSelectedPicture()
    {
        EditController controller = null;
        SheetModel2 sheetModel = this.sheet.getActiveSheet();
        ISolidObject[] obj = (ISolidObject[]) this.sheet.getActiveSheet().getShapeModel().call(8, null);

        if ((obj != null) && (obj.length > 0))
        {
            if ((obj.length == 1) && (obj[0].getObjectType() == 3))
            {
                controller = (EditController) obj[0].getDataByPointer();
            }
        }
        else if (this.sheet.getActiveSheet().isChartSheet())
        {
            controller = this.sheet.getChartSheetEditor(sheetModel.getIndex());
            if (controller != null)
            {
                // When no child matches, the chart sheet editor itself stays as the result.
                ISolidObject[] childrens = ShapeObjectUtils.getSelectedChildren(controller.getChart().getSelectionModel().getSelectedObjects());
                if ((childrens != null) && (childrens.length == 1) && (childrens[0].getObjectType() == 3) && (childrens[0].isSelected()) && (childrens[0].getGroup() == null))
                {
                    if ((childrens[0].getDataByPointer() instanceof EditController))
                    {
                        controller = (EditController) childrens[0].getDataByPointer();
                    }
                }
            }
        }
        else
        {
            Object entry = sheetModel.getCellObject(sheetModel.getActiveRow(), sheetModel.getActiveColumn());
            if ((entry instanceof EditController))
            {
                controller = (EditController) entry;
            }
        }
        if (controller != null)
        {
            // Runs on every branch that produced a controller, using the pane of the active sheet.
            controller.removeShape(this.sheet.getSheetPane(sheetModel.getIndex()));
        }
        return (ChartEntry) controller;
    }

    @Override
    public ChartEntry getPictureByName(String name)
    {
        SheetModel2 sheetModel = this.sheet.getActiveSheet();

        return findPictureInSheet(sheetModel, name);
    }

    /**
     * Scans the array from call(1) in order and returns the first type 3 object whose show text
     * equals name exactly; a null sheet, a null name or an empty name returns null without
     * touching the shape model.
     */
    private ChartEntry findPictureInSheet(SheetModel2 sheetModel, String name)
    {
        if ((sheetModel == null) || (name == null) || (name.length() == 0))
        {
            return null;
        }

        ISolidObject[] objs = (ISolidObject[]) sheetModel.getShapeModel().call(1, null);

        if (objs != null)
        {
            int count = objs.length;
            for (int i = 0; i < count; i++)
            {
                if ((objs[i].getObjectType() == 3) && (name.equals(objs[i].getShowText())))
                {
                    EditController controller = (EditController) objs[i].getDataByPointer();
                    controller.removeShape(this.sheet.getSheetPane(sheetModel.getIndex()));

                    return (ChartEntry) controller;
                }
            }
        }

        return null;
    }

    /**
     * Reads the cell of the named sheet directly and returns its value only when it is an
     * EditController; this path makes no removeShape call, and an unknown sheet name gives null.
     */
    @Override
    public ChartEntry getPictureAtCell(String sheetName, int row, int col)
    {
        SheetModel2 sheetModel = findSheet(sheetName);

        if (sheetModel != null)
        {
            Object entry = sheetModel.getCellObject(row, col);

            if ((entry instanceof EditController))
            {
                return (ChartEntry) entry;
            }
        }

        return null;
    }

    /**
     * Only a chart sheet qualifies; a worksheet with the same name returns null.
     */
    @Override
    public ChartEntry getSheetPicture(String sheetName)
    {
        SheetModel2 sheetModel = findSheet(sheetName);

        if ((sheetModel != null) && (sheetModel.isChartSheet()))
        {
            EditController controller = this.sheet.getChartSheetEditor(sheetModel.getIndex());
            controller.removeShape(this.sheet.getSheetPane(sheetModel.getIndex()));

            return (ChartEntry) controller;
        }
        return null;
    }

    @Override
    public ChartEntry getPictureInSheet(String sheetName, String name)
    {
        return findPictureInSheet(findSheet(sheetName), name);
    }

    @Override
    public String getSelectedName()
    {
        ISolidObject obj = getSelectedObject();

        return obj != null ? obj.getShowText() : null;
    }

    /**
     * Looks the object up on the active sheet only, by its show text; after setName, the object is
     * also flagged as no longer carrying a default name. A null or empty new name, or an old name
     * with no match, changes nothing.
     */
    @Override
    public void renamePicture(String oldName, String newName)
    {
        if ((newName == null) || (newName.length() == 0))
        {
            return;
        }

        ISolidObject obj = findObjectByName(oldName);

        if (obj != null)
        {
            obj.setName(newName);
            obj.setIsDefaultName(false);
        }
    }

    /**
     * Here file is used as a sheet name and must match an existing sheet; a negative type or pos
     * returns null before any lookup. The wizard runs on the active sheet with 0 as its third
     * argument, the pane is updated, and the new object is read back through getSelectedObject.
     */
    @Override
    public ChartEntry insertPicture(int type, int pos, String file)
    {
        if ((type < 0) || (pos < 0))
        {
            return null;
        }

        SheetModel2 sheetModel = findSheet(file);

        if (sheetModel == null)
        {
            return null;
        }

        ChartUtils.applyChartWizardSetting(this.sheet.getActiveSheet(), type, pos, 0, file, null);

        if (sheetModel != null)
        {
            sheetModel.updatePane(sheetModel.getSheet().getActivePane());
        }

        ISolidObject pict = getSelectedObject();

        // a picture left at (1, 1) is centered in the visible pane
        if ((pict != null) && (pict.getX() == 1.0F) && (pict.getY() == 1.0F))
        {
            Rectangle rc = sheetModel.getSheet().getActivePane().getComponent().getBounds();
            // Example: a pane 800 wide and 600 tall with a 200 by 100 picture gives x = 300 and y
            // = 250, with the size unchanged.
            pict.setBounds((rc.width - pict.getWidth()) / 2, (rc.height - pict.getHeight()) / 2, pict.getWidth(), pict.getHeight());
        }

        if (pict != null)
        {
            EditController controller = (EditController) pict.getDataByPointer();

            controller.removeShape(this.sheet.getSheetPane(this.sheet.getActiveSheet().getIndex()));
            controller.getChart().setChanged(true);
            controller.getChart().refresh();
            controller.getChart().setEditing(false);

            return (ChartEntry) controller;
        }
        return null;
    }

    /**
     * Returns null when a sheet named file already exists. Otherwise the wizard runs with 2 as its
     * third argument, and the result comes from getSheetPicture, which gives null unless a chart
     * sheet of that name now exists.
     */
    @Override
    public ChartEntry addPictureToSheet(int type, int pos, String file)
    {
        if (findSheet(file) != null)
        {
            return null;
        }

        ChartUtils.applyChartWizardSetting(this.sheet.getActiveSheet(), type, pos, 2, file, null);

        return getSheetPicture(file);
    }

    /**
     * Builds a CellAddress from the named sheet's index and the given row and column, then runs
     * the wizard with 1 and that address in place of a name. It returns whatever object that cell
     * then holds, cast to ChartEntry.
     */
    @Override
    public ChartEntry insertPictureAtCell(int type, int pos, String file, int row, int col)
    {
        SheetModel2 sheetModel = findSheet(file);

        if (sheetModel == null)
        {
            return null;
        }

        CellAddress addr = new CellAddress();
        addr.setSheetIndex(sheetModel.getIndex());
        addr.setRow(row);
        addr.setColumn(col);

        ChartUtils.applyChartWizardSetting(this.sheet.getActiveSheet(), type, pos, 1, null, addr);

        return (ChartEntry) sheetModel.getCellObject(row, col);
    }

    /**
     * Source and target are both the active sheet, so the picture moves within that sheet.
     */
    @Override
    public void moveSelectedPicture(int row, int col)
    {
        SheetModel2 sheetModel = this.sheet.getActiveSheet();

        moveObjects(sheetModel, sheetModel, row, col);
    }

    /**
     * Moves from the active sheet to the sheet named sheetName; an unknown name leaves the target
     * null, and moveObjects then does nothing.
     */
    @Override
    public void movePictureInSheet(String sheetName, int row, int col)
    {
        SheetModel2 sheetModel = this.sheet.getActiveSheet();
        SheetModel2 targetSheet = findSheet(sheetName);

        moveObjects(sheetModel, targetSheet, row, col);
    }

    /**
     * Does nothing unless both sheets exist, row and col are non-negative, and the source's
     * call(8) array holds exactly one type 3 object; that one-element array is what
     * moveObjectsToCell receives.
     */
    private void moveObjects(SheetModel2 source, SheetModel2 target, int row, int col)
    {
        if ((source == null) || (target == null) || (row < 0) || (col < 0))
        {
            return;
        }

        ISolidObject[] obj = (ISolidObject[]) source.getShapeModel().call(8, null);

        if ((obj == null) || (obj.length != 1) || (obj[0].getObjectType() != 3))
        {
            return;
        }

        this.sheet.moveObjectsToCell(source, target, row, col, obj);
    }

    /**
     * Returns 0 when the call(8) array is not exactly one type 3 object.
     */
    @Override
    public int getCellPosition()
    {
        ISolidObject picture = getSelectedObject();

        if (picture != null)
        {
            return picture.getCellPosition();
        }

        return 0;
    }

    /**
     * Works like getCellPosition, but matches by show text on the active sheet; returns 0 when
     * nothing matches.
     */
    @Override
    public int getCellPositionByName(String name)
    {
        ISolidObject picture = findObjectByName(name);

        if (picture != null)
        {
            return picture.getCellPosition();
        }

        return 0;
    }

    @Override
    public void setCellPosition(int pos)
    {
        ISolidObject picture = getSelectedObject();

        if (picture != null)
        {
            picture.setCellPosition(pos);
        }
    }

    @Override
    public void setCellPositionByName(String name, int pos)
    {
        ISolidObject picture = findObjectByName(name);

        if (picture != null)
        {
            picture.setCellPosition(pos);
        }
    }

    @Override
    public void setPlaceholder(int row)
    {
    }

    /**
     * This and the other bounds and size setters find their object on the active sheet through
     * getSelectedObject or findObjectByName, and silently do nothing when none is found.
     */
    @Override
    public void setSelectedBounds(int x, int y, int width, int height)
    {
        ISolidObject picture = getSelectedObject();

        if (picture != null)
        {
            picture.setBounds(x, y, width, height);
        }
    }

    @Override
    public void setBoundsByName(String name, int x, int y, int width, int height)
    {
        ISolidObject picture = findObjectByName(name);

        if (picture != null)
        {
            picture.setBounds(x, y, width, height);
        }
    }

    @Override
    public void setSelectedSize(int width, int height)
    {
        ISolidObject picture = getSelectedObject();

        if (picture != null)
        {
            picture.setSize(width, height);
        }
    }

    @Override
    public void setSizeByName(String name, int width, int height)
    {
        ISolidObject picture = findObjectByName(name);

        if (picture != null)
        {
            picture.setSize(width, height);
        }
    }

    /**
     * Linear scan of the view's sheet list by exact, case-sensitive name; the first match wins,
     * and a null or empty name or a null list gives null.
     */
    private SheetModel2 findSheet(String sheetName)
    {
        if ((sheetName == null) || (sheetName.length() == 0))
        {
            return null;
        }

        Vector sheets = this.sheet.getSheets();

        if (sheets == null)
        {
            return null;
        }

        int count = sheets.size();

        for (int i = 0; i < count; i++)
        {
            SheetModel2 sheetModel = (SheetModel2) sheets.elementAt(i);

            if (sheetName.equals(sheetModel.getName()))
            {
                return sheetModel;
            }
        }

        return null;
    }

    // the single selected object of type 3 on the active sheet, if any
    private ISolidObject getSelectedObject()
    {
        // Unlike getSelectedPicture, this never looks inside a chart sheet's own selection; only
        // the active sheet's shape model is read.
        ISolidObject[] objs = (ISolidObject[]) this.sheet.getActiveSheet().getShapeModel().call(8, null);

        if ((objs != null) && (objs.length == 1) && (objs[0].getObjectType() == 3))
        {
            return objs[0];
        }

        return null;
    }

    // searches all objects of the active sheet for one of type 3 with the given name
    private ISolidObject findObjectByName(String name)
    {
        if ((name == null) || (name.length() == 0))
        {
            return null;
        }

        ISolidObject[] objs = (ISolidObject[]) this.sheet.getActiveSheet().getShapeModel().call(1, null);

        if (objs != null)
        {
            int count = objs.length;

            for (int i = 0; i < count; i++)
            {
                // When several objects share a show text, the first in array order wins.
                if ((objs[i].getObjectType() == 3) && (name.equals(objs[i].getShowText())))
                {
                    return objs[i];
                }

            }

        }

        return null;
    }

    /**
     * Collects charts, not controllers, into one Vector from three sources in turn: EditController
     * values in the cells of the sheet's active range, the sheet's chart editor with the objects
     * gathered from its shape layer, and every object from the shape model's call(1).
     */
    @Override
    public Vector getSheetPictures(String sheetName)
    {
        // Uses getSheetByName rather than findSheet, so null and empty names are not filtered out here.
        SheetModel2 sheetModel = this.sheet.getSheetByName(sheetName);

        if (sheetModel == null)
        {
            return null;
        }
        Vector result = new Vector();

        Iterator li = sheetModel.getActiveRange();

        while (li.hasNext())
        {
            CellData cell = (CellData) li.next();

            if ((cell.getValue() instanceof EditController))
            {
                result.add(((EditController) cell.getValue()).getChart());
            }

        }

        // When the editor is present, its own chart is added first, then its shape-layer objects
        // are walked: type 3 is added directly, type 22 is opened one level through getObjects,
        // and type 21 through getCurrentObjects, whose type 22 members are opened one level
        // further.
        EditController planeEidtor = sheetModel.getChartEditor();

        if (planeEidtor != null)
        {
            result.add(planeEidtor.getChart());

            ISolidObject[] objs = CommonKit.collectObjects(sheetModel.getShapeModel(), planeEidtor.getShapeLayer(), false);

            if (objs != null)
            {
                int count = objs.length;

                for (int i = 0; i < count; i++)
                {
                    if (objs[i].getObjectType() == 3)
                    {
                        result.add(((EditController) objs[i].getDataByPointer()).getChart());
                    }
                    else if (objs[i].getObjectType() == 22)
                    {
                        ISolidObject[] gobj = objs[i].getObjects();

                        if (gobj != null)
                        {
                            int c = gobj.length;

                            for (int ii = 0; ii < c; ii++)
                            {
                                if (gobj[ii].getObjectType() == 3)
                                {
                                    result.add(((EditController) gobj[ii].getDataByPointer()).getChart());
                                }
                            }
                        }
                    }
                    else if (objs[i].getObjectType() == 21)
                    {
                        ISolidObject[] gobj = objs[i].getCurrentObjects();

                        if (gobj != null)
                        {
                            int c = gobj.length;

                            for (int ii = 0; ii < c; ii++)
                            {
                                if (gobj[ii].getObjectType() == 3)
                                {
                                    result.add(((EditController) gobj[ii].getDataByPointer()).getChart());
                                }
                                else if (gobj[ii].getObjectType() == 22)
                                {
                                    ISolidObject[] aobj = gobj[ii].getObjects();

                                    if (aobj != null)
                                    {
                                        int cc = aobj.length;

                                        for (int iii = 0; iii < cc; iii++)
                                        {
                                            if (aobj[iii].getObjectType() == 3)
                                            {
                                                result.add(((EditController) aobj[iii].getDataByPointer()).getChart());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // In the second pass over the full shape model, a type 3 object is added directly. Any
        // other non-null object is opened one level with getObjects, and its type 3 members are
        // added from the last index down to the first.
        ISolidObject[] objs = (ISolidObject[]) sheetModel.getShapeModel().call(1, null);

        int count = objs == null ? 0 : objs.length;

        for (int i = 0; i < count; i++)
        {
            if (objs[i] != null)
            {
                if (objs[i].getObjectType() == 3)
                {
                    result.add(((EditController) objs[i].getDataByPointer()).getChart());
                }
                else
                {

                    ISolidObject[] objss = objs[i].getObjects();
                    if (objss != null)
                    {
                        for (int ii = objss.length - 1; ii >= 0; ii--)
                        {
                            if ((objss[ii] != null) && (objss[ii].getObjectType() == 3))
                            {
                                result.add(((EditController) objss[ii].getDataByPointer()).getChart());
                            }
                        }
                    }
                }
            }
        }
        // Callers get null, not an empty Vector, when no chart was found.
        return result.size() > 0 ? result : null;
    }
}
