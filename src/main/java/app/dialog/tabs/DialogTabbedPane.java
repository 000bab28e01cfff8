/*
 * A tabbed pane for the QR code dialog, drawn by ModernTabUI with no border and with default
 * colours from UIConstants. When a tab holding a TextPanel, ImageSourcePanel or WifiPanel is
 * selected, it rewrites the dialog's shared data vector from the content the dialog has stored for
 * that tab. It then asks the dialog to re-render the preview before the base class switches tabs.
 * ChartModel tabs are refreshed after the switch. Mouse presses are handled here, so a press
 * selects a tab and sets focus at once.
 */
package app.dialog.tabs;

import emo.ebeans.EDialog;
import emo.ebeans.EShortcut;
import emo.ebeans.ETabbedPane;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.border.Border;
import javax.swing.plaf.TabbedPaneUI;

public class DialogTabbedPane extends ETabbedPane{
    
    private EDialog dialog;
    
    public DialogTabbedPane(EDialog dialog, AppContext2 app2){
        this.dialog = dialog;
        setUI(new ModernTabUI(this));
    }
    
    /**
     * Returning null drops any border the look and feel would add; ModernTabUI also paints no
     * content border edges.
     */
    public Border getBorder(){
        return null;
    }
    public Color getForeground(){
        return isForegroundSet() ? super.getForeground() : UIConstants.OBJECT_FONTCOLOR;
    }
    
    /**
     * The content type comes from the tab position, not the component's class: index 0 means text
     * (type 0), 1 means card (type 1), and any other index means wifi (type 2). For example,
     * selecting tab 2 while getWifiData returns null stores type 0 with content "", so the preview
     * shows empty text.
     */
    public void setSelectedIndex(int index){
        Component comp = getComponentAt(index);
        if(comp != null && (comp instanceof TextPanel || comp instanceof ImageSourcePanel || comp instanceof WifiPanel)){
            // slot 1 holds the content type, slot 2 the content itself
            Vector mData = ((QrCodeDialog)dialog).data;
            if(index == 0){
                String text = ((QrCodeDialog)dialog).getTextContent();
                // With null or empty text, the panel resets itself (hint text and counter) instead
                // of rendering a preview.
                if(text != null && !text.equals("")){
                    mData.set(1, 0);
                    mData.set(2, text);
                    ((QrCodeDialog)dialog).renderPreview(mData, false, false);
                } else {
                ((TextPanel)comp).resetText();
                }
            } else if(index == 1){
                // The type is set to 1 first and falls back to 0 with empty content when the
                // dialog has no card data.
                mData.set(1, 1);
                QrContent content = ((QrCodeDialog)dialog).getCardData();
                if(content != null){
                    mData.set(2, content);
                } else {
                    mData.set(1, 0);
                    mData.set(2, "");
                }
                ((QrCodeDialog)dialog).renderPreview(mData, false, false);
            } else {
                mData.set(1, 2);
                QrContent content = ((QrCodeDialog)dialog).getWifiData();
                if(content != null){
                    mData.set(2, content);
                } else {
                    mData.set(1, 0);
                    mData.set(2, "");
                }
                ((QrCodeDialog)dialog).renderPreview(mData, false, false);
            }
        }
        // The base selection runs after the data and preview are updated; ChartModel tabs are
        // refreshed and re-laid out only after they become the selected component.
        super.setSelectedIndex(index);
        if (comp != null && comp instanceof ChartModel){
            ((ChartModel)comp).refresh();
            revalidate();
        }
    }
    
    public Color getBackground(){
        return isBackgroundSet() ? super.getBackground() : UIConstants.TABBEDPANE_BACKGORUND_COLOR;
    }
    
    /**
     * Presses are acted on directly so that tab selection and focus follow the press rather than
     * the base handler.
     */
    protected void processMouseEvent(MouseEvent e){
        if (EShortcut.isConsumed(this, e, 1)){
            return;
        }
        if (!UIConstants.disableEIOLAF){
            // 501 is MouseEvent.MOUSE_PRESSED; all other event ids go straight to the base
            // handler.
            if (e.getID() == 501){
                if (isEnabled()){
                    int index = ((TabbedPaneUI)ui).tabForCoordinate(this, e.getX(), e.getY());
                    if (index >= 0 && isEnabledAt(index)){
                        // Focus is requested only if the selection actually changed and the target
                        // is not a ChartModel. The return keeps the base class from handling the
                        // same press again.
                        if (index != getSelectedIndex()){
                            setSelectedIndex(index);
                            Component comp = getComponentAt(index);
                            if (index == getSelectedIndex() && (comp == null || !(comp instanceof ChartModel))){
                                requestFocus();
                            }
                            return;
                        }
                        // A press on the already-selected tab only takes focus and then still
                        // reaches the base handler.
                        requestFocus();
                    }
                }
            }
        }
        super.processMouseEvent(e);
    }
    
}
