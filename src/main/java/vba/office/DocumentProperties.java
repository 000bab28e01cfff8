/*
 * Collection over a document's properties in one of two modes chosen at construction. BUILTIN mode
 * uses a fixed map from positions 1 to 30 to property names. The other mode reads and writes the
 * underlying document's custom properties through DocumentPropertyUtils. That Document2 is taken
 * from the parent, cast to Workbook under the vba.excel Application and to Document under the
 * vba.word Application. item returns DocumentProperty wrappers by number or name, and add creates
 * properties only in CUSTOM mode.
 */
package vba.office;

import emo.doors.Document2;
import app.settings.DocumentPropertyUtils;

import java.util.HashMap;
import java.util.Iterator;

import vba.excel.Application;
import vba.excel.Workbook;
import vba.word.Document;

/**
 * 文档属性集合
 * 该集合可以访问到所有的文档内置和自定义属性,通过类型属性type来区分。
 * 内置属性在集合中的顺序及对应的整数 
 *  1  Title    标题 
 *  2  Subject    主题
 *  3  Author    作者
 *  4  Keywords  关键词
 *  5  Comments  备注
 *  6  Template  模板
 *  7  Last author   最后保存者
 *  8  Revision number   修订版保存次数
 *  9  Application name 应用程序名称
 *  10 Last print date  上次打印日期
 *  11 Creation date    创建日期
 *  12 Last save time   上次保存时间
 *  13 Total editing time   总编辑时间
 *  14 Number of pages      页数
 *  15 Number of words      字数
 *  16 Number of characters 字符数
 *  17 Security
 *  18 Category
 *  19 Format 格式
 *  20 Manager 管理器
 *  21 Company 公司
 *  22 Number of bytes  字节数
 *  23 Number of lines
 *  24 Number of paragraphs
 *  25 Number of slides
 *  26 Number of notes
 *  27 Number of hidden Slides
 *  28 Number of multimedia clips
 *  29 Hyperlink base
 *  30 Number of characters (with spaces)
 */
public class DocumentProperties extends OfficeBaseImpl {
	private static final short clsid = 10021;
	
	/**
	 * Position-to-name table for built-in properties. It is filled only in BUILTIN mode and stays
	 * null otherwise, which getCount relies on to choose between the map size and the custom-name
	 * count.
	 */
	protected HashMap builtinMap;
	public static final int BUILTIN = 0; //内置属性
	public static final int CUSTOM = 1;//自定义属性
	
	//类型
	private int type = BUILTIN; 
	
	public int getType() {
		writeLog("DocumentProperties::getType");
		return type;
	}

	private int customIndex;//自定义属性索引		

	/**
	 * Only indexType 0 fills the built-in map. Any other value, not just CUSTOM, leaves the map
	 * null and sends item down the custom-property path, while add works only for exactly CUSTOM.
	 */
	public DocumentProperties(Object application, Object parentImpl, int indexType) {
		super(application, parentImpl);
		type = indexType;		
		if(type == 0){
			initNames();
		}		
	}	

	/**
	 * 用于在文档或模板中创建自定义的 DocumentProperty 对象。
	 * @param name 属性的名称。
	 * @param linkToContent 一个布尔值，指定文档属性是否与文档内容的某一部分链接。
	 * @param type 属性类型（1、2、3、5 对应不同的类型，其余按默认类型处理）
	 * @param value 属性的值
	 * @param linkSource 链接源
	 */
	public DocumentProperty add(String name, boolean linkToContent, Object type, Object value, Object linkSource) {
		return (DocumentProperty)invoke(this, "addImpl",
				new Class[] { java.lang.String.class , boolean.class, java.lang.Object.class , java.lang.Object.class, java.lang.Object.class }, new Object[] { name, linkToContent, type, value, linkSource });
	}

	/**
	 * type is read as a Number and defaults to 0 otherwise. It selects a CustomPropertyTypes name:
	 * 1 and 5 both map to typeNames[2], 2 to typeNames[3], 3 to typeNames[1], and anything else to
	 * typeNames[0]. For example, add("Owner", false, 3, "X", null) stores "X" under typeNames[1].
	 */
	public DocumentProperty addImpl(String name, boolean linkToContent, Object type, Object value, Object linkSource) {
		StringBuilder log = new StringBuilder("DocumentProperties::add(");
		log.append(name).append(",")
			.append(linkToContent).append(",")
			.append(type).append(",")
			.append(value).append(",")
			.append(linkSource).append(")");
		writeLog(log.toString());

		int typeIndex = 0;
		if ((type instanceof Number)) {
			typeIndex = ((Number)type).intValue();
		}
		boolean isLinkToContent = false;
		if ((linkSource instanceof Boolean)) {
			isLinkToContent = ((Boolean)linkSource).booleanValue();
		}
		if (this.type == CUSTOM) {
			String sTemp = app.office.props.custom.CustomPropertyTypes.typeNames[0];
			switch(typeIndex) {
			case 1:
				sTemp = app.office.props.custom.CustomPropertyTypes.typeNames[2];
				break;
			case 2:
				sTemp = app.office.props.custom.CustomPropertyTypes.typeNames[3];
				break;
			case 3:
				sTemp = app.office.props.custom.CustomPropertyTypes.typeNames[1];
				break;
			case 5:
				sTemp = app.office.props.custom.CustomPropertyTypes.typeNames[2];
				break;
			}
			Document2 mdoc = null;
			if (this.getApplication() instanceof Application) {
				mdoc = (Document2)((Workbook)getParent()).getMWorkbook();
			}else if (this.getApplication() instanceof vba.word.Application) {
				mdoc = ((Document)getParent()).getMWorkbook(); 
			}
			// The value is stored as String.valueOf(value), so a null value is saved as the text
			// "null" and 42 as "42". The returned wrapper gets this collection as both parent and
			// owner, whereas item passes the document parent.
			DocumentPropertyUtils.setCustomProperty(mdoc,name, null, sTemp, String.valueOf(value));
			return new DocumentProperty(getApplication(), this, this, name);
		}
		return null;
	}
		
	/**
	 * BUILTIN mode reports the map size, 30. Otherwise it counts the custom property names, giving
	 * 0 when no document is resolved or no names come back.
	 */
	public int getCount() {
		writeLog("DocumentProperties::getCount");
		if (builtinMap != null) {
			return builtinMap.size();
		}
		Document2 mdoc = null;
		if (this.getApplication() instanceof Application) {
			mdoc = (Document2)((Workbook)getParent()).getMWorkbook();
		}else if (this.getApplication() instanceof vba.word.Application) {
			mdoc = ((Document)getParent()).getMWorkbook();
		}
		if (mdoc != null) {
			String[] names = DocumentPropertyUtils.getCustomPropertyNames(mdoc);
			return names == null ? 0 : names.length;
		}
		return 0;
	}

	public DocumentProperty item(Object index) {
		writeLog(new StringBuilder("DocumentProperties::item(").append(index)
				.append(")").toString());
		if (type == BUILTIN) {
			if ((index instanceof Number)) { 	// 如果传递的是数字
				return new DocumentProperty(getApplication(), getParent(),
						this, ((Number) index).intValue());
			} else if (index instanceof String) { // 如果传递的是字符串
				// A name is found by scanning the map values with equals, so the match is exact
				// and case-sensitive: "Author" yields position 3, while "author" yields null.
				String strIndex = (String) index; 
				Iterator itor = builtinMap.keySet().iterator();
				while (itor.hasNext()) {
					Object key = itor.next();
					Object value = builtinMap.get(key);
					if ((value == null) || (!value.equals(index))) {
						continue;
					}
					return new DocumentProperty(getApplication(), getParent(),
							this, ((Integer) key).intValue());
				}
				return null;
			}
		} else {
			Document2 mdoc = null;
			if (this.getApplication() instanceof Application) {
				mdoc = (Document2)((Workbook)getParent()).getMWorkbook();
			}else if (this.getApplication() instanceof vba.word.Application) {
				mdoc = ((Document)getParent()).getMWorkbook();
			}
			if ((index instanceof Number)) {//获取指定下标处的文档属性
				// Custom indexes are 1-based: index 1 returns names[0], and 0, negative or
				// past-the-end indexes return null.
				int intIndex = ((Number)index).intValue() - 1;
				if (mdoc != null) {
					String[] names = DocumentPropertyUtils.getCustomPropertyNames(mdoc);
					if ((names == null) || (intIndex < 0) || (names.length <= intIndex))
						return null;
					return new DocumentProperty(getApplication(), getParent(), this, names[intIndex]);
				}
			} else if ((index instanceof String)) {//获取指定属性名称的文档属性
				String name = (String) index;
				// A name yields a wrapper only when the document currently holds a custom property
				// by that name.
				if((mdoc != null) && (DocumentPropertyUtils.getCustomProperty(mdoc,name) != null)){
					return new DocumentProperty(getApplication(), getParent(), this, name);
				}
			}
		}
		// Reached for index types other than Number and String, for unknown custom names, and for
		// a numeric custom index when no document was resolved.
		return null;
	}

	/**
	 * Fills positions 1 to 30 in the order that item's numeric and name lookups use; calling it
	 * again overwrites the same keys without adding entries.
	 */
	private void initNames() {
		if (builtinMap == null) {
			builtinMap =(HashMap) new HashMap();
		}
		builtinMap.put(1, "Title");
		builtinMap.put(2, "Subject");
		builtinMap.put(3, "Author");
		builtinMap.put(4, "Keywords");
		builtinMap.put(5, "Comments");
		builtinMap.put(6, "Template");
		builtinMap.put(7, "Last author");
		builtinMap.put(8, "Revision number");
		builtinMap.put(9, "Application name");
		builtinMap.put(10, "Last print date");
		builtinMap.put(11, "Creation date");
		builtinMap.put(12, "Last save time");
		builtinMap.put(13, "Total editing time");
		builtinMap.put(14, "Number of pages");
		builtinMap.put(15, "Number of words");
		builtinMap.put(16, "Number of characters");
		builtinMap.put(17, "Security");
		builtinMap.put(18, "Category");
		builtinMap.put(19, "Format");
		builtinMap.put(20, "Manager");
		builtinMap.put(21, "Company");
		builtinMap.put(22, "Number of bytes");
		builtinMap.put(23, "Number of lines");
		builtinMap.put(24, "Number of paragraphs");
		builtinMap.put(25, "Number of slides");
		builtinMap.put(26, "Number of notes");
		builtinMap.put(27, "Number of hidden Slides");
		builtinMap.put(28, "Number of multimedia clips");
		builtinMap.put(29, "Hyperlink base");
		builtinMap.put(30, "Number of characters (with spaces)");
	}
}
