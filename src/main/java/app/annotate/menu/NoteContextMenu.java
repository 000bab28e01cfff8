/*
 * Builds a floating bar of menu items whose contents depend on an integer mode fixed at
 * construction. buildItems asks MenuItemData for components by id lists from app.menuResource;
 * some modes also fetch one or two EMenuItems separately and reserve space for them on the right
 * through insets.right. doLayout then pins those items into that strip and records separatorInfo
 * for a separator. addImpl handles forwarded mouse and key events: it tracks whether an item press
 * happened while the caret touched an editable cell, closes on Escape, and closes later once the
 * caret leaves such cells. close drops the pinned item references and resets the flags.
 */
package app.annotate.menu;

import app.border2.BorderResolver;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.slide.view.SlideView;
import app.doc.model.DocumentModel;

import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.InstantBar;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuItemData;
import emo.system.AppContext2;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class NoteContextMenu extends InstantBar
{

	/**
	 * Pixel spacing used around the pinned right-hand items and as the separator's width in
	 * separatorInfo.
	 */
	private final static int GAP = 2;
    private AppContext2 app;
    private EMenuItem copyItem;
    private EMenuItem cutItem;
    private EMenuItem pasteItem;
    private EMenuItem styleItem;
    
    private EMenuItem prevItem;
    private EMenuItem nextItem;
    /**
     * True from construction until close; isShown reports it.
     */
    private boolean shown;
    /**
     * Selects the item set in buildItems and the pinned-item layout in doLayout; a value matching
     * no branch adds no items.
     */
    private int mode;
    /**
     * Set in addImpl when a press on one of this bar's items happens while the caret's mark or dot
     * is in an editable cell; while set, every later forwarded event rechecks the caret. Reset by
     * close.
     */
    boolean hasFocusMenu = false;
    
    /**
     * Positions the bar at i, j via the superclass; items are built before shown is set.
     */
    public NoteContextMenu(AppContext2 app, int i, int j, int mode)
    {
        super(i, j);
        this.app = app;
        this.mode = mode;
        buildItems();
        shown = true;
    }
    
    /**
     * Anchors the bar to a button menu with a horizontal offset instead of a fixed position.
     */
    public NoteContextMenu(AppContext2 app, EButtonMenu menuButon, int xoffset, int mode)
    {
        super(menuButon, xoffset);
        this.app = app;
        this.mode = mode;
        buildItems();
        shown = true;
    }
    
    /**
     * Each branch passes a fixed id list with the same trailing arguments; 16897 equals the 0x4201
     * written in modes 207 and 208. Several modes pick between two lists by testing property 10 of
     * action 1132 first, then of action 832.
     */
    private void buildItems()
    {
        if(this.mode == 0)
        {
            add(MenuItemData.getComponents(new int[] {
                24, 8250, 8251, 4125, 4126, 23, 382, 4136, 4137, 4138, 
                8741, 466, 8258, 8259
            }, app.menuResource, -1, 16897));
            // Fetched on its own so doLayout can place it; kept only when the component really is
            // an EMenuItem.
            Object pasteComponent = MenuItemData.getComponent(4936, app.menuResource, -1, 16897, 0);
            if(pasteComponent instanceof EMenuItem)
            {
                pasteItem = (EMenuItem)pasteComponent;
                add(pasteItem);
            }
            // Reserves the item's preferred width plus a GAP on each side. The char cast keeps
            // only the low 16 bits of the preferred info as an unsigned value; for a width of 40
            // this gives 40 + 2 + 2 = 44.
            insets.right = (char) pasteItem.getPreferredInfo() + GAP + GAP;
        } else
        if(this.mode == 10)
        {
        	Object obj = null;
            add( MenuItemData.getComponents(new int[] {24, 8250, 8251, 4125, 4126, 382, 23,
                    4136, 4137, 4138, 
                    4143, 4144, 4145, 8258, 8259, 8741, 466}, app.menuResource, -1, 16897));
        } else
        if(this.mode == 11)
        {
        	Object obj = null;
            add( MenuItemData.getComponents(new int[] {8250, 8251, 4125, 4126, 382, 
                    4136, 4137, 4138, 
                    4143, 4144, 4145, 8258, 8259, 8741, 466}, app.menuResource, -1, 16897));
        } else
        if(this.mode == 1)
        {
        	Object obj = null;
            add( MenuItemData.getComponents(new int[] {
                382, 8250, 8251, 4125, 4126, 4136, 
                4137, 4138, 8741, 466, 8258, 8259, 
                8733
            }, app.menuResource, -1, 16897));
        } else
        if(this.mode == 2)
        {
            Object items[] = null;
            items = MenuItemData.getComponents(new int[] {
                4935, 4937, 4892, 4216
            }, app.menuResource, -1, 16897);
            add(items);
        } else
        if(this.mode == 3)
        {
            Object items[] = null;
            if(app.getActionManager().getAction(1132).getProperty(10) == null)
                items = MenuItemData.getComponents(new int[] {
                    4935, 4613, 4615, 4616
                }, app.menuResource, -1, 16897);
            else
            if(app.getActionManager().getAction(832).getProperty(10) == null)
                items = MenuItemData.getComponents(new int[] {
                    4614, 4615, 4616
                }, app.menuResource, -1, 16897);
            add(items);
        } else
        if(this.mode == 4)
        {
        	Object cutComponent = null;
            add( MenuItemData.getComponents(new int[] {
                24, 23, 8250, 8251, 
                4125, 4126, 4136, 4137, 
                4138, 8741, 466, 8256, 
                8257, 8733, 4948
            }, app.menuResource, -1, 16897));
            // Cut and copy are fetched separately so doLayout can pin them side by side; doLayout
            // places them only when both are EMenuItems.
            cutComponent = MenuItemData.getComponent(4407, app.menuResource, -1, 16897, 0);
            Object copyComponent = MenuItemData.getComponent(4402, app.menuResource, -1, 16897, 0);
            if(cutComponent instanceof EMenuItem)
            {
                cutItem = (EMenuItem)cutComponent;
                add(cutItem);
            }
            if(copyComponent instanceof EMenuItem)
            {
                copyItem = (EMenuItem)copyComponent;
                add(copyItem);
            }
            // Reserves two equal slots: 6 plus twice DPIAdjust(39) plus GAP. At 39 unscaled this
            // is 6 + 78 + 2 = 86, which doLayout fills as 4 px after the separator, cut, GAP,
            // copy, and a GAP left at the edge.
            insets.right = 6 + (UIConstants.DPIAdjust(39) * 2) + GAP;
        } else
        if(this.mode == 5)
        {
        	Object obj = null;
            add( MenuItemData.getComponents(new int[] {
                 8250, 8251, 4125, 4126, 4136, 4137, 
                 4143, 4144, 4145, 466, 4333, 4487
            }, app.menuResource, -1, 16897));
        } else
        if(this.mode == 6)
        {
        	Object obj = null;
            add( MenuItemData.getComponents(new int[] {
                 8250, 8251, 4125, 4126, 4136, 4137, 
                 4143, 4144, 4145, 466, 4333, 4487
            }, app.menuResource, -1, 16897));
        } else
        if(this.mode == 100)
        {
        	Object items[] = null;
            items = MenuItemData.getComponents(new int[] {
                4935, 4937, 4216
            }, app.menuResource, -1, 16897);
            add(items);
        } else
        if(this.mode == 101)
        {
            Object items[] = null;
            if(app.getActionManager().getAction(1132).getProperty(10) == null)
                items = MenuItemData.getComponents(new int[] {
                    4613, 4615, 4616
                }, app.menuResource, -1, 16897);
            else
            if(app.getActionManager().getAction(832).getProperty(10) == null)
                items = MenuItemData.getComponents(new int[] {
                    4614, 4615, 4616
                }, app.menuResource, -1, 16897);
            add(items);
        } else
        if(this.mode == 102)
        {
            Object items[] = null;
            if(app.getActionManager().getAction(1132).getProperty(10) == null)
                items = MenuItemData.getComponents(new int[] {
                    4613, 4615, 4616, 8632
                }, app.menuResource, -1, 16897);
            else
            if(app.getActionManager().getAction(832).getProperty(10) == null)
                items = MenuItemData.getComponents(new int[] {
                    4614, 4615, 4616, 8632
                }, app.menuResource, -1, 16897);
            add(items);
        } else
        if(this.mode == 103)
        {
        	Object items[] = null;
            items = MenuItemData.getComponents(new int[] {
                4615, 4616, 8632
            }, app.menuResource, -1, 16897);
            add(items);
        } else
        if(this.mode == 104)
        {
        	Object items[] = null;
            items = MenuItemData.getComponents(new int[] {
                24, 382, 8250, 8251, 
                4125, 4126, 8733, 23, 
                4136, 4137, 4138, 8741, 
                466, 8256, 8257, 8734
            }, app.menuResource, -1, 16897);
            add(items);
            // Copy is fetched before cut here, but cut is still added first, so the bar shows cut
            // then copy as in mode 4.
            Object copyComponent = MenuItemData.getComponent(4402, app.menuResource, -1, 16897, 0);
            Object cutComponent = MenuItemData.getComponent(4407, app.menuResource, -1, 16897, 0);
            if(cutComponent instanceof EMenuItem)
            {
                cutItem = (EMenuItem)cutComponent;
                add(cutItem);
            }
            if(copyComponent instanceof EMenuItem)
            {
                copyItem = (EMenuItem)copyComponent;
                add(copyItem);
            }
            // Same two-slot reservation as mode 4, matching the shared cut/copy branch of
            // doLayout.
            insets.right = 6 + (UIConstants.DPIAdjust(39) * 2) + GAP;
        } else
        if(this.mode == 105)
        {
        	Object items[] = null;
            items = MenuItemData.getComponents(new int[] {
                24, 382, 821, 846, 
                8734, 23, 4948, 8735, 8736
            }, app.menuResource, -1, 16897);
            add(items);
            Object copyComponent = MenuItemData.getComponent(4402, app.menuResource, -1, 16897, 0);
            Object cutComponent = MenuItemData.getComponent(4407, app.menuResource, -1, 16897, 0);
            if(cutComponent instanceof EMenuItem)
            {
                cutItem = (EMenuItem)cutComponent;
                add(cutItem);
            }
            if(copyComponent instanceof EMenuItem)
            {
                copyItem = (EMenuItem)copyComponent;
                add(copyItem);
            }
            insets.right = 6 + (UIConstants.DPIAdjust(39) * 2) + GAP;
        } else
        if(this.mode == 106)
        {
        	Object items[] = null;
            items = MenuItemData.getComponents(new int[] {
                382, 8250, 8251, 4125, 
                4126, 8733, 4136, 4137, 
                4138, 8741, 466, 8256, 
                8257, 8734
            }, app.menuResource, -1, 16897);
            add(items);
            Object copyComponent = MenuItemData.getComponent(4402, app.menuResource, -1, 16897, 0);
            Object cutComponent = MenuItemData.getComponent(4407, app.menuResource, -1, 16897, 0);
            if(cutComponent instanceof EMenuItem)
            {
                cutItem = (EMenuItem)cutComponent;
                add(cutItem);
            }
            if(copyComponent instanceof EMenuItem)
            {
                copyItem = (EMenuItem)copyComponent;
                add(copyItem);
            }
            insets.right = 6 + (UIConstants.DPIAdjust(39) * 2) + GAP;
        } else
        if(this.mode == 200)
        {
            Object items[] = null;
            if(app.getActionManager().getAction(1132).getProperty(10) == null)
                items = MenuItemData.getComponents(new int[] {
                    4935, 4613, 4615, 4616, 4936, 8630, 8631
                }, app.menuResource, -1, 16897);
            else
            if(app.getActionManager().getAction(832).getProperty(10) == null)
                items = MenuItemData.getComponents(new int[] {
                    4935, 4614, 4615, 4616, 4936, 8630, 8631
                }, app.menuResource, -1, 16897);
            add(items);
        } else
        if(this.mode == 201)
        {
        	Object items[] = null;
            items = MenuItemData.getComponents(new int[] {
                4935, 4937, 4892, 4216, 8630, 8631
            }, app.menuResource, -1, 16897);
            add(items);
        } else
        if(this.mode == 202)
        {
            Object items[] = null;
            if(app.getActionManager().getAction(1132).getProperty(10) == null)
                items = MenuItemData.getComponents(new int[] {
                    4935, 4613, 4615, 4616, 4938, 8630, 8631
                }, app.menuResource, -1, 16897);
            else
            if(app.getActionManager().getAction(832).getProperty(10) == null)
                items = MenuItemData.getComponents(new int[] {
                    4935, 4614, 4615, 4616, 4938, 8630, 8631
                }, app.menuResource, -1, 16897);
            add(items);
        } else
        if(this.mode == 203)
        {
        	Object items[] = null;
            items = MenuItemData.getComponents(new int[] {
                4935, 4937, 4216, 4938, 8630, 8631
            }, app.menuResource, -1, 16897);
            add(items);
        } else
        if(this.mode == 204)
        {
            Object items[] = null;
            if(app.getActionManager().getAction(1132).getProperty(10) == null)
                items = MenuItemData.getComponents(new int[] {
                    4613, 4615, 4616, 4938, 8630, 8631
                }, app.menuResource, -1, 16897);
            else
            if(app.getActionManager().getAction(832).getProperty(10) == null)
                items = MenuItemData.getComponents(new int[] {
                    4614, 4615, 4616, 4938, 8630, 8631
                }, app.menuResource, -1, 16897);
            add(items);
        } else
        if(this.mode == 205)
        {
            Object items[] = null;
            items = MenuItemData.getComponents(new int[] {
                4939, 4940, 4941, 4942,
                4943, 4944, 4945, 4946, 4947, 8630, 8631
            }, app.menuResource, -1, 16897);
            add(items);
        } else
        if(this.mode == 206)
        {
        	Object items[] = null;
            items = MenuItemData.getComponents(new int[] {
                4935, 4613, 4615, 4616
            }, app.menuResource, -1, 16897);
             add(items);
             
        } else
        if (mode == 207) {
			Object items[] = null;
			// 0x4201 is the same value as the 16897 used by the other modes.
			items = MenuItemData.getComponents(new int[] { 24, 821, 846, 8734, 23, 8735, 8736}, app.menuResource, -1, 0x4201);
			add(items);
			Object styleComponent = MenuItemData.getComponent(4415, app.menuResource, -1, 0x4201, 0);
			if(styleComponent instanceof EMenuItem) {
				styleItem = (EMenuItem) styleComponent;
				add(styleItem);
				}
			// One slot for the style item with a GAP on each side, mirroring mode 0.
			insets.right = GAP + (char) styleItem.getPreferredInfo() + GAP;
		} else
        if(this.mode == 208)
        {
        	Object items[] = null;
            items = MenuItemData.getComponents(new int[] { 24, 8250, 8251, 4125, 4126, 23, 382, 4136, 4137, 4138, 8741, 466, 8256, 8257 }, app.menuResource, -1, 0x4201);
            add(items);
        } else
        if(this.mode == 209)
        {
            Object items[] = null;
            items = MenuItemData.getComponents(new int[] {24, 
            	8250, 8251, 4125, 4126, 8733, 23, 382, 4136, 4137, 4138, 8741, 466, 8256, 
                8257
            }, app.menuResource, -1, 16897);
            add(items);
            Object prevComponent = MenuItemData.getComponent(4412, app.menuResource, -1, 16897, 0);
            Object nextComponent = MenuItemData.getComponent(4413, app.menuResource, -1, 16897, 0);
            if(prevComponent instanceof EMenuItem)
            {
                prevItem = (EMenuItem)prevComponent;
                add(prevItem);
            }
            if(nextComponent instanceof EMenuItem)
            {
                nextItem = (EMenuItem)nextComponent;
                add(nextItem);
            }
            // Cast binds before multiplication, so this is 6 + 2 × prev width + GAP; a width of 30
            // gives 6 + 60 + 2 = 68. Both buttons use the prev item's width.
            insets.right = 6 + (char)prevItem.getPreferredInfo() * 2 + GAP;
        }
    }

    /**
     * Runs the superclass layout first, then overwrites the bounds of any pinned items so they sit
     * in the strip reserved by insets.right; each branch tests its items for null, so after close
     * nothing is pinned.
     */
    @Override
    public void doLayout()
    {
        super.doLayout();
        if(this.mode == 0)
            if(pasteItem != null)
            {
                char c = (char) pasteItem.getPreferredInfo();
                // Subtracting DPIAdjust(4) leaves a GAP above and below: for a height of 30 at
                // standard DPI the item spans y 2 to 28.
                int j = getHeight() - UIConstants.DPIAdjust(4);
                // Left edge of the reserved strip; the item starts one GAP to its right and the
                // separator is drawn at this x.
                int i = getWidth() - insets.right;
                pasteItem.setBounds(i + GAP, GAP, c, j);
                separatorInfo = new short[] {
                    (short)i, 2, GAP, (short)j
                };
            }
        // Modes 4, 104, 105 and 106 share the cut/copy layout in the else branch; other modes
        // reach the 207 and 209 checks.
        if(this.mode != 4 && this.mode != 104 && this.mode != 105 && this.mode != 106)
        {
            if(this.mode == 207)
                if(styleItem != null)
                {
                    char c = (char) styleItem.getPreferredInfo();
                    int k = getHeight() - UIConstants.DPIAdjust(4);
                	int i	= getWidth() - insets.right;
                    styleItem.setBounds(i + GAP, GAP, c, k);
                    separatorInfo = new short[] {
                    		(short)i, GAP, GAP, (short)k
                    };
                }
            if(this.mode == 209)
                if(prevItem != null && nextItem != null)
                {
                    char c = (char) prevItem.getPreferredInfo();
                    // Unlike modes 0 and 207 this 4 is not DPI-adjusted.
                    int j = getHeight() - 4;
                    int i = getWidth() - insets.right;
                    separatorInfo = new short[] {
                        (short)i, GAP, GAP, (short)j
                    };
                    // Steps 4 px past the separator; with insets of 6 + 2c + GAP, the two items
                    // and the GAP between them end one GAP short of the right edge.
                    i += 4;
                    prevItem.setBounds(i, GAP, c, j);
                    nextItem.setBounds(i + c + GAP, GAP, c, j);
                }
        } else
            if(cutItem != null && copyItem != null)
            {
                // The copy width is used for both items, matching the two equal slots reserved in
                // buildItems.
                char c = (char) copyItem.getPreferredInfo();
                int j = getHeight() - 4;
                int i = getWidth() - insets.right;
                separatorInfo = new short[] {
                    (short)i, GAP, GAP, (short)j
                };
                i += 4;
                cutItem.setBounds(i, GAP, c, j);
                copyItem.setBounds(i + c + GAP, GAP, c, j);
            }
    }

	// event 为转发来的 AWT 事件，ac 为其事件 id
	@Override
	protected void addImpl(Component l, Object event, int ac) {
		// May be null; then the caret tracking before and after super is skipped and only the key
		// handling applies.
		TextEditor ee = EditorHelper.getActiveEditor(app);
		if (ee!=null&&!hasFocusMenu&&ac == MouseEvent.MOUSE_PRESSED) 
        {
            Component item = (Component)((AWTEvent)event).getSource();
            if (item instanceof EMenuItem) {
            	// Only presses on items that belong to this bar start caret tracking.
            	if (EMenuSelectionManager.isChild(this, item)) {
            		DocumentModel model = ee.getDocument();
            		// Either end of the selection counts, so a selection that merely starts or
            		// ends in an editable cell is enough.
            		hasFocusMenu = BorderResolver.hasEditableCell(model, ee.getCaret().getMark()) || BorderResolver.hasEditableCell(model, ee.getCaret().getDot());
				}
			}
		}
		if (ac == KeyEvent.KEY_PRESSED) {
			AWTEvent event1 = (AWTEvent)event;
			Component item = (Component)event1.getSource();
			// A Ctrl press coming from a SlideView returns before super, so the bar neither sees
			// nor reacts to it.
			if (event1 != null && event1 instanceof KeyEvent && item instanceof SlideView && ((KeyEvent) event1).getKeyCode() == KeyEvent.VK_CONTROL) {
				return;
			}
			if (event1 != null && event1 instanceof KeyEvent && ((KeyEvent) event1).getKeyCode() == KeyEvent.VK_ESCAPE) {
				KeyEvent ev = (KeyEvent)event;
				// Escape closes only while alpha is non-zero: it clears the selection path,
				// closes, consumes the event and skips super.
				if (alpha != 0) {
					EMenuSelectionManager.clearPath();
					close();
					ev.consume();
					return;
				}
			}
        }
        // The close check below runs after super has handled the event, so it reflects any caret
        // change the event caused.
        super.addImpl(l, event, ac);
		if (ee!=null&&hasFocusMenu) {
			DocumentModel model = ee.getDocument();
    		// Example: an item is pressed while the caret is in an editable cell, setting the
    		// flag; when a later event finds neither mark nor dot in such a cell, the bar closes.
    		boolean b1 = BorderResolver.hasEditableCell(model, ee.getCaret().getMark()) || BorderResolver.hasEditableCell(model, ee.getCaret().getDot());
    		if (b1 == false) {
    			close();
    		}
		}
    }

    public boolean isShown()
    {
        return shown;
    }

    /**
     * Besides closing, drops the pinned item references and resets shown and hasFocusMenu.
     */
    @Override
    public void close()
    {
        super.close();
        pasteItem = null;
        copyItem = null;
        cutItem = null;
         styleItem = null;
        prevItem = null;
        nextItem = null;
        shown = false;
        hasFocusMenu = false;
    }
    
}
