/*
 * Fills a caller-supplied menu once, at construction: a placeholder header item, a separator, then
 * entries chosen by the menu type and by the document state read from the application at that
 * moment. New-document entries share action 0 from the action manager and differ only in the order
 * value set on each item. Most help entries use actions 0x119 or 0x11a the same way. Save-format
 * entries, the other-format entry and the first help entry instead call back into actionPerformed,
 * which finds the clicked item by its visible text. formatList is filled by buildItems and read by
 * actionPerformed. reset clears the built state.
 */
package app.filebrowser;

import emo.ebeans.ELabel;
import emo.ebeans.EMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.Icon;

import app.filedialog.FileFilter;
import app.shape.menu.FileDialogs;
import app.slide.view.SlideEditorPanel;
import emo.system.AppContext2;
import emo.system.ImageLoader;

/**
 * Extends EPanel only so it can act as the ActionListener for its own items; it lays out nothing
 * itself.
 */
public class MenuFactory  extends EPanel implements ActionListener {

	/** The app. */
	private AppContext2 app;

	/** The menu type. */
	private int menuType;

	/** The doc state. */
	private int  docState;

	/** The items. */
	private EMenuItem items[];

	/**
	 * Target menu that every header, separator, item and label is appended to. It is supplied by
	 * the caller, never created here.
	 */
	private EMenu menu;

	/**
	 * Header item created in addHeaderItem with a label that depends on the menu type; reset sets
	 * it back to null.
	 */
	private PlaceholderMenuItem newItem;

	/** The format list. */
	private ArrayList formatList;

	/**
	 * Full help list, index-aligned with helpKeys and helpIcons. The first label is also compared
	 * literally in actionPerformed, so editing it here means editing it there too.
	 */
	String helpLabels[] = {
			"帮助(H)",
			"星辰在线(O)",
			"微博反馈(D)...",
			"邮件反馈(M)...",
			"问题反馈(B)...",
			"在线升级(U)...",
			"关于星辰办公(A)..."
	};
	/**
	 * Mnemonic per help entry, at the same index as its label.
	 */
	char helpKeys[] = {
			'H','O','D','M','B','U','A'};
	/**
	 * Icon per help entry, at the same index as its label.
	 */
	Icon helpIcons[] = {ImageLoader.getIcon(8417)
			,ImageLoader.getIcon(8425),ImageLoader.getIcon(8426),ImageLoader.getIcon(8427),
			ImageLoader.getIcon(8428),ImageLoader.getIcon(8429),ImageLoader.getIcon(8430)
	};
	/**
	 * Five-entry help list used when docState is above 1000. It drops the entries at index 2 and 4
	 * of helpLabels.
	 */
	String shortLabels[] = {
			"帮助(H)",
			"星辰在线(O)",

			"邮件反馈(M)...",
			"在线升级(U)...",

			"关于星辰办公(A)..."
	};

	/**
	 * Index-aligned with shortLabels: the helpIcons sequence without the two icons of the dropped
	 * entries.
	 */
	Icon shortIcons[] = {ImageLoader.getIcon(8417)
			,ImageLoader.getIcon(8425),
			ImageLoader.getIcon(8427),
			ImageLoader.getIcon(8429),
			ImageLoader.getIcon(8430)
	};

	public MenuFactory(AppContext2 app, int menuType, EMenu menu) {
		this.app = app;
		this.menuType = menuType;
		this.menu = menu;
		// Read only once, so the menu reflects the document state at construction and is not
		// refreshed later.
		docState = app.getDocState();
		// The menu is populated right here, so a new instance is needed for each fill.
		addHeaderItem();

	}

	/**
	 * Each of the four handled menu types adds its header and separator before calling buildItems.
	 * Any other type leaves the menu untouched and builds nothing.
	 */
	private void addHeaderItem() {
		switch(menuType) {
		case 0x12E7:
			if (newItem == null) {
				newItem = new PlaceholderMenuItem(this, "新建文档");
			}
			menu.add(newItem);
			menu.addSeparator();
			buildItems();
			break;
		case 0x12EB:
			if (newItem == null) {
				newItem = new PlaceholderMenuItem(this, "保存文档副本");
			}
			menu.add(newItem);
			menu.addSeparator();
			buildItems();
			break;
		case 0x12F2:
			if (newItem == null) {
				newItem = new PlaceholderMenuItem(this, "最近访问");
			}
			menu.add(newItem);
			menu.addSeparator();
			buildItems();
			break;

		case 0x12f8:
			if (newItem == null) {
				newItem = new PlaceholderMenuItem(this, "帮助");
			}
			menu.add(newItem);
				menu.addSeparator();
				buildItems();
				break;
		}
	}

	/**
	 * Branches first on docState (-1, 0, 1, 2, or above 1000), then on menuType. Each branch runs
	 * only while items is null. The history branch never assigns items. A state with no matching
	 * branch leaves only the header and separator.
	 */
	private void buildItems() {
		if (docState == -1) {
			switch(menuType) {
			case 0x12E7:
				if (items == null) {
					String[] labels = {
							"空白文字处理文档(D)",
							"空白电子表格文档(S)",
							"空白简报制作文档(P)",
							"空白集成文件(I)",
							"星辰在线模板(O)"
					};
					Icon[] icons = {
							ImageLoader.getIcon(8420),
							ImageLoader.getIcon(8421),
							ImageLoader.getIcon(8422),
							ImageLoader.getIcon(8423),
							ImageLoader.getIcon(8424)
					};
					items = new EMenuItem[labels.length];
					char[] itemKeys = {'D','S','P','I','O'};
					for (int i = 0; i < labels.length; i++) {
						items[i] = EMenuItem.create(labels[i], icons[i], null, itemKeys[i], 0, 0);
						// All five entries share the same action and are told apart by order.
						Action action = app.actionManager.getAction(0);
						// Order values per index: 0x1001, 0x1000, 0x1002, 0x1032, 0x10FE. The
						// docState 0, 1 and 2 branches reuse the same values for the matching
						// blank-document and template labels, so all copies must stay in step.
						if (i == 0) {
							items[i].order = 0x1001;
						} else if (i == 1) {
							items[i].order = 0x1000;
						} else if (i == 2) {
							items[i].order = 0x1002;
						} else if (i == 3) {
							items[i].order = 0x1032;
						} else if (i == 4) {
							items[i].order = 0x10FE;
						}
						items[i].addActionListener(action);
						menu.add(items[i]);
					}
				}
				break;
			case 0x12EB:
				if (items == null) {
					// The filter list decides how many items exist, and its labels become item
					// texts that actionPerformed later matches.
					formatList = FileDialogs.getFormatFilters(docState);
					items = new EMenuItem[formatList.size()];
					// Icons are picked by the filter's index, so this branch expects no more
					// filters than its two icons.
					Icon[] icons = {
							ImageLoader.getIcon(8149),
							ImageLoader.getIcon(8069)
					};
			    	for(int i=0;i<items.length;i++){
			    		items[i] = EMenuItem.create(((FileFilter)formatList.get(i)).getLabel(), icons[i],
			    				null, 0,0x0,0);
			    		items[i].addActionListener(this);
			    		// Enabled only when there is an active editor holding a document. This is
			    		// decided once, at build time.
			    		if(app.getActiveEditor()!=null && app.getActiveEditor().getDocument()!=null) {
			    		    items[i].setEnabled(true);
			    		}
			    		else {
			    		    items[i].setEnabled(false);
			    		}
		    			menu.add(items[i]);
			    	}
				}
		    	break;
			case 0x12F2:
				if (items == null) {
					// Entries stored under key 0x200 are added to the menu as they are. A null
					// value, a non-list value or an empty list yields a single "(无)" label
					// instead.
					Object o = app.getMenuManager().getValue(0x200); // getHistoryMenuItems
					if(o != null && o instanceof ArrayList && ((ArrayList)o).size() > 0) {
						ArrayList list = (ArrayList) o;
						for (int i = 0; i < list.size(); i++) {
							menu.add((EMenuItem)list.get(i));
						}
					}else {
						ELabel label = new ELabel("  (无)");
						menu.add(label);
					}
				}
				break;
            case 0x12f8 :

            	if (items == null) {
            		// Declared outside the loop and reassigned per index. Index 0 never uses it
            		// because of the guard below.
            		Action  action = null;
    				items = new EMenuItem[helpLabels.length];
    				for (int i = 0; i < helpLabels.length; i++) {
    					items[i] = EMenuItem.create(helpLabels[i], helpIcons[i], null, helpKeys[i],0,0);
    					// The first entry is handled by actionPerformed, which opens dialog 9.
    					// Entries 1 to 5 share action 0x119 and differ by order (9, 0xB, 0x5, 0xD,
    					// 0x8). Entry 6 uses action 0x11a with order 0.
    					if (i == 0) {
    						items[i].addActionListener(this);
    					} else if (i == 1) {
    						action = app.actionManager.getAction(0x119);
    						items[i].order = 9;
    					} else if (i == 2) {
    						action = app.actionManager.getAction(0x119);
    						items[i].order = 0xB;
    					} else if (i == 3) {
    						action = app.actionManager.getAction(0x119);
    						items[i].order = 0x5;
    					} else if (i == 4) {
    						action = app.actionManager.getAction(0x119);
    						items[i].order = 0xD;
    					} else if (i == 5) {
    						action = app.actionManager.getAction(0x119);
    						items[i].order = 0x8;

    					} else if (i == 6) {
    						action = app.actionManager.getAction(0x11a);
    						items[i].order = 0;

    					}
    					// Skips index 0, which is already wired to this object and would otherwise
    					// also get a null action.
    					if (i != 0) {
    						items[i].addActionListener(action);
    					}
    					menu.add(items[i]);
    				}
    			}
				break;
			}
		} else if (docState == 0) {
			// Same structure as the docState -1 branch, but the new-document part offers only the
			// spreadsheet and template entries.
			switch(menuType) {
			case 0x12E7:
				if (items == null) {
					String[] labels = {
							"空白表格(S)",
							"星辰在线模板(O)"
					};
					items = new EMenuItem[labels.length];
					for (int i = 0; i < labels.length; i++) {
						if (i == 0) {
							items[i] = EMenuItem.create(labels[i], ImageLoader.getIcon(8421), null, 'S',0,0);
							items[i].order = 0x1000;
						}else if (i == 1) {
							items[i] = EMenuItem.create(labels[i], ImageLoader.getIcon(8424), null, 'O',0,0);
							items[i].order = 0x10FE;
						}
						Action action = app.actionManager.getAction(0);
						items[i].addActionListener(action);
						menu.add(items[i]);
					}
				}
				break;
			case 0x12EB:
				if (items == null) {
					formatList = FileDialogs.getFormatFilters(docState);
					// One extra slot past the filters holds the "其他格式(O)..." entry.
					items = new EMenuItem[formatList.size()+1];
					// The last icon is reserved for the extra entry via icons.length-1. For
					// example, with 6 filters, slots 0 to 5 take icons 0 to 5 and slot 6 takes
					// icons[6].
					Icon[] icons = {
							ImageLoader.getIcon(8065),
							ImageLoader.getIcon(8145),
							ImageLoader.getIcon(8145),
							ImageLoader.getIcon(8133),
							ImageLoader.getIcon(8137),
							ImageLoader.getIcon(8037),
							ImageLoader.getIcon(8169)
					};
			    	for(int i=0;i<formatList.size();i++){
			    		items[i] = EMenuItem.create(((FileFilter)formatList.get(i)).getLabel(), icons[i],
			    				null, 0x0,0,0);
			    		items[i].addActionListener(this);
			    		if(app.getActiveEditor()!=null && app.getActiveEditor().getDocument()!=null) {
			    		    items[i].setEnabled(true);
			    		}
			    		else {
			    		    items[i].setEnabled(false);
			    		}
		    			menu.add(items[i]);
			    	}
			    	// This text must match the literal compared in actionPerformed, or the click
			    	// does nothing.
			    	items[formatList.size()] = EMenuItem.create("其他格式(O)...", icons[icons.length-1],
		    				null, 'O',0,0);
					items[formatList.size()].addActionListener(this);
					if(app.getActiveEditor()!=null && app.getActiveEditor().getDocument()!=null) {
						items[formatList.size()].setEnabled(true);
		    		}
		    		else {
		    			items[formatList.size()].setEnabled(false);
		    		}
				
	    			menu.add(items[formatList.size()]);
				}
		    	break;
			case 0x12F2:
				if (items == null) {
					Object o = app.getMenuManager().getValue(0x200); // getHistoryMenuItems
					if(o != null && o instanceof ArrayList && ((ArrayList)o).size() > 0) {
						ArrayList list = (ArrayList) o;
						for (int i = 0; i < list.size(); i++) {
							menu.add((EMenuItem)list.get(i));
						}
					}else {
						ELabel label = new ELabel("  (无)");
						menu.add(label);
					}
				}
				break;
            case 0x12f8 :

            	// Help entries are built exactly as in the docState -1 branch.
            	if (items == null) {
            		Action  action = null;
    				items = new EMenuItem[helpLabels.length];
    				for (int i = 0; i < helpLabels.length; i++) {
    					items[i] = EMenuItem.create(helpLabels[i], helpIcons[i], null, helpKeys[i],0,0);
    					if (i == 0) {
    						items[i].addActionListener(this);
    					} else if (i == 1) {
    						action = app.actionManager.getAction(0x119);
    						items[i].order = 9;
    					} else if (i == 2) {
    						action = app.actionManager.getAction(0x119);
    						items[i].order = 0xB;
    					} else if (i == 3) {
    						action = app.actionManager.getAction(0x119);
    						items[i].order = 0x5;
    					} else if (i == 4) {
    						action = app.actionManager.getAction(0x119);
    						items[i].order = 0xD;
    					} else if (i == 5) {
    						action = app.actionManager.getAction(0x119);
    						items[i].order = 0x8;

    					} else if (i == 6) {
    						action = app.actionManager.getAction(0x11a);
    						items[i].order = 0;

    					}
    					if (i != 0) {
    						items[i].addActionListener(action);
    					}
    					menu.add(items[i]);
    				}
    			}
				break;
			}
			
		} else if (docState == 1) {
			// Same shape as the docState 0 branch; the new-document part offers the text document
			// entry, with order 0x1001.
			switch(menuType) {
			case 0x12E7:
				if (items == null) {
					String[] labels = {
							"空白文字(D)",
							"星辰在线模板(O)"
					};
					items = new EMenuItem[labels.length];
					for (int i = 0; i < labels.length; i++) {
						if (i == 0) {
							items[i] = EMenuItem.create(labels[i], ImageLoader.getIcon(8420), null, 'D',0,0);
							items[i].order = 0x1001;
						} else if(i == 1) {
							items[i] = EMenuItem.create(labels[i], ImageLoader.getIcon(8424), null, 'O',0,0);
							items[i].order = 0x10FE;
						}
						Action action = app.actionManager.getAction(0);
						items[i].addActionListener(action);
						menu.add(items[i]);
					}
				}
				break;
			case 0x12EB:
				if (items == null) {
					formatList = FileDialogs.getFormatFilters(docState);
					// Six icons here, so up to five filters get icons of their own before the
					// reserved last one.
					items = new EMenuItem[formatList.size()+1];
					Icon[] icons = {
							ImageLoader.getIcon(8057),
							ImageLoader.getIcon(8161),
							ImageLoader.getIcon(8161),
							ImageLoader.getIcon(8049),
							ImageLoader.getIcon(8053),
							ImageLoader.getIcon(8169)
					};
			    	for(int i=0;i<formatList.size();i++){
			    		items[i] = EMenuItem.create(((FileFilter)formatList.get(i)).getLabel(), icons[i],
			    				null, 0x0,0,0);
			    		items[i].addActionListener(this);
			    		if(app.getActiveEditor()!=null && app.getActiveEditor().getDocument()!=null) {
			    		    items[i].setEnabled(true);
			    		}
			    		else {
			    		    items[i].setEnabled(false);
			    		}
		    			menu.add(items[i]);
					}
					items[formatList.size()] = EMenuItem.create("其他格式(O)...", icons[icons.length-1],
		    				null, 'O',0,0);
					items[formatList.size()].addActionListener(this);
					if(app.getActiveEditor()!=null && app.getActiveEditor().getDocument()!=null) {
						items[formatList.size()].setEnabled(true);
		    		}
		    		else {
		    			items[formatList.size()].setEnabled(false);
		    		}
				
	    			menu.add(items[formatList.size()]);
				}
		    	break;
			case 0x12F2:
				if (items == null) {
					Object o = app.getMenuManager().getValue(0x200); // getHistoryMenuItems
					if(o != null && o instanceof ArrayList && ((ArrayList)o).size() > 0) {
						ArrayList list = (ArrayList) o;
						for (int i = 0; i < list.size(); i++) {
							menu.add((EMenuItem)list.get(i));
						}
					}else {
						ELabel label = new ELabel("  (无)");
						menu.add(label);
					}
				}
				break;
            case 0x12f8 :

            	if (items == null) {
            		Action  action = null;
    				items = new EMenuItem[helpLabels.length];
    				for (int i = 0; i < helpLabels.length; i++) {
    					items[i] = EMenuItem.create(helpLabels[i], helpIcons[i], null, helpKeys[i],0,0);
    					if (i == 0) {
    						items[i].addActionListener(this);
    					} else if (i == 1) {
    						action = app.actionManager.getAction(0x119);
    						items[i].order = 9;
    					} else if (i == 2) {
    						action = app.actionManager.getAction(0x119);
    						items[i].order = 0xB;
    					} else if (i == 3) {
    						action = app.actionManager.getAction(0x119);
    						items[i].order = 0x5;
    					} else if (i == 4) {
    						action = app.actionManager.getAction(0x119);
    						items[i].order = 0xD;
    					} else if (i == 5) {
    						action = app.actionManager.getAction(0x119);
    						items[i].order = 0x8;

    					} else if (i == 6) {
    						action = app.actionManager.getAction(0x11a);
    						items[i].order = 0;

    					}
    					if (i != 0) {
    						items[i].addActionListener(action);
    					}
    					menu.add(items[i]);
    				}
    			}
				break;
			}
		} else if (docState == 2) {
			// Same shape again; the new-document part offers the presentation entry, with order
			// 0x1002.
			switch(menuType) {
			case 0x12E7:
				if (items == null) {
					String[] labels = {
							"空白简报(P)",
							"星辰在线模板(O)"
					};
					items = new EMenuItem[labels.length];
					for (int i = 0; i < labels.length; i++) {
						if (i == 0) {
							items[i] = EMenuItem.create(labels[i], ImageLoader.getIcon(8422), null, 'P',0,0);
							items[i].order = 0x1002;
						} else if(i == 1) {
							items[i] = EMenuItem.create(labels[i], ImageLoader.getIcon(8424), null, 'O',0,0);
							items[i].order = 0x10FE;

						}
						Action action = app.actionManager.getAction(0);
						items[i].addActionListener(action);
						menu.add(items[i]);
					}
				}
				break;
			case 0x12EB:
				if (items == null) {
					formatList = FileDialogs.getFormatFilters(docState);
					// Eight icons here; the eighth goes to the other-format entry.
					items = new EMenuItem[formatList.size()+1];
					Icon[] icons = {
							ImageLoader.getIcon(8061),
							ImageLoader.getIcon(8153),
							ImageLoader.getIcon(8153),
							ImageLoader.getIcon(8101),
							ImageLoader.getIcon(8105),
							ImageLoader.getIcon(8093),
							ImageLoader.getIcon(8097),
							ImageLoader.getIcon(8169)
					};
			    	for(int i=0;i<formatList.size();i++){
			    		items[i] = EMenuItem.create(((FileFilter)formatList.get(i)).getLabel(), icons[i],
			    				null, 0x0,0,0);
			    		items[i].addActionListener(this);
			    		if(app.getActiveEditor()!=null && app.getActiveEditor().getDocument()!=null) {
			    		    items[i].setEnabled(true);
			    		}
			    		else {
			    		    items[i].setEnabled(false);
			    		}
		    			menu.add(items[i]);
					}
					items[formatList.size()] = EMenuItem.create("其他格式(O)...", icons[icons.length-1],
		    				null, 'O',0,0);
					items[formatList.size()].addActionListener(this);
					if(app.getActiveEditor()!=null && app.getActiveEditor().getDocument()!=null) {
						items[formatList.size()].setEnabled(true);
		    		}
		    		else {
		    			items[formatList.size()].setEnabled(false);
		    		}
				
	    			menu.add(items[formatList.size()]);

				}
		    	break;
			case 0x12F2:
				if (items == null) {
					Object o = app.getMenuManager().getValue(0x200); // getHistoryMenuItems
					if(o != null && o instanceof ArrayList && ((ArrayList)o).size() > 0) {
						ArrayList list = (ArrayList) o;
						for (int i = 0; i < list.size(); i++) {
							menu.add((EMenuItem)list.get(i));
						}
					}else {
						ELabel label = new ELabel("  (无)");
						menu.add(label);
					}
				}
				break;
            case 0x12f8 :

            	if (items == null) {
            		Action  action = null;
    				items = new EMenuItem[helpLabels.length];
    				for (int i = 0; i < helpLabels.length; i++) {
    					items[i] = EMenuItem.create(helpLabels[i], helpIcons[i], null, helpKeys[i],0,0);
    					if (i == 0) {
    						items[i].addActionListener(this);
    					} else if (i == 1) {
    						action = app.actionManager.getAction(0x119);
    						items[i].order = 9;
    					} else if (i == 2) {
    						action = app.actionManager.getAction(0x119);
    						items[i].order = 0xB;
    					} else if (i == 3) {
    						action = app.actionManager.getAction(0x119);
    						items[i].order = 0x5;
    					} else if (i == 4) {
    						action = app.actionManager.getAction(0x119);
    						items[i].order = 0xD;
    					} else if (i == 5) {
    						action = app.actionManager.getAction(0x119);
    						items[i].order = 0x8;

    					} else if (i == 6) {
    						action = app.actionManager.getAction(0x11a);
    						items[i].order = 0;

    					}
    					if (i != 0) {
    						items[i].addActionListener(action);
    					}
    					menu.add(items[i]);
    				}
    			}
				break;
			}
		}  else if (docState > 1000) {
			// Only history and short help are built here. New-document and save menus get just
			// their header and separator.
			switch(menuType) {
			case 0x12F2:
				if (items == null) {
					Object o = app.getMenuManager().getValue(0x200); // getHistoryMenuItems
					if(o != null && o instanceof ArrayList && ((ArrayList)o).size() > 0) {
						ArrayList list = (ArrayList) o;
						for (int i = 0; i < list.size(); i++) {
							menu.add((EMenuItem)list.get(i));
						}
					}else {
						ELabel label = new ELabel("  (无)");
						menu.add(label);
					}
				}
				break;
            case 0x12f8 :

            	if (items == null) {
            		Action  action = null;
    				items = new EMenuItem[shortLabels.length];
    				// Mnemonics index-aligned with shortLabels.
    				char[] charlist = {'H','O','M','U','A'};
    				for (int i = 0; i < shortLabels.length; i++) {
    					items[i] = EMenuItem.create(shortLabels[i], shortIcons[i], null,charlist[i],0,0);
    					// The kept entries carry the same order values they have in the full list
    					// (9, 0x5, 0x8), and the last one keeps action 0x11a with order 0.
    					if (i == 0) {
    						items[i].addActionListener(this);
    					} else if (i == 1) {
    						action = app.actionManager.getAction(0x119);
    						items[i].order = 9;
    					}  else if (i == 2) {
    						action = app.actionManager.getAction(0x119);
    						items[i].order = 0x5;
    					}  else if (i == 3) {
    						action = app.actionManager.getAction(0x119);
    						items[i].order = 0x8;

    					} else if (i == 4) {
    						action = app.actionManager.getAction(0x11a);
    						items[i].order = 0;

    					}
    					if (i != 0) {
    						items[i].addActionListener(action);
    					}
    					menu.add(items[i]);
    				}
    			}
				break;
			}
		}


	}


	/* (non-Javadoc)
	 * @see emo.ebeans.EPanel#doLayout()
	 */
	public void doLayout() {
	}
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
        // Events from anything other than a menu item are ignored.
        EMenuItem source = (e.getSource() instanceof EMenuItem) ? (EMenuItem)e.getSource() : null;
        if(source==null){
        	return;
        }
        // Dispatch is by visible text, so a label changed in buildItems or in a filter's getLabel
        // must match what is tested here.
        String lab = source.getText();
    	if(lab.equals("其他格式(O)...")){
    		app.fileService.saveAsOtherFormat(app.getActiveFrame().target);
    	}else if (lab.equals("帮助(H)")) {
    		// While the active view is a slide editor reporting busy, the help click is dropped.
    		if (app.getActiveView() instanceof SlideEditorPanel) {
    			SlideEditorPanel slideEditorPanel = (SlideEditorPanel) app.getActiveView();
    			if (slideEditorPanel != null && slideEditorPanel.isBusy()) {
    				return;
    			}
    		}

    		app.dialogManager.show(9, true);
    	}
    	else if(formatList!=null){
    		FileFilter filter = null;
	    	for(int i=0;i<formatList.size();i++){
    			// The first filter whose label equals the item text wins. Duplicate labels always
    			// map to the earliest filter.
    			if(lab.equals(((FileFilter)formatList.get(i)).getLabel())){
    				filter = (FileFilter)formatList.get(i);
    				break;
    			}
    		}
	    	// Text matching no filter does nothing.
	    	if(filter!=null) {
	    		app.fileService.saveAsFormat(app.getActiveFrame().target,filter);  ////另存
	    	}
    	}
	}

	/**
	 * Only clears fields; components already added to the menu stay in it. Afterwards format
	 * clicks find no list and do nothing.
	 */
	public void reset() {
		items = null;
		menu = null;
		newItem = null;
		formatList = null;
	}
}
