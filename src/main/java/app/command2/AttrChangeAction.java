/*
 * Undoable edit that swaps one attribute of a SlideLayout between a stored old value and a stored
 * new value. The kind field picks the setter: a String goes to setText32744, and int arrays go to
 * setSlideIds, setLayoutIds or both, as chosen by subKind. undo writes oldValue and redo writes
 * newValue, each only after the base Command accepts the call.
 */
package app.command2;

import app.slide.layout.SlideLayout;
import sheet.edit.Command;

public class AttrChangeAction extends Command {

	/**
	 * 改变属性为String类型
	 */
	public static final int TYPE_STRING = 0;
	/**
	 * 改变属性为int[]类型
	 */
	public static final int TYPE_INT_ARRAY = 1;
	/**
	 * 属性被修改的版式
	 */
	private SlideLayout target;
	/**
	 * 属性值改变之前的值，根据kind属性设置
	 * kind==AttrChangeAction.TYPE_STRING时，String oldValue
	 * kind==AttrChangeAction.TYPE_INT_ARRAY时，int[] oldValue
	 */
	private Object oldValue;
	/**
	 * 属性值改变之后的值，根据kind属性设置
	 * kind==AttrChangeAction.TYPE_STRING时，String newValue
	 * kind==AttrChangeAction.TYPE_INT_ARRAY时，int[] newValue
	 */
	private Object newValue;

	/**
	 * 修改的属性类型
	 * kind==AttrChangeAction.TYPE_STRING时，修改属性为String类型
	 * kind==AttrChangeAction.TYPE_INT_ARRAY时，修改属性为int[]类型
	 */
	private int kind;
	/**
	 * 修改属性为int[]类型时的情形
	 * subKind ==  0，修改属性sIds
	 * subKind ==  1，修改属性lIds
	 * subKind ==  2，修改属性sIds， lIds
	 */
	private int subKind;

	/**
	 * The four-argument form leaves subKind at 0, so an int[] change only updates the slide ids.
	 */
	public AttrChangeAction(SlideLayout target, int kind, Object oldValue, Object newValue) {
		this.target = target;
		this.kind = kind;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public AttrChangeAction(SlideLayout target, int kind, Object oldValue, Object newValue, int subKind) {
		this.target = target;
		this.kind = kind;
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.subKind = subKind;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		// A kind other than the two constants changes nothing, yet still returns true.
		if (kind == TYPE_STRING) {
			target.setText32744((String) oldValue);
		} else if (kind == TYPE_INT_ARRAY) {
			if (subKind == 0){
				target.setSlideIds((int[]) oldValue);
			}else if (subKind == 1){
				target.setLayoutIds((int[]) oldValue);
			}else {
				// For subKind 2, or any value other than 0 and 1, the value must be an Object[]
				// with the slide-id int[] at index 0 and the layout-id int[] at index 1; a plain
				// int[] throws ClassCastException here.
				target.setSlideIds((int[]) ((Object[])oldValue)[0]);
				target.setLayoutIds((int[]) ((Object[])oldValue)[1]);
			}
		}
		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		if (kind == TYPE_STRING) {
			target.setText32744((String) newValue);
		} else if (kind == TYPE_INT_ARRAY) {
			if (subKind == 0){
				target.setSlideIds((int[]) newValue);
			}else if (subKind == 1){
				target.setLayoutIds((int[]) newValue);
			}else {
				target.setSlideIds((int[]) ((Object[])newValue)[0]);
				target.setLayoutIds((int[]) ((Object[])newValue)[1]);
			}
		}
		return true;
	}

	@Override
	public void die() {
		super.die();
		// After die, target is null, so the action must not be undone or redone again.
		target = null;
		oldValue = newValue = null;
	}
}
