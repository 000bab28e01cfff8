/*
 * Keeps a resizable, modeless window that shows the selected object's properties in a
 * PropertyTabbedPane, under a caption label naming the object. The grid, display mode, current
 * DoorData and last window bounds are static, so the static getters and the next dialog instance
 * see the latest values. The three selection handlers load the grid and then set the caption.
 * setCaption may swap the name and class parts to fit, and ancestorResized reruns it whenever the
 * window resizes. Closing saves the bounds and empties the window. applyProperties is a separate
 * reflection helper that calls a component's setter for each map key.
 */
package app.about;

import emo.doors.DoorData;
import emo.ebeans.EBorder;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.ErrorLog;
import emo.interfaces.spreadsheet.SheetModel2;

import app.view.control.ViewContext;
import app.view.control.VisibilityListener;
import app.macro.props.PropertyTabbedPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.HierarchyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;

/**
 * Dialog that displays object properties in a tabbed property grid.
 * <p>
 * This class extends EDialog and is responsible for displaying
 * property panels for the current selected object.
 * </p>
 */
public class PropertyInspectorDialog extends EDialog implements VisibilityListener {

    // Display mode constants
    public static final int MODE_OBJECT = 0;
    public static final int MODE_DOOR = 1;

    /**
     * Static, and written by handleRowSelect and handleColumnSelect only; handleCellSelect leaves
     * it unchanged.
     */
    public static int mode = MODE_OBJECT;

    private Container contentPane;
    private ELabel infoLabel;

    // Default info text
    private String defaultInfo = "当前对象 :  无";

    // DoorData for MODE_DOOR
    private static DoorData currentDoor;

    // Window state tracking
    private static int windowState;

    // Application context
    private AppContext2 app;

    // Property tabbed pane
    private static PropertyTabbedPane propertyGrid;

    // Window position and size (shared across instances)
    private static int savedX;
    private static int savedY;
    private static int savedWidth;
    /**
     * These stay 0 until a dialog is first closed. The constructor uses them only when both the
     * width and the height are positive.
     */
    private static int savedHeight;

    public PropertyInspectorDialog(AppContext2 app, Frame frame) {
        super(frame, false);
        first = null;

        // init receives the saved size and returns the window state, which is stored statically
        // for the next instance.
        windowState = init(windowState, savedWidth, savedHeight);
        this.app = app;

        contentPane = getContentPane();
        setTitle("属性窗口");

        // Each new dialog replaces the static grid, so getPropertyGrid returns the grid of the
        // most recently built dialog.
        propertyGrid = new PropertyTabbedPane(app, app.getApplication());

        contentPane.setLayout(new BorderLayout());
        infoLabel = new ELabel(defaultInfo);
        infoLabel.setOpaque(false);
        infoLabel.setBorder(EBorder.TEXT_BORDER);
        contentPane.add("North", infoLabel);
        contentPane.add("Center", propertyGrid);

        setResizable(true);

        // On first open the saved size is 0, so the window gets a DPI-adjusted 250 by 400. Later
        // instances reopen at the bounds saved when the last one was closed.
        if (savedWidth > 0 && savedHeight > 0) {
            setBounds(savedX, savedY, savedWidth, savedHeight);
        } else {
            setSize(UIConstants.DPIAdjust(250), UIConstants.DPIAdjust(400));
        }

        // Makes ancestorResized run when the dialog is resized, so the caption is fitted again to
        // the new width.
        infoLabel.addHierarchyBoundsListener(this);
        hideView();
    }

    @Override
    public void ancestorMoved(HierarchyEvent e) {
    }

    @Override
    public void ancestorResized(HierarchyEvent e) {
        String labelText = infoLabel.getText();
        if (labelText.startsWith("当前对象 :  ")) {
            // Strips the fixed prefix and passes the rest back through setCaption. The text may
            // already be swapped: "(Shape)Rect" splits at ')' and is shown as it is if it fits, or
            // as "Rect(Shape)" if it does not.
            String value = labelText.substring("当前对象 :  ".length());
            setCaption(value);
        }
    }

    @Override
    public void hideView() {
        contentPane.setBackground(UIConstants.OBJECT_BACKCOLOR);
        propertyGrid.clear();
        repaint();
    }

    /**
     * Sets the caption text to display in the info label.
     * Swaps the two parts of the name if the full caption does not fit the label width.
     */
    @Override
    public void setCaption(String name) {
        if (name == null || name == "") {
            return;
        }

        // The split falls before the last '('. For example, "Oval 2(Oval)" gives the prefix "Oval
        // 2" and the suffix "(Oval)". A name with no '(' leaves the label unchanged.
        int parenIdx = name.lastIndexOf("(");
        String prefix = "";
        String suffix = "";

        if (parenIdx < 0) {
            return;
        } else if (parenIdx == 0) {
            int closeIdx = name.indexOf(")");
            if (closeIdx < 0 && closeIdx + 1 > name.length()) {
                return;
            }
            // When the name starts with '(', the split falls after the first ')' instead, so that
            // an already swapped caption can be swapped back.
            suffix = name.substring(name.indexOf(")") + 1);
            prefix = name.substring(0, name.indexOf(")") + 1);
        } else {
            suffix = name.substring(parenIdx);
            prefix = name.substring(0, parenIdx);
        }

        String result = "";
        String fullCaption = "当前对象 :  " + prefix + suffix;

        FontMetrics fm = infoLabel.getFontMetrics(infoLabel.getFont());
        // The width is measured in the label's own font and compared with the label's current
        // width. The swapped order is used only when the normal order is too wide.
        int captionWidth = fm.charsWidth(fullCaption.toCharArray(), 0, fullCaption.length());

        if (infoLabel.getWidth() >= captionWidth) {
            result = fullCaption;
        } else {
            result = "当前对象 :  " + suffix + prefix;
        }

        infoLabel.setText(result);
    }

    @Override
    protected void processWindowEvent(WindowEvent e) {
        // Normal handling runs first. On closing, the dialog hides, tells the app the window is
        // hidden, saves its bounds into the statics, empties the content pane and closes.
        super.processWindowEvent(e);
        int eventId = e.getID();
        if (eventId == WindowEvent.WINDOW_CLOSING) {
            setVisible(false);
            app.setPropertyWindowVisible(false);
            savedX = getX();
            savedY = getY();
            savedWidth = getWidth();
            savedHeight = getHeight();
            Container container = getContentPane();
            container.removeAll();
            close();
        }
    }

    @Override
    public Object[] getSelectionValues() {
        return propertyGrid.getValues();
    }

    public static PropertyTabbedPane getPropertyGrid() {
        return propertyGrid;
    }

    public static DoorData getCurrentDoor() {
        return currentDoor;
    }

    public static int getMode() {
        return mode;
    }

    /**
     * Handles row selection events.
     */
    @Override
    public void handleRowSelect(SheetModel2 sheetModel, ViewContext viewContext) {
        // Caption text is the object name plus the last segment of its class name: class a.b.Oval
        // named "Oval 2" gives "Oval 2(Oval)". Exceptions here are logged; the other two handlers
        // drop them.
        this.mode = MODE_OBJECT;

        try {
            contentPane.setBackground(UIConstants.OBJECT_BACKCOLOR);
            propertyGrid.setModel(sheetModel, viewContext);
            if (viewContext != null) {
                String fullClassName = viewContext.getObjectClass().getName();
                String shapeName = viewContext.getObject().getName();
                String className = fullClassName.substring(fullClassName.lastIndexOf('.') + 1, fullClassName.length());
                infoLabel.setText("当前对象 :  " + shapeName + "(" + className + ")");
                setCaption(shapeName + "(" + className + ")");
            } else {
                infoLabel.setText(defaultInfo);
            }
        } catch (Exception ex) {
            ErrorLog.log(ex);
        }
    }

    /**
     * Handles column selection events.
     */
    @Override
    public void handleColumnSelect(DoorData doorData, ViewContext viewContext) {
        // The door is stored before the grid loads, and getCurrentDoor keeps returning it even
        // after a later row selection switches the mode back.
        this.currentDoor = doorData;
        this.mode = MODE_DOOR;

        try {
            contentPane.setBackground(UIConstants.OBJECT_BACKCOLOR);
            propertyGrid.setData(doorData, viewContext);
            if (viewContext != null) {
                String fullClassName = viewContext.getObjectClass().getName();
                String shapeName = viewContext.getObject().getName();
                String className = fullClassName.substring(fullClassName.lastIndexOf('.') + 1, fullClassName.length());
                infoLabel.setText("当前对象 :  " + shapeName + "(" + className + ")");
                setCaption(shapeName + "(" + className + ")");
            } else {
                infoLabel.setText(defaultInfo);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Handles cell selection events.
     */
    @Override
    public void handleCellSelect(ViewContext viewContext) {
        // Loads the grid for the object only. Neither the mode nor the stored door changes.
        try {
            contentPane.setBackground(UIConstants.OBJECT_BACKCOLOR);
            propertyGrid.showObject(viewContext);
            if (viewContext != null) {
                String fullClassName = viewContext.getObjectClass().getName();
                String shapeName = viewContext.getObject().getName();
                String className = fullClassName.substring(fullClassName.lastIndexOf('.') + 1, fullClassName.length());
                infoLabel.setText("当前对象 :  " + shapeName + "(" + className + ")");
                setCaption(shapeName + "(" + className + ")");
            } else {
                infoLabel.setText(defaultInfo);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Applies properties from a HashMap to a component via reflection.
     */
    public static void applyProperties(Component component, HashMap properties) {
        // For each key, a declared method named "set" plus the key is looked up, ignoring case, so
        // "Text" finds setText. Inherited methods are not searched. A call that throws is skipped,
        // and the next method with a matching name is tried. The first call that succeeds ends the
        // search for that key.
        Method[] methods = null;
        Iterator keys = properties.keySet().iterator();

        try {
            methods = component.getClass().getDeclaredMethods();
        } catch (SecurityException ex) {
        }

        while (keys.hasNext()) {
            String propName = keys.next().toString();
            String methodName = "set".concat(propName);
            Object value = properties.get(propName);

            for (int i = 0; i < methods.length; i++) {
                if (methodName.equalsIgnoreCase(methods[i].getName())) {
                    try {
                        // For the "icon" key, a File becomes its absolute path, and any value
                        // other than null, "" or "null" is wrapped in an ImageIcon before the
                        // call.
                        if (propName.equalsIgnoreCase("icon")) {
                            if (value != null && value instanceof File) {
                                value = ((File) value).getAbsolutePath();
                            }
                            if (value != null && value.equals("") == false && value.equals("null") == false) {
                                value = new ImageIcon((String) value);
                            }
                        }
                        methods[i].invoke(component, value);
                        break;
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }
}
