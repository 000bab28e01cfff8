/*
 * Looks up a spell provider by name among the engine's components and passes it a string. The
 * string is normalized first when engine option 16384 is set, and any exception from the provider
 * is logged, not thrown.
 */
package emo.commonkit.spell.spelling;

import emo.system.ErrorLog;

import app.common.spell.engine.core.SpellEngine;
import app.common.spell.engine.core.SpellProvider;
import app.common.spell.engine.core.SpellComponent;

import java.awt.Choice;

abstract public class SpellCheckerChooser {
	private SpellEngine engine;
	public void applyCorrection(String maskStr){
	    
	    Choice previewChoice = new Choice();
	    SpellProvider[] tmp = engine.providers;	    
	    for(int i = 0;i<tmp.length;i++){
	    	previewChoice.addItem(tmp[i].getName());
	    }
	    // A new Choice selects the first item added, so this is always the first provider's name;
	    // with no providers the index is -1 and getItem fails.
	    String selectLabel = previewChoice.getItem(previewChoice.getSelectedIndex());	
	    SpellProvider checker = findProviderByName(selectLabel);
		if (checker != null) {
			if (engine.hasOption(16384)) {
				maskStr=SpellEngine.normalize(maskStr);
			}
			
			try {
			    checker.apply(maskStr);
			} catch (Exception e) {
				ErrorLog.log("WP021084", e);
			}
		}
	    
	}
	/**
	 * Returns the first SpellProvider whose name is exactly equal, or null if the list is null or
	 * nothing matches.
	 */
	protected SpellProvider findProviderByName(String name) {
		SpellComponent[] tmpCheckerList = engine.getComponents();

		if (tmpCheckerList == null)
			return null;

		int n = tmpCheckerList.length;

		for (int i = 0; i < n; i++) {
			if (tmpCheckerList[ i ] instanceof SpellProvider) {
				SpellProvider tmpChecker = (SpellProvider) tmpCheckerList[ i ];

				if (tmpChecker.getName().equals(name)) {
					return tmpChecker;
				}
			}
		}

		return null;
	}

	
}
