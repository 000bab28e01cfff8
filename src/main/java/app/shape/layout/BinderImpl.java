/*
 * Static helpers for a layout-driven shape ("JalsaLio"), grouped into four kinds. Selection
 * helpers route selection through the app's CommandRunner. Fill helpers (picture from a chooser,
 * pasted image data, style-based fills) build a new attribute index in the shape's shared
 * AttrTable, set it, invalidate the fill info, then notify and synchronize the mediator, and carry
 * old and new indices in a FillAttributeAction. Integer tables keyed by layout type decide whether
 * add, promote, demote and move apply; each of those checks isFlatLayout before its own switch.
 * Recursive routines walk a node's assistants and employees, bind each to a child drawing surface,
 * and reapply list attributes to node text.
 */
package app.shape.layout;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import app.doc.util.TextEditor;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.ShapeSnapshot;
import shape.undo.FillAttributeAction;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.layout4.CommandRunner;

import game.commonkit.CellAttributes3;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.image.ImageSaver;
import emo.commonkit.image.ImageUtils;
import emo.doors.AttrTable;

import java.awt.Color;
import java.awt.Image;
import java.io.File;
import app.jalsalio.JalsaLioData;
import emo.doors.DoorData;
import emo.interfaces.graphics.SolidContentInterface;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

/**
 * Holds no fields and only static methods, so every call depends only on its arguments and the
 * objects they reach.
 */
public class BinderImpl
{
    /**
     * A null selection does nothing. Otherwise the CommandRunner of the selection's app handles
     * it; when none exists, a shared helper handles it instead. Both paths pass false as the last
     * argument.
     */
    public static void selectObject(IShapeMediator shapeMediator, ISolidObject selection)
    {
        if (selection == null)
            return;
        // The runner is found through the selection's sheet, its binder and the binder's app, so
        // the selection must already belong to a sheet.
        CommandRunner runner = CommandRunner.getInstance(selection.getCellObjectSheet().getBinder().getApp());
        if (runner != null)
        {
            runner.onSelect(shapeMediator, selection, false);
            return;
        }
        else
        {
            // The fallback helper is created once and kept in the static
            // CommandRunner.sharedHelper, so later calls without a runner reuse the same instance.
            if(CommandRunner.sharedHelper == null)
                CommandRunner.sharedHelper = new LayoutUtil();
            CommandRunner.sharedHelper.onSelect(selection, shapeMediator, false);
            return;
        }
    }

    /**
     * Lays the shape out again with the app's runner, then applies styles through a new
     * ActionTarget wrapping the same shape; both steps use the mediator taken from appContext2.
     */
    public static void updateJalsaLio(JalsaLioShape jalsaLio, AppContext2 appContext2)
    {
        IShapeMediator shapeMediator = appContext2.getMediator();
        relayout(jalsaLio, null, shapeMediator, CommandRunner.getInstance(appContext2));
        applyStyles(jalsaLio, 0, new ActionTarget(jalsaLio), shapeMediator, null);
    }

    /**
     * Uses the mediator's current canvas and falls back to the active view's selected canvas when
     * there is none.
     */
    public static JalsaLioShape getCurrentJalsaLio(IShapeMediator shapeMediator)
    {
        ISolidObject selection = shapeMediator.getCurrentCanvas();
        if (selection == null)
            selection = shapeMediator.getMainControl().getActiveView().objectInfo.getSelectJalsaLioCanvas(null);
        // The cast relies on isJalsaLio() being true only for JalsaLioShape instances; any other
        // selection, or none, gives null.
        if (selection != null && selection.isJalsaLio())
        {
            return (JalsaLioShape)selection;
        } else
        {
            return null;
        }
    }

    /**
     * Selects the shape, asks the user for an image file, and turns the shape's fill into a
     * picture fill from the first chosen file.
     */
    protected static ActionList fillWithPicture(IShapeMediator shapeMediator, ISolidObject selection)
    {
        shapeMediator.select(selection, true);
        AppContext2 appContext2 = selection.getCellObjectSheet().getBinder().getApp();
        String filenames[] = ImageUtils.chooseFilesInFrame(appContext2, appContext2.getMainFrame(), "\u63D2\u5165\u56FE\u7247", false);
        // A cancelled or empty choice only resynchronizes the mediator and returns null, so no
        // edit is produced.
        if(filenames == null || filenames.length < 1)
        {
            shapeMediator.synchronizeState(new ISolidObject[] {
                selection
            });
            return null;
        }
        String image = filenames[0];
        // The old fill index and the two fill values are read before the fill index changes, so
        // the values can be put back afterwards and the old index can go into the undo action.
        int oldFillAttrs = selection.getFillAttLib();
        int fillValueIndex = ((ShapeObject)selection).getFillAttValue1();
        int oldShadingIndex = ((ShapeObject)selection).getFillAttValue2();
        // The new index comes from three calls on the shared table with the same key: encode the
        // image path into a label based on the old fill record, set the text flag to 1, then set
        // attribute -213 to 1. Each call takes the previous index and returns a new one.
        int labelAttrs = CellAttributes3.encodeLabel(selection.getShareAttLib(), 268435479, oldFillAttrs, image, -1, 0);
        labelAttrs = CellAttributes3.setTextFlag(selection.getShareAttLib(), 268435479, labelAttrs, 1);
        int newFillAttrs = selection.getShareAttLib().setAttribute(268435479, labelAttrs, -213, 1);
        selection.setFillAttLib(newFillAttrs);
        // Every selected child that is a JalsaLio shape is marked for smart fill change; null
        // entries and other shapes are skipped.
        ISolidObject[] selectedArts = ShapeObjectUtils.getSelectedChildren(appContext2.getMediator().getSelectedObjects());
        if (selectedArts != null)
        {
            ISolidObject objects[] = selectedArts;
            int length = objects.length;
            for (int i = 0; i < length; i++)
            {
                ISolidObject selectedArt = objects[i];
                if (selectedArt != null && selectedArt.isJalsaLio())
                    selectedArt.setSmartChangeFill(true);
            }

        }
        // The cached fill is invalidated so it is rebuilt from the new index.
        selection.getFillInfo().invalidate();
        // The saved fill values are restored only when the first one is non-negative, and the fill
        // is invalidated again because restoring changes it.
        if (fillValueIndex >= 0)
        {
            ((ShapeObject)selection).setFillAttValues(fillValueIndex, oldShadingIndex);
            ((ShapeObject)selection).getFillInfo().invalidate();
        }
        // The change event (with -1) is fired before the state is synchronized, both for this one
        // shape.
        shapeMediator.fireChangeEvent(new ISolidObject[] {
            selection
        }, -1);
        shapeMediator.synchronizeState(new ISolidObject[] {
            selection
        });
        // The returned action holds the old and new fill indices; this method does not add it to
        // any undo list itself.
        return new FillAttributeAction(shapeMediator, selection, oldFillAttrs, newFillAttrs);
    }

    /**
     * Accepts an Image (saved to a PNG file first), a path String or a File. Any other data, a
     * null path, or no target objects returns false with nothing changed.
     */
    public static boolean pasteImageFill(TextEditor editor, IShapeMediator shapeMediator, Object data, ISolidObject editObjects[], CommandRunner runner, String actionName, CompoundEdit ce)
    {
        String localFileName = null;
        if(data instanceof Image)
            localFileName = ImageSaver.saveAsPng((Image)data);
        else
        if(data instanceof String)
            localFileName = (String)data;
        else
        if(data instanceof File)
            localFileName = ((File)data).getPath();
        if(localFileName == null || editObjects == null || editObjects.length < 1)
            return false;
        // The compound edit starts with a snapshot of the targets; a FillAttributeAction for each
        // object is appended in the loop.
        CompoundEdit act = new BarcodeEditCommand(shapeMediator, editObjects, editObjects, true);
        act.addEdit(new ShapeSnapshot(shapeMediator, editObjects, 10, true));
        // The first object's fill index is the base for every object's new fill, and it is also
        // recorded as the old index in each object's action.
        int realFillAttrs = editObjects[0].getFillAttLib();
        for(int i = 0; i < editObjects.length; i++)
        {
            // Each target must be a ShapeObject for this cast to succeed.
            ShapeObject editObject = (ShapeObject)editObjects[i];
            int fillValueIndex = editObject.getFillAttValue1();
            int oldShadingIndex = editObject.getFillAttValue2();
            int newFillAttrs = CellAttributes3.encodeLabel(editObject.getShareAttLib(), 268435479, realFillAttrs, localFileName, -1, 0);
            newFillAttrs = CellAttributes3.setTextFlag(editObject.getShareAttLib(), 268435479, newFillAttrs, 1);
            // The extra -213 attribute step runs only when there is no mediator or no current
            // canvas; with a current canvas, the label with its text flag is used as it is.
            if(shapeMediator != null && shapeMediator.getCurrentCanvas() != null)
            {
                shapeMediator.getCurrentCanvas().getJalsaLio_Type();
                if(shapeMediator.getCurrentCanvas().isJalsaLio()) {}
            } else
                newFillAttrs = editObject.getShareAttLib().setAttribute(268435479, newFillAttrs, -213, 1);
            editObject.setFillAttLib(newFillAttrs);
            editObject.getFillInfo().invalidate();
            // Unlike fillWithPicture, every pasted target is marked for smart fill change,
            // whatever its kind.
            editObject.setSmartChangeFill(true);
            if(fillValueIndex >= 0)
            {
                editObject.setFillAttValues(fillValueIndex, oldShadingIndex);
                editObject.getFillInfo().invalidate();
            }
            act.addEdit(new FillAttributeAction(shapeMediator, editObject, realFillAttrs, newFillAttrs));
        }

        shapeMediator.fireChangeEvent(editObjects, -1);
        shapeMediator.synchronizeState(editObjects);
        // The compound edit is closed before it is registered anywhere.
        act.end();
        // With no editor, or with an explicit action name, the edit goes to the model's
        // undoable-edit listeners under that name (a fixed default when the name is null).
        // Otherwise it joins ce when one is given, or else the editor's own edit list.
        if(editor == null || actionName != null)
        {
            if(actionName == null)
                actionName = "\u7C98\u8D34";
            shapeMediator.getModel().fireUndoableEditUpdate(act, actionName);
        } else
        if(ce != null)
            ce.addEdit(act);
        else
            editor.addEdit(act, null);
        // runner must be non-null here; flag 12 is set after every successful paste.
        runner.setFlag(12, true);
        if(editor != null)
            editor.setInFocus(false);
        return true;
    }

    /**
     * Node types 4 and 6 that already carry content are left alone and give false. Other nodes get
     * fill indices from the ActionTarget, which applyFill then uses.
     */
    protected static boolean applyStyleFill(IShapeMediator shapeMediator, ISolidObject selection, ActionTarget changePane, ActionList actionList)
    {
        int type = selection.getJalsaLio_NodeType();
        if((type == 4 || type == 6) && selection.getDataByPointer() != null)
        {
            return false;
        } else
        {
            int data[] = changePane.getStyleIndices(selection);
            return applyFill(shapeMediator, data, selection, changePane, actionList);
        }
    }

    /**
     * Starts from a blank label (no base record, no path). A null data array leaves that blank
     * fill in place; otherwise the fill type picks how the label is filled. Only type-4 nodes with
     * content are skipped at this level.
     */
    protected static boolean applyFill(IShapeMediator shapeMediator, int data[], ISolidObject selection, ActionTarget changePane, ActionList actionList)
    {
        int selectionType = selection.getJalsaLio_NodeType();
        if(selectionType == 4 && selection.getDataByPointer() != null)
            return false;
        AttrTable table = selection.getShareAttLib();
        int previousFillAttrs = selection.getFillAttLib();
        int fillAttRow = selection.getFillAttRow();
        int newFillAttrs = CellAttributes3.encodeLabel(table, 268435479, -1, null, -1, 0);
        if(data != null)
        {
            int fillType = changePane.getFillType(selection, data[0], data[1], data[2]);
            // Fill types below 1 copy the node's existing fill info onto the blank label, 1 sets a
            // solid color, 2 builds a gradient. Any larger value keeps the blank label.
            if(fillType < 1)
            {
                newFillAttrs = selection.getFillInfo().applyTo(table, fillAttRow, newFillAttrs, false);
            } else
            if(fillType == 1)
            {
                Color color = changePane.getFillColor(selection, data[0], data[1], data[2]);
                newFillAttrs = CellAttributes3.setFillColor(table, fillAttRow, newFillAttrs, color);
                // Only non-opaque colors get a transparency, as a percentage: alpha 128 gives
                // (255-128)/255*100 = 49.8, truncated to 49. Alpha 255 or a null color leave it
                // unset.
                if(color != null && color.getAlpha() != 255)
                    newFillAttrs = CellAttributes3.setTransparency(table, fillAttRow, newFillAttrs, (int)(((float)(255 - color.getAlpha()) / 255F) * 100F));
            } else
            if(fillType == 2)
            {
                Color cols[] = changePane.getGradientColors(selection, data[0], data[1], data[2]);
                float pos[] = changePane.getGradientPositions(data[0], data[1], data[2]);
                int flags[] = new int[3];
                // Shading index, pattern bits, border width and border offset are set in turn
                // before the gradient is encoded, each call building on the index returned by the
                // one before.
                newFillAttrs = CellAttributes3.setShadingIndex(table, fillAttRow, newFillAttrs, 0);
                newFillAttrs = CellAttributes3.setPatternBits(table, fillAttRow, newFillAttrs, flags);
                newFillAttrs = CellAttributes3.setBorderWidth(table, fillAttRow, newFillAttrs, 0);
                newFillAttrs = CellAttributes3.setBorderOffset(table, fillAttRow, newFillAttrs, 270);
                newFillAttrs = CellAttributes3.encodeGradient(table, fillAttRow, newFillAttrs, 2, cols, pos, 0, 0, 0, 0);
            }
        }
        // The edit goes onto the caller's actionList rather than being fired, so the caller
        // decides when the list is committed.
        selection.setFillAttLib(newFillAttrs);
        actionList.addEdit(new FillAttributeAction(shapeMediator, selection, previousFillAttrs, newFillAttrs));
        return true;
    }

    /**
     * For the listed types the result is true only when the parent type is 0 and the position is
     * past the first. Type 114 compares the parent type with the position: parentType 1 at
     * position 2 gives true, at position 1 it gives false.
     */
    protected static boolean isFirstInBranch(int type, int posInParent, int parentType)
    {
        switch(type)
        {
        default:
            return false;

        case 7: // '\007'
        case 9: // '\t'
        case 10: // '\n'
        case 26: // '\032'
        case 46: // '.'
        case 11: // '\013'
        case 24: // '\030'
        case 40: // '('
        case 29: // '\035'
        case 42: // '*'
        case 6: // '\006'
            return parentType == 0 && posInParent > 0;

        case 114:
            return parentType < posInParent && posInParent > 0;
        }
    }

    /**
     * True for fixed layouts (88 to 97) and for 83, 84, 87 and 107. The explicit cases 108 to 132
     * fall through to the default false.
     */
    protected static boolean isSpecialLayout(int type)
    {
        if(isFixedLayout(type))
            return true;
        switch(type)
        {
        case 107:
        case 87:
        case 83: // 'S'
        case 84: // 'T'
            return true;

        case 108:
        case 109:
        case 110:
        case 111:
        case 112:
        case 113:
        case 114:
        case 115:
        case 116:
        case 117:
        case 118:
        case 119:
        case 120:
        case 121:
        case 122:
        case 123:
        case 124:
        case 125:
        case 126:
        case 127:
        case 128:
        case 129:
        case 130:
        case 131:
        case 132:
        default:
            return false;
        }
    }

    /**
     * True for types 88 to 97 inclusive and false for everything else.
     */
    protected static boolean isFixedLayout(int type)
    {
        switch(type)
        {
        default:
            return false;

        case 88: // 'X'
        case 89: // 'Y'
        case 90: // 'Z'
        case 91: // '['
        case 92: // '\\'
        case 93: // ']'
        case 94: // '^'
        case 95: // '_'
        case 96: // '`'
        case 97: // 'a'
            return true;
        }
    }

    /**
     * Most types need more than one child; the default needs at least one, 35 and 87 need three,
     * and 4 needs four. For type 53, one child is enough when parentType > 1: numChildren 1 with
     * parentType 2 gives true, with parentType 1 false.
     */
    protected static boolean canAddAfter(int type, int numChildren, int parentType)
    {
        switch(type)
        {
        default:
            return numChildren > 0;

        case 35: // '#'
        case 87: // 'W'
            return numChildren > 2;

        case 99: // 'c'
            return numChildren > 1;

        case 53: // '5'
            return numChildren > 1 || numChildren == 1 && parentType > 1;

        case 30: // '\036'
        case 114:
            return numChildren > 1;

        case 83: // 'S'
        case 84: // 'T'
        case 85: // 'U'
        case 98: // 'b'
        case 106: // 'j'
        case 107: // 'k'
            return numChildren > 1;

        case 82: // 'R'
            return numChildren > 1;

        case 47: // '/'
        case 29: // '\035'
        case 52: // '4'
        case 57: // '9'
            return numChildren > 1;

        case 15: // '\017'
        case 34: // '"'
            return numChildren > 1;

        case 8: // '\b'
            return numChildren > 1;

        case 4: // '\004'
            return numChildren > 3;

        case 88: // 'X'
        case 89: // 'Y'
        case 90: // 'Z'
        case 91: // '['
        case 92: // '\\'
        case 94: // '^'
        case 95: // '_'
        case 96: // '`'
            // Fixed layouts other than 93 and 97 never allow it; 93 and 97 need a non-zero parent
            // type and at least one child.
            return false;

        case 93: // ']'
        case 97: // 'a'
            return parentType != 0 && numChildren > 0;

        case 11: // '\013'
        case 22: // '\026'
            return numChildren > 1;

        case 36: // '$'
            return false;

        case 51: // '3'
            return numChildren > 1;
        }
    }

    /**
     * The default needs at least one child; the listed types never allow it. For 93 and 97 only
     * the parent type matters, so even zero children give true when parentType is not 0.
     */
    protected static boolean canAddBefore(int type, int numChildren, int parentType)
    {
        switch(type)
        {
        default:
            return numChildren > 0;

        case 83: // 'S'
        case 84: // 'T'
        case 87: // 'W'
        case 107: // 'k'
            return false;

        case 99: // 'c'
            return false;

        case 8: // '\b'
        case 22: // '\026'
        case 34: // '"'
        case 35: // '#'
        case 47: // '/'
        case 52: // '4'
        case 57: // '9'
            return false;

        case 53: // '5'
            return false;

        case 88: // 'X'
        case 89: // 'Y'
        case 90: // 'Z'
        case 91: // '['
        case 92: // '\\'
        case 94: // '^'
        case 95: // '_'
        case 96: // '`'
            return false;

        case 82: // 'R'
            return false;

        case 93: // ']'
        case 97: // 'a'
            return parentType != 0;

        case 4: // '\004'
            return false;
        }
    }

    /**
     * Flat layouts give 0 before the switch. By default a positive count gives 0; otherwise
     * indexInParent >= 1 gives 1 and 0 gives 2. Type 87 gives 0 for three or more objects, 4 for
     * exactly two and -1 below. Type 53 gives 3 for zero objects or for one with data below 2, so
     * one object with data 2 gives 0.
     */
    protected static int getAddShapeState(int type, int numSolidObjects, int index, int indexInParent, int data)
    {
        if(isFlatLayout(type))
            return 0;
        switch(type)
        {
        default:
            return numSolidObjects <= 0 ? indexInParent >= 1 ? 1 : 2 : 0;

        case 62: // '>'
        case 11: // '\013'
        case 22: // '\026'
        case 29: // '\035'
        case 51: // '3'
        case 52: // '4'
        case 30: // '\036'
        case 82: // 'R'
        case 15: // '\017'
        case 57: // '9'
        case 34: // '"'
        case 98: // 'b'
        case 101: // 'e'
        case 106: // 'j'
        case 54: // '6'
        case 83: // 'S'
        case 84: // 'T'
        case 85: // 'U'
        case 107: // 'k'
        case 114:
            return numSolidObjects <= 0 ? -1 : 0;

        case 35: // '#'
        case 47: // '/'
            return numSolidObjects < 2 ? -1 : 0;

        case 4: // '\004'
            return numSolidObjects < 3 ? -1 : 0;

        case 87: // 'W'
            return numSolidObjects <= 2 ? numSolidObjects != 2 ? -1 : 4 : 0;

        case 53: // '5'
            return numSolidObjects == 0 || numSolidObjects == 1 && data < 2 ? 3 : 0;

        case 36: // '$'
        case 88: // 'X'
        case 89: // 'Y'
        case 90: // 'Z'
        case 91: // '['
        case 92: // '\\'
        case 94: // '^'
        case 95: // '_'
        case 96: // '`'
        case 99: // 'c'
            return -1;

        case 8: // '\b'
            return numSolidObjects != 0 ? numSolidObjects != 1 ? 0 : 3 : 2;

        case 93: // ']'
        case 97: // 'a'
            return data > 0 ? 0 : -1;

        case 105: // 'i'
        case 110: // 'n'
        case 113: // 'q'
        case 115: // 's'
            return 0;
        }
    }

    /**
     * Zero objects give -1 before anything else, so the flat check and the switch only see
     * non-zero counts. Flat layouts then give 1 for a count of at most one and 0 otherwise.
     */
    protected static int getPromoteState(int type, int numSolidObjects, int index, int indexInParent, int data)
    {
        if(numSolidObjects == 0)
            return -1;
        if(isFlatLayout(type))
            return numSolidObjects <= 1 ? 1 : 0;
        switch(type)
        {
        default:
            return numSolidObjects <= 1 ? 2 : 0;

        case 36: // '$'
        case 88: // 'X'
        case 89: // 'Y'
        case 90: // 'Z'
        case 91: // '['
        case 92: // '\\'
        case 94: // '^'
        case 95: // '_'
        case 96: // '`'
            return 6;

        case 6: // '\006'
        case 7: // '\007'
        case 9: // '\t'
        case 10: // '\n'
        case 24: // '\030'
        case 26: // '\032'
        case 40: // '('
        case 46: // '.'
            return numSolidObjects <= 1 ? 4 : 0;

        case 47: // '/'
            return numSolidObjects <= 2 ? numSolidObjects == 2 ? 2 : 5 : 0;

        case 62: // '>'
            return numSolidObjects <= 1 ? 2 : 0;

        case 93: // ']'
        case 97: // 'a'
            // Data 0 gives 6 whatever the count; otherwise a count of at most one gives 1, larger
            // counts 0.
            return data != 0 ? numSolidObjects <= 1 ? 1 : 0 : 6;

        case 82: // 'R'
        case 83: // 'S'
        case 84: // 'T'
        case 85: // 'U'
        case 107: // 'k'
            // A count of 2 gives 1, a count of 1 gives 5, larger counts give 0.
            return numSolidObjects <= 2 ? numSolidObjects == 2 ? 1 : numSolidObjects != 1 ? 2 : 5 : 0;

        case 99: // 'c'
            return numSolidObjects <= 3 ? numSolidObjects == 3 ? 2 : 5 : 0;

        case 11: // '\013'
        case 15: // '\017'
        case 29: // '\035'
        case 30: // '\036'
        case 51: // '3'
        case 98: // 'b'
        case 106: // 'j'
            return numSolidObjects <= 2 ? numSolidObjects == 2 ? 1 : 3 : 0;

        case 8: // '\b'
        case 22: // '\026'
        case 34: // '"'
        case 52: // '4'
        case 57: // '9'
            return numSolidObjects <= 2 ? numSolidObjects == 2 ? 1 : 5 : 0;

        case 4: // '\004'
        case 35: // '#'
            // The limit is 4 for type 4 and 3 for type 35. Reaching the limit gives 1, staying
            // below it 5, exceeding it 0: for type 4, counts 4, 2 and 5 give 1, 5 and 0.
            return numSolidObjects <= (type != 4 ? 3 : 4) ? numSolidObjects != (type == 4 ? 4 : 3) ? 5 : 1 : 0;

        case 87: // 'W'
            // Counts 3, 2 and 1 give 1, 3 and 5; four or more give 0.
            return numSolidObjects <= 3 ? numSolidObjects == 3 ? 1 : numSolidObjects != 2 ? numSolidObjects != 1 ? 2 : 5 : 3 : 0;

        case 53: // '5'
            // Count 1 gives 5 when data <= 1 and 2 otherwise. Count 2 gives 1 when data <= 1 and 0
            // otherwise. Counts above 2 give 0: data 3 with one object gives 2.
            return numSolidObjects <= 2 && (numSolidObjects != 2 || data <= 1) ? numSolidObjects != 2 ? numSolidObjects != 1 || data <= 1 ? numSolidObjects != 1 ? 5 : 5 : 2 : 1 : 0;

        case 105: // 'i'
        case 113: // 'q'
        case 115: // 's'
            return numSolidObjects <= 1 ? 1 : 0;

        case 114:
            // Count 2 gives 1, count 1 gives 7, larger counts 0.
            return numSolidObjects <= 2 ? numSolidObjects == 2 ? 1 : 7 : 0;

        case 110:
            return 1;
        }
    }

    /**
     * A first item (index 0) gives -1 before any type check. Flat layouts then give 1 for no
     * objects and 0 otherwise.
     */
    protected static int getDemoteState(int type, int numSolidObjects, int index, int indexInParent, int data)
    {
        if(index == 0)
            return -1;
        if(isFlatLayout(type))
            return numSolidObjects <= 0 ? 1 : 0;
        switch(type)
        {
        case 36: // '$'
        case 88: // 'X'
        case 89: // 'Y'
        case 90: // 'Z'
        case 91: // '['
        case 92: // '\\'
        case 94: // '^'
        case 95: // '_'
        case 96: // '`'
            return 6;

        case 6: // '\006'
        case 7: // '\007'
        case 9: // '\t'
        case 10: // '\n'
        case 24: // '\030'
        case 26: // '\032'
        case 40: // '('
        case 46: // '.'
            return numSolidObjects < 1 ? 4 : 0;

        case 110:
            return numSolidObjects <= 0 ? 1 : 0;

        case 47: // '/'
            return numSolidObjects <= 1 ? numSolidObjects != 1 ? 5 : 2 : 0;

        case 62: // '>'
            return numSolidObjects <= 0 ? 2 : 0;

        case 107: // 'k'
        case 82: // 'R'
        case 83: // 'S'
        case 84: // 'T'
        case 85: // 'U'
            return numSolidObjects <= 1 ? numSolidObjects != 1 ? 5 : 1 : 0;

        case 87: // 'W'
            return numSolidObjects <= 2 ? numSolidObjects != 2 ? 5 : 1 : 0;

        case 11: // '\013'
        case 29: // '\035'
            return numSolidObjects <= 1 ? numSolidObjects != 1 ? 8 : 1 : 0;

        case 15: // '\017'
        case 30: // '\036'
        case 51: // '3'
        case 98: // 'b'
        case 106: // 'j'
            return numSolidObjects <= 1 ? numSolidObjects != 1 ? 3 : 1 : 0;

        case 8: // '\b'
        case 22: // '\026'
        case 34: // '"'
        case 52: // '4'
        case 57: // '9'
            return numSolidObjects <= 1 ? numSolidObjects != 1 ? 5 : 1 : 0;

        case 4: // '\004'
        case 35: // '#'
        case 99: // 'c'
            // The limit is 3 for type 4 and 2 for types 35 and 99, one less than in
            // getPromoteState. Reaching it gives 1, below 5, above 0.
            return numSolidObjects <= (type != 4 ? 2 : 3) ? numSolidObjects != (type == 4 ? 3 : 2) ? 5 : 1 : 0;

        case 53: // '5'
            // Zero objects give 5. One object gives 1 when data <= 1 and 0 otherwise; more objects
            // give 0.
            return numSolidObjects <= 1 && (numSolidObjects != 1 || data <= 1) ? numSolidObjects != 1 ? 5 : 1 : 0;

        case 105: // 'i'
        case 113: // 'q'
        case 115: // 's'
            return numSolidObjects <= 0 ? 1 : 0;

        case 114:
            // Zero objects give 7, one gives 1, more give 0.
            return numSolidObjects != 0 ? numSolidObjects != 1 ? 0 : 1 : 7;

        case 93: // ']'
        case 97: // 'a'
            // Data 0, or data 1 with no objects, gives 6. Otherwise no objects gives 1 and any
            // objects 0: data 2 with none gives 1, data 1 with three gives 0.
            return data != 0 && (data != 1 || numSolidObjects != 0) ? numSolidObjects != 0 ? 0 : 1 : 6;

        case 2: // '\002'
        case 5: // '\005'
        case 14: // '\016'
        case 17: // '\021'
        case 18: // '\022'
        case 25: // '\031'
        case 28: // '\034'
        case 33: // '!'
        case 43: // '+'
        case 49: // '1'
        default:
            // Types 17, 18 and 43 are listed here but are flat layouts, so the earlier flat check
            // answers for them (1 or 0, never 2).
            return numSolidObjects >= 1 ? 0 : 2;
        }
    }

    /**
     * The listed types give true. The explicit false cases match the default, so any unlisted type
     * is false too.
     */
    protected static boolean isPictureLayout(int type)
    {
        switch(type)
        {
        case 3: // '\003'
        case 6: // '\006'
        case 11: // '\013'
        case 12: // '\f'
        case 16: // '\020'
        case 23: // '\027'
        case 26: // '\032'
        case 42: // '*'
        case 46: // '.'
        case 61: // '='
        case 63: // '?'
        case 71: // 'G'
        case 110:
        case 116: // 't'
        case 117: // 'u'
        case 118: // 'v'
        case 119: // 'w'
        case 121: // 'y'
        case 122: // 'z'
        case 123: // '{'
        case 124: // '|'
        case 125: // '}'
        case 126: // '~'
        case 129: // '\201'
        case 131: // '\203'
        case 132: // '\204'
            return true;

        case 109:
        case 111:
        case 112:
        case 113:
        case 114:
        case 115:
        case 120:
        case 127:
        case 128:
        case 130:
        default:
            return false;
        }
    }

    /**
     * Groups a few types into categories 1 to 3; every other type, including negatives, falls to
     * 0.
     */
    protected static int getLayoutCategory(int type)
    {
        switch(type)
        {
        case 10: // '\n'
        case 38: // '&'
        case 39: // '\''
        case 41: // ')'
        case 58: // ':'
        case 133:
            return 1;

        case 13: // '\r'
        case 130:
            return 2;

        case 120:
            return 3;
        }
        return 0;
    }

    /**
     * In background mode the first index gives -1. Otherwise an index at or past data - 1 gives
     * -1: with data 5, index 4 gives -1 while index 3 goes on to the flat check and the switch.
     */
    protected static int getMoveState(int type, int numSolidObjects, int index, boolean background, int data, int parentType)
    {
        if(index == 0 && background)
            return -1;
        if(index >= data - 1 && !background)
            return -1;
        if(isFlatLayout(type))
            return numSolidObjects <= 0 ? 1 : 0;
        switch(type)
        {
        default:
            return numSolidObjects >= 1 ? 0 : 1;

        case 88: // 'X'
        case 89: // 'Y'
        case 90: // 'Z'
        case 91: // '['
        case 92: // '\\'
        case 94: // '^'
        case 95: // '_'
        case 96: // '`'
            return 1;

        case 4: // '\004'
        case 35: // '#'
        case 87: // 'W'
        case 99: // 'c'
            // The limit is 3 for type 4 and 2 for 35, 87 and 99; counts at or below it give 1,
            // larger counts 0.
            return numSolidObjects <= (type != 4 ? 2 : 3) ? 1 : 0;

        case 83: // 'S'
        case 84: // 'T'
        case 85: // 'U'
        case 98: // 'b'
        case 106: // 'j'
        case 114:
            return numSolidObjects <= 1 ? 1 : 0;

        case 15: // '\017'
            return numSolidObjects <= 1 ? 1 : 0;

        case 82: // 'R'
        case 107: // 'k'
            return numSolidObjects <= 1 ? 1 : 0;

        case 47: // '/'
            return numSolidObjects < 2 ? 1 : 0;

        case 29: // '\035'
            return numSolidObjects <= 1 ? 1 : 0;

        case 8: // '\b'
        case 52: // '4'
        case 57: // '9'
            return numSolidObjects <= 1 ? 1 : 0;

        case 11: // '\013'
            return numSolidObjects <= 1 ? 1 : 0;

        case 22: // '\026'
            return numSolidObjects <= 1 ? 1 : 0;

        case 105: // 'i'
        case 113: // 'q'
        case 115: // 's'
            return numSolidObjects <= 0 ? 1 : 0;

        case 30: // '\036'
        case 34: // '"'
        case 51: // '3'
            return numSolidObjects <= 1 ? 1 : 0;

        case 53: // '5'
            // Zero objects give 1; one object gives 1 only when parentType <= 1, so parentType 2
            // gives 0.
            return numSolidObjects <= 1 && (numSolidObjects != 1 || parentType <= 1) ? 1 : 0;

        case 93: // ']'
        case 97: // 'a'
            return 1;

        case 36: // '$'
            return 1;
        }
    }

    /**
     * Each add, promote, demote and move check calls this first, so a type listed here never
     * reaches its own case in those switches. Types 110, 116, 117, 120, 122, 127 and 131 are
     * listed only to fall to the default false.
     */
    protected static boolean isFlatLayout(int type)
    {
        switch(type)
        {
        case 1: // '\001'
        case 3: // '\003'
        case 16: // '\020'
        case 17: // '\021'
        case 18: // '\022'
        case 19: // '\023'
        case 20: // '\024'
        case 21: // '\025'
        case 27: // '\033'
        case 31: // '\037'
        case 32: // ' '
        case 37: // '%'
        case 38: // '&'
        case 41: // ')'
        case 43: // '+'
        case 48: // '0'
        case 50: // '2'
        case 55: // '7'
        case 56: // '8'
        case 59: // ';'
        case 60: // '<'
        case 61: // '='
        case 63: // '?'
        case 64: // '@'
        case 65: // 'A'
        case 66: // 'B'
        case 67: // 'C'
        case 68: // 'D'
        case 70: // 'F'
        case 71: // 'G'
        case 72: // 'H'
        case 73: // 'I'
        case 74: // 'J'
        case 75: // 'K'
        case 76: // 'L'
        case 77: // 'M'
        case 78: // 'N'
        case 79: // 'O'
        case 80: // 'P'
        case 81: // 'Q'
        case 100: // 'd'
        case 102: // 'f'
        case 103: // 'g'
        case 104: // 'h'
        case 109:
        case 111:
        case 112:
        case 118: // 'v'
        case 119: // 'w'
        case 121: // 'y'
        case 123: // '{'
        case 124: // '|'
        case 125: // '}'
        case 126: // '~'
        case 128: // '\200'
        case 129: // '\201'
        case 130: // '\202'
        case 132: // '\204'
        case 133:
        case 134:
            return true;

        case 110:
        case 116: // 't'
        case 117: // 'u'
        case 120:
        case 122: // 'z'
        case 127: // '\177'
        case 131: // '\203'
        default:
            return false;
        }
    }

	// 重新绑定数据，及调整图形
	private static void bindNodeChildren(ISolidObject nodeObj, DrawSurface g, JalsaLioShape shape, ChartPreviewModel model, boolean textWrapped, boolean employeeAutoAdd, boolean employeeAsst, DrawSurface pictureView) {

		// The node is bound to g itself first; then assistants and employees are bound to children
		// of g in order, sharing one cursor.
		model.bind(nodeObj, g, employeeAsst);

		// paintIndex is the cursor over g's children. transformState maps a node type and the
		// cursor to a child index, with -1 meaning no match.
		int paintIndex = 0;
		int count = g.getChildCount();

		ISolidObject[] assistants = nodeObj.getAssistObjects();
		// A null assistant or employee array counts as empty.
		int assistantCount = assistants == null ? 0 : assistants.length;

		// lastIndex keeps the child matched by the most recent type-4 node, so a later type-4 node
		// with no match can reuse that surface.
		int lastIndex = -1;
		for (int i = 0; i < assistantCount; i++) {
			int type = assistants[i].getJalsaLio_NodeType();
			boolean isImageNode = type == 4;

			int index = -1;
			DrawSurface assistant;
			// The check uses <=, so a cursor equal to the child count still asks transformState
			// for a match.
			if (paintIndex <= count) {
				index = CellVisitState.transformState(g, type, paintIndex);
				if (index != -1 && isImageNode)
					lastIndex = index;
				if (index != -1)
					assistant = (DrawSurface) g.getChildAt(index);
				else if (isImageNode && lastIndex != -1)
					assistant = (DrawSurface) g.getChildAt(lastIndex);
				else
					assistant = null;

				if (assistant != null) {
					// On a match the cursor jumps to the matched child and then moves one past it.
					// On the type-4 fallback the cursor keeps its position and still moves by one.
					if (index >= 0)
						paintIndex = index;
					model.bind(assistants[i], assistant, employeeAsst);
					paintIndex++;
				}
			} else {
				// When g has no children, a type-4 assistant is bound to g itself.
				if (isImageNode && count == 0) {
					model.bind(assistants[i], g, employeeAsst);
					paintIndex++;
				}
			}

		}

		// 第二级下属
		ISolidObject[] employees = nodeObj.getEmployeeObjects();
		int employeeCount = employees == null ? 0 : employees.length;

		int pcount = pictureView == null ? 0 : pictureView.getChildCount();
		lastIndex = -1;
		for (int i = 0; i < employeeCount; i++) {
			// A leader found for an employee takes one extra slot right after the employee, so
			// subCount is 1 when a leader exists and 0 otherwise.
			ISolidObject leaderObj = LeaderResolver.findLeader(
					shape,
					employees[i],
					textWrapped, employeeAutoAdd);

			int subCount = (leaderObj == null ? 0 : 1);

			int type = employees[i].getJalsaLio_NodeType();
			boolean image = type == 4;

			// The employee and its leader must both fit within the child count before they are
			// matched.
			if (paintIndex + subCount <= count) {
				int index = CellVisitState.transformState(g, type, paintIndex);
				if (index != -1 && image)
					lastIndex = index;

				DrawSurface faNodeG;
				if (index != -1)
					faNodeG = (DrawSurface) g.getChildAt(index);
				else if (image && lastIndex != -1)
					faNodeG = (DrawSurface) g.getChildAt(lastIndex);
				else
					faNodeG = null;

				// Only type-4 employees are bound, by recursing into their surface with the i-th
				// child of pictureView as their picture view; other employees just use up their
				// slot.
				if (faNodeG != null && image) {
					bindNodeChildren(employees[i], faNodeG, shape, model, textWrapped, employeeAutoAdd, employeeAsst, (DrawSurface) pictureView.getChildAt(i));
					if (index >= 0)
						paintIndex = index;
				}

				if (leaderObj != null) {
					// The leader is looked up at the position one past the employee's slot and
					// bound only when a surface matches.
					index = CellVisitState.transformState(g, leaderObj.getJalsaLio_NodeType(), paintIndex + subCount);
					DrawSurface leaderGraph = index == -1 ? null : (DrawSurface) g.getChildAt(index);
					if (leaderGraph != null) {
						model.bind(leaderObj, leaderGraph, employeeAsst);
					}
				}

				// The cursor moves by two when a leader exists and by one otherwise.
				paintIndex += subCount;
				paintIndex++;
			} else if (image && count == 0 && pcount > 0) {
				bindNodeChildren(employees[i], g, shape, model, textWrapped, employeeAutoAdd, employeeAsst, (DrawSurface) pictureView.getChildAt(i));
				paintIndex += subCount;
				paintIndex++;
			}
		}
	}

	// 重新绑定数据，定位，调整图形，只针对列表两级
	private static void bindEmployeeNodes(ISolidObject nodeObj, DrawSurface g, ChartPreviewModel model, int level, boolean textWrapped, DrawSurface pictureView) {

		// The third argument is textWrapped here, while bindNodeChildren passes employeeAsst in
		// the same position.
		model.bind(nodeObj, g, textWrapped);

		int paintEmployee = 0;
		int count = g.getChildCount();

		// 第二级下属
		ISolidObject[] employees = nodeObj.getEmployeeObjects();
		int employeeCount = employees == null ? 0 : employees.length;

		int lastIndex = -1;
		int pcount = pictureView == null ? 0 : pictureView.getChildCount();
		for (int i = 0; i < employeeCount; i++) {
			int type = employees[i].getJalsaLio_NodeType();
			boolean isImageNode = type == 4;

			// Unlike bindNodeChildren, no count check guards the lookup; transformState is asked
			// for every employee.
			int index = CellVisitState.transformState(g, type, paintEmployee);
			if (index != -1 && isImageNode)
				lastIndex = index;

			DrawSurface employee;
			if (index == -1 && isImageNode && count == 0 && pcount > 0) {
				// no child views yet: bind the subordinate onto this same view
				bindEmployeeNodes(employees[i], g, model, level + 1, textWrapped, (DrawSurface) pictureView.getChildAt(i));
				// The cursor moves by one after the recursion onto g.
				paintEmployee++;
			} else {
				// an image node without its own view falls back to the last matched one
				if (index != -1)
					employee = (DrawSurface) g.getChildAt(index);
				else if (isImageNode && lastIndex != -1)
					employee = (DrawSurface) g.getChildAt(lastIndex);
				else
					employee = null;

				// Only type-4 employees with a surface recurse. The cursor jumps past the matched
				// child, or moves one on the fallback; other employees leave the cursor where it
				// is.
				if (employee != null && isImageNode) {
					bindEmployeeNodes(employees[i], employee, model, level + 1, textWrapped, (DrawSurface) pictureView.getChildAt(i));
					if (index >= 0)
						paintEmployee = index + 1;
					else
						paintEmployee++;
				}
			}
		}

	}

	// 添加员工及副手
	public static void refreshEmployees(JalsaLioShape shape, BarcodeEditCommand edit, IShapeMediator mar, DialogConfig param, boolean process) {
		// A shape with no employees is left unchanged.
		ISolidObject[] emps = shape.getEmployeeObjects();
		int empc = emps == null ? 0 : emps.length;
		if (empc < 1)
			return;

		// 检查类型
		int type = shape.getJalsaLio_Type();
		// Only JalsaLio types 93 and 97 are rearranged. Every other type returns unchanged.
		switch (type) {
		case 93:
		case 97: {
			break;
		}
		default:
			return;
		}

		// The mediator is handed to the config before any layout call uses it.
		param.setMediator(mar);

		DoorData sheet = shape.getCellObjectSheet();
		int[] masters = mar == null ? null : mar.getActiveMasterLibs();
		// Index 0 is the root employee that layoutRoot handles; the loop below starts after it.
		int paraType = 0;

		ChartPreviewModel rootNode = shape.getPreviewModel(mar);

		// remember the caret of a node being edited so it can be restored afterwards
		long arg0 = -1l;
		TextEditor originEditor = null;
		// When processing and the root employee is being edited, its editor and caret position are
		// saved; -1 means nothing was saved.
		if (process && emps[paraType].isEditing()) {
			originEditor = ((JalsaLioData) emps[paraType].getDataByPointer()).getEditor();
			arg0 = originEditor.getCaret().getDot();
		}

		long emcode = -1l;
		TextEditor ed = null;

		// The same is done for the employee at index 1, saving its caret in emcode.
		if (process && emps[1].isEditing()) {
			ed = ((JalsaLioData) emps[1].getDataByPointer()).getEditor();
			emcode = ed.getCaret().getDot();
		}
		// The root employee is laid out first with the preview model, type, sheet and master
		// libraries.
		param.layoutRoot(shape, edit, (ShapeObject) emps[paraType], paraType, rootNode, type, sheet, masters);
		// Only employees that have employees of their own are regrouped; each call receives the
		// top-level count as level and 0 as index.
		for (int i = paraType + 1; i < empc; i++) {
			int sc = emps[i].getEmployeeCount();
			if (sc > 0)
				processEmployeeGroup(shape, mar, edit, param, emps[i], empc, 0);
		}

		// Editing is stopped, the node reselected and editing restarted, and then the saved caret
		// is put back into the editor captured before the layout.
		if (arg0 != -1l) {
			mar.getView().stopEdit(emps[paraType]);
			mar.select(emps[paraType], true, false, false);
			mar.getView().beginEdit(emps[paraType]);
			originEditor.getCaret().setPosition(arg0);
		}

		if (emcode != -1l) {
			mar.getView().stopEdit(emps[1]);
			mar.select(emps[1], true, false, false);
			mar.getView().beginEdit(emps[1]);
			ed.getCaret().setPosition(emcode);
		}
	}

	protected static void processEmployeeGroup(JalsaLioShape shape, IShapeMediator mar, CompoundEdit unId, DialogConfig param,
			ISolidObject nodeObj, int level, int index) {
		// Nodes without employees are left unchanged.
		ISolidObject[] emps = nodeObj.getEmployeeObjects();
		int empc = emps == null ? 0 : emps.length;
		if (empc < 1)
			return;

		// 下属也可以有副手
		ISolidObject assis = LeaderResolver.findLeader(shape, nodeObj, true, false);
		if (assis != null) {
			removeNode(shape, assis, unId);
		}

		((ShapeObject) nodeObj).setLayoutChanged(true);
		// Each employee is moved with index + 1, and finishLayout runs only after every move.
		for (int i = 0; i < empc; i++) {
			transferEmployeeSubtree(shape, mar, unId, param, nodeObj, emps[i], index + 1);
		}

		param.finishLayout(unId, nodeObj, null);
	}

	// 重新设置各级节点按形状排列的图形
	public static void applyNodeTypes(JalsaLioShape shape) {

		// Shapes without employees are left unchanged; the type is read before that check but not
		// used until after it.
		ISolidObject[] recs = shape.getEmployeeObjects();
		int rs = recs == null ? 0 : recs.length;
		int type = shape.getJalsaLio_Type();
		if (rs < 1)
			return;

		// Only types 46, 54, 62, 127 and 131 change anything; other types fall out of the switch.
		switch (type) {
		case 46:
		case 54:
		case 62:
		case 127:
		case 131: {

			// The deeper-level rule ("only") applies just for type 127, while the same-level rule
			// is always on in this loop.
			boolean only = type == 127;

			// 修改类型
			int dumMatrixCounter = getNodeDirection(type, 0);
			// Only grandchildren of the shape, the employees of each top-level employee, are
			// reset.
			for (int i = 0; i < rs; i++) {
				ISolidObject[] rs2 = recs[i].getEmployeeObjects();
				int rs2c = rs2 == null ? 0 : rs2.length;

				for (int j = 0; j < rs2c; j++) {
					resetTableColumn(rs2[j], dumMatrixCounter, only, true);
				}
			}
			break;
		}

		}
	}

	/**
	 * Derives the two flags from the type id: "only" for 127, and adjust for 46, 54, 62 and 131.
	 * Type 127 therefore gets adjust false here, while applyNodeTypes passes true.
	 */
	protected static void applyNodeType(ISolidObject node, int orientation, int typeId) {
		resetTableColumn(node, orientation, typeId == 127,
				typeId == 46
				|| typeId == 54
				|| typeId == 62
				|| typeId == 131);
	}

	protected static void resetTableColumn(ISolidObject node, int orientation, boolean only, boolean adjust) {
		int ntype = node.getJalsaLio_NodeType();
		boolean isTable = ntype == 4;
		SolidContentInterface data = node.getDataByPointer();

		// Only type-4 nodes that carry JalsaLioData change, and only when an orientation is given.
		// All other nodes are left untouched.
		if (isTable && orientation != -1 && data instanceof JalsaLioData) {

			// The node's text is read from its editor's document, starting at the node's own start
			// offset.
			JalsaLioData formula = (JalsaLioData) data;
			DocumentModel text = formula.getEditor().getDocument();
			long pos = formula.getStartOffset();

			TextRun s0 = text.getLeafElement(pos);
			CellFormat at = text.getEditor();
			// count is the number of runs walked from pos in both passes.
			int count = text.getRunCount(pos);

			// count the runs that decide whether this level keeps its fill
			int colored = !adjust && !only ? 2 : 0;
			// The first pass counts runs at exactly the orientation level (adjust) or deeper
			// (only). With neither flag, colored starts at 2, so startIndex becomes the
			// orientation itself.
			if (adjust || only) {
				for (int i = 0; i < count; i++) {
					int level = at.getLevelF(s0);
					if ((adjust && level == orientation)
							|| (level > orientation && only)) {
						colored++;
					}
					// Moves to the leaf that begins at the current run's end offset.
					s0 = text.getLeafElement(s0.getEndOffset(text));
				}
			}

			// For orientation 1 with adjust and run levels 0, 1, 1, 2, colored is 2 and startIndex
			// 1, so level-1 runs get the list. With a single level-1 run, colored is 1 and
			// startIndex 2, so that run loses its list id and level.
			int startIndex = colored > 1 ? orientation : orientation + 1;
			TextRun start = text.getLeafElement(pos);

			for (int i = 0; i < count; i++) {
				int level = at.getLevelF(start);
				// Only runs at exactly the orientation level change. Since startIndex is
				// orientation or orientation + 1, the first branch runs just when colored > 1.
				if (level == orientation) {
					AttributeSet2 set = new AttributeSet2();
					if (startIndex != -1 && level >= startIndex) {
						// The list id comes from the runner's cached table index for this
						// document, at list level 0.
						at.setListId(set, CommandRunner.cachedTableIndex(text));
						at.setListLevel(set, (byte) 0);
					} else {
						at.setListId(set, -1);
						at.setListLevel(set, (byte) -1);
					}

					// Attributes are applied to the first character of the run only.
					text.applyAttributes(start.getStartOffset(text), 1L, set);
				}
				start = text.getLeafElement(start.getEndOffset(text));
			}
			// The return ends the method once the node's runs have been rewritten.
			return;
		}
	}
}
