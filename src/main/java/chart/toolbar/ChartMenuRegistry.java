/*
 * Keeps one registry per AppContext2 in a static table and turns selection events into chart
 * toolbar layers. For a single selected shape, handleEvent encodes up to four slots in lastState.
 * For each valid slot it finds or creates an ItemGroup layer, attaches the slot type's cached
 * SizeList provider and adds the view. resetTargets clears the layers. disposeContext removes the
 * registry from the table and tears down layers and providers.
 */
package chart.toolbar;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISize;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

import app.editor.input.TextContent;
import app.transition.PageRenderer;
import app.slide.view.SlideEditorPanel;
import app.shape.draw.ArrayUtils2;
import app.view.layout.ShapeLayer;
import app.view.layout.SizeList;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class ChartMenuRegistry
{

	private ISize lastTarget;// 之前工作的图表控件

	List handlers;// 有效的工具条列表

	Hashtable providers;// 类型与菜单管理器的对照表

	private static Hashtable registry;// 注册列表，每个页面上下文放一个

	private AppContext2 host;// 页面上下文

	public static Rectangle2D.Float sharedBounds;

	/**
	 * Static, so handleEvent(3, TRUE) on any registry stops selection handling in all of them.
	 */
	public static boolean suspended;// 暂停处理事件

	// 每项低16位为菜单类型，高16位为附加参数，-1表示无效
	protected int[] lastState = new int[4];

	private ChartMenuRegistry(AppContext2 context)
	{
		this.host = context;
	}

	public static ChartMenuRegistry getInstance(AppContext2 context)
	{
		if (registry == null)
		{
			registry = new Hashtable();
			sharedBounds = new Rectangle2D.Float();
		}
		if (!(registry.containsKey(context)))
		{
			registry.put(context, new ChartMenuRegistry(context));
		}
		return ((ChartMenuRegistry) registry.get(context));
	}

	private void disposeContext() {
		// Removing the entry first lets a later getInstance for this context build a fresh
		// registry, since this one's fields are nulled below.
		registry.remove(this.host);
		this.host = null;
		this.lastTarget = null;
		int j = 0;
		if ((this.handlers != null) && ((j = this.handlers.size()) > 0)) {
			for (int k = 0; k < j; ++k) {
				ShapeLayer layer = (ShapeLayer) this.handlers.get(k);
				layer.layoutShapes();
			}
			this.handlers.clear();
		}
		this.handlers = null;
		if ((this.providers != null) && (!(this.providers.isEmpty()))) {
			Enumeration elements = this.providers.elements();
			while (elements.hasMoreElements()) {
				SizeList sizeList = (SizeList) elements.nextElement();
				sizeList.clearSizes();
			}
			this.providers.clear();
		}
		this.providers = null;
		this.lastState = null;
	}

	private void resetTargets() {
		this.lastTarget = null;
		int j = 0;
		if ((this.handlers != null) && ((j = this.handlers.size()) > 0)) {
			for (int k = 0; k < j; ++k) {
				ShapeLayer handler = (ShapeLayer) this.handlers.get(k);
				handler.clearShapes();
			}
		}
	}

	ShapeLayer addHandler(ShapeLayer handler) {
		if (this.handlers == null) {
			this.handlers = new ArrayList();
			this.handlers.add(handler);
		} else if (!(this.handlers.contains(handler))) {
			this.handlers.add(handler);
		}
		return handler;
	}

	// 查找指定位置上已有的工具条
	public ShapeLayer findHandler(int intClass, int pointerval) {
		if (this.handlers != null) {
			int j = this.handlers.size();
			if (j <= 0) {
				return null;
			}
			for (int k = 0; k < j; ++k) {
				ShapeLayer handler = (ShapeLayer) this.handlers.get(k);
				// A layer's shape count serves as its slot number; only class 0 with an ItemGroup
				// matches.
				boolean valid = handler.getShapeCount() == pointerval;
				if ((valid) && (intClass == 0)
						&& ((handler instanceof ItemGroup))) {
					return handler;
				}

			}
			return null;
		}
		return null;
	}

	ShapeLayer createHandler(ISize targetShape, int intClass, int pointerval, int shapelen) {
		switch (intClass)
		{
			case 0:
				return new ItemGroup(targetShape, pointerval, shapelen);
		}
		return null;
	}

	SizeList getProvider(int key) {
		if (this.providers == null)
			this.providers = new Hashtable();
		else if (this.providers.containsKey(key)) {
			return ((SizeList) this.providers.get(key));
		}
		switch (key) {
		case 0:
			this.providers.put(key, new GroupListener(this.host));
			break;
		case 1:
			this.providers.put(key, new ChartMenuManager(this.host));
			break;
		default:
			return null;
		}
		return ((SizeList) this.providers.get(key));
	}

	private void updateState(ISize size)
	{
		int[] data = new int[4];
		ArrayUtils2.fillInts(data, -1);
		if ((size instanceof ISolidObject))
		{
			ISolidObject obj = (ISolidObject) size;
			// Only slots 0 and 1 are filled. Object type 3 puts type 1 in slot 1. TextContent puts
			// 65536 in slot 0, which handleEvent splits into type (short)65536 = 0 and parameter
			// 65536 >> 16 = 1.
			if (obj.getObjectType() == 3)
				data[1] = 1;
			SolidContentInterface content = obj.getDataByPointer();
			if ((content != null) && (content instanceof TextContent))
				data[0] = 65536;
		}
		// checkChanges must read the previous states before they are overwritten.
		checkChanges(data);
		System.arraycopy(data, 0, this.lastState, 0, 4);
	}

	// 类型发生变化的位置清空其工具条
	private void checkChanges(int[] states) {
		for (int i = 0; i < 4; ++i) {
			// A previously valid slot whose low 16 bits change has its layer cleared, including a
			// slot becoming -1. For example, slot 1 going from 1 to -1 clears it.
			if ((this.lastState[i] == -1)
					|| ((short) this.lastState[i] == (short) states[i]))
				continue;
			ShapeLayer handler = findHandler(0, i);
			if (handler != null) {
				handler.clearShapes();
			}
		}
	}

	public Object handleEvent(int opCode, Object paramObject) {
		IShapeMediator chartShapeMediator;
		switch (opCode) {
		case 0:
		case 4:
			// Ignored while suspended or outside application type 2. No selection, an active
			// owner, the slide editor's renderer in mode 1, or a multi-shape selection clears all
			// layers.
			if (suspended) {
				return null;
			}
			chartShapeMediator = this.host.getShapeMediator();
			if ((chartShapeMediator == null) || (chartShapeMediator.getView() == null) || (chartShapeMediator.getView().getAppType() != 2)) {
				return null;
			}
			if (paramObject == null) {
				resetTargets();
				break;
			}
			if (this.host.activeOwner != null) {
				resetTargets();
				break;
			}
			CallbackHandler callback = this.host.getCallbackHandler();
			if ((callback != null) && ((callback instanceof SlideEditorPanel))) {
				PageRenderer pageRenderer = ((SlideEditorPanel) callback).getChartEditor();
				if ((pageRenderer != null) && (pageRenderer.getMode() == 1)) {
					resetTargets();
					break;
				}
			}
			Object data = paramObject;
			if ((paramObject instanceof ISolidObject[])) {
				if (((ISolidObject[]) paramObject).length != 1) {//多选时不显示工具条
					resetTargets();
					break;
				}
				data = ((ISolidObject[]) paramObject)[0];
			}
			if (!(data instanceof ISize)) {
				break;
			}
			ISize target = (ISize) data;
			updateState(target);
			boolean flag = target != this.lastTarget;
			for (int j = 0; j < this.lastState.length; ++j) {
				if (this.lastState[j] == -1) {
					continue;
				}
				int intClass = 0;
				int pointerval = j;
				int shapelen = this.lastState[j] >> 16;
				short objectType = (short) this.lastState[j];
				ShapeLayer handler = findHandler(intClass, pointerval);
				if (handler != null) {
					// An existing layer is retargeted and cleared when the selection or its own
					// shape differs. A new layer is made only if the provider's fitSize(target, 0)
					// accepts the shape.
					if ((flag) || (handler.getShapeSize() != target)) {
						handler.setShapeSize(target);
						handler.clearShapes();
					}
					handler.setShapeIndex(shapelen);
					if (handler.getShapeList(objectType) == null)
						handler.setShapeList(objectType, getProvider(objectType));
				} else {
					SizeList sizeList = getProvider(objectType);
					if (sizeList.fitSize(target, 0)) {
						handler = createHandler(target, intClass, pointerval, shapelen);
						handler.setShapeList(objectType, sizeList);
						addHandler(handler);
					}
				}
				if (handler == null)
					continue;
				if (opCode == 0) {
					handler.addShapeView(chartShapeMediator.getView(), null);
				} else
					handler.addShapeView(chartShapeMediator.getView(), opCode);
			}
			this.lastTarget = target;
			break;
		case 1:
			disposeContext();
			break;
		case 2:
			resetTargets();
			break;
		case 3:
			// TRUE tears this registry down and suspends; anything else resumes and replays the
			// argument as event 0.
			if ((paramObject != null) && (paramObject.equals(Boolean.TRUE))) {
				disposeContext();
				suspended = true;
			} else {
				suspended = false;
				handleEvent(0, paramObject);
			}
			break;
		}

		return null;
	}

	public static void releaseRegistry() {
		// getInstance recreates the table and shared bounds on demand afterwards.
		if ((registry != null) && (!(registry.isEmpty()))) {
			Enumeration elements = registry.elements();
			while (elements.hasMoreElements()) {
				ChartMenuRegistry regist = (ChartMenuRegistry) elements.nextElement();
				regist.disposeContext();
			}
			registry.clear();
		}
		registry = null;
		sharedBounds = null;
	}
}
