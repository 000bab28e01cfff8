/*
 * Gives a table-level view of the accelerators stored in the context's menu resource, handing out
 * AcceleratorEntry objects tied to the current language. Listing and counting scan all 2048 packed
 * key values and keep those whose entry and language offset are both positive, so the two always
 * agree. Lookup by key packs the code and modifiers first.
 */
package app.control;

import emo.ebeans.data.AcceleratorManager;
import emo.system.AcceleratorDispatcher;
import emo.system.AppContext2;
import emo.system.MenuResource;

import app.api.control.Accelerator;
import app.api.frame.LayoutHelper;
import app.api.frame.Menu;

import java.util.ArrayList;

public class AcceleratorTable implements LayoutHelper{
	protected AppContext2 context;
	
	public AcceleratorTable(Menu anyMenu){	
		// The menu must itself be an AppContext2; otherwise the cast throws ClassCastException.
		this.context = (AppContext2)anyMenu;
	}
	/**
	 * 清空加速键表。
	 */	
	@Override
	public void clear(){
		AcceleratorDispatcher dispatch = context.menuResource.dispatcher;
		// The dispatcher's accelerators are dropped and then reloaded for the current language,
		// after which the two low bits of modifyFlag are set.
		dispatch.setAccelerators(null , 0);
		int language = context.language;
		MenuResource translator = context.menuResource;
		dispatch.loadAccelerators(translator , language , true);
		translator.modifyFlag |= 3;
	}

	/**
	 * 返回指定的按键及其附加功能键对应的加速键对象。
	 */
	@Override
	public Accelerator getAccelerator(int keyCode, int modifiers){
		int lang = context.language;
		// An entry is made even when no such accelerator exists; findAccelerator returns null in
		// that case instead.
		Accelerator result = new AcceleratorEntry(keyCode, modifiers, lang, context);
		return result;
	}
	
	/**
	 * 返回加速键表中的所有加速键对象。
	 */
	@Override
	public Accelerator[] getAccelerators(){
		ArrayList result = new ArrayList(2048);
		int offset, entry;
		MenuResource translator = context.menuResource;
		int lang = context.language;
		for (int i = 0; i < 2048; i++){			
			entry = translator.getEntry(i);
			if (entry > 0){
				offset = translator.getAcceleratorOffset(entry, lang);
				if (offset > 0){
					// The low byte is the key code and the high bits are the modifiers. Codes 176
					// to 186 map to 512 to 522, and modifier bit 4 is moved up to 8. For example,
					// packed 0x5B4 gives key 516 with modifiers 9.
					int value = i & 0xff;
					if (value >= 176 && value < 187){
						value = value - 176 + 512;
					}
					int flags = ((i >> 8));
					if ((flags & 4) != 0) flags = flags + 4;
					Accelerator acc = new AcceleratorEntry(value, flags, lang, context);
					result.add(acc);
				}					
			}
		}
		return (Accelerator[])result.toArray(new Accelerator[result.size()]);
	}
	
	/**
	 * 返回加速键表中的所有加速键对象的数目。
	 */
	@Override
	public int getAcceleratorCount(){
		int offset, entry;
		MenuResource translator = context.menuResource;
		int lang = context.language;
		int count = 0;
		for (int i = 0; i < 2048; i++){			
			entry = translator.getEntry(i);							
			if (entry > 0){
				offset = translator.getAcceleratorOffset(entry, lang);
				if (offset > 0){
					count++;
				}					
			}
		}			
		return count;
	}
	
	/**
	 * 返回加速键表中指定按键键及其附加功能键 对应的加速键对象。
	 */
	@Override
	public Accelerator findAccelerator(int keyCode, int modifiers){
		int offset, entry, lang;
		MenuResource translator = context.menuResource;
		lang = context.language;
		int value = AcceleratorManager.getAcceleratorValue(keyCode, modifiers);
		entry = translator.getEntry(value);
		Accelerator result = null;
		if (entry > 0){
			offset = translator.getAcceleratorOffset(entry, lang);
			if (offset > 0){
				result = new AcceleratorEntry(keyCode, modifiers, lang, context);				
			}					
		}
		
		return result;
	}

}
