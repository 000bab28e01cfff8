package vba.office.ribbon;

import emo.ebeans.EBeanUtilities;

import app.ui.commandbar.CommandBarControlInfo;
import app.ui.commandbar.ItemProvider;

import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

/**
 * 功能: Ribbon面板控件集合实现
 */
public class RibbonControls extends OfficeBaseImpl 
{
	private ItemProvider mControls;
	private static final short clsid = 0x2778;
	
	/**
	 * 功能: 构造
	 * 
	 * @param application 顶层应用
	 * @param parent 父对象
	 * @param controls 控件集合
	 */
	public RibbonControls(Object application, Object parent, ItemProvider controls) {
		super(application, parent);
		this.mControls = controls;
	}
	
	/**
	 * 功能：在指定索引的控件之后插入控件
	 * 
	 * @param index 参考控件索引号
	 * @param type 插入的一级控件类型
	 * @param type1 插入的二级控件类型
	 * @param caption 插入的控件名称
	 * @return 插入的Ribbon面板
	 */
	public RibbonControl addControlAfterByIndex(int index, int type, int type1, String caption) {
		return (RibbonControl) this.invoke(this, "addControlAfterByIndexImpl", new Class<?>[] { int.class, int.class, int.class, String.class }, new Object[] { index, type, type1, caption });
	}
	
	/**
	 * 功能：在指定索引的控件之后插入控件，索引无效时追加到末尾
	 * 
	 * @param index 参考控件索引号
	 * @param type 插入的一级控件类型
	 * @param type1 插入的二级控件类型
	 * @param caption 插入的控件名称
	 * @return 插入的Ribbon面板
	 */
	public RibbonControl addControlAfterByIndexImpl(int index, int type, int type1, String caption) {
		CommandBarControlInfo[] aControls = mControls.getItems();
		// Any index outside 0..length-1, including negative ones, falls through to an append
		// instead of failing. The index is zero-based here, unlike item(), which is one-based.
		if (index >= 0 && index < aControls.length) {
			// The array position is turned into the control's ID because addControl locates the
			// reference control by ID, not by position.
			return this.addControl(aControls[index].getId(), type, type1, caption, true);
		} else {
			return this.appendControl(type, type1, caption);
		}
	}
	
	/**
	 * 功能：在指定索引的控件之前插入控件
	 * 
	 * @param index 参考控件索引号
	 * @param type 插入的一级控件类型
	 * @param type1 插入的二级控件类型
	 * @param caption 插入的控件名称
	 * @return 插入的Ribbon面板
	 */
	public RibbonControl addControlBeforeByIndex(int index, int type, int type1, String caption) {
		return (RibbonControl) this.invoke(this, "addControlBeforeByIndexImpl", new Class<?>[] { int.class, int.class, int.class, String.class }, new Object[] { index, type, type1, caption });
	}
	
	/**
	 * 功能：在指定索引的控件之前插入控件，索引无效时追加到末尾
	 * 
	 * @param index 参考控件索引号
	 * @param type 插入的一级控件类型
	 * @param type1 插入的二级控件类型
	 * @param caption 插入的控件名称
	 * @return 插入的Ribbon面板
	 */
	public RibbonControl addControlBeforeByIndexImpl(int index, int type, int type1, String caption) {
		CommandBarControlInfo[] aControls = mControls.getItems();
		// Same bounds rule as the "after" variant: an out-of-range index appends to the end rather
		// than throwing.
		if (index >= 0 && index < aControls.length) {
			return this.addControl(aControls[index].getId(), type, type1, caption, false);
		} else {
			return this.appendControl(type, type1, caption);
		}
	}
	
	/**
	 * 功能：在指定索引的控件之后插入控件
	 * 
	 * @param index 参考控件索引号
	 * @param type 插入的一级控件类型
	 * @return 插入的Ribbon面板
	 */
	public RibbonControl addControlAfterByIndex(int index, int type) {
		return (RibbonControl) this.invoke(this, "addControlAfterByIndexImpl", new Class<?>[] { int.class, int.class }, new Object[] { index, type });
	}
	
	/**
	 * 功能：在指定索引的控件之后插入控件
	 * 
	 * @param index 参考控件索引号
	 * @param type 插入的一级控件类型
	 * @return 插入的Ribbon面板
	 */
	public RibbonControl addControlAfterByIndexImpl(int index, int type) {
		// Passing -1 for the secondary type and null for the caption means neither was given. The
		// call goes back through the public wrapper, so it is dispatched through invoke a second
		// time.
		return this.addControlAfterByIndex(index, type, -1, null);
	}
	
	/**
	 * 功能：在指定索引的控件之前插入控件
	 * 
	 * @param index 参考控件索引号
	 * @param type 插入的一级控件类型
	 * @return 插入的Ribbon面板
	 */
	public RibbonControl addControlBeforeByIndex(int index, int type) {
		return (RibbonControl) this.invoke(this, "addControlBeforeByIndexImpl", new Class<?>[] { int.class, int.class }, new Object[] { index, type });
	}
	
	/**
	 * 功能：在指定索引的控件之前插入控件
	 * 
	 * @param index 参考控件索引号
	 * @param type 插入的一级控件类型
	 * @return 插入的Ribbon面板
	 */
	public RibbonControl addControlBeforeByIndexImpl(int index, int type) {
		// Passing -1 and null means no secondary type and no caption, the same as the two-argument
		// "after" form.
		return this.addControlBeforeByIndex(index, type, -1, null);
	}
	
	/**
	 * 功能：以指定Ribbon面板ID为依据在其后插入指定Ribbon面板
	 * 
	 * @param id 参考Ribbon面板ID
	 * @param type 插入控件的一级类型
	 * @param type1 插入控件的二级类型
	 * @param caption 插入控件的名称
	 * @return 插入的Ribbon面板
	 */
	public RibbonControl addControlAfterByID(int id, int type, int type1, String caption) {
		return (RibbonControl) this.invoke(this, "addControlAfterByIDImpl", new Class<?>[] { int.class, int.class, int.class, String.class }, new Object[] { id, type, type1, caption });
	}
	
	/**
	 * 功能：以指定Ribbon面板ID为依据在其后插入指定Ribbon面板
	 * 
	 * @param id 参考Ribbon面板ID
	 * @param type 插入控件的一级类型
	 * @param type1 插入控件的二级类型
	 * @param caption 插入控件的名称
	 * @return 插入的Ribbon面板
	 */
	public RibbonControl addControlAfterByIDImpl(int id, int type, int type1, String caption) {
		// The ID is used unchecked; whether it exists is left to the provider's addControl.
		return this.addControl(id, type, type1, caption, true);
	}
	
	/**
	 * 功能：以指定Ribbon面板ID为依据在其前插入指定Ribbon面板
	 * 
	 * @param id 参考Ribbon面板ID
	 * @param type 插入控件的一级类型
	 * @param type1 插入控件的二级类型
	 * @param caption 插入控件的名称
	 * @return 插入的Ribbon面板
	 */
	public RibbonControl addControlBeforeByID(int id, int type, int type1, String caption) {
		return (RibbonControl) this.invoke(this, "addControlBeforeByIDImpl", new Class<?>[] { int.class, int.class, int.class, String.class }, new Object[] { id, type, type1, caption });
	}
	
	/**
	 * 功能：以指定Ribbon面板ID为依据在其前插入指定Ribbon面板
	 * 
	 * @param id 参考Ribbon面板ID
	 * @param type 插入控件的一级类型
	 * @param type1 插入控件的二级类型
	 * @param caption 插入控件的名称
	 * @return 插入的Ribbon面板
	 */
	public RibbonControl addControlBeforeByIDImpl(int id, int type, int type1, String caption) {
		return this.addControl(id, type, type1, caption, false);
	}
	
	/**
	 * 功能：以指定Ribbon面板ID为依据在其后插入指定Ribbon面板
	 * 
	 * @param id 参考Ribbon面板ID
	 * @param type 插入控件的一级类型
	 * @return 插入的Ribbon面板
	 */
	public RibbonControl addControlAfterByID(int id, int type) {
		return (RibbonControl) this.invoke(this, "addControlAfterByIDImpl", new Class<?>[] { int.class, int.class }, new Object[] { id, type });
	}
	
	/**
	 * 功能：以指定Ribbon面板ID为依据在其后插入指定Ribbon面板
	 * 
	 * @param id 参考Ribbon面板ID
	 * @param type 插入控件的一级类型
	 * @return 插入的Ribbon面板
	 */
	public RibbonControl addControlAfterByIDImpl(int id, int type) {
		// This two-argument form fills in -1 for the secondary type and null for the caption.
		return this.addControl(id, type, -1, null, true);
	}
	
	/**
	 * 功能：以指定Ribbon面板ID为依据在其前插入指定Ribbon面板
	 * 
	 * @param id 参考Ribbon面板ID
	 * @param type 插入控件的一级类型
	 * @return 插入的Ribbon面板
	 */
	public RibbonControl addControlBeforeByID(int id, int type) {
		return (RibbonControl) this.invoke(this, "addControlBeforeByIDImpl", new Class<?>[] { int.class, int.class }, new Object[] { id, type });
	}
	
	/**
	 * 功能：以指定Ribbon面板ID为依据在其前插入指定Ribbon面板
	 * 
	 * @param id 参考Ribbon面板ID
	 * @param type 插入控件的一级类型
	 * @return 插入的Ribbon面板
	 */
	public RibbonControl addControlBeforeByIDImpl(int id, int type) {
		return this.addControl(id, type, -1, null, false);
	}
	
	/**
	 * 功能：实际添加Ribbon面板方法操作
	 * 
	 * @param id 参考Ribbon面板ID，-1表示末尾
	 * @param type 插入控件的一级类型
	 * @param type1 插入控件的二级类型
	 * @param caption 控件的名称
	 * @param after 是否在此索引后面（true为后面、false为前面）
	 * @return 插入的对象指针
	 */
	public RibbonControl addControl(int id, int type, int type1, String caption, boolean after) {
		return (RibbonControl) this.invoke(this, "addControlImpl", new Class<?>[] { int.class, int.class, int.class, String.class, boolean.class }, new Object[] { id, type, type1, caption, after});
	}
	
	/**
	 * 功能：实际添加Ribbon面板方法操作
	 * 
	 * @param id 参考Ribbon面板ID，-1表示末尾
	 * @param type 插入控件的一级类型
	 * @param type1 插入控件的二级类型
	 * @param caption 控件的名称
	 * @param after 是否在此索引后面（true为后面、false为前面）
	 * @return 插入的对象指针
	 */
	public RibbonControl addControlImpl(int id, int type, int type1, String caption, boolean after) {
		// The call is logged before any check, so attempts that later fail still leave a trace.
		this.writeLog("RibbonControls::addControl(" + id + "," + type + "," + type1 + "," + caption + "," + after + ")");
		// This hook is empty here; subclasses override it to reject adds, and it runs before the
		// provider is touched.
		this.validityCheck();
		// 插入位置标志位与参考ID合并传入
		CommandBarControlInfo newControl = mControls.addControl(id | (after? 0x30000000 : 0x10000000), type, type1, caption, false);
		// The provider may return null when nothing was added; that null is passed straight back
		// to the caller instead of wrapping an empty control.
		return newControl == null? null : this.createControl(this.getParent(), newControl);
	}
	
	
	/**
	 * 功能：取得Ribbon面板所有控件集合
	 * 
	 * @return Ribbon面板集合
	 */
	public RibbonControl[] getAllControls() {
		return (RibbonControl[]) this.invoke(this, "getAllControlsImpl", null, null);
	}
	
	/**
	 * 功能：取得Ribbon面板所有控件集合
	 * 
	 * @return Ribbon面板集合
	 */
	public RibbonControl[] getAllControlsImpl() {
		CommandBarControlInfo[] aControls = mControls.getItems();
		// If the provider has no array at all, an empty array is returned so callers can loop
		// without a null check.
		if (aControls == null) {
			return new RibbonControl[0];
		} else {
			RibbonControl[] aValues = new RibbonControl[aControls.length];
			for (int index = 0; index < aControls.length; index++) {
				// Each call wraps every control in a new RibbonControl, so the same control never
				// returns the same wrapper object twice.
				aValues[index] = this.createControl(this.getParent(), aControls[index]);
			}
			return aValues;
		}
	}
	
	/**
	 * 功能：根据面板索引号或控件名称取得Ribbon面板对象<p>
	 * 索引号为整型、其值初始为1<br>
	 * 控件名称为String型
	 * 
	 * @param key 控件索引号或者控件名称
	 * @return Ribbon面板对象
	 */
	public RibbonControl item(Object key) {
		return (RibbonControl) this.invoke(this, "itemImpl", new Class<?>[] { Object.class }, new Object[] { key });
	}
	
	/**
	 * 功能：根据面板索引号或控件名称取得Ribbon面板对象<p>
	 * 索引号为整型、其值初始为1<br>
	 * 控件名称为String型
	 * 
	 * @param key 控件索引号或者控件名称
	 * @return Ribbon面板对象
	 */
	public RibbonControl itemImpl(Object key) {
		CommandBarControlInfo control = null;
		if (key instanceof Number) {
			// Numeric keys are one-based and are shifted down by decreaseValue before lookup. Any
			// Number type is accepted and cut to int, so 2.9 is treated as 2.
			control = mControls.getControl(Utilities.decreaseValue(((Number) key).intValue()));
		} else if (key instanceof String) {
			CommandBarControlInfo[] aControls = mControls.getItems();
			// Every entry is compared and the loop never stops early, so when captions repeat, the
			// last match wins.
			for (int index = 0; index < aControls.length; index++) {
				// The key and each caption go through the same processText mode 7, then both are
				// lowercased. Matching is therefore case-insensitive on the processed text, not
				// the raw caption.
				String name = EBeanUtilities.processText((String) key , 7);
				if (EBeanUtilities.processText(aControls[index].getDisplayText(), 7).toLowerCase().equals(name.toLowerCase())) {
					control = aControls[index];
				}
			}
		}
		// A key that is neither a Number nor a String, or one that matches nothing, leaves control
		// null, so null is returned.
		return this.createControl(this.getParent(), control);
	}
	
	/**
	 * 功能：在控件集合末尾追加控件
	 * 
	 * @param type 插入的一级控件类型
	 * @param type1 插入的二级控件类型
	 * @param caption 插入的控件名称
	 * @return 插入的Ribbon面板
	 */
	public RibbonControl appendControl(int type, int type1, String caption) {
		return (RibbonControl) this.invoke(this, "appendControlImpl", new Class<?>[] { int.class, int.class, String.class }, new Object[] { type, type1, caption });
	}
	
	/**
	 * 功能：在控件集合末尾追加控件
	 * 
	 * @param type 插入的一级控件类型
	 * @param type1 插入的二级控件类型
	 * @param caption 插入的控件名称
	 * @return 插入的Ribbon面板
	 */
	public RibbonControl appendControlImpl(int type, int type1, String caption) {
		this.validityCheck();
		// -1 as the reference ID means the end of the collection. The after flag makes no
		// difference here, because -1 OR any flag is still -1.
		return this.addControl(-1, type, type1, caption, true);
	}
	
	/**
	 * 功能：在控件集合末尾追加控件
	 * 
	 * @param type 插入的一级控件类型
	 * @return 插入的Ribbon面板
	 */
	public RibbonControl appendControl(int type) {
		return (RibbonControl) this.invoke(this, "appendControlImpl", new Class<?>[] { int.class }, new Object[] { type });
	}
	
	/**
	 * 功能：在控件集合末尾追加控件
	 * 
	 * @param type 插入的一级控件类型
	 * @return 插入的Ribbon面板
	 */
	public RibbonControl appendControlImpl(int type) {
		this.validityCheck();
		// Same append path as the three-argument form, with no secondary type and no caption.
		return this.addControl(-1, type, -1, null, true);
	}
	
	/**
	 * 功能：创建Ribbon面板对象
	 * 
	 * @param parent 父对象
	 * @param control 控件信息
	 * @return 添加的Ribbon面板对象
	 */
	protected RibbonControl createControl(Object parent, CommandBarControlInfo control) {
		// Null input gives a null result, which lets lookups pass a miss straight through.
		if (control == null) {
			return null;
		}
		// prepare() runs on the info before it is wrapped, so the new RibbonControl never sees an
		// unprepared control.
		control.prepare();
		return new RibbonControl(this.getApplication(), parent, control);
	}
	
	/**
	 * 功能：验证合法性
	 */
	protected void validityCheck() {
		
	}
	
	/**
	 * 功能：取得Ribbon面板的控件集合
	 * 
	 * @return Ribbon面板的控件集合
	 */
	public ItemProvider getMCommandBarControls() {
		return (ItemProvider) this.invoke(this, "getMCommandBarControlsImpl", null, null);
	}
	
	/**
	 * 功能：取得Ribbon面板的控件集合
	 * 
	 * @return Ribbon面板的控件集合
	 */
	public ItemProvider getMCommandBarControlsImpl() {
		return mControls;
	}
	
	/**
	 * 功能: 取得集合中的控件总数
	 * 
	 * @return int 控件总数
	 */
	public int getCount() {
		return (Integer) this.invoke(this, "getCountImpl", null, null);
	}
	
	/**
	 * 功能: 取得集合中的控件总数
	 * 
	 * @return int 控件总数
	 */
	public int getCountImpl() {
		writeLog("RibbonControls::getCount");
		// The count comes from the provider directly, so it can differ from
		// getAllControls().length only if the provider itself is not consistent.
		return mControls.getCount();
	}
}
