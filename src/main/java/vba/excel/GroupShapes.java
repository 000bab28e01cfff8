/*
 * Exposes the members of a grouped shape to macros as a collection. The count comes from the solid
 * objects of the wrapped ShapeObject. item and getAllShapes build fresh Shape wrappers from its
 * shape list, and getRange resolves indices or names into a ShapeRange. Indices from callers are
 * 1-based and are converted to 0-based before lookup. Every public method passes its Impl method's
 * name to invoke, and each Impl logs the call first.
 */
package vba.excel;

import emo.interfaces.graphics.ISolidObject;

import java.util.ArrayList;
import java.util.List;

import tools.graphics.shape.ShapeBase;
import app.clipboard.ShapeObject;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

// ● 表示现有组中所有 Shape 对象的集合。
// 语法 表达式.GroupShapes
// 变量 expression 必选。该属性的有效对象是 Shape。
public class GroupShapes extends OfficeBaseImpl {
	private static final short clsid = 2083;

	private ShapeObject macroShape;

	public GroupShapes( Application application, Object parent, ShapeObject macroShape ) {
		super( application, parent );
		this.macroShape = macroShape;
	}

	// ● Long，对 GroupShapes 集合中 Shape 对象数目的定义。 只读。 
	public int getCount() {
		return (Integer)invoke( this, "getCountImpl", null, null );
	}
	
	public int getCountImpl() {
		writeLog( "GroupShapes::getCount" );
		ISolidObject[] shapes = macroShape.getSolidObjects();
		// Only a selection that is exactly one group is counted; a single ungrouped shape, or
		// several shapes, gives 0.
		if( shapes.length == 1 && shapes[ 0 ].isGroup() ){
			return shapes[ 0 ].getObjects().length;
		}
		return 0;
	}
	
	public Shape item( Object obj ) {
		return (Shape)invoke( this, "itemImpl", new Class[]{ Object.class }, new Object[]{ obj } );
	}

	/**
	 * Strings match by name. Integers are 1-based, and 0 or a negative value is clamped to the
	 * first shape, so item(0) and item(1) both return shapes[0]. An index past the end, or any
	 * other argument type, yields null.
	 */
	public Shape itemImpl( Object obj ) {
		writeLog( "GroupShapes::item(" + obj + ")" );
		if( obj instanceof String ){
		    return this.getShape( ( String )obj );
		}
		if( obj instanceof Integer ){
			int index = ( Integer )obj - 1 ;
			if( index < 0 ){ 
				index = 0;
			}
			Shape[] shapes = getAllShapes();
			if( shapes.length > index ){
				return shapes[ index ];
			}
		}
	    return null;
	}

	// 参数 说明 
	// Index 要返回的对象的名称（字符串），或对象在集合中从 1 开始的索引号（长整型）；也可为由名称或索引号组成的数组。 
	public ShapeRange getRange( Object obj ) {
		return (ShapeRange)invoke( this, "getRangeImpl", new Class[]{ Object.class }, new Object[]{ obj } );
	}

	public ShapeRange getRangeImpl( Object obj ) {
		writeLog( "GroupShapes::getRange(" + obj + ")" );
		ShapeObject shapeObject = null;
		// Failed lookups here throw a MacroRunException instead of returning null as item does.
		if( obj instanceof Integer ){
			ShapeBase shapeItem = macroShape.getShapeAt( ( (Integer)obj ) - 1 );
			if( shapeItem == null ){
				throw new MacroRunException( "\u4e0d\u5141\u8bb8\u8fdb\u5165\u6307\u5b9a\u6c47\u7f16\u4e2d\u7684\u7d22\u5f15" );
			}
			shapeObject = ( ShapeObject )shapeItem;
		}
		else if( obj instanceof String ){
			ShapeBase shapeItem = macroShape.getShapeByName( ( String )obj );
			if( shapeItem == null ){
				throw new MacroRunException( "\u672a\u627e\u5230\u4ee5\u6307\u5b9a\u540d\u79f0\u547d\u540d\u7684\u9879\u76ee" );
			}
			shapeObject = ( ShapeObject )shapeItem;
		}
		else if( obj instanceof Object[] ){
			Object[] indices = (Object[])obj;
			List<ISolidObject> shapes = new ArrayList<ISolidObject>();
			for( Object index : indices ){
				ShapeBase shapeItem = null;
				if( index instanceof Integer){
					shapeItem = macroShape.getShapeAt( ( (Integer)index ) - 1 );
					if( shapeItem == null ){
						throw new MacroRunException( "\u4e0d\u5141\u8bb8\u8fdb\u5165\u6307\u5b9a\u6c47\u7f16\u4e2d\u7684\u7d22\u5f15" );
					}
				}
				else if( index instanceof String ){
					shapeItem = macroShape.getShapeByName( ( String )index );
					if( shapeItem == null ){
						throw new MacroRunException( "\u672a\u627e\u5230\u4ee5\u6307\u5b9a\u540d\u79f0\u547d\u540d\u7684\u9879\u76ee" );
					}
				}
				if( shapeItem != null ){
					ISolidObject[] solids = ( ( ShapeObject )shapeItem ).getSolidObjects();
					if( solids != null ){
						for( ISolidObject solid : solids ){
							shapes.add( solid );
						}
					}
				}
			}
			ShapeObject so = new ShapeObject( macroShape.getView(), macroShape.getView().getDocument(), shapes.toArray( new ISolidObject[ 0 ] ), 1 );
			shapeObject = so;
		}
		else {
			return null;
		}
					
		return new ShapeRange( ( Application )getApplication(), getParent(), shapeObject );
	}

	/**
	 * Returns the first shape whose name matches exactly, so duplicate names resolve to the
	 * earliest one; a null or empty name returns null without scanning.
	 */
	private Shape getShape( String name ) {
		if( name == null || "".equals( name ) ){
			return null;
		}
		Shape[] shapes = getAllShapes();
		Shape result = null;
		for( int i = 0; i < shapes.length; i++ ){
			if( name.equals( shapes[ i ].getName() ) ){
				result = shapes[ i ];
				break;
			}
		}
		return result;
	}

	public Shape[] getAllShapes() {
		return (Shape[])invoke( this, "getAllShapesImpl", null, null );
	}
	
	/**
	 * Builds new Shape wrappers on every call, one per entry of the shape list, in list order.
	 */
	public Shape[] getAllShapesImpl() {
		writeLog( "GroupShapes::getAllShapes" );
	    ShapeBase[] shapeItems = macroShape.getShapes();
	    int length = shapeItems.length;
	    Shape[] shapes = new Shape[ length ];
		for( int i = 0; i < length; i++ ){
	    	shapes[ i ] = new Shape( ( Application )getApplication(), getParent(), shapeItems[ i ] );
	    }
		return shapes;
	}
}
