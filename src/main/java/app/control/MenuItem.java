package app.control;

import emo.ebeans.EAction;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuItemData;
import emo.system.AppContext2;
import emo.system.SpaceManager;

import java.lang.reflect.Array;

import java.awt.Image;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import app.api.control.Accelerator;
import app.ui.commandbar.CommandBarControlInfo;
import app.ui.commandbar.ItemProvider;
import app.ui.command.Entry;
import app.api.frame.Menu;

/**
 * 命令栏中的菜单控件基类
 */
public class MenuItem extends AbstractMenu implements CommandBarControlInfo {

  protected Object boundValue;
  private int menuType = -1;

  public MenuItem(Menu menu, AbstractMenu parent, int type, Object bindValue) {
    super((AppContext2) menu, parent.factory, parent);
    index = -1;
    style = type;
    baseId = (char) type;
    boundValue = bindValue;
  }

  protected MenuItem(Menu menu, FileBrowser parent, int index) {
    super((AppContext2) menu, parent, null);
    this.index = index;
  }

  protected MenuItem(MenuItem item, int index) {
    super(item.app, item.factory, item.parent);
    this.index = index != -1 ? index : item.index;
    style = item.style;
    baseId = item.baseId;
    boundValue = item.boundValue;
    menuItemData = item.menuItemData;
  }

  @Override
  public void fireWithData(int event, int itemId, Object data) {
    MenuData mData = createMenuData();
    if (mData != null) {
      Object elements = mData.getCompElements(0);
      Object newItems = factory.editElements(elements, event, itemId, data, 1);
      if (elements != newItems) {
        applyItem(mData, newItems, event, 1, null);
      }
    }
  }

  @Override
  public void update(int num1, int num2, boolean tag, int num3) {
    fireWithData(computeId(num2, num1) | (tag ? 0x10000000 : 0x30000000),
            computeId(num3, num1), null);
  }

  @Override
  public void notifyState(int event, int itemId) {
    fireById(itemId, null);
  }

  /**
   * 执行同父菜单项状态一致的命令
   */
  @Override
  public void applyState() {
    if (parent == null) {
      return;
    }
    int tag = parent.index;
    if (tag < 0) {
      parent.fireItem(findCurrentItem());
      parent.isEnabled();
      return;
    }
    int id = parent.baseId;
    if (boundValue != null) {
      if (tag == 0) {
        factory.syncItem(0x0FFD0000 + id, boundValue);
        factory.syncItem(0x0FFE0000 + id, boundValue);
        factory.syncItem(0x0FFB0000 + id, boundValue);
      } else {
        factory.syncItem(id, boundValue);
      }
    } else if (tag == 0) {
      factory.syncItem(0x0FFD0000 + id, 0x0FFD0000 + baseId);
      factory.syncItem(0x0FFE0000 + id, 0x0FFE0000 + baseId);
      factory.syncItem(0x0FFB0000 + id, 0x0FFB0000 + baseId);
    } else if (id == 0) {
      parent.notifyState(1, baseId);
      parent.notifyState(0, baseId);
      parent.notifyState(2, baseId);
    } else {
      factory.syncItem(id, baseId);
    }
  }

  @Override
  public int getKind() {
    return 0;
  }

  @Override
  public String getText2() {
    // 获取用户设置的命令栏标题
    Object obj = queryProperty(32);
    if (obj == null) {
      obj = "";
    }
    return String.valueOf(obj);
  }

  @Override
  public String getDisplayText() {
    String s = getText2();
    if (s != null) {
      s = EBeanUtilities.processText(s, 3);
    }
    return s;
  }

  @Override
  public int getMenuType() {
    if (menuType == -1) {
      Object item = getItemObject();
      if (item instanceof MenuItemData) {
        menuType = ((MenuItemData) item).flag & 0x0f;
      }
    }
    return menuType;
  }

  @Override
  public void setMenuType(int t) {
    menuType = t;
  }

  /**
   * 设置菜单项的类别标志，其低四位为菜单类别。
   */
  public void setFlags(int flags) {
    setMenuType(flags & 0x0f);
  }

  @Override
  public boolean isEnabled5() {
    Object obj = queryProperty(35);
    // 禁止状态。
    if (!Boolean.TRUE.equals(obj)) {
      Object item = getItemObject();
      if (item instanceof MenuItemData) {
        short a = ((MenuItemData) item).actionID;
        if (a > -1 && a < 1173) {
          return app.getActionManager().isEnabled3(a);
        }
        Action action = ((MenuItemData) item).getAction();
        if (action != null) {
          return action.isEnabled();
        }
      }
      return true;
    }
    return false;
  }

  @Override
  public boolean isHidden() {
    Object obj = queryProperty(34);
    return !Boolean.TRUE.equals(obj);
  }

  @Override
  public void handleEvent(Entry e, int eventCode) {
  }

  @Override
  public void removeItem() {
    MenuNode item = findCurrentItem();
    Object p = item != null ? item.value : null;
    if (p instanceof Object[]) {
      // 清除缓存。
      menuItemData = null;
      Object mid = ((Object[]) p)[item.flag];
      if (mid instanceof MenuItemData) {
        // 获取逻辑标识。
        int i = ((MenuItemData) mid).id;
        Object elements = factory.editElements(p, item.flag, Integer.valueOf(i), null, 0);
        // 从参数中删除逻辑标识。
        parent.applyItem(null, elements, -1, 0, item);
        registerItem(null);
      }
    }
  }

  @Override
  public void setLabel(String label) {
    updateProperty(1, label);
  }

  @Override
  public void setLabelId(int id) {
    updateProperty(1, new Integer(id));
  }

  @Override
  public int getActionId() {
    Object obj = getItemObject();
    if (obj instanceof MenuItemData) {
      return ((MenuItemData) obj).actionID;
    }
    return -1;
  }

  @Override
  public int getIconId() {
    Object obj = getItemObject();
    if (obj instanceof MenuItemData) {
      return ((MenuItemData) obj).iconID;
    }
    return -1;
  }

  @Override
  public Action getAction2() {
    Object obj = getItemObject();
    if (obj instanceof MenuItemData) {
      return ((MenuItemData) obj).getAction();
    }
    return null;
  }

  @Override
  public void setEnabled(boolean enabled) {
    enabled = !enabled;
    if (SwingUtilities.isEventDispatchThread()) {
      updateProperty(35, enabled ? Boolean.TRUE : Boolean.FALSE);
    } else {
      SwingUtilities.invokeLater(new EnabledUpdater(this, enabled));
    }
  }

  @Override
  public void setText(String text) {
    updateProperty(32, text);
  }

  @Override
  public void setCaption(String caption) {
    setText(caption);
  }

  @Override
  public void setHelpText(String text) {
    Object item = getItemObject();
    if (item instanceof MenuItemData) {
      ((MenuItemData) item).modify(22, text, '\0');
    }
  }

  @Override
  public String getHelpText() {
    Object item = getItemObject();
    if (item instanceof MenuItemData) {
      return (String) ((MenuItemData) item).getObject('\u0016');
    }
    return "";
  }

  @Override
  public void setVisible(boolean visible) {
    visible = !visible;
    if (app.getEnvironment().isAsyncMode() && !SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(new VisibleUpdater(this, visible));
    } else {
      updateProperty(34, visible ? Boolean.TRUE : Boolean.FALSE);
    }
  }

  /**
   * 更新某一个菜单项的属性。
   * 
   * @param propId
   *            属性逻辑标识。
   * @param propVal
   *            指定该属性的新值。
   */
  public void updateProperty(int propId, Object propVal) {
    if (propId == 1) {
      Object mobj = getItemObject();
      if (mobj instanceof MenuData) {
        MenuData subMenuData = (MenuData) mobj;
        if ((subMenuData.flag & 0x0f) == 13
                && subMenuData.elements instanceof Object[]) {
          Object[] menuElements = (Object[]) subMenuData.elements;
          if (menuElements.length == 1
                  && menuElements[0] instanceof MenuItemData) {
            MenuItemData mData = (MenuItemData) menuElements[0];
            if (((mData.flag & 0x0f) == 6)
                    && Integer.valueOf(7).equals(mData.getValue('\u0004'))
                    && mData.actionID == 0) {
              // 修改属性。
              mData.modify(propId, propVal, '\0');
            }
          }
        }
      }
    }
    // 无父菜单时直接更新自身的菜单数据。
    if (parent == null) {
      MenuData mData = createMenuData();
      if (mData != null) {
        Object elements = factory.setProperty(mData, 0, -1,
                null, mData, propId, propVal);
        if (elements != mData) {
          // 保存缓存
          applyItem((MenuData) elements, elements, 0, 0, null);
        }
      }
      // 更新顶级菜单
      return;
    }

    // 取菜单配置信息。
    int tt = parent.index;

    Object preItem = null;
    MenuNode nodeItem;
    if (tt < 0) {
      // 在父菜单中定位
      nodeItem = findCurrentItem();
      if (nodeItem == null) {
        return;
      }
      // 更新属性
      Object item = nodeItem.value;
      Object elements = factory.setProperty(item, nodeItem.flag, style,
              boundValue, getItemObject(), propId, propVal);
      if (elements != null && elements != item) {
        preItem = factory.lastItem;
        // 保存
        parent.applyItem(null, elements, -1, 0, nodeItem);
        registerItem(null);
      }
    } else if (tt == 0) {
      if (boundValue != null) {
        preItem = factory.setItemProperty(parent.style, -1, boundValue, propId, propVal);
      } else {
        int id1 = parent.baseId;
        factory.setItemProperty(0x0ffd0000 | id1, 0x0ffd0000 | baseId, null, propId, propVal);
        factory.setItemProperty(0x0ffe0000 | id1, 0x0ffe0000 | baseId, null, propId, propVal);
        factory.setItemProperty(0x0ffb0000 | id1, 0x0ffb0000 | baseId, null, propId, propVal);
      }
    } else {
      preItem = factory.setMenuProperty(parent.baseId, style, boundValue, propId,
              propVal);
      // 更新成功
      if (preItem != null) {
        parent.registerItem(null);
      }
    }
    if (preItem != null) {
      if (boundValue != null)
        boundValue = preItem;
      if (preItem instanceof MenuItemData) {
        menuItemData = (MenuItemData) preItem;
      }
    }
  }

  /**
   * 查询某一个菜单项的属性。
   * 
   * @param id
   *            属性逻辑标识。
   * @return 返回该属性的用户设置的值。
   */
  private Object queryProperty(int id) {
    int tt;
    if (parent == null) {
      return factory.getProperty(getItemObject(), 0, 0, id, false);
    }
    // 取菜单配置信息。
    tt = parent.index;
    if (tt == 0) {
      MenuNode it = parent.findItem(computeStyle(app.mode), boundValue);
      if (it == null) {
        return null;
      }
      return factory.getProperty(it.value, it.flag, baseId, id, true);
    } else {
      return factory.getProperty(getItemObject(), 0, 0, id, tt != 1);
    }
  }

  @Override
  public void setParameter(Object obj) {
    updateProperty(0, obj);
  }

  @Override
  public void addSeparator() {
    MenuNode item = findCurrentItem();
    if (item != null && item.flag >= 0) {
      int id = (style & 0xfff0000) | 0xffff;
      Object o = factory.editElements(item.value, item.flag, id, null, 1);
      parent.applyItem(null, o, -1, 1, item);
    }
  }

  @Override
  public void removeSeparator() {
    MenuNode item = findCurrentItem();
    int preIdx = item != null ? item.flag : -1;
    preIdx--;
    if (preIdx >= 0) {
      Object o = Array.get(item.value, preIdx);
      if (o == null || o instanceof Number && ((Number) o).shortValue() == -1)
      {
        // 替换该项目。
        Object noo = factory.editElements(item.value, preIdx, -1, null, -1);
        parent.applyItem(null, noo, preIdx, -1, item);
      }
    }
  }

  @Override
  public boolean hasSeparator() {
    MenuNode item = findCurrentItem();
    int preIdx = item != null ? item.flag : -1;
    preIdx--;
    if (preIdx >= 0) {
      Object o = Array.get(item.value, preIdx);
      return o == null || o instanceof Number && ((Number) o).shortValue() == -1;
    }
    return false;
  }

  @Override
  public void setMenuOrder(int index) {
    Object item = getItemObject();
    if (item instanceof MenuItemData) {
      MenuItemData mData = (MenuItemData) item;
      if (mData.menuOrder != (char) index && parent != null) {
        mData = (MenuItemData) mData.clone();
        mData.menuOrder = (char) index;
        parent.notifyItem(mData, findCurrentItem());
        if (boundValue instanceof MenuItemData) {
          boundValue = mData;
        }
        menuItemData = mData;
      }
    }
  }

  @Override
  public int getMenuOrder() {
    Object item = getItemObject();
    if (item instanceof MenuItemData) {
      return ((MenuItemData) item).menuOrder;
    }
    return -1;
  }

  @Override
  public Accelerator getShortcut() {
    // 快捷方式。
    Object item = getItemObject();
    if (item instanceof MenuItemData) {
      MenuItemData mData = (MenuItemData) item;
      // 菜单类别。
      int id = 1;
      switch (style & 0xfff0000) {
        case 0x0FFB0000:
          id = 2;
          break;

        case 0x0FFE0000:
          id = 0;
          break;
      }
      Object obj = app.menuResource.getAccelearator(0, mData.actionID, mData.id, null,
              id, 5);
      if (obj instanceof KeyStroke) {
        KeyStroke stroke = (KeyStroke) obj;
        return new AcceleratorEntry(stroke.getKeyCode(), stroke.getModifiers(),
                id, app);
      }
    }
    return null;
  }

  @Override
  public Accelerator[] getShortcuts() {
    // 快捷方式。
    Object item = getItemObject();
    if (item instanceof MenuItemData) {
      MenuItemData mData = (MenuItemData) item;
      // 菜单类别。
      int id = 1;
      switch (style & 0xfff0000) {
        case 0x0FFB0000:
          id = 2;
          break;

        case 0x0FFE0000:
          id = 0;
          break;
      }
      Object obj = app.menuResource.getAccelearator(0, mData.actionID, mData.id, null,
              id, 0);
      if (obj instanceof int[]) {
        int[] vals = (int[]) obj;
        // 总入口数。
        int tp = vals.length;
        AcceleratorEntry[] entries = new AcceleratorEntry[tp];
        for (int i = 0; i < tp; i++) {
          // 按键编码。
          int m = vals[i];
          // 修饰符；
          int mods = m >> 8 & 0x0f;
          if ((mods & 4) > 0) {
            mods += 4;
          }
          // 快捷项
          entries[i] = new AcceleratorEntry(m & 0xff, mods, id, app);
        }
        return entries;
      }
    }
    return null;
  }

  @Override
  public void execute() {
    if (getActionId() >= 0x7F00) {
      Action action = ((MenuItemData) getItemObject()).getAction();
      if (action != null) {
        action.actionPerformed(null);
      }
    } else {
      app.getActionManager().perform2(getActionId(), getBaseId());
    }
  }

  @Override
  public void updateBinding(int type, int id, Object bindVal) {
    if (type == 32) {
      bindVal = ((MenuItem) bindVal).createMenuData();
    }
    app.menuResource.putOverride(type, id, bindVal);
  }

  @Override
  public void setHiddenAll(boolean f) {
    Object item = getItemObject();
    if (item instanceof MenuItemData) {
      MenuItemData mData = (MenuItemData) item;
      int id2 = mData.hiddenStyle & 0x3000;
      if (f) {
        if (id2 == 0) {
          updateProperty(38, 3);
        }
      } else if (id2 == 0x3000) {
        updateProperty(38, 0);
      }
    }
  }

  @Override
  public void setHiddenPartial(boolean f) {
    Object item = getItemObject();
    if (item instanceof MenuItemData) {
      MenuItemData mData = (MenuItemData) item;
      int id2 = mData.hiddenStyle & 0x3000;
      if (f) {
        if (id2 == 0x1000 || id2 == 0x2000) {
          updateProperty(38, 3);
        }
      } else if (id2 == 0x3000) {
        updateProperty(38, 1);
      }
    }
  }

  @Override
  public boolean isChecked() {
    Action action = getAction2();
    if (action instanceof EAction) {
      MenuItemData mData = (MenuItemData) getItemObject();
      switch (mData.flag & 0x0f) {
        case 1:
        case 3:
          if (((EAction) action).getSelectedIndex() == mData.menuOrder) {
            return true;
          }
          return false;

        case 2:
          return ((EAction) action).isActionSelected();
      }
    }
    return false;
  }

  @Override
  public void setChecked(boolean state) {
    Action action = getAction2();
    if (action instanceof EAction) {
      MenuItemData mData = (MenuItemData) getItemObject();
      // 跳过单选或者分组操作
      if ((mData.flag & 0x20000000) != 0) {
        ((EAction) action).setSelected(state);
        return;
      }
      // 调用动作单选或者分组处理。
      switch (mData.flag & 0x0f) {
        case 1:
          /* 单纯单选 */
          if (state) {
            ((EAction) action).setSelectedIndex(mData.menuOrder);
          } else {
            ((EAction) action).setSelectedIndex(-1);
          }
          break;

        case 2:
          /* 常规开关 */
          ((EAction) action).setSelected(state);
          break;

        case 3:
          /* 分组单选 */
          if (state) {
            ((EAction) action).setSelectedIndex(mData.menuOrder);
          }
          break;
      }
    }
  }

  @Override
  public void setPosition(int pos) {
    updateProperty(65540, pos == 1 ? 1 : 0);
  }

  @Override
  public CommandBarControlInfo findControl(Object obj) {
    if (obj == null) {
      return null;
    }
    // 1.先查询下级菜单项
    CommandBarControlInfo[] children = getPeer().getItems();
    CommandBarControlInfo result = null;
    // 查找下级元素
    for (int i = 0; i < children.length; i++) {
      result = findMatchingItem(children[i], obj);
      if (result != null) {
        return result;
      }
    }
    return result;
  }

  private CommandBarControlInfo findMatchingItem(CommandBarControlInfo item,
          Object obj) {
    if (obj instanceof Integer) {
      // 目标检测
      int n = ((Integer) obj).intValue();
      int su = item.getBaseId();
      // 对比逻辑标识
      if (n == (char) su || n == (short) su) {
        return item;
      }
    } else if (obj instanceof String) {
      String s = EBeanUtilities.processText((String) obj, 7);
      // 对比标题
      String ms = EBeanUtilities.processText(item.getText2(), 7).toLowerCase();
      if (ms.startsWith(s.toLowerCase())) {
        return item;
      }
    } else {
      String s = obj.toString();
      String ms = item.getText2().toLowerCase();
      if (ms.startsWith(s.toLowerCase())) {
        return item;
      }
    }
    // 测试下级菜单
    CommandBarControlInfo[] children = item.getPeer().getItems();
    if (children != null && children.length != 0) {
      CommandBarControlInfo result = null;
      for (int i = 0; i < children.length; i++) {
        result = findMatchingItem(children[i], obj);
        if (result != null) {
          return result;
        }
      }
    }
    return null;

  }

  /**
   * 在本控件中定位指定逻辑标识对应的参数信息。
   * 
   * @param idx
   *            制定查找的逻辑标识。
   * @param obj
   *            制定查找的扩展值。
   * @return 如果该控件本身没有直接可以设置属性的选项，则返回空。
   */
  @Override
  protected MenuNode findItem(int idx, Object obj) {
    MenuData mData = createMenuData();
    if (mData != null) {
      Object elements = mData.getCompElements(0);
      MenuNode node = createLocation(0, mData, elements, idx, obj);
      if (node == null) {
        // 取默认参数。
        elements = getDefaultElements();
        if (elements != null) {
          return createLocation(1, null, elements, idx, obj);
        }
      }
      return node;
    }
    return null;
  }

  /**
   * 获取默认的菜单项集合。
   * 
   * @return 返回该控件默认包含的菜单项集合，默认为空。
   */
  protected Object getDefaultElements() {
    return null;
  }

  /**
   * 创建位置描述。
   * 
   * @param kind
   *            种类，0：菜单自身内容，1：默认内容。
   * @param rootData
   *            制定根菜单描述信息。
   * @param elements
   *            制定子菜单项集合。
   * @param id
   *            制定逻辑标识。
   * @param value
   *            制定查找的扩展值。
   * @return 当找不到逻辑标识对应的参数时，返回空。
   */
  protected MenuNode createLocation(int kind, MenuData rootData, Object elements, int id,
          Object value) {
    // 定位。
    int idx = factory.indexOf(elements, id, value);
    if (idx >= 0) {
      MenuNode it = new MenuNode();
      it.flag = idx;
      it.value = elements;
      it.data = rootData;
      it.id = kind;
      return it;
    }
    return null;
  }

  @Override
  protected void applyItem(MenuData data, Object elements, int pos, int tag, MenuNode node) {
    // 先取相关参数。
    MenuNode oldItem = findCurrentItem();
    if (data == null) {
      data = node.data;
    }
    MenuData d = cloneWithElements(data, elements);

    // 更新下级编辑项
    menuItemData = d;
    boundValue = d;
    // 确定位置
    if (pos < 0) {
      pos = node.flag;
    }
    // 更新下级控件
    updateItems(elements, d, pos, tag, node);
    // 更新当前动作
    parent.notifyItem(d, oldItem);
  }

  public void insertNamedItem(String text) {
    setLabelId(187);
    Object obj = getItemObject();
    if (obj instanceof MenuItemData) {
      ((MenuItemData) obj).flag |= 0x8000000;
    }
    // 获取空间管理器。
    SpaceManager space = app.getSpaceManager();
    // 检测空间管理器。
    if (space.data == null) {
      // 加载该空间。
      space.load(0);
    }

    setMenuOrder(space.lookup(text, 5, true));
  }

  @Override
  public void setHiddenStyle(int state) {
    updateProperty(38, state);
  }

  @Override
  protected MenuData createMenuData() {
    Object item = getItemObject();
    if (item instanceof MenuData) {
      return (MenuData) item;
    }
    return null;
  }

  protected Object getItemObject() {
    if (menuItemData != null) {
      return menuItemData;
    }
    MenuNode it = findCurrentItem();
    if (it != null) {
      Object item = factory.getElement(it.value, it.flag, style, false);
      if (item instanceof MenuItemData) {
        menuItemData = (MenuItemData) item;
      }
      return item;
    }
    return this;
  }

  @Override
  protected MenuNode findCurrentItem() {
    MenuNode it = currentItem;
    if (it != null && it.flag < 0) {
      it = null;
    }
    if (it == null && parent != null) {
      it = parent.findItem(style, boundValue);
      if (it != null) {
        currentItem = it;
        parent.registerItem(it);
      }
    }
    return it;
  }

  @Override
  public boolean isEnabled() {
    MenuData d = createMenuData();
    if (d.getID() < 0x7F00) {
      return false;
    }
    Object p = d.elements;
    if (p == null) {
      parent.fireItem(findCurrentItem());
      parent.isEnabled();
      return true;
    } else if (p instanceof Object[] && ((Object[]) p).length == 0) {
      parent.fireItem(findCurrentItem());
      parent.isEnabled();
      return true;
    } else {
      return false;
    }
  }

  @Override
  public int getDefaultWidth() {
    return factory.getDefaultHeight();
  }

  @Override
  public int getDefaultHeight() {
    return factory.getDefaultHeight();
  }

  public void setMnemonic(int keyCode) {
    Object item = getItemObject();
    if (item instanceof MenuItemData) {
      ((MenuItemData) item).modify(32, getText2(), (char) keyCode);
    }
  }

  /** 菜单项数据中附加值的键：提示、标记、样式、尺寸、图标、资源标识。 */
  private static final char KEY_TOOLTIP = 't';
  private static final char KEY_TAG = 'g';
  private static final char KEY_STYLE = 's';
  private static final char KEY_SIZE = 'z';
  private static final char KEY_ICON = 'i';
  private static final char KEY_RESOURCE = 'r';
  /** 菜单项标志：显示文字、显示图标。 */
  private static final int FLAG_SHOW_TEXT = 0x10;
  private static final int FLAG_SHOW_ICON = 0x40000000;

  protected MenuItemData getItemData() {
    Object item = getItemObject();
    return item instanceof MenuItemData ? (MenuItemData) item : null;
  }

  /**
   * 以修改后的菜单项数据替换当前数据，并通知父菜单。
   */
  private void replaceData(MenuItemData mData) {
    if (parent != null) {
      parent.notifyItem(mData, findCurrentItem());
    }
    if (boundValue instanceof MenuItemData) {
      boundValue = mData;
    }
    menuItemData = mData;
  }

  private void setItemValue(char key, Object value) {
    MenuItemData mData = getItemData();
    if (mData != null) {
      mData.setValue(key, value);
    }
  }

  private void setDataFlag(int bit, boolean on) {
    MenuItemData mData = getItemData();
    if (mData != null && ((mData.flag & bit) != 0) != on) {
      mData = (MenuItemData) mData.clone();
      mData.flag = on ? mData.flag | bit : mData.flag & ~bit;
      replaceData(mData);
    }
  }

  @Override
  public int getId() {
    MenuItemData mData = getItemData();
    return mData != null ? mData.getID() : baseId;
  }

  @Override
  public int getItemId() {
    return getActionId();
  }

  @Override
  public String getTag() {
    MenuItemData mData = getItemData();
    Object tag = mData != null ? mData.getValue(KEY_TAG) : null;
    return tag != null ? tag.toString() : "";
  }

  @Override
  public void setTag(String tag) {
    setItemValue(KEY_TAG, tag);
  }

  @Override
  public String getTooltipText() {
    MenuItemData mData = getItemData();
    String tip = mData != null ? mData.getText(2) : null;
    return tip != null ? tip : getDisplayText();
  }

  @Override
  public void setTooltipText(String text) {
    setItemValue(KEY_TOOLTIP, text);
  }

  @Override
  public ItemProvider getChildren() {
    return createMenuData() != null ? getPeer() : null;
  }

  @Override
  public ItemProvider getControls() {
    return getPeer();
  }

  @Override
  public void prepare() {
    findCurrentItem();
    getMenuType();
  }

  @Override
  public void init() {
    menuItemData = null;
    currentItem = null;
    menuType = -1;
    prepare();
  }

  @Override
  public void reset() {
    MenuItemData mData = getItemData();
    if (mData == null || getActionId() >= 0x7F00) {
      return;
    }
    // 清除用户的设置。
    updateProperty(32, null);
    for (char key : new char[] { KEY_TOOLTIP, KEY_TAG, KEY_STYLE, KEY_SIZE, KEY_ICON, KEY_RESOURCE }) {
      setItemValue(key, null);
    }
    init();
  }

  @Override
  public void setActionId(int id) {
    MenuItemData mData = getItemData();
    if (mData != null && mData.actionID != (short) id) {
      mData = (MenuItemData) mData.clone();
      mData.actionID = (short) id;
      mData.setAction(null);
      replaceData(mData);
    }
  }

  @Override
  public void setIconId(int id) {
    MenuItemData mData = getItemData();
    if (mData != null && mData.iconID != id) {
      mData = (MenuItemData) mData.clone();
      mData.iconID = (short) id;
      mData.setValue(KEY_ICON, null);
      replaceData(mData);
    }
  }

  @Override
  public void setIcon(Object icon) {
    if (icon instanceof String) {
      icon = new ImageIcon((String) icon);
    } else if (icon instanceof Image) {
      icon = new ImageIcon((Image) icon);
    }
    setItemValue(KEY_ICON, icon instanceof Icon ? icon : null);
  }

  /**
   * 设置显示样式：0 仅图标，1 仅文字，其他 图标和文字。
   */
  @Override
  public void setStyle(int style) {
    setItemValue(KEY_STYLE, Integer.valueOf(style));
    setShowIcon(style != 1);
    setShowText(style != 0);
  }

  @Override
  public void setSize(int size) {
    setItemValue(KEY_SIZE, Integer.valueOf(size));
  }

  @Override
  public void setShowText(boolean show) {
    setDataFlag(FLAG_SHOW_TEXT, show);
  }

  @Override
  public void setShowIcon(boolean show) {
    setDataFlag(FLAG_SHOW_ICON, show);
  }

  @Override
  public int getResourceId() {
    MenuItemData mData = getItemData();
    Object id = mData != null ? mData.getValue(KEY_RESOURCE) : null;
    return id instanceof Integer ? ((Integer) id).intValue() : getIconId();
  }

  /**
   * 为菜单项登记资源：0 图标，1 动作，其他 按类别保存。
   */
  @Override
  public void registerResource(int type, int id, Object resource) {
    MenuItemData mData = getItemData();
    if (mData == null) {
      return;
    }
    mData.setValue(KEY_RESOURCE, Integer.valueOf(id));
    mData.setProperty(type, resource);
    if (type == 0) {
      setIcon(resource);
    } else if (type == 1 && resource instanceof Action) {
      mData.setAction(resource);
    }
  }

  /**
   * @return 菜单项数据的过滤标志位（0x8000000）是否设置
   */
  @Override
  public boolean getFilterFlag() {
    MenuItemData mData = getItemData();
    return mData != null && (mData.flag & MenuItemData.HIDDEN) != 0;
  }
}
