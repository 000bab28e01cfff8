/*
 * Exposes a worksheet's embedded charts to macro code as one collection. Each public property or
 * method passes the name of its Impl counterpart, the parameter types and the boxed arguments to
 * the inherited invoke, and the Impl method does the work. The Impl methods build ChartObject
 * wrappers on demand from the shapes in mShapes whose object type is 3, through
 * getAllChartObjects. This class keeps no chart list, so each call sees the shapes as they are
 * now. Position and size act on the first such chart only, while Locked, Shadow, Visible and
 * RoundedCorners are set on every chart and read back as the logical AND of all of them.
 */
package vba.excel;

import emo.interfaces.graphics.ISolidObject;

import app.clipboard.ShapeObject;
import app.api.shape.ShapeCollection;
import app.view.layout.DrawObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

/**
 * Excel 嵌入式图表(内嵌对象图表)的集合
 */
public class ChartObjects extends OfficeBaseImpl {
	private static final short clsid = 2031;
	/**
	 * Shape collection that every chart lookup here scans; AddImpl also adds new charts to it.
	 */
	private ShapeCollection mShapes;

	public ChartObjects(Application app, Object parent, ShapeCollection shapes) {
		super(app, parent);
		this.mShapes = shapes;
	}

	public Range getBottomRightCell() {
		// No-argument pattern: invoke gets the Impl method name and null type and argument arrays,
		// and its result is cast to the declared return type.
		return (Range) this.invoke(this, "getBottomRightCellImpl", null, null);
	}

	public Range getBottomRightCellImpl() {
		writeLog("ChartObjects::getBottomRightCell");
		// The index is 1-based, so 1 means the first matching shape in collection order; it is
		// null when the sheet has no charts.
		ChartObject chart = getChartObject(1);// 返回包含所嵌入图表右下角的单元格对象(通过第一个图表的对象)
		if (chart != null)
			return chart.getBottomRightCell();
		return null;
	}

	public Border getBorder() {
		return (Border) this.invoke(this, "getBorderImpl", null, null);
	}

	public Border getBorderImpl() {
		writeLog("ChartObjects::getBorder");
		return null;
	}

	public int getCount() {
		// The result is cast to Integer and unboxed, so a null result from invoke would throw
		// NullPointerException here.
		return ((Integer) this.invoke(this, "getCountImpl", null, null)).intValue();
	}

	public int getCountImpl() {
		writeLog("ChartObjects::getCount");
		// Only a Worksheet parent is counted; any other parent gives 0 even if mShapes holds
		// charts.
		if (getParent() instanceof Worksheet) {
			ChartObject[] charts = getAllChartObjects();
			// getAllChartObjects returns null when mShapes has no shapes at all and an empty array
			// when none match, so both cases give 0.
			return (charts == null || charts.length == 0) ? 0 : charts.length;
		}

		return 0;
	}

	public void setEnabled(boolean enabled) {
		// Setter pattern: boolean.class names the primitive parameter so the lookup matches the
		// Impl signature, and the value travels boxed.
		this.invoke(this, "setEnabledImpl", new Class[] { boolean.class }, new Object[] { new Boolean(enabled) });
	}

	public void setEnabledImpl(boolean enabled) {
		// Only logs the call; no chart is changed.
		writeLog("ChartObjects::setEnabled(" + enabled + ")");
	}

	public boolean isEnabled() {
		return ((Boolean) this.invoke(this, "isEnabledImpl", null, null)).booleanValue();
	}

	public boolean isEnabledImpl() {
		writeLog("ChartObjects::isEnabled");
		// Returns false whatever the charts hold.
		return false;
	}

	public void setHeight(double height) {
		this.invoke(this, "setHeightImpl", new Class[] { double.class }, new Object[] { new Double(height) });
	}

	public void setHeightImpl(double height) {
		writeLog("ChartObjects::setHeight(" + height + ")");
		// Only the first chart is resized; any other charts keep their height.
		ChartObject chart = getChartObject(1);// 设置对象的高度(通过第一个图表的对象)
		if (chart != null)
			chart.setHeight(height);
	}

	public double getHeight() {
		return ((Double) this.invoke(this, "getHeightImpl", null, null)).doubleValue();
	}

	public double getHeightImpl() {
		writeLog("ChartObjects::getHeight");
		// Stays 0 when the sheet has no chart.
		double height = 0;
		ChartObject chart = getChartObject(1);// 返回对象的高度(通过第一个图表的对象)
		if (chart != null)
			height = chart.getHeight();
		return height;
	}

	public Interior getInterior() {
		return (Interior) this.invoke(this, "getInteriorImpl", null, null);
	}

	public Interior getInteriorImpl() {
		writeLog("ChartObjects::getInterior");
		return null;
	}

	public void setLeft(double left) {
		this.invoke(this, "setLeftImpl", new Class[] { double.class }, new Object[] { new Double(left) });
	}

	public void setLeftImpl(double left) {
		writeLog("ChartObjects::setLeft(" + left + ")");
		ChartObject chart = getChartObject(1);// 设置对象的左坐标(通过第一个图表的对象)
		if (chart != null)
			chart.setLeft(left);
	}

	public double getLeft() {
		return ((Double) this.invoke(this, "getLeftImpl", null, null)).doubleValue();
	}

	public double getLeftImpl() {
		writeLog("ChartObjects::getLeft");
		double left = 0;
		ChartObject chart = getChartObject(1);
		if (chart != null) 
			left = chart.getLeft();
		return left;
	}

	public void setLocked(boolean locked) {
		this.invoke(this, "setLockedImpl", new Class[] { boolean.class }, new Object[] { new Boolean(locked) });
	}

	public void setLockedImpl(boolean locked) {
		writeLog("ChartObjects::setLocked(" + locked + ")");
		// Applied to every chart; charts is null when mShapes has no shapes, so the guard skips
		// the loop.
		ChartObject[] charts = getAllChartObjects();
		if(charts != null){
			for (int i = 0; i < charts.length; i++) {
				charts[i].setLocked(locked);
			}
		}
	}

	public boolean isLocked() {
		return ((Boolean) this.invoke(this, "isLockedImpl", null, null)).booleanValue();
	}

	public boolean isLockedImpl() {
		writeLog("ChartObjects::isLocked");
		// Starts true and ANDs each chart in, so it is true only if every chart is locked: locked,
		// unlocked gives true & true & false = false. With no charts it stays true.
		boolean result = true;
		ChartObject[] charts = getAllChartObjects();
		if (charts != null) {
			for (int i = 0; i < charts.length; i++) {
				result &= charts[i].isLocked();
			}
		}
		return result;
	}

	public void setPlacement(Object paramter1) {
		this.invoke(this, "setPlacementImpl", new Class[] { Object.class }, new Object[] { paramter1 });
	}

	public void setPlacementImpl(Object paramter1) {
		writeLog("ChartObjects::setPlacement(" + paramter1 + ")");
		// Stays -1 when the argument is not a Number; a Double 2.7 truncates to 2.
		int placement = -1;
		if(paramter1 instanceof Number)
			placement = ((Number)paramter1).intValue();
		ChartObject[] charts = getAllChartObjects();
		ISolidObject[] isos = null;
		// Acts only when exactly one chart exists; with two or more charts nothing is changed.
		if(charts != null && charts.length == 1){
			isos = ((ShapeObject)charts[0].getMShape()).getSolidObjects();
		}
		// The single chart's shape must also hold exactly one solid object.
		if(isos != null && isos.length == 1) {
			// VBA 的 Placement 值映射为单元格定位方式
			int cp = -1; 
			// Maps 1 to 2, 2 to 1 and 3 to 0; any other value, including -1, leaves cp at -1, and
			// that is what setCellPosition receives.
			switch(placement) {
			case 1:
			    cp = 2;
				break;
			case 2:
				cp = 1;
				break;
			case 3:
				cp = 0;
				break;
			}
			isos[0].setCellPosition(cp);
		}
	}

	public Object getPlacement() {
		return this.invoke(this, "getPlacementImpl", null, null);
	}

	public Object getPlacementImpl() {
		writeLog("ChartObjects::getPlacement");
		ChartObject[] charts = getAllChartObjects();
		ISolidObject[] isos = null;
		// The break makes this loop run at most once, so it acts as an if.
		while(charts != null && charts.length == 1){
			isos = ((ShapeObject)charts[0].getMShape()).getSolidObjects();
			break;
		}
		// Every switch branch returns or throws, so this body runs at most once. It maps the
		// inverse of the setter: 2 to 1, 1 to 2, 0 to 3.
		while(isos != null && isos.length == 1) {
			// 单元格定位方式映射回 VBA 的 Placement 值
			switch (isos[0].getCellPosition()) {
			case 2:
				return 1;
			case 1:
				return 2;
			case 0:
				return 3;
			default:
				// Any other cell position raises MacroRunException instead of returning a value.
				throw new MacroRunException("not yet implement");
			}
		}
		// Returned when there is not exactly one chart, or its shape does not hold exactly one
		// solid object.
		return 0;
	}

	public void setPrintObject(boolean printObject) {
		this.invoke(this, "setPrintObjectImpl", new Class[] { boolean.class }, new Object[] { new Boolean(printObject) });
	}

	public void setPrintObjectImpl(boolean printObject) {
		writeLog("ChartObjects::setPrintObject(" + printObject + ")");
	}

	public boolean isPrintObject() {
		return ((Boolean) this.invoke(this, "isPrintObjectImpl", null, null)).booleanValue();
	}

	public boolean isPrintObjectImpl() {
		writeLog("ChartObjects::isPrintObject");
		return false;
	}

	public void setRoundedCorners(boolean roundedCorners) {
		this.invoke(this, "setRoundedCornersImpl", new Class[] { boolean.class }, new Object[] { new Boolean(roundedCorners) });
	}

	public void setRoundedCornersImpl(boolean roundedCorners) {
		writeLog("ChartObjects::setRoundedCorners(" + roundedCorners + ")");
		ChartObject[] charts = getAllChartObjects();
		if(charts != null){
			for (int i = 0; i < charts.length; i++) {
				charts[i].setRoundedCorners(roundedCorners);
			}
		}
	}

	public void setProtectChartObject(boolean bvalue) {
		this.invoke(this, "setProtectChartObjectImpl", new Class[] { boolean.class }, new Object[] { new Boolean(bvalue) });
	}

	public void setProtectChartObjectImpl(boolean bvalue) {
		writeLog("ChartObjects::setProtectChartObject(" + bvalue + ")");
		ChartObject[] charts = getAllChartObjects();
		if(charts != null){
			for (int i = 0; i < charts.length; i++) {
				charts[i].setProtectChartObject(bvalue);
			}
		}
	}

	public boolean isProtectChartObject() {
		return ((Boolean) this.invoke(this, "isProtectChartObjectImpl", null, null)).booleanValue();
	}

	public boolean isProtectChartObjectImpl() {
		writeLog("ChartObjects::isProtectChartObject");
		// Read from the worksheet's drawing-object protection, while the setter pushes the value
		// to each chart.
		if (getParent() instanceof Worksheet)
			return ((Worksheet) getParent()).isProtectDrawingObjects();
		return false;
	}

	public boolean isRoundedCorners() {
		return ((Boolean) this.invoke(this, "isRoundedCornersImpl", null, null)).booleanValue();
	}

	public boolean isRoundedCornersImpl() {
		writeLog("ChartObjects::isRoundedCorners");
		// Same AND rule as isLockedImpl: true only when every chart has rounded corners, and true
		// when there are none.
		boolean rc = true;
		ChartObject[] charts = getAllChartObjects();
		if(charts != null){
			for (int i = 0; i < charts.length; i++) {
				rc &= charts[i].isRoundedCorners();
			}
		}
		return rc;
	}

	public void setShadow(boolean shadow) {
		this.invoke(this, "setShadowImpl", new Class[] {boolean.class}, new Object[] {new Boolean(shadow)});
	}

	public void setShadowImpl(boolean shadow) {
		writeLog("ChartObjects::setShadow("+shadow+")");
		ChartObject[] charts = getAllChartObjects();
		if(charts != null){
			for (int i = 0; i < charts.length; i++) {
				charts[i].setShadow(shadow);
			}
		}
		
	}

	public boolean isShadow() {
		return ((Boolean) this.invoke(this, "isShadowImpl", null, null)).booleanValue();
	}

	public boolean isShadowImpl() {
		writeLog("ChartObjects::isShadow");
		boolean result = true; 
		ChartObject[] charts = getAllChartObjects();
		if(charts != null){
			for (int i = 0; i < charts.length; i++) {
				result &= charts[i].isShadow();
			}
		}
		return result;
	}
	/**
	 * 返回指定汇编中的图表对象
	 * @param index 汇编中的索引(从0开始)
	 */
	private DrawObject getChartByIndex(int index){
		// Builds a fresh filtered list on each call; the index here is 0-based, unlike
		// getChartObject.
		DrawObject[] all = mShapes.getShapes();
		Vector<DrawObject> v = new Vector<DrawObject>();
		for (int i = 0; i < all.length; i++) {
			DrawObject shape = all[i];
			if(shape.getObjectType() == 3)
				v.add(shape);
		}
		// An index outside the filtered list yields null.
		if(index >= 0 && index < v.size())
			return v.get(index);
		return null;
	}
	
	public ShapeRange getShapeRange(Object paramter1) {
		return (ShapeRange) this.invoke(this, "getShapeRangeImpl", new Class[] { Object.class }, new Object[] { paramter1 });
	}

	public ShapeRange getShapeRangeImpl(Object paramter1) {
		writeLog("ChartObjects::getShapeRange(" + paramter1 + ")");
		if(paramter1 instanceof Number){
			// A Number is a 1-based index: 2.9 truncates to 2, which becomes 0-based 1, the second
			// chart.
			int index = ((Number)paramter1).intValue();
			DrawObject shape = getChartByIndex(index-1);
			// A null shape means the index was out of range.
			if(shape == null || shape.getObjectType() != 3)
				throw new MacroRunException("不允许进入指定汇编中的索引");
			return new ShapeRange((Application)getApplication(), getParent(), (ShapeObject)shape);
		} else if(paramter1 instanceof String){
			String name = (String)paramter1;
			DrawObject shape = mShapes.getShapeByName(name);
			// getShapeByName searches every shape, so the name of a shape whose type is not 3 is
			// also rejected here.
			if(shape == null || shape.getObjectType() != 3)
				throw new MacroRunException("未找到以指定名称命名的项目");
			return new ShapeRange((Application)getApplication(), getParent(), (ShapeObject)shape);
		} else if(paramter1 instanceof Object[]){
			// Array elements must be Integer or String; any other element leaves shape null and is
			// skipped without error.
			Object[] all = (Object[])paramter1;
			List<ISolidObject> list = new ArrayList<ISolidObject>();
			for (Object ref : all) {
				DrawObject shape = null;
				if(ref instanceof Integer){
					int index = (Integer)ref;
					shape = getChartByIndex(index-1);
					if(shape == null || shape.getObjectType() != 3)
						throw new MacroRunException("不允许进入指定汇编中的索引");
				} else if(ref instanceof String){
					String name = (String)ref;
					shape = mShapes.getShapeByName(name);
					if(shape == null || shape.getObjectType() != 3)
						throw new MacroRunException("未找到以指定名称命名的项目");
				}
				if(shape != null){
					// Solid objects of each matched chart are appended in argument order, so a
					// chart named twice contributes its objects twice.
					ISolidObject[] isos = ((ShapeObject)shape).getSolidObjects();
					if(isos != null){
						for (ISolidObject iSolidObject : isos) {
							list.add(iSolidObject);
						}
					}
				}
			}
			ISolidObject[] iso = (ISolidObject[])list.toArray(new ISolidObject[0]);
			// Wraps all collected solid objects in one new ShapeObject on the collection's
			// container and its document.
			ShapeObject sh = new ShapeObject(mShapes.getContainer(), mShapes.getContainer().getDocument(), iso, 1);
			return new ShapeRange((Application)getApplication(), getParent(), sh);
		}
		// Any other argument type, including null, gives null.
		return null;
	}

	public void setTop(double top) {
		this.invoke(this, "setTopImpl", new Class[] {double.class}, new Object[] {new Double(top)});
	}

	public void setTopImpl(double top) {
		writeLog("ChartObjects::setTop("+top+")");
		ChartObject chart = getChartObject(1);
		if(chart != null)
			chart.setTop(top);
		
	}

	public double getTop() {
		return ((Double) this.invoke(this, "getTopImpl", null, null)).doubleValue();
	}

	public double getTopImpl() {
		writeLog("ChartObjects::getTop");
		double top = 0;
		ChartObject chart = getChartObject(1);
		if (chart != null) {
			top = chart.getTop();
		}
		return top;
	}

	public void setVisible(boolean visible) {
		this.invoke(this, "setVisibleImpl", new Class[] { boolean.class }, new Object[] { new Boolean(visible) });
	}

	public void setVisibleImpl(boolean visible) {
		writeLog("ChartObjects::setVisible("+visible+")");
		ChartObject[] charts = getAllChartObjects();
		if(charts != null){
			for (int i = 0; i < charts.length; i++) {
				charts[i].setVisible(visible);
			}
		}
		
	}

	public boolean isVisible() {
		return ((Boolean) this.invoke(this, "isVisibleImpl", null, null)).booleanValue();
	}

	public boolean isVisibleImpl() {
		writeLog("ChartObjects::isVisible");
		boolean result = true; 
		ChartObject[] charts = getAllChartObjects();
		if(charts != null){
			for (int i = 0; i < charts.length; i++) {
				result &= charts[i].isVisible();
			}
		}
		return result;
	}

	public void setWidth(double width) {
		this.invoke(this, "setWidthImpl", new Class[] { double.class }, new Object[] { new Double(width) });
	}

	public void setWidthImpl(double width) {
		writeLog("ChartObjects::setWidth("+width+")");
		ChartObject chart = getChartObject(1);
		if(chart != null)
			chart.setWidth(width);
		
	}

	public double getWidth() {
		return ((Double) this.invoke(this, "getWidthImpl", null, null)).doubleValue();
	}

	public double getWidthImpl() {
		writeLog("ChartObjects::getWidth");
		double width = 0;
		ChartObject chart = getChartObject(1);
		if (chart != null) {
			width = chart.getWidth();
		}
		return width;
	}

	public ChartObject Add(float left, float top, float width, float height) {
		return (ChartObject) this.invoke(this, "AddImpl", new Class[] { float.class, float.class, float.class, float.class },
						new Object[] { new Float(left), new Float(top), new Float(width), new Float(height) });
	}

	public ChartObject AddImpl(float left, float top, float width, float height) {
		writeLog("ChartObjects::Add(" + left + "," + top + "," + width + "," + height + ")");
		// A negative value raises an error; zero is accepted.
		if ((left < 0 || top < 0 || width < 0 || height < 0))
			throw new MacroRunException("输入内容已超出范围");
		//left点转mm top点转mm width点转mm height点转mm
		float zoom = ((Worksheet)getParent()). getMWorksheet().getZoomPercent();
		// left and top are converted and then divided by the zoom percent; width and height are
		// only converted.
		left = Utilities.changeUnit(3, 6, left) / zoom;
		top  = Utilities.changeUnit(3, 6, top)  / zoom;
		width= Utilities.changeUnit(3, 6, width);
		height=Utilities.changeUnit(3, 6, height);
		// Corners are passed as left, top, left + width and top + height, all in converted units.
		int shape = mShapes.addChart(0, left, top, left + width, top + height);
		// The int returned by addChart is autoboxed to Integer, so getChartObject treats it as a
		// 1-based position among charts and returns null when it is out of range.
		ChartObject chart = (ChartObject)getChartObject(shape);
		return chart;
	}

	/**
	 * 获得工作表中所有的嵌入式图表
	 */
	public ChartObject[] getAllChartObjects() {
		return (ChartObject[]) this.invoke(this, "getAllChartObjectsImpl", null, null);
	}

	public ChartObject[] getAllChartObjectsImpl() {
		writeLog("ChartObjects::getAllChartObjects");
		DrawObject[] all = mShapes.getShapes();
		// Returns null only when there are no shapes; shapes that exist but don't match give an
		// empty array.
		if(all == null || all.length == 0)
			return null;
		Vector<ChartObject> vt = new Vector<ChartObject>();
		for (int i = 0; i < all.length; i++) {
			DrawObject shape = all[i];
			if(shape.getObjectType() == 3)
				vt.add(new ChartObject((Application)getApplication(), getParent(), shape));
		}
		return vt.toArray(new ChartObject[vt.size()]);
	}
	/**
	 * 根据索引(从1开始)或名称取得指定的图表对象
	 * @param paramter 索引或名称
	 */
	private ChartObject getChartObject(Object paramter) {
		// Only an Integer or a String is accepted; null, Long, Double and other types all return
		// null.
		if(paramter == null)
			return null;
		int type = -1;
		if (paramter instanceof Integer) {
			type = 0;  // 索引
		} else if (paramter instanceof String) {
			type = 1; // 名称
		}
		if(type == -1)
			return null;
		ChartObject[] sObjects = getAllChartObjects();
		if (type == 0) { // 索引
			// Converts to 0-based: 0, negatives and values past the count return null.
			int index = (Integer) paramter - 1;
			if (sObjects == null || index < 0 || index >= sObjects.length || sObjects.length == 0) {
				return null;
			} else {
				return sObjects[index];
			}
		} else {
			String name = (String) paramter;
			// Unlike the index branch, the shape found by name is wrapped without checking its
			// object type.
			DrawObject shape = mShapes.getShapeByName(name);
			return shape == null ? null : new ChartObject((Application)getApplication(), getParent(), shape);
		}
	}

	public void bringToFront() {
		this.invoke(this, "bringToFrontImpl", null, null);
	}

	public void bringToFrontImpl() {
		writeLog("ChartObjects::bringToFront");
		ChartObject[] charts = getAllChartObjects();	// 检索图表
		if(charts != null){
			for (int i = 0; i < charts.length; i++) {
				charts[i].bringToFront();
			}
		}
	}

	public Object copy() {
		return this.invoke(this, "copyImpl", null, null);
	}

	public Object copyImpl() {
		writeLog("ChartObjects::copy");
		return null;
	}

	public Object copyPicture(int appearance, int format) {
		return this.invoke(this, "copyPictureImpl", new Class[] { int.class, int.class }, 
				new Object[] { new Integer(appearance), new Integer(format) });
	}

	public Object copyPictureImpl(int appearance, int format) {
		writeLog("ChartObjects::copyPicture(" + appearance + "," + format + ")");
		return null;
	}

	public Object cut() {
		return this.invoke(this, "cutImpl", null, null);
	}

	public Object cutImpl() {
		writeLog("ChartObjects::cut");
		return null;
	}

	public Object delete() {
		return this.invoke(this, "deleteImpl", null, null);
	}

	public Object  deleteImpl() {
		writeLog("ChartObjects::delete");
		ChartObject[] charts = getAllChartObjects();
		// Boxed false is returned when there are no charts.
		if(charts != null && charts.length != 0){
			for (int i = 0; i < charts.length; i++) {
				return charts[i].delete();
			}
		}
		return false;
	}

	public Object duplicate() {
		return this.invoke(this, "duplicateImpl", null, null);
	}

	public Object duplicateImpl() {
		writeLog("ChartObjects::duplicate");
		ChartObject[] charts = getAllChartObjects();
		ChartObject[] result = null;
		if(charts != null && charts.length != 0){
			// Holds one duplicate per chart, in the same order as charts; it stays null when there
			// are no charts.
			result = new ChartObject[charts.length];
			for (int i = 0; i < charts.length; i++) {
				result[i] = (ChartObject)charts[i].duplicate();
			}
			return result;
		}
		return result;
	}

	public Object item(Object index) {
		return this.invoke(this, "itemImpl", new Class[] { Object.class }, new Object[] { index });
	}

	public Object itemImpl(Object index) {
		writeLog("ChartObjects::item(" + index + ")");
		// A string is looked up by name through getChartObject.
		if (index instanceof String){ 
			return getChartObject((String)index);
		}
		else if (index instanceof Integer){
			int i = (Integer)index;
			// Converts to 0-based and clamps 0 and negatives to the first chart: item(0) gives i =
			// -1, then 0, the first chart.
			if (--i< 0) i = 0;
			ChartObject[] charts = getAllChartObjects(); 
			// An index past the count, or a sheet without shapes, returns null.
			if (charts != null && charts.length>i)
				return charts[i];
		}
		return null;
	}

	public Object select(Object paramter1) {
		return this.invoke(this, "selectImpl", new Class[] { Object.class }, new Object[] { paramter1 });
	}

	public Object selectImpl(Object paramter1) {
		writeLog("ChartObjects::select(" + paramter1 + ")");
		ChartObject[] charts = getAllChartObjects();
		// Boxed false is returned when there are no charts.
		if(charts != null && charts.length != 0){
			for (int i = 0; i < charts.length; i++) {
				return charts[i].select(paramter1);
			}
		}
		return false;
	}

	public void sendToBack() {
		this.invoke(this, "sendToBackImpl", null, null);
	}

	public void sendToBackImpl() {
		writeLog("ChartObjects::sendToBack");
		ChartObject[] charts = getAllChartObjects();
		// Each chart is sent to the back in collection order; the guard skips the loop when the
		// sheet has no shapes.
		if(charts != null){
			for (int i = 0; i < charts.length; i++) {
				charts[i].sendToBack();
			}
		}
	}
}
