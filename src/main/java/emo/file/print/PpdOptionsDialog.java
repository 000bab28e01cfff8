/*
 * A modal dialog for editing the driver options of one named printer. The constructors turn a flat
 * key/label array into an option list and a value list side by side. Selecting an option lazily
 * fetches its choices from native code through loadChoices. Each picked value is checked against
 * the other picked values for native conflicts. On OK, applySettings stores every choice that
 * differs from the printer default under the printer name in the context's "printer" map, and
 * forwards duplex and collate state to the owner according to settingsKind.
 */
package emo.file.print;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EPanel;
import emo.enative.ENativeMethods;
import emo.system.AppContext2;
import emo.system.MessageBox;
import ui.LayoutMetrics;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PpdOptionsDialog extends EDialog implements ListSelectionListener,ActionListener,WindowListener {
	private String printerName;
	private EList optionList,valueList;
	private String[] optionKeys,optionLabels; // some keys may not have fixed options
	/**
	 * One String[] per option, null until loadChoices fetches it; values are what get compared and
	 * stored, labels are what the value list shows.
	 */
	private ArrayList choiceValues,choiceLabels;
	/**
	 * Per option, the index of the current choice, set by loadChoices and updated by valueChanged.
	 */
	private int[] selectedIndexes;
	private final static int LIST_WIDTH = 260;
	private final static int LIST_HEIGHT = 240;
	private int contentRight,contentBottom;
	private Object owner;
	/**
	 * Positions of the first keys matching "Duplex" and "Collate" ignoring case, or -1 when
	 * absent; applySettings uses them to pick which selected values to forward to the owner.
	 */
	private int duplexIndex = -1;
	private int collateIndex = -1;
	private int skipIndex = -1;
	private int pageSizeIndex = -1; //related to the PageRegion option
	int optionCount = -1;
	AppContext2 printContext;
	/**
	 * Flat key,value array of length twice the option count: even slots hold keys from
	 * parseOptions, odd slots hold the last value picked for that option, or null if none was
	 * picked.
	 */
	String[] settingPairs;
	int lastValidIndex = 0;//last valid choice, restored on an invalid combination
	/**
	 * Static, so the state returned by init is carried into the next dialog instance.
	 */
	private static int dialogState=0;
	/**
	 * Label of the PageRegion choice, set when that option's choices load; only settingsKind 1
	 * passes it on.
	 */
	private String pageRegionValue;
	/**
	 * Selects which family of owner types applySettings updates (0, 1 or 2); any other value
	 * updates no owner, but the "printer" map is still written.
	 */
	private int settingsKind;

	//constructor
	public PpdOptionsDialog(Dialog holder, boolean flag, String printerName, int type, String[] options){
	 this(holder, flag, printerName, type, options, AppContext2.findContext(null));	
	}
	
	//constructor
	public PpdOptionsDialog(Dialog holder, boolean flag,String printerName,int type,String[] options, AppContext2 context){
		super(holder, true);
		this.printerName = printerName;
		owner = holder;
		settingsKind = type;
		printContext = context;
		buildLayout(options);
		// init receives the content extent computed by buildLayout, so buildLayout must run first.
		dialogState = init(dialogState, contentRight, contentBottom);

		show();
	}
	
	//constructor
	public PpdOptionsDialog(EPanel panel, boolean flag,String printerName,int type,String[] options, AppContext2 context){
		// The dialog is parented to the context frame, while owner keeps the panel that
		// applySettings later casts.
		super(context.getFrame(),true);
		this.printerName = printerName;
		owner = panel;
		settingsKind = type;
		printContext = context;
		buildLayout(options);
		// Three more units of height than the Dialog-owner constructor.
		dialogState = init(dialogState, contentRight, contentBottom+3);
		show();
	}
	
	/**
	 * Initialize the dialog
	 */
	private void buildLayout(String[] options) {
		super.setTitle("\u6253\u5370\u673a\u5c5e\u6027".concat(" - ").concat(printerName));
		addWindowListener(this);
		int ux=0,uy=0;
		// Must run first, since the option labels and selectedIndexes come from it.
		parseOptions(options);
		ELabel label = new ELabel("\u9009\u9879(O)",'O');
		optionList = new EList(optionLabels,LIST_WIDTH,LIST_HEIGHT,true);
		optionList.added(panel,ux,uy,label,-1,this);
		optionList.addListSelectionListener(this);
		uy += LIST_HEIGHT;
		ux += LIST_WIDTH+LayoutMetrics.COLUMN_GAP;
		label = new ELabel("\u5f53\u524d\u503c(V)",'V');
		// The value list starts with option 0's choices; loadChoices also fills
		// selectedIndexes[0], which the next line reads.
		valueList = new EList(loadChoices(0),LIST_WIDTH,LIST_HEIGHT,true);
		valueList.added(panel,ux,uy-LIST_HEIGHT,label,-1,this);
		valueList.addListSelectionListener(this);
		valueList.setSelectedIndex(selectedIndexes[0]);
		// Buttons are right-aligned to this edge: Cancel at contentRight minus one button width,
		// OK one button width plus a gap further left.
		contentRight = ux+LIST_WIDTH;
		uy += LayoutMetrics.ROW_GAP+LayoutMetrics.LABEL_HEIGHT;
		cancel = new EButton("\u53d6\u6d88");
		cancel.added(panel,contentRight-LayoutMetrics.BUTTON_WIDTH,uy, this);
		ok = new EButton("\u786e\u5b9a");
		ok.addActionListener(this);
		ok.added(panel,contentRight-2*LayoutMetrics.BUTTON_WIDTH-LayoutMetrics.BUTTON_GAP,uy,this);
		// Bottom of the button row; the constructors pass it to init.
		contentBottom = uy+LayoutMetrics.BUTTON_HEIGHT;
	}

	/**
	 * Parse options from native code(<key>,<val> pair)
	 * options length is even number,
	 * include Duplex,Collate options
	 */
	private void parseOptions(String[] options) {
		// Integer division drops a trailing odd entry, e.g. 5 entries give 2 options built from
		// entries 0 to 3.
		int length = options.length/2;
		String[] keys = new String[length];
		String[] labels = new String[length];
		choiceValues = new ArrayList(length);
		choiceLabels = new ArrayList(length);
		selectedIndexes = new int[length];
		settingPairs = new String[length*2];
		for( int i=0,j=0 ; i < length ; i++,j++ ) {
			keys[j] = options[i*2];
			labels[j] = options[i*2+1];
			// Null placeholders let loadChoices test and fill each option by index.
			choiceValues.add(null);
			choiceLabels.add(null);                                                   
			//look for duplex,collate setting
			if (duplexIndex==-1&&keys[j].equalsIgnoreCase("Duplex")) {
				duplexIndex = j;
			}else if( collateIndex==-1&&keys[j].equalsIgnoreCase("Collate") ) {
				collateIndex = j;
			}
		}
		optionCount = length;
		if( length > optionCount ) {
			optionKeys = new String[optionCount];
			optionLabels = new String[optionCount];
			System.arraycopy(keys,0,optionKeys,0,optionCount);
			System.arraycopy(labels,0,optionLabels,0,optionCount);
			settingPairs = new String[optionCount*2];
		}else {
			optionKeys = keys;
			optionLabels = labels;
		}
		int total = optionKeys.length;
		// Only keys are written here; the value slots stay null until a value is picked.
		for( int i=0 ; i < total; i++ ) {
			settingPairs[i*2] = optionKeys[i];
		}
	}

	/**
	 * Invoked when list selection changes(Option or Value list)
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		if( e.getSource() == optionList ) { // Option selected
			int id = optionList.getSelectedIndex();
			// If native code returns no choices, the value list keeps its previous contents.
			String[] choices = loadChoices(id);
			if( choices == null ) {
				return;
			}
			valueList.setListData(choices);
			valueList.setSelectedIndex(selectedIndexes[id]);
			valueList.ensureIndexIsVisible(selectedIndexes[id]);
		}else { // Value selected
			// -1 when the selection is cleared.
			int val = valueList.getSelectedIndex();
			if( val > -1 ) {
				int id = optionList.getSelectedIndex();
				//check the new combination for conflicts
				String currValue = ((String[])choiceValues.get(id))[val];
				// The new value is written before the check, so the map below holds the proposed
				// combination.
				settingPairs[id*2+1] = currValue;
				HashMap map = new HashMap();
				int total = optionLabels.length;
				for( int i=0 ; i < total ; i++ ) {
					if( settingPairs[i*2+1] == null ) {
						continue;
					}else {
						map.put(settingPairs[i*2],settingPairs[i*2+1]);
					}
				}
				// The native check covers only the options given a value in this dialog.
				boolean conflict = ENativeMethods.isPrinterSettingConflict(map, printContext, printerName);
				if( conflict ) {//back to last selection
					// lastValidIndex holds the most recently accepted index of any option, not one
					// per option.
					valueList.setSelectedIndex(lastValidIndex);
					valueList.ensureIndexIsVisible(lastValidIndex);
					MessageBox.showMessage(printContext.getFrame(), "w11964");
					return;
				}
				lastValidIndex = val;
			}
			// The index is stored only while the value list owns focus, so selections set by code
			// from the option path do not overwrite it.
			if( valueList.isFocusOwner() && val > -1 ) {
				int id = optionList.getSelectedIndex();
				selectedIndexes[id] = val;
			}
		}
	}

	/**
	 * Invoked when click OK button
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		applySettings();
		close();
	}

	/**
	 * Apply the new settings
	 */
	private void applySettings() {
		// Default value per option, indexed like optionKeys; if null, nothing is stored or
		// forwarded and the dialog just closes.
		String[] values = (String[])ENativeMethods.getDefChoices();
		if( values == null ) return;
		// Removes the entry at skipIndex so the later entries line up with the options, e.g.
		// skipIndex 1 turns [a,b,c] into [a,c].
		if( skipIndex != -1 ) {
			int total = values.length-1;
			String[] choices = new String[total];
			if( skipIndex == 0 ) {
				System.arraycopy(values,1,choices,0,total);
			}else {
				System.arraycopy(values,0,choices,0,skipIndex);
				System.arraycopy(values,skipIndex+1,choices,skipIndex,total-skipIndex);
			}
			values = choices;
		}
		ArrayList lists = new ArrayList();
		for( int i=0 ; i < optionCount ; i++ ) {
			// Loads every option the user never opened; options already loaded return their cached
			// labels untouched.
			loadChoices(i);//make sure init choiceValues
		}
		String duplex = null;
		String collate = null;
		for( int i=0 ; i < optionCount ; i++ ) {
			String[] choices = (String[])choiceValues.get(i);
			if( choices == null ) continue;
			String curr = choices[selectedIndexes[i]];
			// Only choices that differ from the default are recorded, as key, value, index
			// triples; loadChoices later reads the index from the third slot.
			if( !values[i].equals(curr) ) {
				lists.add(optionKeys[i]);
				lists.add(curr);
				lists.add(String.valueOf(selectedIndexes[i])); // current index
			}
			//remember the duplex and collate values
			if( i == duplexIndex ) {
				duplex = curr;
			}else if( i == collateIndex ) {
				collate = curr;
			}
		}
		// if duplex setting exists
		int dl = 0;
		int dx = 0;
		if( duplexIndex != -1 && duplex != null ) {
			// dx is 1 for DuplexNoTumble, 2 for DuplexTumble, otherwise 0; dl below is 1 only when
			// collate is "True".
			if( duplex.equalsIgnoreCase("DuplexNoTumble") ) {
				dx = 1;
			}else if( duplex.equalsIgnoreCase("DuplexTumble") ) {
				dx = 2;
			}
		}
		if( collateIndex != -1 && collate != null && collate.equalsIgnoreCase("True") ) {
			dl = 1;
		}
		switch( settingsKind ) {
			case 0:
				if( duplex != null ) {
					if( owner instanceof Dialog ) {
						((PrintDialogPanel)owner).setDuplexIndex(dx);
					}
					if( owner instanceof EPanel ) {
						// For panel owners, useSettingsPanel chooses between the two panel
						// classes.
						if( printContext.useSettingsPanel ) {
							((PageSetupPanel)owner).setDuplexIndex(dx);
						}else {
							((PrintPreviewPanel)owner).setDuplexIndex(dx);
						}
					}
				}
				if( collate != null ) {
					if( owner instanceof Dialog ) {
						((PrintDialogPanel)owner).setCollateState(dl);
					}
					if( owner instanceof EPanel ) {
						// Passed as 1 - dl, so "True" gives index 0 and any other value gives 1.
						if( printContext.useSettingsPanel ) {
							((PageSetupPanel)owner).setCollateIndex(1 - dl);
						}else {
							((PrintPreviewPanel)owner).setCollateIndex(1 - dl);
						}
					}
				}
				break;

			case 1:
				if( duplex != null ) {
					if( owner instanceof Dialog&& owner instanceof PrintDialog ) {
						((PrintDialog)owner).setDuplexIndex(dx);
					}
					if( owner instanceof EPanel ) {
						if( printContext.useSettingsPanel ) {
							((PrintSettingsPanel3)owner).setDuplexIndex(dx);
						}else {
							((PrintPreviewPanel2)owner).setDuplexIndex(dx);
						}
					}
				}
				if( collate != null ) {
					if( owner instanceof Dialog  ) {
						((PrintDialog)owner).setCollate(dl);
					}
					if( owner instanceof EPanel ) {
						if( printContext.useSettingsPanel ) {
							((PrintSettingsPanel3)owner).setCollateState(dl);
						}else {
							((PrintPreviewPanel2)owner).setCollateState(dl);
						}
					}
				}
				// The page region is forwarded for kind 1 panel owners even when there is no
				// duplex or collate option.
				if( owner instanceof EPanel ) {
					if( printContext.useSettingsPanel ) {
						((PrintSettingsPanel3)owner).setPageRegion(pageRegionValue);
					}else {
						((PrintPreviewPanel2)owner).setPageRegion(pageRegionValue);
					}
				}
				break;

			case 2:
				if( duplex != null ) {
					if( owner instanceof Dialog ) {
						((PrintTabPanel)owner).setDuplexIndex(dx);
					}
					if( owner instanceof EPanel ) {
						if( printContext.useSettingsPanel ) {
							((PrintSettingsPanel2)owner).setDuplexIndex(dx);
						}else {
							((PrintPreviewPanel3)owner).selectDuplex(dx);
						}
					}
				}
				if( collate != null ) {
					if( owner instanceof Dialog ){
						((PrintTabPanel)owner).setCollateState(dl);
					}
					if( owner instanceof EPanel ) {
						if( printContext.useSettingsPanel ) {
							((PrintSettingsPanel2)owner).setSortIndex(dl);
						}else {
							((PrintPreviewPanel3)owner).setCollateOption(dl);
						}
					}
				}
				break;
		}
		// Maps a printer name to its stored triples, which loadChoices reads back the next time
		// the dialog opens.
		HashMap map = (HashMap)printContext.getAttribute("printer");
		// With nothing differing from the defaults, the printer's entry is removed so the defaults
		// apply next time.
		if( lists.size() == 0 ) { // all settings were backed to original state
			if( map == null || !map.containsKey(printerName) ) {
				return;
			}else {
				map.remove(printerName);
			}
		}else {
			if( map == null ) {
				map = new HashMap();
				printContext.putProperty("printer",map);
			}
			// One changed option, such as Duplex set to DuplexTumble at index 2, is stored as
			// {"Duplex","DuplexTumble","2"}.
			String[] longs = new String[lists.size()];
			lists.toArray(longs);
			map.put(printerName,longs);
		}
	}

	/**
	 * Load option's choices
	 */
	private String[] loadChoices(int opt) {
		String[] labels = (String[])choiceLabels.get(opt);
		if( pageSizeIndex == -1 && "PageSize".equals(optionKeys[opt]) ) {
			pageSizeIndex = opt;
		}
		if( labels == null ) {
			// Native code returns value,label pairs.
			String[] options = (String[])ENativeMethods.getChoicesP(optionKeys[opt]);
			if( options == null ) {
				return null;
			}
			int total = options.length/2;
			labels = new String[total];
			String[] values = new String[total];
			for( int i=0 ; i < total ; i++ ) {
				values[i] = options[i*2];
				labels[i] = options[i*2+1];
			}
			String[] whole;
			boolean flag = false;
			Object o = printContext.getAttribute("printer");
			if( o != null ) {
				whole = (String[])((HashMap)o).get(printerName);
				if( whole != null ) {
					// Searches the stored triples for this key; a negative stored index falls back
					// to the printer default, and a non-numeric one makes parseInt throw.
					total = whole.length/3;
					for( int i=0 ; i < total ; i++ ) {
						if( optionKeys[opt].equals(whole[i*3]) ) {
							selectedIndexes[opt] = Integer.parseInt(whole[i*3+2]);
							if( selectedIndexes[opt] >= 0 ) {
								flag = true;  //indicate setting from Map
							}
							break;
						}
					}
				}
			}
			//default setting from printer
			if( !flag ) {
				// Read right after getChoicesP for the same key; -1 means no default.
				selectedIndexes[opt] = ENativeMethods.getDefChoice();
			}
			if( selectedIndexes[opt] == -1 ) {
				// PageRegion without a default borrows PageSize's index, fetching the PageSize
				// default if PageSize has not been seen yet, and uses 0 if that is also -1; other
				// options fall back to 0.
				if( "PageRegion".equals(optionKeys[opt]) ) {
					if( pageSizeIndex == -1 ) {
						for( int i=0 ; i < optionKeys.length ; i++ ) {
							if( "PageSize".equals(optionKeys[i]) ) {
								pageSizeIndex = i;
								break;
							}
						}
						if( pageSizeIndex != -1 ) {
							ENativeMethods.getChoicesP(optionKeys[pageSizeIndex]);
							selectedIndexes[pageSizeIndex] = ENativeMethods.getDefChoice();
							if( selectedIndexes[pageSizeIndex] != -1 ) {
								selectedIndexes[opt] = selectedIndexes[pageSizeIndex];
							}else {
								selectedIndexes[opt] = 0;
							}
						}
					}else {
						selectedIndexes[opt] = selectedIndexes[pageSizeIndex];
					}
				}else {
					selectedIndexes[opt] = 0;
				}
			}
			if( "PageRegion".equals(optionKeys[opt]) ) {
				// The label comes from this option's list, at PageSize's selected index.
				pageRegionValue = labels[selectedIndexes[pageSizeIndex]];
			}
			// Cached, so later calls, including those from applySettings, reuse the same arrays.
			choiceValues.set(opt,values);
			choiceLabels.set(opt,labels);
			return labels;
		}
		return labels;
	}

	/**
	 * Release resources
	 */
	@Override
	protected void extraAction() {
		// Detaches the listeners and drops the references, so the lists and option data can't be
		// used afterwards.
		optionList.removeListSelectionListener(this);
		optionList = null;
		valueList.removeListSelectionListener(this);
		valueList = null;
		optionKeys = null;
		optionLabels = null;
		choiceValues.clear();
		choiceValues = null;
		choiceLabels.clear();
		choiceLabels = null;
		selectedIndexes = null;
		printerName = null;
		settingPairs = null;
		ok.removeActionListener(this);
		removeWindowListener(this);
	}

	@Override
	public void windowOpened(WindowEvent ev) {
	}

	@Override
	public void windowClosing(WindowEvent ev) {
		// Native print resources are released when the window is closed from its frame.
		ENativeMethods.disposePrint();
	}

	@Override
	public void windowClosed(WindowEvent ev) {
	}

	@Override
	public void windowIconified(WindowEvent ev) {
	}

	@Override
	public void windowDeiconified(WindowEvent ev) {
	}

	@Override
	public void windowActivated(WindowEvent ev) {
	}

	@Override
	public void windowDeactivated(WindowEvent ev) {
	}
}
