/*
 * Exposes a worksheet's drawing shapes to macro code as a collection that can count, look up,
 * select and create shapes. Most public methods are thin wrappers: they pass the name of an Impl
 * twin, its parameter types and the arguments to the inherited invoke, then cast the result. The
 * Impl methods log the call and check feature switches on the collection's owner. They then reject
 * out-of-range values, convert point values to pixels and delegate to the wrapped ShapeCollection.
 * Creation results pass through getShape, which turns a returned 1-based index or name into a
 * Shape wrapper. The shared state is mShapes, which getShape replaces with the parent worksheet's
 * collection whenever it resolves a name.
 */
package vba.excel;

import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.ss.ma.CellRange;

import app.bridge.DocumentActions;
import app.clipboard.ShapeObject;
import tools.graphics.shape.ShapeBase;
import app.api.shape.ShapeCollection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

/**
 * Shape 对象的集合。
 */
public class Shapes extends OfficeBaseImpl {

    /**
     * Backing collection that every lookup, count and add call reads. It is not final: a name
     * lookup in getShape overwrites it with the parent worksheet's collection, and later calls
     * then use that one.
     */
    private ShapeCollection mShapes;
    /**
     * application 类的实例
     */
    private Application app;
    /**
     * 对象的上级对象
     */
    private Object parent;
    private static final short clsid = (short) 0x0884;   // Shapes

    /**
     * 构造函数
     *
     * @param application 应用程序对象
     * @param parent      对象的上级对象
     * @param mShapes     图形集合对象
     */
    public Shapes(Application application, Object parent,
                  ShapeCollection mShapes) {
        super(application, parent);
        this.mShapes = mShapes;
        // The application and parent go to the superclass and are also kept here.
        // getApplicationImpl, getParentImpl and getAllShapesImpl read these fields directly
        // instead of going back through invoke.
        this.app = application;
        this.parent = parent;
    }

    /**
     * 返回代表此对象的Application 对象。
     */
    @Override
    public Application getApplication() {
        // A null type array and a null argument array name the no-argument Impl method; the cast
        // assumes invoke returns that method's result.
        return (vba.excel.Application) invoke(this, "getApplicationImpl", null,
                null);
    }

    public Application getApplicationImpl() {
        writeLog("Shapes::getApplication");
        return this.app;
    }

    /**
     * 返回一个指示某父对象的 Object。
     */
    @Override
    public Object getParent() {
        return invoke(this, "getParentImpl", null, null);
    }

    public Object getParentImpl() {
        writeLog("Shapes::getParent");
        return this.parent;
    }

    /**
     * 返回集合中对象的数目。
     */
    public int getCount() {
        return (Integer) invoke(this, "getCountImpl", null, null);
    }

    public int getCountImpl() {
        writeLog("Shapes::getCount");
        // The count is taken fresh from the collection's shape array on every call, so shapes
        // added since the last call are included.
        return mShapes.getShapeObjects().length;
    }

    /**
     * 返回一个 ShapeRange 对象，表示单个 Shape 对象或一个 Shape 对象的集合。
     */
    public ShapeRange getRange(Object Index) {
        return (ShapeRange) invoke(this, "getRangeImpl", new Class[]{Object.class}, new Object[]{Index});
    }

    public ShapeRange getRangeImpl(Object Index) {
        // Index may be a single number, a single name, an Object[] mixing numbers and names, or an
        // int[] of numbers. Each form resolves to one ShapeRange, and any other type, including
        // null, falls through to return null.
        writeLog("Shapes::getRange(" + Index + ")");
        ShapeRange drawrange = null;
        if (Index instanceof Number) {
            // Macro indexes are 1-based, so Index 1 reads getShapeAt(0). When the collection
            // returns null for the position, the call fails with a MacroRunException instead of
            // returning an empty range.
            ShapeBase shapeobj = mShapes.getShapeAt(((Number) Index).intValue() - 1);
            if (shapeobj == null) {
                throw new MacroRunException("不允许进入指定汇编中的索引");
            }
            // The range is built through getApplication() and getParent(), so these two values
            // also pass through invoke.
            drawrange = new ShapeRange(getApplication(), getParent(), (ShapeObject) shapeobj);
        } else if (Index instanceof String) {
            ShapeBase shapeobj = mShapes.getShapeByName((String) Index);
            if (shapeobj == null) {
                throw new MacroRunException("未找到以指定名称命名的项目");
            }
            drawrange = new ShapeRange(getApplication(), getParent(), (ShapeObject) shapeobj);
        } else if (Index instanceof Object[]) {
            // Every listed element is resolved and all of its solid objects are gathered into one
            // flat list. For example, {1, "Oval"} adds every solid object of the first shape, then
            // every solid object of the shape named Oval.
            Object[] objs = (Object[]) Index;
            List<ISolidObject> objlist = new ArrayList<ISolidObject>();
            for (Object obj : objs) {
                ShapeBase o = null;
                if (obj instanceof Number) {
                    o = mShapes.getShapeAt(((Number) obj).intValue() - 1);
                    if (o == null) {
                        throw new MacroRunException("不允许进入指定汇编中的索引");
                    }
                } else if (obj instanceof String) {
                    o = mShapes.getShapeByName((String) obj);
                    if (o == null) {
                        throw new MacroRunException("未找到以指定名称命名的项目");
                    }
                }
                // An element that is neither a Number nor a String leaves o null and is passed
                // over without error, while an unknown number or name still throws.
                if (o != null) {
                    ISolidObject[] elements = ((ShapeObject) o).getSolidObjects();
                    if (elements != null) {
                        for (ISolidObject ele : elements) {
                            objlist.add(ele);
                        }
                    }
                }
            }
            // The merged objects are wrapped in one new ShapeObject bound to the collection's
            // owner and that owner's model, so the range spans every shape that was named.
            ISolidObject[] datas = objlist.toArray(new ISolidObject[0]);
            ShapeObject shape = new ShapeObject(mShapes.getOwner(),
                    mShapes.getOwner().getModel(), datas, 1);
            drawrange = new ShapeRange(getApplication(), getParent(), shape);
        } else if (Index instanceof int[]) {
            int[] idxs = (int[]) Index;
            // An empty index array returns null before any ShapeObject is created.
            if (idxs.length == 0) {
                return null;
            }
            ShapeBase[] list = mShapes.getShapeObjects();
            ISolidObject[] objs = new ISolidObject[idxs.length];
            for (int i = 0; i < idxs.length; i++) {
                // Only values from 1 to the shape count are used. Any other value, or a shape with
                // no solid objects, leaves that slot of objs null while the array keeps the full
                // length of idxs.
                if ((idxs[i] >= 1) && (idxs[i] <= list.length)) {
                    ISolidObject[] elements = ((ShapeObject) list[idxs[i] - 1]).getSolidObjects();
                    if ((elements == null) || (elements.length == 0)) {
                        continue;
                    }
                    // Only the first solid object of each indexed shape is taken, whereas the
                    // Object[] form takes all of them.
                    objs[i] = elements[0];
                }
            }
            ShapeObject shape = new ShapeObject(mShapes.getOwner(),
                    mShapes.getOwner().getModel(), objs, 1);
            drawrange = new ShapeRange(getApplication(), getParent(), shape);
        }
        return drawrange;
    }

    /**
     * 将图注添加到当前工作表中的Shapes 集合。
     */
    public Shape addCallout(int Type, double Left, double Top, double Width,
                            double Height) {
        return (Shape) invoke(this, "addCalloutImpl", new Class[]{int.class, double.class, double.class, double.class,
                        double.class},
                new Object[]{Type, Left, Top, Width, Height});
    }

    public Shape addCalloutImpl(int Type, double Left, double Top, double Width,
                                double Height) {
        writeLog("Shapes::addCallout(" + Type + "," + Left + "," + Top + ","
                + Width + "," + Height + ")");
        // When this feature switch on the owner is off, the call returns null without raising an
        // error or adding anything.
        if (!this.mShapes.getOwner().getFunctionControl().isFunctionEnabled(361)) {
            return null;
        }
        // Zero is accepted and only negative values are rejected, and the check runs on the point
        // values before conversion.
        if (Left < 0 || Top < 0 || Width < 0 || Height < 0) {
            throw new MacroRunException("数值越界: ");
        }
        // Each point value is narrowed to float and converted to pixels separately. Right and
        // bottom below are then pixel sums, so Left 10 and Width 20 give r = px(10) + px(20).
        double l = Utilities.pointToFloatPixel((float) Left);
        double t = Utilities.pointToFloatPixel((float) Top);
        double width = Utilities.pointToFloatPixel((float) Width);
        double height = Utilities.pointToFloatPixel((float) Height);
        double r = l + width, b = t + height;
        // 将图注类型转换为图形类型
        int gtype = 117;
        // Callout types 1 to 4 map to four consecutive shape types. Any other Type keeps the
        // initial value, so it is treated like type 1.
        switch (Type) {
            case 1:
                gtype = 117;
                break;
            case 2:
                gtype = 118;
                break;
            case 3:
                gtype = 119;
                break;
            case 4:
                gtype = 120;
                break;
        }
        // The collection's result reaches the caller as a Shape only when getShape can read it as
        // an Integer index or a String name; any other result yields null.
        return getShape(mShapes.addShape(gtype, l,
                t, r, b));
    }

    /**
     * 将连接符添加到当前工作表中的Shapes 集合。
     */
    public Shape addConnector(int Type, double BeginX, double BeginY,
                              double EndX, double EndY) {
        return (Shape) invoke(this, "addConnectorImpl", new Class[]{int.class, double.class, double.class, double.class,
                        double.class},
                new Object[]{Type, BeginX, BeginY, EndX, EndY});
    }

    public Shape addConnectorImpl(int Type, double BeginX, double BeginY,
                                  double EndX, double EndY) {
        writeLog("Shapes::addConnector(" + Type + "," + BeginX + "," + BeginY
                + "," + EndX + "," + EndY + ")");
        // This uses the same feature switch as addCallout and returns null when it is off.
        if (!this.mShapes.getOwner().getFunctionControl().isFunctionEnabled(361)) {
            return null;
        }
        // Each coordinate is only checked for being non-negative, so the begin point may lie right
        // of or below the end point.
        if (BeginX < 0 || BeginY < 0 || EndX < 0 || EndY < 0) {
            throw new MacroRunException("输入内容已超出范围");
        }

        float startX = Utilities.pointToFloatPixel((float) BeginX);
        float startY = Utilities.pointToFloatPixel((float) BeginY);
        float endX = Utilities.pointToFloatPixel((float) EndX);
        float endY = Utilities.pointToFloatPixel((float) EndY);
        // The connector Type is passed to the collection unchanged, with no mapping as in
        // addCallout.
        return getShape(mShapes.addConnector(Type, startX,
                startY, endX, endY));
    }

    /**
     * 将 Freeform针对当前工作表将封闭和开放的曲线添加到 shapes 集合。
     */
    public Shape addCurve(Object SafeArrayOfPoints) {
        return (Shape) invoke(this, "addCurveImpl", new Class[]{Object.class}, new Object[]{SafeArrayOfPoints});
    }

    public Shape addCurveImpl(Object SafeArrayOfPoints) {
        writeLog("Shapes::addCurve(" + SafeArrayOfPoints + ")");
        return null;
    }

    /**
     * 将关系图添加到当前工作表的 shapes 集合中。
     */
    public Shape addDiagram(int Type, float Left, float Top, float Width,
                            float Height) {
        return (Shape) invoke(this, "addDiagramImpl", new Class[]{int.class, float.class, float.class, float.class,
                        float.class},
                new Object[]{Type, Left, Top, Width, Height});
    }

    public Shape addDiagramImpl(int Type, float Left, float Top, float Width,
                                float Height) {
        writeLog("Shapes::addDiagram(" + Type + "," + Left + "," + Top + ","
                + Width + "," + Height + ")");
        return null;
    }

    /**
     * 将窗体控件添加到 shapes 集合。
     */
    public Shape addFormControl(int Type, int Left, int Top, int Width, int Height) {
        return (Shape) invoke(this, "addFormControlImpl", new Class[]{int.class, int.class, int.class, int.class,
                        int.class},
                new Object[]{Type, Left, Top, Width, Height});
    }

    public Shape addFormControlImpl(int Type, int Left, int Top, int Width, int Height) {
        writeLog("Shapes::addFormControl(" + Type + "," + Left + "," + Top + ","
                + Width + "," + Height + ")");
        return null;
    }

    /**
     * 添加标签到当前工作表的 shapes 集合中。
     */
    public Shape addLabel(int Orientation, double Left, double Top, double Width,
                          double Height) {
        return (Shape) invoke(this, "addLabelImpl", new Class[]{int.class, double.class, double.class, double.class,
                        double.class},
                new Object[]{Orientation, Left, Top, Width, Height});
    }

    public Shape addLabelImpl(int Orientation, double Left, double Top, double Width,
                              double Height) {
        writeLog("Shapes::addLabel(" + Orientation + "," + Left + "," + Top
                + "," + Width + "," + Height + ")");
        if (!this.mShapes.getOwner().getFunctionControl().isFunctionEnabled(361)) {
            return null;
        }
        // Zero sizes pass and negative values throw, checked on the point values before pixel
        // conversion.
        if (Left < 0 || Top < 0 || Width < 0 || Height < 0) {
            throw new MacroRunException("输入内容已超出范围");
        }
        double l = Utilities.pointToFloatPixel((float) Left);
        double t = Utilities.pointToFloatPixel((float) Top);
        double width = Utilities.pointToFloatPixel((float) Width);
        double height = Utilities.pointToFloatPixel((float) Height);
        double r = l + width, b = t + height;
        //将横排、竖向、竖排-270度，竖排-90度转变为数值类型
        int lblType = 0;
        // Orientation is folded into four text-box kinds. Values 1 and 6 share kind 0, values 4
        // and 5 share kind 1, and 2 and 3 keep their own number. Any unlisted value, such as 0 or
        // 7, stays at kind 0.
        switch (Orientation) {
            case 1:
            case 6:
                lblType = 0;
                break;
            case 2:
                lblType = 2;
                break;
            case 3:
                lblType = 3;
                break;
            case 4:
            case 5:
                lblType = 1;
                break;
        }
        // Labels are created through the same addTextBox call as addTextbox; only the feature
        // switch checked above differs.
        return getShape(mShapes.addTextBox(lblType, l,
                t, r, b));
    }

    /**
     * 添加一行，以当前工作表的形状的集合的对象。
     */
    public Shape addLine(double BeginX, double BeginY, double EndX, double EndY) {
        return (Shape) invoke(this, "addLineImpl",
                new Class[]{double.class, double.class, double.class, double.class},
                new Object[]{BeginX, BeginY, EndX, EndY});
    }

    public Shape addLineImpl(double BeginX, double BeginY, double EndX, double EndY) {
        writeLog("Shapes::addLine(" + BeginX + "," + BeginY + "," + EndX + ","
                + EndY + ")");
        if (!this.mShapes.getOwner().getFunctionControl().isFunctionEnabled(361)) {
            return null;
        }
        // As with connectors, only negativity is checked, so a line may run in any direction.
        if (BeginX < 0 || BeginY < 0 || EndX < 0 || EndY < 0) {
            throw new MacroRunException("输入内容已超出范围");
        }
        float bx = Utilities.pointToFloatPixel((float) BeginX);
        float by = Utilities.pointToFloatPixel((float) BeginY);
        float ex = Utilities.pointToFloatPixel((float) EndX);
        float ey = Utilities.pointToFloatPixel((float) EndY);
        // The begin and end pixel points go straight to the collection. No right/bottom is
        // derived, because a line is given by its two ends.
        return getShape(mShapes.addLine(0,
                bx, by, ex, ey));
    }

    /**
     * 添加给定 string 的新 OLE 对象或一个给定新 OLE 对象文件的名称到关联的shapes 集合中。
     */
    public Shape addOLEObject(Object ClassType, Object FileName, Object IconFileName,
                              Object DisplayAsIcon, Object IconLabel, Object IconIndex,
                              Object IconCaption, Object Left, Object Top,
                              Object Width, Object Height) {
        return (Shape) invoke(this, "addOLEObjectImpl",
                new Class[]{Object.class, Object.class, Object.class,
                        Object.class, Object.class, Object.class,
                        Object.class, Object.class, Object.class,
                        Object.class, Object.class},
                new Object[]{ClassType, FileName, IconFileName,
                        DisplayAsIcon, IconLabel, IconIndex,
                        IconCaption, Left, Top, Width, Height});
    }

    public Shape addOLEObjectImpl(Object ClassType, Object FileName, Object IconFileName,
                                  Object DisplayAsIcon, Object IconLabel, Object IconIndex,
                                  Object IconCaption, Object Left, Object Top,
                                  Object Width, Object Height) {
        writeLog("Shapes::addOLEObject(" + ClassType + "," + FileName + ","
                + IconFileName + "," + DisplayAsIcon + "," + IconLabel + ","
                + IconIndex + "," + IconCaption + "," + Left + "," + Top + ","
                + Width + "," + Height + ")");
        // OLE objects are gated by their own feature switch and return null when it is off.
        if (!this.mShapes.getOwner().getFunctionControl().isFunctionEnabled(571)) {
            return null;
        }
        // Position and size are parsed from toString(), so a Number or a numeric String both work.
        // A null argument throws NullPointerException and a non-numeric text throws
        // NumberFormatException.
        Float l = Float.valueOf(Left.toString());
        Float t = Float.valueOf(Top.toString());
        Float width = Float.valueOf(Width.toString());
        Float height = Float.valueOf(Height.toString());
        float left = Utilities.pointToFloatPixel(l);
        float top = Utilities.pointToFloatPixel(t);
        float realwidth = Utilities.pointToFloatPixel(width);
        float realheight = Utilities.pointToFloatPixel(height);
        float right = left + realwidth;
        float bottom = top + realheight;
        // The range check runs on converted edges, not on the size, so a negative Width still
        // passes while Left plus Width stays non-negative. For example, Left 10 and Width -5 gives
        // right = px(10) + px(-5).
        if (left < 0 || top < 0 || right < 0 || bottom < 0) {
            throw new MacroRunException("输入内容已超出范围");
        }

        boolean display = true;
        // Boolean.valueOf(String) gives true only for "true" in any letter case and never throws,
        // so "1" or "yes" become false. A null argument keeps the default of true.
        if (DisplayAsIcon != null) {
            try {
                display = Boolean.valueOf(DisplayAsIcon.toString());
            } catch (Exception e) {
            }
        }
        // 按类名创建
        if (ClassType != null && ClassType.toString().length() > 0) {
            // When both a class name and a file name are given, the class name wins and FileName
            // is ignored.
            return getShape(mShapes.addOleObjectByClass(ClassType.toString(), display,
                    left, top, right, bottom));
        }
        // 以文件
        else if (FileName != null && FileName.toString().length() > 0) {
            return getShape(mShapes.addOleObjectFromFile(FileName.toString(), display,
                    left, top, right, bottom));
        }
        // If both ClassType and FileName are null or empty, nothing is created and null is
        // returned.
        return null;
    }

    /**
     * 添加图片到当前工作表的 shapes 集合中。
     */
    public Shape addPicture(String filename, int LinkToFile, int SaveWithDocument,
                            double Left, double Top, double Width, double Height) {
        return (Shape) invoke(this, "addPictureImpl",
                new Class[]{String.class, int.class, int.class, double.class,
                        double.class, double.class, double.class},
                new Object[]{filename, LinkToFile, SaveWithDocument, Left,
                        Top, Width, Height});
    }

    public Shape addPictureImpl(String filename, int LinkToFile, int SaveWithDocument,
                                double Left, double Top, double Width, double Height) {
        writeLog("Shapes::addPicture(" + filename + "," + LinkToFile + ","
                + SaveWithDocument + "," + Left + "," + Top + "," + Width + ","
                + Height + ")");
        // A null or empty file name returns null before any path resolution or sheet lookup.
        if (filename == null || filename.equals("")) {
            return null;
        }
        try {
            // The path is resolved according to the application's HTTPS option. On IOException the
            // stack trace is printed and the unresolved name is passed on as given.
            filename = DocumentActions.resolveImagePath(filename, getApplication().getOptions().isGeneralHttps());
        } catch (IOException e) {
            e.printStackTrace();
        }
        Worksheet activeSheet = null;
        // The picture goes to the parent sheet when the parent is a Worksheet, otherwise to the
        // application's active sheet. Both casts require a Worksheet, or a ClassCastException is
        // raised.
        if (getParent() instanceof Worksheet) {
            activeSheet = (Worksheet) getParent();
        } else {
            activeSheet = (Worksheet) getApplication()
                    .getActiveSheet();
        }
        CellRange curActiveCell = activeSheet.getMWorksheet().getActiveCell();
        // Float.MAX_VALUE 表示未指定，位置取活动单元格，大小保持原始值
        double realleft;
        // The double parameter is compared exactly against Float.MAX_VALUE widened to double. Only
        // that exact value, as passed by a float caller, counts as unspecified; a nearby double
        // does not match.
        if (Left == Float.MAX_VALUE) {
            realleft = curActiveCell.getPixelX();
        } else if (Left <= 0) {
            realleft = 0;
        } else {
            realleft = Utilities.pointToFloatPixel((float) Left);
        }
        double realtop;
        if (Top == Float.MAX_VALUE) {
            realtop = curActiveCell.getPixelY();
        } else if (Top <= 0) {
            realtop = 0;
        } else {
            realtop = Utilities.pointToFloatPixel((float) Top);
        }
        double realright;
        // A zero or negative width is treated the same as an unspecified one, and Float.MAX_VALUE
        // is handed to addPicture as the right edge.
        if (Width == Float.MAX_VALUE || Width <= 0) {
            realright = Float.MAX_VALUE;
        } else {
            // The width is added to the already-resolved pixel left, so it also works with the
            // active-cell default. For example, Left unspecified and Width 20 give right = active
            // cell x + px(20).
            realright = realleft
                    + Utilities.pointToFloatPixel((float) Width);
        }
        double realbottom;
        if (Height == Float.MAX_VALUE || Height <= 0) {
            realbottom = Float.MAX_VALUE;
        } else {
            realbottom = realtop
                    + Utilities.pointToFloatPixel((float) Height);
        }

        return getShape(mShapes.addPicture(filename, realleft,
                realtop, realright, realbottom));
    }

    /**
     * 将折线添加到当前工作表的 shapes 集合中。
     */
    public Shape addPolyline(Object SafeArrayOfPoints) {
        return (Shape) invoke(this, "addPolylineImpl", new Class[]{Object.class}, new Object[]{SafeArrayOfPoints});
    }

    public Shape addPolylineImpl(Object SafeArrayOfPoints) {
        writeLog("Shapes::addPolyline(" + SafeArrayOfPoints + ")");
        return null;
    }

    /**
     * 方法向当前工作表的 shapes 集合中添加新的自选图形。
     */
    public Shape addShape(int type, double left, double top, double width,
                          double height) {
        return (Shape) invoke(this, "addShapeImpl", new Class[]{int.class, double.class,
                        double.class, double.class, double.class},
                new Object[]{type, left, top, width, height});
    }

    public Shape addShapeImpl(int type, double left, double top, double width,
                              double height) {
        writeLog("Shapes::addShape(" + type + "," + left + "," + top + ","
                + width + "," + height + ")");
        // This method has neither a feature switch nor a range check. Right and bottom are
        // converted from the summed point values, so left 10 and width 20 convert 30 points to get
        // r.
        float l = Utilities.pointToFloatPixel((float) left);
        float t = Utilities.pointToFloatPixel((float) top);
        float r = Utilities.pointToFloatPixel((float) (left + width));
        float b = Utilities.pointToFloatPixel((float) (top + height));
        return getShape(mShapes.addShape(type, l,
                t, r, b));
    }

    /**
     * 添加文本框到当前工作表的 shapes 集合。
     */
    public Shape addTextbox(int Orientation, double Left, double Top, double Width,
                            double Height) {
        return (Shape) invoke(this, "addTextboxImpl", new Class[]{int.class, double.class, double.class, double.class,
                        double.class},
                new Object[]{Orientation, Left, Top, Width, Height});
    }

    public Shape addTextboxImpl(int Orientation, double Left, double Top, double Width,
                                double Height) {
        writeLog("Shapes::addTextbox(" + Orientation + "," + Left + "," + Top
                + "," + Width + "," + Height + ")");
        // Text boxes check a different feature switch from labels, even though both end in
        // addTextBox.
        if (!this.mShapes.getOwner().getFunctionControl().isFunctionEnabled(364)) {
            return null;
        }
        if (Left < 0 || Top < 0 || Width < 0 || Height < 0) {
            throw new MacroRunException("输入内容已超出范围");
        }
        double l = Utilities.pointToFloatPixel((float) Left);
        double t = Utilities.pointToFloatPixel((float) Top);
        double width = Utilities.pointToFloatPixel((float) Width);
        double height = Utilities.pointToFloatPixel((float) Height);
        // The right and bottom edges are narrowed to float here, while left and top stay double.
        float r = (float) (l + width), b = (float) (t + height);
        //将横排、竖向、竖排-270度，竖排-90度转变为数值类型
        int lblType = 0;
        // This is the same orientation folding as addLabelImpl, so values outside 1 to 6 give kind
        // 0.
        switch (Orientation) {
            case 1:
            case 6:
                lblType = 0;
                break;
            case 2:
                lblType = 2;
                break;
            case 3:
                lblType = 3;
                break;
            case 4:
            case 5:
                lblType = 1;
                break;
        }
        return getShape(mShapes.addTextBox(lblType, l,
                t, r, b));
    }

    /**
     * 将图表添加到当前工作表的 shapes 集合中。
     */
    public Shape addChart2(Object Style, Object XlChartType, Object Left,
                           Object Top, Object Width, Object Height,
                           Object NewLayout) {
        // addChart2 forwards all seven arguments to the same Impl that the addChart overloads use.
        return (Shape) invoke(this, "addChartImpl", new Class[]{Object.class, Object.class, Object.class, Object.class,
                        Object.class, Object.class, Object.class},
                new Object[]{Style, XlChartType, Left, Top, Width, Height,
                        NewLayout});
    }

    public Shape addChart(Object XlChartType, Object Left,
                          Object Top, Object Width, Object Height) {
        // The five-argument form fills Style and NewLayout with null so that it matches the
        // seven-parameter Impl signature.
        return (Shape) invoke(this, "addChartImpl", new Class[]{Object.class, Object.class, Object.class, Object.class,
                        Object.class, Object.class, Object.class},
                new Object[]{null, XlChartType, Left, Top, Width, Height, null});
    }

    public Shape addChart(int XlChartType, float Left,
                          float Top, float Width, float Height) {
        // The int and float arguments are boxed to Integer and Float, which are Numbers, so they
        // pass the instanceof checks in addChartImpl.
        return (Shape) invoke(this, "addChartImpl", new Class[]{Object.class, Object.class, Object.class, Object.class,
                        Object.class, Object.class, Object.class},
                new Object[]{null, XlChartType, Left, Top, Width, Height, null});
    }

    public Shape addChartImpl(Object Style, Object XlChartType, Object Left,
                              Object Top, Object Width, Object Height,
                              Object NewLayout) {
        writeLog("Shapes::addChart(" + XlChartType + "," + Left + "," + Top
                + "," + Width + "," + Height + ")");

        // Any argument that is not a Number, including null or a numeric String, falls back to a
        // default in points. For example, addChart(null, null, null, null, null) places a 360 by
        // 216 chart at 320, 120.
        float left = (Left instanceof Number)
                ? ((Number) Left).floatValue() : 320;
        float top = (Top instanceof Number)
                ? ((Number) Top).floatValue() : 120;
        float width = (Width instanceof Number)
                ? ((Number) Width).floatValue() : 360;
        float height = (Height instanceof Number)
                ? ((Number) Height).floatValue() : 216;
        // A non-numeric chart type becomes type 2, and a numeric one is truncated by intValue, so
        // 4.9 gives 4.
        int type = (XlChartType instanceof Number)
                ? ((Number) XlChartType).intValue() : 2;
        // Negative values are rejected on the point values before conversion, and zero passes.
        if (left < 0 || top < 0 || width < 0 || height < 0) {
            throw new MacroRunException("输入内容已超出范围");
        }
        left = Utilities.pointToFloatPixel(left);
        top = Utilities.pointToFloatPixel(top);
        width = Utilities.pointToFloatPixel(width);
        height = Utilities.pointToFloatPixel(height);
        // Right and bottom are the converted left and top plus the converted width and height.
        return getShape(mShapes.addChart(type, left, top,
                left + width, top + height));
    }

    /**
     * 添加艺术字到当前工作表的 shapes 集合中。
     */
    public Shape addTextEffect(int PresetTextEffect, String Text, String FontName, double FontSize,
                               int FontBold, int FontItalic, double Left, double Top) {
        return (Shape) invoke(this, "addTextEffectImpl",
                new Class[]{int.class, String.class, String.class, double.class,
                        int.class, int.class, double.class, double.class},
                new Object[]{PresetTextEffect, Text, FontName, FontSize, FontBold,
                        FontItalic, Left, Top});
    }

    public Shape addTextEffectImpl(int PresetTextEffect, String Text, String FontName, double FontSize,
                                   int FontBold, int FontItalic, double Left, double Top) {
        writeLog("Shapes::addTextEffect(" + PresetTextEffect + "," + Text + ","
                + FontName + "," + FontSize + "," + FontBold + ","
                + FontItalic + "," + Left + "," + Top + ")");
        return null;
    }

    /**
     * 在当前的工作表中创建一个新 FreeformBuilder 对象。
     */
    public FreeformBuilder buildFreeform(int EditingType, double X1, double Y1) {
        return (FreeformBuilder) invoke(this, "buildFreeformImpl", new Class[]{int.class, double.class, double.class},
                new Object[]{EditingType, X1, Y1});
    }

    public FreeformBuilder buildFreeformImpl(int EditingType, double X1, double Y1) {
        writeLog("Shapes::buildFreeform(" + EditingType + "," + X1 + "," + Y1 + ")");
        return null;
    }

    /**
     * 返回一个 Shape 对象。
     */
    public Shape item(Object index) {
        return (Shape) invoke(this, "itemImpl", new Class[]{Object.class}, new Object[]{index});
    }

    public Shape itemImpl(Object index) {
        writeLog("Shapes::item(" + index + ")");
        // A String is looked up by name through getShape, which also refreshes mShapes from the
        // parent worksheet.
        if (index instanceof String) {
            return getShape((String) index);
        } else if (index instanceof Integer) {
            int i = ((Integer) index) - 1;
            // Positions below 1 are clamped to the first shape, so item(0) and item(-3) both
            // return shapes[0]. A position past the count returns null.
            i = i < 0 ? 0 : i;
            Shape[] shapes = getAllShapes();
            if (shapes.length > i) {
                return shapes[i];
            }
        }
        return null;
    }

    /**
     * 选择 Shapes 集合中的所有形状。
     */
    public void selectAll() {
        invoke(this, "selectAllImpl", null, null);
    }

    public void selectAllImpl() {
        writeLog("Shapes::selectAll");
        // Selection is delegated in full to the backing collection.
        this.mShapes.selectAll();
    }

    // 返回当前所有的shape对象
    public Shape[] getAllShapes() {
        return (Shape[]) invoke(this, "getAllShapesImpl", null, null);
    }

    /**
     * 返回当前所有的shape对象
     *
     * @return shape[] 所有的shape对象
     */
    public Shape[] getAllShapesImpl() {
        writeLog("Shapes::getAllShapes");
        // Each call builds fresh Shape wrappers in the collection's array order, so position n
        // maps to element n-1. Two calls never return the same wrapper objects.
        ShapeBase[] shapes = mShapes.getShapeObjects();
        Shape[] ret = new Shape[shapes.length];
        for (int i = 0; i < shapes.length; i++) {
            ret[i] = new Shape(this.app, this.parent, shapes[i]);
        }
        return ret;
    }

    /**
     * 根据索引(从1开始)或名称返回对应的shape
     *
     * @param obj 索引或名称
     * @return 对应的shape，找不到时返回 null
     */
    private Shape getShape(Object obj) {
        // The add methods pass the collection's return value straight in. A null, or any result
        // that is neither an Integer nor a String, yields null.
        if (obj == null) {
            return null;
        }
        int datatype = -1;
        if (obj instanceof Integer) {
            datatype = 0;
        } else if (obj instanceof String) {
            datatype = 1;
        }
        if (datatype == -1) {
            return null;
        }
        if (datatype == 0) {
            Shape[] shapes = getAllShapes();
            // The index is 1-based against a fresh getAllShapes() array. For example, a returned 3
            // in a collection of five shapes gives shapes[2], while 0 or 6 gives null.
            int i = ((Integer) obj) - 1;
            if (i >= 0 && (i < shapes.length) && shapes.length != 0) {
                return shapes[i];
            }
        } else {
            String name = (String) obj;
            // A name lookup first re-reads the collection from the parent, which must be a
            // Worksheet or a ClassCastException is raised. It then overwrites mShapes, so every
            // later call on this object uses that worksheet's collection.
            this.mShapes = ((Worksheet) this.getParent()).getMWorksheet()
                    .getShapes();
            ShapeBase shape = this.mShapes.getShapeByName(name);
            if (shape != null) {
                // Unlike getAllShapesImpl, this wrapper takes the application and parent through
                // the invoke-based getters.
                return new Shape(this.getApplication(), this.getParent(), shape);
            }
        }
        return null;
    }
}
