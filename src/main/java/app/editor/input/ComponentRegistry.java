/*
 * Keeps one registry per application context that ties each document model to the text editor
 * showing it and the container that editor was laid out in, using three parallel slot arrays, plus
 * a map from source sheet to document model. getInstance stores the registry as a context
 * attribute, and nearly every method first looks up the registry of the editor's or sheet's
 * context, so a call made on any instance acts on that shared one. The register and unregister
 * methods fill and clear slots. The repaint, spell, text-event, layout and cache methods walk the
 * slots whose model matches an editor's document and forward the call to each registered editor or
 * container. obtainDocument finds or creates the model for a sheet, and dispose detaches the
 * registry from its context and disposes the cached models.
 */
package app.editor.input;

import g.a9.view.DocumentPanel;
import game.commonkit.ObjectRenderUtil;

import app.api.text.view.DocRenderer;
import app.jalsalio.JalsaLioData;
import app.view.text.caret.CaretState;
import app.api.text.view.SpellStatusSink;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.geom.render.Container2;
import app.geom.render.LayoutNode;

import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.text.run.CellBounds;
import app.style2.WpDocument;
import app.style2.TextEditUtil;
import app.editor.layout.links.LinkRemover;
import app.shape.draw.TextFormatUtils;
import app.view.ZoomView;
import g.a9.a.menu.ScrollViewport;
import emo.doors.DoorData;
import emo.system.AppContext2;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JViewport;

/**
 * 组件注册器，维护文档句柄、控件与控件容器引用之间的对应关系。
 */
public class ComponentRegistry implements DocRenderer {

	// 控件句柄
	private Object[] handles = new Object[5];
	// 控件引用
	private Object[] components = new Object[5];
	// 控件容器引用
	private Object[] targets = new Object[5];
	// 文档句柄模型
	private Hashtable sheetHandleMap;
	// 应用程序引用上下文
	private AppContext2 context;

	/**
	 * Static, so it is shared by every registry in every context; setEnabled writes it through an
	 * instance reference.
	 */
	public static boolean enabled;

	/**
	 * Leaves context null, but getInstance on such an instance still returns, or creates, the
	 * registry stored in the given context.
	 */
	public ComponentRegistry() {
	}

	@Override
	public DocRenderer getInstance(AppContext2 context) {
		// The registry is kept as a context attribute under the class key, so the first call
		// creates and stores it and later calls for the same context return that same object.
		ComponentRegistry c = (ComponentRegistry)context.getAttribute(ComponentRegistry.class);
		if (c == null) {
			c = new ComponentRegistry(context);
			context.putProperty(ComponentRegistry.class, c);
		}
		return c;
	}

	@Override
	public DocRenderer findInstance(AppContext2 context) {
		// Unlike getInstance, this never creates a registry, so it returns null for a context that
		// has none yet.
		return (DocRenderer)context.getAttribute(ComponentRegistry.class);
	}

	@Override
	public AppContext2 getContext() {
		return this.context;
	}

	/**
	 * ComponentRegistry内部构造函数。
	 */
	public ComponentRegistry(AppContext2 context) {
		this.context = context;
	}

	/**
	 * 将控件从所属面板中移除。
	 * @param c 待删除的控件
	 *
	 * @see ComponentRegistry#register(TextEditor, DocumentModel, CellBounds)
	 * @see ComponentRegistry#unregister(TextEditor)
	 */
	@Override
	public void releaseEditor(TextEditor c) {
		// Paint suppression is turned off only when an owning panel is found and the editor is
		// detached from it.
		DocumentPanel editor = (DocumentPanel)EditorHelper.getOwnerPanel(c);
		if (editor != null) {
			editor.detachEditor(c);
			c.setPaintSuppressed(false);
		}
	}

	/**
	 * 注册简单文字处理视图控件。
	 * @param ce 简单处理控件实例
	 * @param h 图形对象句柄
	 * @param c 控件容器所在的度量对象
	 *
	 * @see ComponentRegistry#releaseEditor(TextEditor)
	 * @see ComponentRegistry#unregister(TextEditor)
	 */
	@Override
	public void register(TextEditor ce, DocumentModel h, CellBounds c) {
		// 开启自动更新
		ce.setAutoUpdate(true);

		// Auto-update was switched on before this check, so an editor without a context still gets
		// it but is not registered.
		if (ce.getContext() == null) { // 如果当前AppContext2未绑定，直接退出
			return;
		}

		int index = -1;
		// 获取注册表
		ComponentRegistry r = (ComponentRegistry)this.getInstance(ce.getContext());
		// 获取注册表大小
		int size = r.handles.length;

		// An exact repeat of model, editor and container is a no-op. The same model and editor
		// with a different container falls through and takes a second slot. The three arrays are
		// filled and cleared together, so a non-null handle means the component in that slot is
		// non-null too.
		for (int i = 0; i < size; i++) { // 遍历数组r.handles中的所有元素
			if (r.handles[i] != null) {
				// 如果添加的句柄和组件都已经存在，不再指向重复添加到该注册器中
				if (r.handles[i].equals(h) && r.components[i].equals(ce)) {
					Container2 target = (Container2)r.targets[i];
					if (target != null && target.equals(c.getContainer())) {
						return;
					}
				}
			}
		}

		// Reuses the first cleared slot before growing, so slots freed by the unregister methods
		// are filled again.
		for (int i = 0; i < size; i++) { // 遍历数组r.handles中的所有元素
			if (r.handles[i] == null) { // 如果该元素为空
				index = i;
				break;
			}
		}

		// All three arrays grow by five together so their lengths stay equal. For example, with
		// five full slots they become length 10 and the new entry goes to index 5.
		if (index < 0) {
			// 如果注册表满,则在这基础上再扩展注册表容量

			// 第一维扩展
			Object[] newHandles = new Object[r.handles.length + 5];
			System.arraycopy(r.handles, 0, newHandles, 0, r.handles.length);
			r.handles = newHandles;
			// 第二维扩展
			Object[] newComponents = new Object[r.components.length + 5];
			System.arraycopy(r.components, 0, newComponents, 0, r.components.length);
			r.components = newComponents;
			// 第三维扩展
			Object[] newTargets = new Object[r.targets.length + 5];
			System.arraycopy(r.targets, 0, newTargets, 0, r.targets.length);
			r.targets = newTargets;

			index = size; // 原注册表末尾索引即是新空缺索引
		}

		// 在注册表中添加文档句柄
		r.handles[index] = h;
		// 在注册表中添加控件组件
		r.components[index] = ce;
		// 在注册表中添加控件容器引用
		r.targets[index] = c.getContainer();
	}

	@Override
	public void registerOrUpdate(TextEditor ce, DocumentModel model, CellBounds c) {
		// 开启自动更新
		ce.setAutoUpdate(true);

		if (ce.getContext() == null) { // 如果当前AppContext2未绑定，直接退出
			return;
		}

		// 获取注册表
		ComponentRegistry r = (ComponentRegistry)this.getInstance(ce.getContext());
		// 获取注册表大小
		int size = r.handles.length;

		// Only the first slot with an equal model and editor gets the new container. When there is
		// no such slot, register is called, which repeats the context check and the auto-update
		// call.
		for (int i = 0; i < size; i++) { // 遍历数组r.handles中的所有元素
			if (r.handles[i] != null) {
				// 如果添加的句柄和组件都已经存在，只更新容器引用
				if (r.handles[i].equals(model) && r.components[i].equals(ce)) {
					r.targets[i] = c.getContainer();
					 return;
				}
			}
		}
		register(ce, model, c);
	}

	/**
	 * 解除控件与注册表的关联。
	 *
	 */
	@Override
	public void unregister(TextEditor ce) {
		if (ce == null) {
			return;
		}
		if (ce.getContext() == null) { // 如果当前AppContext2未绑定，直接退出
			return;
		}
		// 获取注册表
		ComponentRegistry r = (ComponentRegistry)this.getInstance(ce.getContext());
		// 获取注册表大小
		int size = r.handles.length;

		// Clears every slot holding this editor, whatever its model, while unregisterContainer and
		// unregisterEntry stop at the first exact match.
		for (int i = 0; i < size; i++) {
			// 若只是控件相同，文档不同，也要使不再指向此控件
			if (ce.equals(r.components[i])) {
				// 清除此索引的值
				r.components[i] = null;
				r.targets[i] = null;
				r.handles[i] = null;
			}
		}
	}

	/**
	 * 将属于complexCe的容器引用改为使用simpleCe的度量对象。
	 *
	 * @param complexCe	原编辑器，用于获取注册表和文档句柄
	 * @param simpleCe 替换后的编辑器
	 */
	@Override
	public void replaceEditor(TextEditor complexCe, TextEditor simpleCe) {
		if ( complexCe == null || simpleCe == null) {
			return;
		}
		if (complexCe.getContext() == null) { // 如果当前AppContext2未绑定，直接退出
			return;
		}
		DocumentModel handle = complexCe.getDocument();
		if (handle == null) {
			return;
		}
		ComponentRegistry r = (ComponentRegistry)this.getInstance(complexCe.getContext());
		int size = r.handles.length;

		for (int i = 0; i < size; i++) {
			if(handle.equals(r.handles[i])) {
				Container2 target = (Container2)r.targets[i];
				if(target != null) {
					CellBounds c = (CellBounds)target.getCellBounds();
					// Only containers that are LayoutNodes and whose cell bounds are owned by
					// complexCe get simpleCe's metrics. The slots themselves keep their old editor
					// reference.
					if(c != null && complexCe == c.getOwner() && target instanceof LayoutNode) {
						((LayoutNode)target).setCellBounds(simpleCe.getEditorUI().getMetrics());
					}
				}
			}
		}
	}

	@Override
	public void invalidateOtherContainers(TextEditor editor, CellBounds c) {
		if (editor == null || c == null) {
			return;
		}
		AppContext2 context = editor.getContext();
		if (context == null) { // 如果当前AppContext2未绑定，直接退出
			return ;
		}
		// 获取注册表
		ComponentRegistry r = (ComponentRegistry)this.getInstance(context);
		// 获取注册表大小
		int size = r.handles.length;
		// Invalidates each container registered for this editor except the one behind c; slots
		// with no container are skipped.
		for (int i = 0; i < size; i++) {
			if (editor.equals(r.components[i]) && r.targets[i] != null && !c.getContainer().equals(r.targets[i])) {
				((Container2)r.targets[i]).invalidate();
			}
		}
	}

	/**
	 * 查找注册表中是否存在该容器引用。
	 */
	@Override
	public boolean containsContainer(AppContext2 context, CellBounds c) {
		if (context == null) {
			return false;
		}
		ComponentRegistry r = (ComponentRegistry)this.getInstance(context);
		int size = r.handles.length;
		for (int i=0;i<size;i++){
			// Matches on the container alone, across all editors and models; c must be non-null.
			if (r.targets[i]!=null&&c.getContainer().equals(r.targets[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 删除注册表中与控件和容器引用都匹配的项。
	 */
	@Override
	public void unregisterContainer(TextEditor ce, Container2 target) {
		if (ce.getContext() == null) {
			return;
		}
		ComponentRegistry r = (ComponentRegistry)this.getInstance(ce.getContext());
		// 获取注册表大小
		int size = r.handles.length;

		// Removes only the first slot matching both the editor and the container.
		for (int i = 0; i < size; i++) {
			// 完全匹配所要删除的内容
			if (ce.equals(r.components[i]) && target.equals(r.targets[i])) {
				r.handles[i] = null;
				r.components[i] = null;
				r.targets[i] = null;
				break;
			}
		}
	}

	/**
	 * 删除注册表中与控件、句柄和容器引用都匹配的项。
	 */
	@Override
	public void unregisterEntry(TextEditor ce, DocumentModel h, CellBounds c) {
		if (ce.getContext() == null) {
			return;
		}
		ComponentRegistry r = (ComponentRegistry)this.getInstance(ce.getContext());
		// 获取注册表大小
		int size = r.handles.length;

		// Removes only the first slot matching editor, model and container all together.
		for (int i = 0; i < size; i++) {
			// 完全匹配所要删除的内容
			if (ce.equals(r.components[i]) && h.equals(r.handles[i])
					&& c.getContainer().equals(r.targets[i])) {
				r.handles[i] = null;
				r.components[i] = null;
				r.targets[i] = null;
				break;
			}
		}
	}

	/**
	 * 比较和原有对象相比是否是同一个对象
	 *
	 */
	@Override
	public boolean isSameModel(DocumentModel handle, Object h0) {
		// Uses the model's own isSameModel rather than equals. The repaint, spell, event and
		// layout loops rely on it, and an empty slot (null) or a null handle yields false, which
		// lets those loops skip free slots.
		if (h0 instanceof DocumentModel && handle != null) {
			return handle.isSameModel((DocumentModel)h0);
		}
		return false;
	}


	/**
	 * 取控件注册器相应于某一文档的绑定容器。
	 *
	 * @param h
	 *            文档句柄
	 * @param pos
	 *            容器所处位置
	 * @return 文档句柄h在pos处的绑定容器
	 */
	@Override
	public Container2 getContainer(DocumentModel h, int pos) {
		if (h == null)
			return null;

		if (h.getCurrentPage() == null)
			return null;

		// The context comes from the model's current page, not from this registry's own context
		// field.
		return this.findContainer(h.getCurrentPage().getModel().getAppContext(), h, pos);
	}

	@Override
	public Container2 findContainer(AppContext2 context, DocumentModel handle, int pos) {

		if (handle == null || context==null)
			return null;

		ComponentRegistry r = (ComponentRegistry)this.getInstance(context);
		int size = r.handles.length;
		int index = -1;
		// Slots are checked in order; the first slot with an equal model but no container ends the
		// search with null, even if a later slot would match pos.
		for (int i = 0; i < size; i++)
			if (handle.equals(r.handles[i])) {
				if ((Container2)r.targets[i] == null) {
					return null;
				} else if(((Container2)r.targets[i]).getIndex() == pos) {
					index = i;
					break;
				}
			}
		int iTarget = index; // 该组件索引存储在整型变量index中
		// 当注册表中不存在该组件时，返回空
		if (iTarget < 0 || iTarget >= size)
			return null;

		return (Container2)r.targets[iTarget];

	}

	@Override
	public void repaintRegion(TextEditor model, int x, int y, int w, int h) {
		AppContext2 context = model.getContext();
		if (context == null) // 如果当前AppContext2未绑定，直接退出
				{
			return;
		}
		// 获取注册表
		ComponentRegistry r = (ComponentRegistry)this.getInstance(context);
		// 获取注册表大小
		int size = r.handles.length;
		DocumentModel handle = model.getDocument();
		for (int i = 0; i < size; i++) {
			// The exact region goes only to the calling editor; every other editor sharing the
			// model repaints in full.
			if (isSameModel(handle, r.handles[i])){
				if(model.equals(r.components[i])){
					((TextEditor)r.components[i]).repaintRegion(x, y, w, h);
				}else{
					((TextEditor)r.components[i]).repaint();
				}
			}
		}
	}

	@Override
	public void repaintAll(TextEditor model) {
		AppContext2 context = model.getContext();
		if (context == null) // 如果当前AppContext2未绑定，直接退出
				{
			return;
		}
		// 获取注册表
		ComponentRegistry r = (ComponentRegistry)this.getInstance(context);
		// 获取注册表大小
		int size = r.handles.length;
		DocumentModel handle = model.getDocument();
		for (int i = 0; i < size; i++) {
			// Every editor sharing the caller's model, the caller included, repaints in full.
			if (isSameModel(handle, r.handles[i])){
				((TextEditor)r.components[i]).repaint();
			}
		}
	}

	@Override
	public void repaintBounds(TextEditor model, Rectangle b) {
		AppContext2 context = model.getContext();
		if (context == null) // 如果当前AppContext2未绑定，直接退出
				{
			return;
		}
		// 获取注册表
		ComponentRegistry r = (ComponentRegistry)this.getInstance(context);
		// 获取注册表大小
		int size = r.handles.length;
		DocumentModel handle = model.getDocument();
		for (int i = 0; i < size; i++) {
			// The same rectangle is passed to every editor sharing the model, the caller included.
			if (isSameModel(handle, r.handles[i])){
				((TextEditor)r.components[i]).repaintRegion(b.x, b.y, b.width, b.height);
			}
		}
	}

	@Override
	public void setSpellActive(TextEditor model, boolean b) {
		AppContext2 context = model.getContext();
		if (context == null) // 如果当前AppContext2未绑定，直接退出
				{
			return;
		}
		// 获取注册表
		ComponentRegistry r = (ComponentRegistry)this.getInstance(context);
		// 获取注册表大小
		int size = r.handles.length;
		DocumentModel handle = model.getDocument();
		for (int i = 0; i < size; i++) {
			if (isSameModel(handle, r.handles[i])){
				// Editors without a spell checker are skipped.
				SpellStatusSink s = ((TextEditor)r.components[i]).getSpellChecker();
				if (s != null) {
					s.setActive(b);
				}
			}
		}
	}

	@Override
	public void setSpellVisible(TextEditor model, boolean b) {
		AppContext2 context = model.getContext();
		if (context == null) // 如果当前AppContext2未绑定，直接退出
				{
			return;
		}
		// 获取注册表
		ComponentRegistry r = (ComponentRegistry)this.getInstance(context);
		// 获取注册表大小
		int size = r.handles.length;
		DocumentModel handle = model.getDocument();
		for (int i = 0; i < size; i++) {
			if (isSameModel(handle, r.handles[i])){
				SpellStatusSink s = ((TextEditor)r.components[i]).getSpellChecker();
				if (s != null) {
					// When a matching checker is busy and the edit mode is neither 2 nor -1, the
					// method returns at once. Editors reached earlier in the loop have already
					// been changed; later ones are left untouched.
					if (s.isBusy() && context.getEditState().mode != 2 && context.getEditState().mode != -1) {
						return;
					}
					s.setVisible(b);
				}
			}
		}
	}

	@Override
	public void refreshSpell(TextEditor model) {
		AppContext2 context = model.getContext();
		if (context == null) // 如果当前AppContext2未绑定，直接退出
				{
			return;
		}
		// 获取注册表
		ComponentRegistry r = (ComponentRegistry)this.getInstance(context);
		// 获取注册表大小
		int size = r.handles.length;
		DocumentModel handle = model.getDocument();
		for (int i = 0; i < size; i++) {
			if (isSameModel(handle, r.handles[i])){
				SpellStatusSink s = ((TextEditor)r.components[i]).getSpellChecker();
				if (s != null) {
					// Refreshes the checker of each editor sharing the model, the caller included.
					s.refresh();
				}
			}
		}
	}

	@Override
	public void resetSpell(TextEditor model) {
		AppContext2 context = model.getContext();
		if (context == null) // 如果当前AppContext2未绑定，直接退出
				{
			return;
		}
		// 获取注册表
		ComponentRegistry r = (ComponentRegistry)this.getInstance(context);
		// 获取注册表大小
		int size = r.handles.length;
		DocumentModel handle = model.getDocument();
		for (int i = 0; i < size; i++) {
			if (isSameModel(handle, r.handles[i])){
				SpellStatusSink s = ((TextEditor)r.components[i]).getSpellChecker();
				if (s != null) {
					// Resets the checker of each editor sharing the model, the caller included.
					s.reset();
				}
			}
		}
	}

	@Override
	public void notifyTextEvent(DocumentModel handle, TextEvent c) {
		dispatchTextEvent(null, handle, c);
	}

	// model及其UI代理不为空时才处理数据源变化的通知
	@Override
	public void dispatchTextEvent(TextEditor model, DocumentModel handle, TextEvent c) {
		if(model == null || model.getEditorUI() == null) {
			return;
		}
		AppContext2 context = model.getContext();
		if (context == null) // 如果当前AppContext2未绑定，直接退出
				{
			return;
		}
		// Models that carry the "service_for_temp" user data get no event dispatch at all.
		if(handle == null || handle.getUserData("service_for_temp") != null) {
			return;
		}

		// 获取注册表
		ComponentRegistry r = (ComponentRegistry)this.getInstance(context);
		// 获取注册表大小
		int size = r.handles.length;

		// The event is set on the caller's metrics before the loop, so the caller's matching slot
		// below only needs a refresh.
		model.getEditorUI().getMetrics().setTextEvent(c);
		for (int i = 0; i < size; i++) {
			if(isSameModel(handle, r.handles[i])) {
				// 刷新之前，先判断控件是否和容器引用有这个对应关系
				if(r.components[i] == model) {
					if((Container2)r.targets[i] == null) {
						continue;
					}

					Container2 container = model.getEditorUI().getMetrics().getContainer();var matched = ((Container2)r.targets[i]).equals(container);
					if(matched) {
						((TextEditor)r.components[i]).refresh();
						continue;
					}
				}
				// 获取实际的容器引用，然后比较编辑器
				if((Container2)r.targets[i] != null) {
					// In the general case, a slot whose container is the editor's current one gets
					// the event on its metrics and a refresh; otherwise only the stored container
					// receives the event and the editor is not refreshed. Example: if editor B is
					// registered with container Y but now shows Z, then Y.setTextEvent runs and B
					// stays as it is.
					Container2 container1 = ((TextEditor)r.components[i]).getEditorUI().getMetrics().getContainer();var matched1 = ((Container2)r.targets[i]).equals(container1);
					if(matched1) {
						((TextEditor)r.components[i]).getEditorUI().getMetrics().setTextEvent(c);
						((TextEditor)r.components[i]).refresh();
					}
					else {
						((Container2)r.targets[i]).setTextEvent(c);
					}
				}
				else {
					((TextEditor)r.components[i]).getEditorUI().getMetrics().setTextEvent(c);
					((TextEditor)r.components[i]).refresh();
				}
			}
		}
	}

	@Override
	public void applyTextEvent(TextEditor model, TextEvent e) {
		// 获取注册表
		AppContext2 context = model.getContext();
		if (context == null) // 如果当前AppContext2未绑定，直接退出
				{
			return;
		}
		ComponentRegistry r = (ComponentRegistry)this.getInstance(context);

		// 获取注册表大小
		int size = r.handles.length;
		DocumentModel handle = model.getDocument();
		for (int i = 0; i < size; i++) {
			if (isSameModel(handle, r.handles[i])){
				// Same container test as dispatchTextEvent, but with no refresh and no special
				// case for the caller, which is treated like any other editor.
				if((Container2)r.targets[i] != null) {
					// 比较编辑器，而不是比较编辑器和handle的映射关系
					Container2 container = ((TextEditor)r.components[i]).getEditorUI().getMetrics().getContainer();
					if(((Container2)r.targets[i]).equals(container)) {
						((TextEditor)r.components[i]).getEditorUI().getMetrics().applyTextEvent(e);
					}
					else {
						((Container2)r.targets[i]).applyTextEvent(e);
					}
				}
				else {
					((TextEditor)r.components[i]).getEditorUI().getMetrics().applyTextEvent(e);
				}
			}
		}
	}

	@Override
	public void clampSelections(TextEditor model) {
		AppContext2 context = model.getContext();
		if (context == null) // 如果当前AppContext2未绑定，直接退出
				{
			return;
		}
		ComponentRegistry r = (ComponentRegistry)this.getInstance(context);
		// 获取注册表大小
		int size = r.handles.length;
		DocumentModel handle = model.getDocument();

		for (int i = 0; i < size; i++) {
			if (isSameModel(handle, r.handles[i])){
				TextEditor ce = (TextEditor)r.components[i];
				// The calling editor and disposed editors are left alone; only the other live
				// editors sharing the model are clamped.
				if (model.equals(ce) || ce.isDisposed()) {
					continue;
				}

				try{
					// Element 0 picks which entry p2 comes from, index cursorPos*2+1, so a value
					// of 1 reads index 3; mark is always read from index 2.
					long[] cursor = ce.getSelectionRanges();
					long cursorPos = cursor[0];
					long mark = cursor[2];
					long p2 = cursor[(int)(cursorPos*2 + 1)];
					DocumentModel cHandle = ce.getDocument();

					// Depending on the type bits of mark, one condition on this editor's own
					// document resets mark to 0: no solid object found at mark, level 0, or view
					// mode 0.
					long type = TextEditUtil.getTypeBits(mark);
					// 对应的对象已不存在时，位置归零
					if (type == 5764607523034234880L) {
						if (TextFormatUtils.findSolidObjectAt(cHandle.getBaseSheet(), mark) == null) {
							mark = 0;
						}
					}
					else if (type == 4611686018427387904L) {
						if (cHandle.getLevel() == 0) {
							mark = 0;
						}
					}
					else if (type == 3458764513820540928L) {
						if (cHandle.getViewMode() == 0) {
							mark = 0;
						}
					}

					// When the end position derived from mark is not past p2, mark and dot both
					// collapse to one before it. For example, markEnd 10 with p2 12 puts both at
					// 9, and then the caret bounds are recomputed.
					long markEnd =  DocumentViewUtils.getEndPosition(cHandle, mark);
					if (markEnd <= p2) {
						((CaretPainter)ce.getCaret()).setMark(markEnd - 1);
						((CaretPainter)ce.getCaret()).setDotOnly(markEnd - 1);
						((CaretPainter)ce.getCaret()).updateCaretBounds();
					}
				}catch (Exception e) {
					// A failure for one editor, such as a short selection array or a failed cast,
					// is only logged, and the loop goes on with the next slot.
					DocumentViewUtils.logDebugException(e);
				}
			}
		}
	}

	@Override
	public void resizeEditors(AppContext2 context, Container2 target, float x, float y) {
		// Nothing is resized while the static AppContext2.disposing flag is set.
		if (context == null || AppContext2.disposing) // 如果当前AppContext2未绑定，直接退出
				{
			return;
		}
		ComponentRegistry r = (ComponentRegistry)this.getInstance(context);
		// targets has the same length as handles because all three arrays grow together.
		int size = r.targets.length;
		for (int i = 0; i < size; i++) {
		    if(target.equals(r.targets[i])){
		    	// Every slot registered with this container is resized, so one editor registered
		    	// twice with it is resized twice.
		    	resizeEditor((TextEditorPane)r.components[i], x, y);
		    }
		}
	}

	@Override
	public void resizeEditor(TextEditor model, float x, float y) {
		// An auto-resizing editor takes its UI's preferred size, applied only when it has a
		// parent. Any other editor is sized only when it sits directly in a JViewport or
		// ScrollViewport.
		if (model.isAutoResizing()) {
			Dimension d = model.getEditorUI().getPreferredSize(model);
			if (model.getParent() != null) {
				model.setSize(d.width, d.height, 0);
			}
		} else {
			Component c = model.getParent();
			if (c instanceof JViewport || c instanceof ScrollViewport) {
				Insets zeroInsets  = model.getInsets();
				int w = c.getWidth();
				CellBounds cell = model.getEditorUI().getMetrics();
				// With line wrap on, the width follows the viewport; without it, the width follows
				// the widest content.
				if (!model.getLineWrap()) {
					w = (int) cell.getMaxWidth();
				}
				int h = c.getHeight();
				float dft = 0.0f;
				if (model.getSelectionLayer()) {
					dft = 0.5f;
				}
				h = (int)(cell.getMaxHeight() + dft);
				// Both sizes are raised to at least the viewport's, then insets are added.
				// Example: a 400x300 viewport, no wrap, max width 620, max height 250.2 with the
				// selection layer gives h = (int)250.7 = 250, raised to 300, and with 2-pixel
				// insets the call is setSize(624, 304, 2).
				if (c.getWidth() > w) {
					w = c.getWidth();
				}
				if (c.getHeight() > h) {
					h = c.getHeight();
				}
				model.setSize(w + zeroInsets.left + zeroInsets.right, h + zeroInsets.top + zeroInsets.bottom, 2);
			}
		}
	}


	/**
	 * 根据文档<b>sheet</b>获取与之对应的文档句柄。
	 * @param sheet 数据源文档
	 * @return 文档句柄
	 */
	@Override
	public DocumentModel getDocument(DoorData sheet) {
		// Throws Error rather than an exception, both for a null sheet and for slot counts 0 and
		// 2; every other count goes to obtainDocument with type 0.
		if (sheet == null) {
			 throw new Error("sheet为null,请检查为何为null?");
		}
		if (sheet.getSlotCount() != 0 && sheet.getSlotCount() != 2) {
			return this.obtainDocument(sheet, 0);
		}
		throw new Error("sheet.getAppType()=" + sheet.getSlotCount() + " 所以外部传入的sheet是错误,请检查为何错误?");
	}

	/**
	 * 获取文档句柄
	 * @param sheet 数据源文档
	 * @param doc_type 文档类型
	 * @return 文档句柄
	 */
	@Override
	public DocumentModel obtainDocument(DoorData sheet, int doc_type) {
		// Locks on the sheet, so concurrent calls for the same sheet run one at a time. The
		// registry used comes from the sheet's binder, not from this instance's context.
		synchronized (sheet) {
			DocumentModel handle = null;
			Object o = null;
				// 根据sheet文档获取文档句柄。
			ComponentRegistry rg = (ComponentRegistry)getInstance(sheet.getBinder().getApp());
				/* 数组索引 */
			int i;
			int length = rg.handles.length;
			// 直接获取而不要从注册表中取
			if(sheet.getSlotCount()==1 || sheet.getSlotCount()==3) {
				DocumentModel t_handle = getCachedDocument(sheet);
				if(t_handle!=null)
					return t_handle;
			}
			// 遍历注册表
			for (i = 0; i < length; i++) {
				if( (o = rg.handles[i]) != null) {
					handle = (DocumentModel)o;
					// 若在注册表中找到该文档对应的包装对象，即句柄
					if(sheet.equals(handle.getCurrentPage())) {
						break;
					}
					// Reset so that a full scan without a match leaves handle null.
					handle = null;
				}
			}
			// 未找到时新建一个文档句柄
			if (handle == null) {
				// The new model is not put into any slot, and it is cached only when the slot
				// count is 1.
				handle = new WpDocument(sheet, doc_type);
				if(sheet.getSlotCount()==1) {
					cacheDocument(handle, sheet);
				}
			}
			return handle;
		}

	}

	@Override
	public void initDocumentType(int type) {

	}

	@Override
	public TextEditor findEditor(DocumentModel handle) {
		if (handle == null || handle.getCurrentPage() == null || handle.getCurrentPage().getModel() == null) {
			return null;
		}
		AppContext2 context = handle.getCurrentPage().getModel().getAppContext();
		if (context == null) {
			return null;
		}
		ComponentRegistry rg = (ComponentRegistry)getInstance(context);
		int s_length = rg.handles.length;
		for (int i = 0; i < s_length; i++) {
			Object o = rg.handles[i];
			// ZoomView editors are passed over, and the first other editor whose model equals
			// handle is returned.
			if (o !=null && handle != null && !(rg.components[i] instanceof ZoomView)) {
				if (handle.equals(o)) {
					return (TextEditor) rg.components[i];
				}
			}

		}
		return null;
	}

	@Override
	public TextEditor[] findEditors(DocumentModel handle) {
		ComponentRegistry rg = (ComponentRegistry)getInstance(handle.getCurrentPage().getModel().getAppContext());
		int s_length = rg.handles.length;
		int i = 0;
		TextEditor[] ce = null;
		for (int length = 0; length < s_length; length++) {
			Object o = rg.handles[length];
			if (o!=null && handle != null) {
				if (handle.equals(o)) {
					if (ce == null) {
						// Uses a scratch array as long as the registry and trims it at the end.
						// For example, 3 matches among 10 slots return a length-3 array; no match
						// returns null, not an empty array.
						ce = new TextEditor[s_length];
					}
					ce[i++] = (TextEditor) rg.components[length];
				}
			}
		}
		if (ce != null) {
			TextEditor[] ce2 = new TextEditor[i];
			System.arraycopy(ce, 0, ce2, 0, i);
			return ce2;
		}
		return null;
	}


	/**
	 * 统计显示同一文档且显示模式为1的控件数，并通知视图管理器。
	 *
	 */
	@Override
	public void updateViewCount(TextEditor ce) {
		AppContext2 context = ce.getContext();
		if (context == null) // 如果当前AppContext2未绑定，直接退出
				{
			return;
		}
		ComponentRegistry rg = (ComponentRegistry)getInstance(context);
		int s_length = rg.handles.length;
		DoorData sheet = ce.getDocument().getDocument();
		int count = 0;
		for (int length = 0; length < s_length; length++) {
			Object o = rg.handles[length];
			// Counts every editor, the caller included, whose slot model's current page is the
			// caller's sheet and whose display mode is 1. The count is reported for the
			// workspace's active view.
			if (o!=null && ((DocumentModel)o).getCurrentPage().equals(sheet) && ((TextEditor)rg.components[length]).getDisplayMode() == 1) {
				count++;
			}
		}
		context.getViewManager().updateViewCount(context.getWorkspace().getActiveView(), sheet, 1, count, false);
	}

	/**
	 * 缓存sheet与文档句柄的对应关系，用于快速查询。
	 * @param handle
	 * @param sheet
	 */
	@Override
	public void cacheDocument(DocumentModel handle, DoorData sheet) {
		AppContext2 context = sheet.getBinder().getApp();
		if (context == null) // 如果当前AppContext2未绑定，直接退出
				{
			return;
		}
		ComponentRegistry rg = (ComponentRegistry)getInstance(context);
		if (rg.sheetHandleMap == null) {
			rg.sheetHandleMap = new Hashtable();
		}
		// The map key is the sheet's duplicate() when that is non-null, otherwise the sheet
		// itself; getCachedDocument derives its key the same way.
		DoorData sd = (sheet.duplicate()==null)?sheet:(sheet.duplicate());
		// The first model cached for a key is kept; later calls for the same key do not replace
		// it.
		if(rg.sheetHandleMap.get(sd)==null){
			rg.sheetHandleMap.put(sd, handle);
		}
	}

	@Override
	public void removeCachedDocument(DoorData sheet) {
		if (sheet == null || sheet.getBinder() ==null) {
			return ;
		}
		AppContext2 context = sheet.getBinder().getApp();
		if (context == null) // 如果当前AppContext2未绑定，直接退出
				{
			return;
		}
        ComponentRegistry rg = (ComponentRegistry)getInstance(context);
        if (rg.sheetHandleMap == null) {
			rg.sheetHandleMap = new Hashtable();
		}
        if (sheet != null) {
 			rg.sheetHandleMap.remove(sheet);
 		}
	}

	/**
	 * 从缓存和注册表中删除与该sheet对应的项。
	 * @param sheet 数据源文档
	 */
	@Override
	public void removeSheet(DoorData sheet) {
		if (sheet == null || sheet.getBinder() ==null) {
			return ;
		}

		AppContext2 context = sheet.getBinder().getApp();
		if (context == null) // 如果当前AppContext2未绑定，直接退出
				{
			return;
		}
        ComponentRegistry r = (ComponentRegistry)getInstance(context);
        if (sheet != null) {
	        if (r.sheetHandleMap != null) {
	 			// Drops the cache entry keyed by the sheet itself, then clears every slot whose
	 			// model's current page is that sheet.
	 			r.sheetHandleMap.remove(sheet);
	 		}
	        // 获取注册表大小
			int size = r.handles.length;
	        for (int i = 0; i < size; i++) { // 遍历数组r.handles中的所有元素
        		// 此索引的句柄不为空，且句柄对应的文档数据源匹配
	        	if (r.handles[i] != null) {
	        		DocumentModel h = (DocumentModel)r.handles[i];
	        		if (r.handles[i] != null && sheet.equals(h.getCurrentPage())) {
						r.handles[i] = null;
						r.components[i] = null;
						r.targets[i] = null;
					}
	        	}
	 		}
 		}
	}


	@Override
	public DocumentModel getCachedDocument(DoorData sheet) {
		// The sheet and its binder must be non-null here; when no map has been created yet, the
		// result is null.
		AppContext2 context = sheet.getBinder().getApp();
		if (context == null) // 如果当前AppContext2未绑定，直接退出
				{
			return null;
		}
		ComponentRegistry rg = (ComponentRegistry)getInstance(context);
		DocumentModel h = null;
		if (rg.sheetHandleMap != null) {
            DoorData sd = (sheet.duplicate()==null)?sheet:(sheet.duplicate());
            h = (DocumentModel) rg.sheetHandleMap.get(sd);
		}
		return h;
	}

	/**
	 * 使所有指向同一个句柄的控件编辑器的布局失效。
	 *
	 */
	@Override
	public void invalidateLayouts(TextEditor model) {
		DocumentModel handle = model.getDocument();
		// For temp-service models even the caller's own layout is left as it is.
		if(handle.getUserData("service_for_temp") != null) {
			return;
		}
		// The caller is invalidated before the context check, so it is invalidated even when its
		// context is missing or disposing.
		model.invalidateLayout();

		AppContext2 context = model.getContext();
		if (context == null || AppContext2.disposing) // 如果当前AppContext2未绑定，直接退出
			return;

		ComponentRegistry r = (ComponentRegistry)this.getInstance(context);
		int size = r.handles.length;
		for (int i = 0; i < size; i++) {
			if (isSameModel(handle, r.handles[i])){
				TextEditor ce = (TextEditor)r.components[i];
				// Identity comparison, so only other editors of the same model are invalidated,
				// each once per slot.
				if (model != ce && ce != null) {
					ce.invalidateLayout();
				}
			}
		}
	}


	@Override
	public void clearCaches(TextEditor ce) {
        DocumentModel handle = ce.getDocument();
		if(handle.getUserData("service_for_temp") != null) {
			return;
		}
		ce.clearCache();

		AppContext2 context = ce.getContext();
		if (context == null || AppContext2.disposing) { // 如果当前AppContext2未绑定，直接退出
			return;
		}

		JalsaLioData sa = ce.getContentHolder();
		if (sa != null) {
			ISolidObject so = sa.getSolidObject();
			// While the holder is editing a linked solid object and the caret has no selection
			// (dot equals mark), the caret position is set again to its current value.
			if(sa.isEditing() && ObjectRenderUtil.isLinked(so)) {
				CaretState caret = ce.getCaret();
				long pos = caret.getDot();

				if(pos == caret.getMark()) {
					caret.setPosition(pos);
				}
			}
		}

		ComponentRegistry c = (ComponentRegistry)this.getInstance(context);
		int size = c.handles.length;
		for (int i = 0; i < size; i++) {
			if (isSameModel(handle, c.handles[i])){
				TextEditor c2 = (TextEditor) c.components[i];
				// Other editors sharing the model clear their caches; the caller cleared its own
				// cache above.
				if (ce != c2 && c2 != null) {
					c2.clearCache();
				}
			}
		}
	}

	/**
	 * 适合关闭时候调用。
	 *
	 * 释放map中缓存的文档句柄并清空映射。
	 *
	 * @param appContext
	 */
	@Override
	public void dispose(AppContext2 appContext) {
		// The value returned by putKey is treated as the registry that was stored before, and the
		// slot arrays are not touched.
		ComponentRegistry r =(ComponentRegistry)appContext.putKey(ComponentRegistry.class, null);
		if (r != null) {
			if(r.sheetHandleMap != null && !r.sheetHandleMap.isEmpty()) {
				Iterator iter = r.sheetHandleMap.keySet().iterator();
				DoorData tempSheet;
				DocumentModel handle;

				while(iter.hasNext()) {
					tempSheet = (DoorData) iter.next();

					if(tempSheet != null) {
						handle = (DocumentModel) r.sheetHandleMap.get(tempSheet);

						// Each cached model is disposed before the map is cleared.
						if(handle != null) {
							handle.dispose();
							handle = null;
						}
					}
				}
				r.sheetHandleMap.clear();
				r.context = null;
			}
		}
	}

	@Override
	public void removeLinks(TextEditor ce) {
		LinkRemover.removeLinks(ce);
	}

	@Override
	public void setEnabled(boolean b) {
		// The field is static, so this switches the flag for every registry at once.
		this.enabled = b;
	}

	@Override
	public boolean isEnabled() {
		return this.enabled;
	}

}
