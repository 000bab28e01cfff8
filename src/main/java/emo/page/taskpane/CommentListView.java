/*
 * Shows the comment panels for the owner's selected index as a vertical list, or a centred tip
 * label when there are none. buildUI fills items from the assistant's order list once, at
 * construction. The owner then calls layoutItems with the available width. That call stacks the
 * panels, copies the selected panel's bounds into owner.selectionBounds and sets the preferred
 * size. addItem, removeItem, removeItemView and clearByKey keep items and the child components in
 * step, and release or clearItems tear both down. Edit and reply state lives on the owner, and a
 * mouse release on the list's empty area closes whichever is open.
 */
package emo.page.taskpane;

import emo.ebeans.EPanel;

import app.assistant.ItemAssistant;
import app.shape.Comment2;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.UIConstants;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import ui.layout.LayoutConstants2;

class CommentListView extends EPanel implements MouseListener
{
	private static final long serialVersionUID = 1L;
	final CommentTaskPane owner;
	/**
	 * Panels in order-list order. It is null until a non-empty order list or addItem creates it,
	 * and release and clearItems set it back to null.
	 */
	ArrayList<CommentItemPanel> items;
	JLabel tipLabel;
	JLabel tipLabel2;
	/**
	 * The tip label currently added as a child, or null. layoutItems removes it as soon as items
	 * is non-empty.
	 */
	JLabel currentTipLabel;

    CommentListView(CommentTaskPane owner) {
        items = null;
        tipLabel = null;
        tipLabel2 = null;
        currentTipLabel = null;
        this.owner = owner;
		buildUI();
    }

    void buildUI() {
        setLayout(null);
        setFont(UIConstants.FONT);
		tipLabel = new JLabel("<html><body>"
				+ "<p align=\"center\">" + "\u6b64\u7b80\u62a5\u4e2d\u6ca1\u6709\u6279\u6ce8\u3002" + "<br/>"
				+ "\u6210\u4e3a\u7b2c\u4e00\u4e2a\u52a0\u6279\u6ce8\u7684\u4eba\uff01" + "</p>"
				+ "</body></html>", JLabel.CENTER);
		tipLabel2 = new JLabel("<html><body>"
				+ "<p align=\"center\">" + "\u6b64\u7b80\u62a5\u4e2d\u7684\u5176\u4ed6\u5e7b\u706f\u7247\u4e0a\u6709\u6279\u6ce8\u3002" + "<br/>"
				+ "\u4f7f\u7528\u201c\u4e0b\u4e00\u6761\u201d\u548c\u201c\u4e0a\u4e00\u6761\u201d\u6309\u94ae\u67e5\u627e\u6279\u6ce8\u3002" + "</p>"
				+ "</body></html>", JLabel.CENTER);
        tipLabel.setFont(UIConstants.FONT);
        tipLabel2.setFont(UIConstants.FONT);
        // Panels are only built for document type 0 and when an assistant exists; otherwise items
        // stays null and layoutItems falls back to a tip label.
        if(owner.docHandler != null && owner.docHandler.getDocumentType() == 0) {
            ItemAssistant pa = owner.docHandler.getAssistant();
            if(pa != null) {
                List<Integer> slist = pa.getOrderList(owner.selectedIndex);
                if(slist != null && slist.size() > 0) {
                	items = new ArrayList<>();
                	CommentItemPanel ip = null;
                    for (int in: slist) {
                        ip = new CommentItemPanel(owner, pa.getItem(in));
                        items.add(ip);
                        add(ip);
                    }
                }
            }
        }
        addMouseListener(this);
	}

    void removeListeners() {
    	removeMouseListener(this);
    }

    public void layoutItems(int borderWidth) {
        // The width is clamped to at least O + 2G so the item width derived below stays positive.
        borderWidth = Math.max(borderWidth, LayoutConstants2.O + 2 * LayoutConstants2.G);
        int ix = LayoutConstants2.G;
        int iy = LayoutConstants2.G;
        int iw;
        if (items != null && items.size() > 0) {
        	if(currentTipLabel != null) {
        		remove(currentTipLabel);
        		currentTipLabel = null;
        	}
            // Worked example: with G = 5 and a border width of 200 that passes the clamp, each
            // panel is 180 wide. The first panel sits at y 5, and each next panel starts G below
            // the previous one's bottom. The preferred height ends as the last bottom plus G.
            iw = borderWidth - 4 * LayoutConstants2.G;
            int ih = 0;
            iy = LayoutConstants2.G;
            boolean hasSelectedItem = false;
            for (CommentItemPanel ip : items) {
                ip.layoutContents(iw);
                ih = ip.getPreferredSize().height;
                EBeanUtilities.setBounds(ip, this, ix, iy, iw, ih);
                if(ip.comment.isSelected()) {
                	hasSelectedItem = true;
                    // The owner's rectangle is reused once created. If several comments report
                    // selected, the last one laid out wins, and with none it is cleared after the
                    // loop.
                    if(owner.selectionBounds == null) {
                    	owner.selectionBounds = new Rectangle(ix, iy, iw, ih);
                    }
                    else {
                    	owner.selectionBounds.setBounds(ix, iy, iw, ih);
                    }
                }
                iy += ih + LayoutConstants2.G;
            }

            if(!hasSelectedItem) {
            	owner.selectionBounds = null;
        	}

            setPreferredSize(new Dimension(borderWidth, iy));
        } else {
            if(owner.selectedIndex >= 0) {
            	if(owner.docHandler != null) {
            		JLabel label = null;
            		// The tip label is chosen and added only when none is showing, so a later call
            		// keeps the earlier choice even if the assistant's groups change.
            		if(currentTipLabel == null) {
            			ItemAssistant pa = owner.docHandler.getAssistant();
            			// The second label is used when the assistant has any group, and the first
            			// one otherwise.
            			if(pa != null && pa.hasAnyGroup()) {
            				//-//show other's comments tip.
                        	label = tipLabel2;
            			}
            			else {
            				//-//show no comment tip.
            				label = tipLabel;
            			}
            			currentTipLabel = label;
                    	add(currentTipLabel);
            		}

                	iw = borderWidth - 2 * LayoutConstants2.G;
                    iy = LayoutConstants2.I + LayoutConstants2.G;
                    int ih = LayoutConstants2.H;
                    EBeanUtilities.setBounds(currentTipLabel, this, ix, iy, iw, ih);
                    // Only the label height H is reported as preferred height, although the label
                    // sits I + G from the top. When selectedIndex is negative or docHandler is
                    // null, nothing is placed and the preferred size is left unchanged.
                    setPreferredSize(new Dimension(borderWidth, ih));
            	}
            }
        }
    }

    /**
     * Linear search that returns the first panel whose comment serial equals index. It returns
     * null when items is null or nothing matches.
     */
    CommentItemPanel findItem(int index) {
    	if(items != null) {
            for (CommentItemPanel ip : items) {
                if(ip.comment.getSerial() == index) {
                    return ip;
                }
            }
    	}
        return null;
    }

    /**
     * add comment item.
     *
     * @param aCommentItem the comment item add.
     */
    void addItem(Comment2 aCommentItem) {

    	if(items == null) {
    		items = new ArrayList<>();
    	}
        ItemAssistant pa = owner.docHandler.getAssistant();
        if(pa != null) {
            List slist = pa.getOrderList(owner.selectedIndex);
            if(slist != null) {
                // The position comes from the order list, so items must already mirror that list's
                // order for the new panel to land beside its neighbours.
                int oid = slist.indexOf(aCommentItem.getSerial());
                CommentItemPanel ip = new CommentItemPanel(owner, aCommentItem);
                items.add(oid, ip);

                add(ip);
            }
        }
    }

    /**
     * Finds the first panel holding a reply with this id, removes that reply and refreshes only
     * that panel's reply area.
     */
    void clearByKey(int commentKey) {
    	if(items != null) {
			for (CommentItemPanel ip : items) {
	            ReplyItem rip = ip.findReplyById(commentKey);
	            if (rip != null) {
	                ip.removeReply(rip);
	                ip.refreshReplyArea();
	                // Stopping here also keeps the loop from going on after a panel changed its
	                // reply list.
	                break;
	            }
			}
		}
    }

    void removeItem(Comment2 comment) {
    	if(items != null) {
			for (CommentItemPanel ip : items) {
				if(ip.comment.getSerial() == comment.getSerial()) {
					if(owner.replyArea != null) {
						// When the reply box belongs to the comment being removed, the owner's
						// reply state is reset so it does not point at a disposed panel.
						if(owner.replyIndex == comment.getSerial()) {
							owner.replyArea = null;
							owner.replyIndex = -1;
						}
					}
					remove(ip);
		            items.remove(ip);
		            ip.dispose();
		            ip = null;
		            // The break is required: items was just modified, and continuing the for-each
		            // loop would throw ConcurrentModificationException.
		            break;
				}
			}
		}
    }

    void removeItemView(CommentItemPanel ip) {
    	if (items != null) {
			if (owner.replyArea != null) {
				if (owner.replyIndex == ip.comment.getSerial()) {
					owner.replyArea = null;
					owner.replyIndex = -1;
				}
			}
			remove(ip);
			items.remove(ip);
			ip.dispose();
			ip = null;
		}
    }

    /**
     * Full teardown. It does everything clearItems does and also drops the owner's header and tint
     * icons. Neither method recreates the tip labels or the mouse listener; only buildUI does
     * that.
     */
    void release() {
    	removeListeners();
    	if(items != null) {
    		for (CommentItemPanel ip : items) {
				remove(ip);
				ip.dispose();
			}
    		items.clear();
    		items = null;
    	}
    	if(currentTipLabel != null) {
    		remove(currentTipLabel);
    	}
    	currentTipLabel = null;
    	tipLabel = null;
    	tipLabel2 = null;
    	owner.headerIcon = null;
    	owner.iconNormal = null;
    	owner.iconAlt = null;
    	owner.iconNormalTint = null;
    	owner.iconAltTint = null;
    }

    void clearItems() {
    	removeListeners();
    	if(items != null) {
    		for (CommentItemPanel ip : items) {
				remove(ip);
				ip.dispose();
			}
    		items.clear();
    		items = null;
    	}
    	if(currentTipLabel != null) {
    		remove(currentTipLabel);
    	}
    	currentTipLabel = null;
    	tipLabel = null;
    	tipLabel2 = null;
    }

    /**
     * Finishes any open edit (command 9) and then any open reply (command 10). Both can run in one
     * call.
     */
    public void dispatchSelection(boolean hasSelected) {
    	if(owner.editArea != null) {
    		owner.handleCommand(9,new Object[]{owner.editIndex,owner.editArea});
    	}

    	if(owner.replyArea != null) {
    		owner.handleCommand(10,new Object[]{owner.replyIndex,owner.replyArea});
    	}
    }


	@Override
    public void mouseClicked(MouseEvent e) {
    }


	@Override
    public void mouseEntered(MouseEvent e) {
    }


	@Override
    public void mouseExited(MouseEvent e) {
    }


	@Override
    public void mousePressed(MouseEvent e) {
    }


	@Override
    public void mouseReleased(MouseEvent e) {

		// Unlike dispatchSelection, this if/else closes at most one of edit or reply per release,
		// and edit takes priority.
		if(!isEnabled())return;
		if(owner.editArea!=null){
			owner.handleCommand(9,new Object[]{owner.editIndex,owner.editArea});
			if(owner.docHandler != null && owner.docHandler.getMediator() != null) {
				// Focus goes back to the document and the display is refreshed only when a
				// mediator exists.
				owner.docHandler.getMediator().restoreFocus();
	    		owner.docHandler.getController().refreshDisplay();
			}
		}
		else if(owner.replyArea!=null){
			owner.handleCommand(10,new Object[]{owner.replyIndex,owner.replyArea});
			if(owner.docHandler != null && owner.docHandler.getMediator() != null) {
				owner.docHandler.getMediator().restoreFocus();
	    		owner.docHandler.getController().refreshDisplay();
			}
		}

    }
}
