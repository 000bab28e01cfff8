/*
 * Keeps nine listener registries for macro design events and turns each fire call into one event
 * object delivered to every registered listener of the matching type. Module listeners hear form,
 * module and surface events; bean listeners hear bean, property, editor, custom and action events;
 * the value, layout, entry, index and items lists each serve one kind. Subclasses fire through the
 * protected methods, while some fire methods are public for outside callers. Every fire method
 * builds its event only when its list is non-empty and shares that one object among all listeners.
 */
package emo.macro.model;

import tools.macro.design.event.BeanActionEvent;
import tools.macro.design.event.BeanCustomEvent;
import tools.macro.design.event.BeanEditorEvent;
import tools.macro.design.event.BeanEvent;
import tools.macro.design.event.BeanListener;
import tools.macro.design.event.DocumentTextEvent;
import tools.macro.design.event.DocumentTextListener;
import tools.macro.design.event.EntryEvent;
import tools.macro.design.event.EntryListener;
import tools.macro.design.event.IndexEvent;
import tools.macro.design.event.IndexListener;
import tools.macro.design.event.ItemsEvent;
import tools.macro.design.event.ItemsListener;
import tools.macro.design.event.LayoutEvent;
import tools.macro.design.event.LayoutListener;
import tools.macro.design.event.ModuleEvent;
import tools.macro.design.event.ModuleListener;
import tools.macro.design.event.NotificationListener;
import tools.macro.design.event.ValueEvent;
import tools.macro.design.event.ValueListener;
import app.script.engine.editor.MacroEditor;

import emo.doors.Document2;

import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;

import javax.swing.event.EventListenerList;

/**
 * Keeps one listener list per listener type; each fire method notifies the
 * listeners of its type from the last added to the first.
 */
abstract class MacroEventHub {
	/**
	 * Each list only ever receives listeners of one type, because its add method always registers
	 * under that type's class, so the class check in the fire loops matches every entry.
	 */
	private EventListenerList documentTextListeners;
	private EventListenerList moduleListeners;
	private EventListenerList beanListeners;
	private EventListenerList valueListeners;
	private EventListenerList layoutListeners;
	private EventListenerList entryListeners;
	private EventListenerList indexListeners;
	private EventListenerList notificationListeners;
	private EventListenerList itemsListeners;

	/**
	 * All lists are created here, so add, remove and fire can use the fields without null checks.
	 */
	MacroEventHub() {
		this.documentTextListeners = new EventListenerList();
		this.moduleListeners = new EventListenerList();
		this.beanListeners = new EventListenerList();
		this.valueListeners = new EventListenerList();
		this.layoutListeners = new EventListenerList();
		this.entryListeners = new EventListenerList();
		this.indexListeners = new EventListenerList();
		this.notificationListeners = new EventListenerList();
		this.itemsListeners = new EventListenerList();
	}

	/**
	 * EventListenerList ignores a null listener and keeps duplicates, so adding the same listener
	 * twice makes it hear each event twice; each remove call drops one occurrence.
	 */
	public void addDocumentTextListener(final DocumentTextListener listener) {
		documentTextListeners.add(DocumentTextListener.class, listener);
	}

	public void removeDocumentTextListener(final DocumentTextListener listener) {
		documentTextListeners.remove(DocumentTextListener.class, listener);
	}

	protected void fireDocumentText(final Document2 source, final String matched) {
		// getListenerList gives alternating class and listener entries; add and remove replace
		// that array instead of editing it, so a listener added or removed by a callback does not
		// change the loop already running.
		final Object[] kindOfs = documentTextListeners.getListenerList();
		// With no listeners the method returns before creating an event object.
		if (kindOfs == null || kindOfs.length == 0) {
			return;
		}
		final DocumentTextEvent event = new DocumentTextEvent(source, matched);
		// Stepping down by two from length - 2 visits class slots only: with listeners A then B
		// the array is [class, A, class, B], so i is 2 for B and then 0 for A.
		for (int i = kindOfs.length - 2; i >= 0; i -= 2) {
			// An exception from a listener leaves this loop, so listeners added before it are not
			// called for this event.
			if (kindOfs[i] == DocumentTextListener.class) {
				((DocumentTextListener) kindOfs[i + 1]).textReceived(event);
			}
		}
	}

	public void addModuleListener(final ModuleListener listener) {
		moduleListeners.add(ModuleListener.class, listener);
	}

	public void removeModuleListener(final ModuleListener listener) {
		moduleListeners.remove(ModuleListener.class, listener);
	}

	/**
	 * Module listeners get the form reference as the event's payload through formCreated; the same
	 * list also carries module and surface events.
	 */
	protected void fireFormCreated(final Document2 source,
			final FormModelRef form) {
		final Object[] kindOfs = moduleListeners.getListenerList();
		if (kindOfs == null || kindOfs.length == 0) {
			return;
		}
		final ModuleEvent event = new ModuleEvent(
				source, form);
		for (int i = kindOfs.length - 2; i >= 0; i -= 2) {
			if (kindOfs[i] == ModuleListener.class) {
				((ModuleListener) kindOfs[i + 1]).formCreated(event);
			}
		}
	}

	/**
	 * Same module list and event shape as fireFormCreated, delivered through formChanged.
	 */
	protected void fireFormChanged(final Document2 source,
			final FormModelRef form) {
		final Object[] kindOfs = moduleListeners.getListenerList();
		if (kindOfs == null || kindOfs.length == 0) {
			return;
		}
		final ModuleEvent event = new ModuleEvent(
				source, form);
		for (int i = kindOfs.length - 2; i >= 0; i -= 2) {
			if (kindOfs[i] == ModuleListener.class) {
				((ModuleListener) kindOfs[i + 1]).formChanged(event);
			}
		}
	}

	/**
	 * Here the module event carries a macro document rather than a form reference.
	 */
	protected void fireModuleDeleted(final Document2 source,
			final MacroDocument bean) {
		final Object[] kindOfs = moduleListeners.getListenerList();
		if (kindOfs == null || kindOfs.length == 0) {
			return;
		}
		final ModuleEvent event = new ModuleEvent(
				source, bean);
		for (int i = kindOfs.length - 2; i >= 0; i -= 2) {
			if (kindOfs[i] == ModuleListener.class) {
				((ModuleListener) kindOfs[i + 1]).moduleDeleted(event);
			}
		}
	}

	/**
	 * Same event shape as fireModuleDeleted, delivered through moduleMoved.
	 */
	protected void fireModuleMoved(final Document2 source,
			final MacroDocument bean) {
		final Object[] kindOfs = moduleListeners.getListenerList();
		if (kindOfs == null || kindOfs.length == 0) {
			return;
		}
		final ModuleEvent event = new ModuleEvent(
				source, bean);
		for (int i = kindOfs.length - 2; i >= 0; i -= 2) {
			if (kindOfs[i] == ModuleListener.class) {
				((ModuleListener) kindOfs[i + 1]).moduleMoved(event);
			}
		}
	}

	/**
	 * A bean listener registered here receives all bean-list callbacks: added, updated, property
	 * changed, notified, custom and action invoked.
	 */
	public void addBeanListener(final BeanListener listener) {
		beanListeners.add(BeanListener.class, listener);
	}

	/**
	 * Builds the event from the form and the whole bean array, with no document source, and
	 * reaches listeners through the same beanAdded callback that fireBeanAdded uses for a single
	 * bean.
	 */
	public void fireBeanBatch(final FormModelRef form,
			final MacroBean[] beans) {
		final Object[] kindOfs = beanListeners.getListenerList();
		if (kindOfs == null || kindOfs.length == 0) {
			return;
		}
		final BeanEvent event = new BeanEvent(
				form, beans);
		for (int i = kindOfs.length - 2; i >= 0; i -= 2) {
			if (kindOfs[i] == BeanListener.class) {
				((BeanListener) kindOfs[i + 1]).beanAdded(event);
			}
		}
	}

	/**
	 * Single-bean counterpart of fireBeanBatch, with the document as the event source.
	 */
	public void fireBeanAdded(final Document2 source,
			final FormModelRef form, final MacroBean bean) {
		final Object[] kindOfs = beanListeners.getListenerList();
		if (kindOfs == null || kindOfs.length == 0) {
			return;
		}
		final BeanEvent event = new BeanEvent(
				source, form, bean);
		for (int i = kindOfs.length - 2; i >= 0; i -= 2) {
			if (kindOfs[i] == BeanListener.class) {
				((BeanListener) kindOfs[i + 1]).beanAdded(event);
			}
		}
	}

	/**
	 * Like fireBeanAdded but delivered through beanUpdated.
	 */
	public void fireBeanUpdated(final Document2 source,
			final FormModelRef form, final MacroBean bean) {
		final Object[] kindOfs = beanListeners.getListenerList();
		if (kindOfs == null || kindOfs.length == 0) {
			return;
		}
		final BeanEvent event = new BeanEvent(
				source, form, bean);
		for (int i = kindOfs.length - 2; i >= 0; i -= 2) {
			if (kindOfs[i] == BeanListener.class) {
				((BeanListener) kindOfs[i + 1]).beanUpdated(event);
			}
		}
	}

	/**
	 * Uses a standard PropertyChangeEvent with the form reference as its source; that constructor
	 * rejects a null source with IllegalArgumentException, which only shows up when at least one
	 * bean listener is registered.
	 */
	protected void firePropertyChanged(final FormModelRef formRef, final String propertyName,
			final Object oldValue, final Object newValue) {
		final Object[] kindOfs = beanListeners.getListenerList();
		if (kindOfs == null || kindOfs.length == 0) {
			return;
		}
		final PropertyChangeEvent event = new PropertyChangeEvent(formRef, propertyName, oldValue, newValue);
		for (int i = kindOfs.length - 2; i >= 0; i -= 2) {
			if (kindOfs[i] == BeanListener.class) {
				((BeanListener) kindOfs[i + 1]).propertyChanged(event);
			}
		}
	}

	/**
	 * Carries an index and an editor object with the form to beanNotified; neither is checked
	 * here.
	 */
	protected void fireBeanNotified(final Document2 source,
			final FormModelRef form, final int index,
			final Object editor) {
		final Object[] kindOfs = beanListeners.getListenerList();
		if (kindOfs == null || kindOfs.length == 0) {
			return;
		}
		final BeanEditorEvent event = new BeanEditorEvent(
				source, form, index, editor);
		for (int i = kindOfs.length - 2; i >= 0; i -= 2) {
			if (kindOfs[i] == BeanListener.class) {
				((BeanListener) kindOfs[i + 1]).beanNotified(event);
			}
		}
	}

	public void removeBeanListener(final BeanListener listener) {
		beanListeners.remove(BeanListener.class, listener);
	}

	public void addValueListener(final ValueListener listener) {
		valueListeners.add(ValueListener.class, listener);
	}

	/**
	 * Value listeners receive the document and the two objects given here, wrapped in one
	 * ValueEvent.
	 */
	protected void fireValueEvent(final Document2 source,
			final Object source1, final Object source2) {
		final Object[] kindOfs = valueListeners.getListenerList();
		if (kindOfs == null || kindOfs.length == 0) {
			return;
		}
		final ValueEvent event = new ValueEvent(source, source1, source2);
		for (int i = kindOfs.length - 2; i >= 0; i -= 2) {
			if (kindOfs[i] == ValueListener.class) {
				((ValueListener) kindOfs[i + 1]).valueChanged(event);
			}
		}
	}

	/**
	 * Declared final, as is fireSurfaceEnded, so subclasses cannot change how surface events reach
	 * module listeners; the payload is a macro attribute.
	 */
	protected final void fireSurfaceStarted(final Document2 source,
			final MacroAttribute bean) {
		final Object[] kindOfs = moduleListeners.getListenerList();
		if (kindOfs == null || kindOfs.length == 0) {
			return;
		}
		final ModuleEvent event = new ModuleEvent(
				source, bean);
		for (int i = kindOfs.length - 2; i >= 0; i -= 2) {
			if (kindOfs[i] == ModuleListener.class) {
				((ModuleListener) kindOfs[i + 1]).surfaceStarted(event);
			}
		}
	}

	/**
	 * Counterpart of fireSurfaceStarted, delivered through surfaceEnded.
	 */
	protected final void fireSurfaceEnded(final Document2 doc,
			final MacroAttribute bean) {
		final Object[] kindOfs = moduleListeners.getListenerList();
		if (kindOfs == null || kindOfs.length == 0) {
			return;
		}
		final ModuleEvent event = new ModuleEvent(
				doc, bean);
		for (int i = kindOfs.length - 2; i >= 0; i -= 2) {
			if (kindOfs[i] == ModuleListener.class) {
				((ModuleListener) kindOfs[i + 1]).surfaceEnded(event);
			}
		}
	}

	public void removeValueListener(final ValueListener listener) {
		valueListeners.remove(ValueListener.class, listener);
	}

	/**
	 * The event source here is an object array rather than a document, and listeners receive it
	 * through customFired.
	 */
	public void fireBeanCustom(final Object[] source, final Object arg) {
		final Object[] kindOfs = beanListeners.getListenerList();
		if (kindOfs == null || kindOfs.length == 0) {
			return;
		}
		final BeanCustomEvent event = new BeanCustomEvent(source, arg);
		for (int i = kindOfs.length - 2; i >= 0; i -= 2) {
			if (kindOfs[i] == BeanListener.class) {
				((BeanListener) kindOfs[i + 1]).customFired(event);
			}
		}
	}

	/**
	 * Sends the action command and its argument arrays, with the form last, through actionInvoked.
	 */
	public void fireBeanAction(final Object[] source,
			final String actionCommand, final Object[] actionName, final Object[] arg3,
			final FormModelRef form) {
		final Object[] kindOfs = beanListeners.getListenerList();
		if (kindOfs == null || kindOfs.length == 0) {
			return;
		}
		final BeanActionEvent event = new BeanActionEvent(
				source, actionCommand, actionName, arg3, form);
		for (int i = kindOfs.length - 2; i >= 0; i -= 2) {
			if (kindOfs[i] == BeanListener.class) {
				((BeanListener) kindOfs[i + 1]).actionInvoked(event);
			}
		}
	}

	/**
	 * Also reaches actionInvoked, but passes the form first to the BeanActionEvent constructor, a
	 * different overload from the one fireBeanAction uses.
	 */
	protected void fireBeanActionInvoked(final FormModelRef form,
			final Object[] source, final String arg,final Object m,
			final Object method) {
		final Object[] kindOfs = beanListeners.getListenerList();
		if (kindOfs == null || kindOfs.length == 0) {
			return;
		}
		final BeanActionEvent event = new BeanActionEvent(form,
				source, arg, m, method);
		for (int i = kindOfs.length - 2; i >= 0; i -= 2) {
			if (kindOfs[i] == BeanListener.class) {
				((BeanListener) kindOfs[i + 1]).actionInvoked(event);
			}
		}
	}

	public void addLayoutListener(final LayoutListener listener) {
		layoutListeners.add(LayoutListener.class, listener);
	}

	/**
	 * The only fire method for layout listeners; it passes two bean arrays and a rectangle array
	 * along with the form.
	 */
	protected void fireLayoutChanged(final Document2 source,
			final FormModelRef form, final MacroBean[] beans,
			final MacroBean[] beans2, final Rectangle[] rects) {
		final Object[] kindOfs = layoutListeners.getListenerList();
		if (kindOfs == null || kindOfs.length == 0) {
			return;
		}
		final LayoutEvent event = new LayoutEvent(
				source, form, beans, beans2, rects);
		for (int i = kindOfs.length - 2; i >= 0; i -= 2) {
			if (kindOfs[i] == LayoutListener.class) {
				((LayoutListener) kindOfs[i + 1]).layoutChanged(event);
			}
		}
	}

	public void removeLayoutListener(final LayoutListener listener) {
		layoutListeners.remove(LayoutListener.class, listener);
	}

	public void addEntryListener(final EntryListener listener) {
		entryListeners.add(EntryListener.class, listener);
	}

	public void removeEntryListener(final EntryListener listener) {
		entryListeners.remove(EntryListener.class, listener);
	}

	/**
	 * Entry events take an int where other events take a document source.
	 */
	protected void fireEntryCreated(final int source, final Object source1,
			final Object source2) {
		final Object[] kindOfs = entryListeners.getListenerList();
		if (kindOfs == null || kindOfs.length == 0) {
			return;
		}
		final EntryEvent event = new EntryEvent(source, source1, source2);
		for (int i = kindOfs.length - 2; i >= 0; i -= 2) {
			if (kindOfs[i] == EntryListener.class) {
				((EntryListener) kindOfs[i + 1]).entryCreated(event);
			}
		}
	}

	/**
	 * Builds the same EntryEvent shape as fireEntryCreated but notifies listeners through
	 * entryChanged, the callback fireEntryUpdated also calls.
	 */
	protected void fireEntryDeleted(final int source, final Object source1,
			final Object source2) {
		final Object[] kindOfs = entryListeners.getListenerList();
		if (kindOfs == null || kindOfs.length == 0) {
			return;
		}
		final EntryEvent event = new EntryEvent(source, source1, source2);
		for (int i = kindOfs.length - 2; i >= 0; i -= 2) {
			if (kindOfs[i] == EntryListener.class) {
				((EntryListener) kindOfs[i + 1]).entryChanged(event);
			}
		}
	}

	/**
	 * Uses the four-argument EntryEvent constructor that adds an action command string.
	 */
	protected void fireEntryUpdated(final int source,
			final String actionCommand, final Object source2, final Object source3) {
		final Object[] kindOfs = entryListeners.getListenerList();
		if (kindOfs == null || kindOfs.length == 0) {
			return;
		}
		final EntryEvent event = new EntryEvent(
				source, actionCommand, source2, source3);
		for (int i = kindOfs.length - 2; i >= 0; i -= 2) {
			if (kindOfs[i] == EntryListener.class) {
				((EntryListener) kindOfs[i + 1]).entryChanged(event);
			}
		}
	}

	public void addIndexListener(final IndexListener listener) {
		indexListeners.add(IndexListener.class, listener);
	}

	/**
	 * Public, so callers outside subclasses can announce an index change; the event holds only the
	 * int.
	 */
	public void fireIndexChanged(final int source) {
		final Object[] kindOfs = indexListeners.getListenerList();
		if (kindOfs == null || kindOfs.length == 0) {
			return;
		}
		final IndexEvent event = new IndexEvent(source);
		for (int i = kindOfs.length - 2; i >= 0; i -= 2) {
			if (kindOfs[i] == IndexListener.class) {
				((IndexListener) kindOfs[i + 1]).indexChanged(event);
			}
		}
	}

	public void removeIndexListener(final IndexListener listener) {
		indexListeners.remove(IndexListener.class, listener);
	}

	/**
	 * Notification listeners sit in a list of their own, apart from the module and bean lists.
	 */
	public void addNotificationListener(final NotificationListener listener) {
		notificationListeners.add(NotificationListener.class, listener);
	}

	public void removeNotificationListener(final NotificationListener listener) {
		notificationListeners.remove(NotificationListener.class, listener);
	}

	public void addItemsListener(final ItemsListener listener) {
		itemsListeners.add(ItemsListener.class, listener);
	}

	public void removeItemsListener(final ItemsListener listener) {
		itemsListeners.remove(ItemsListener.class, listener);
	}

	/**
	 * Items events pair an int with an object array and reach listeners through itemsChanged.
	 */
	protected void fireItemsEvent(final int source, final Object[] source1) {
		final Object[] kindOfs = itemsListeners.getListenerList();
		if (kindOfs == null || kindOfs.length == 0) {
			return;
		}
		final ItemsEvent event = new ItemsEvent(source, source1);
		for (int i = kindOfs.length - 2; i >= 0; i -= 2) {
			if (kindOfs[i] == ItemsListener.class) {
				((ItemsListener) kindOfs[i + 1]).itemsChanged(event);
			}
		}
	}
}
