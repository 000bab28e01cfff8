/*
 * Exposes a scripting-style command bar button backed by a live UI control. Each public property
 * or method forwards through the inherited invoke to a matching Impl method, which logs the call
 * and does the work. Most Impl methods only store or return a field. Those that touch a non-null
 * mControl push changes to the control: face id and picture set its icon id and record an
 * attribute, and actions and listeners attach to it. Script listeners live in an application-wide
 * service map keyed by getKey(), so adding one again replaces the earlier click listener for that
 * button.
 */
package vba.office;

import emo.system.AppPaths;
import emo.commonkit.image.ImageSaver;
import app.ui.commandbar.CommandBarControlInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.imageio.ImageIO;

import vba.misc.plugin.Applications;
import vba.office.event.CommandBarButtonListener;

/**
 * Fields named after button properties back the getters and setters; a setter changes only its
 * field unless its Impl also updates mControl or an attribute.
 */
public class CommandBarButton extends CommandBarControl {

    private static final short clsid = 10012;
    boolean BuiltInFace;
    String Caption;
    String DescriptionText;
    int FaceId;
    int Height;
    int HelpContextId;
    String HelpFile;
    int HyperlinkType;
    int OLEUsage;
    String OnAction;
    String Parameter;
    Object Picture;
    int Priority;
    String ShortcutText;
    int State;
    int Style;
    String TooltipText;
    int Width;

    boolean Visible;
    String Tag;
    boolean Enabled;

    /**
     * Handle returned by Applications.registerListener for the script listener, -1 until
     * addCommandBarButtonListener(Object) succeeds with a control present;
     * CommandBarButtonClickWork reads it when firing events.
     */
    long listenerInfo = -1;

    public CommandBarButton(Object w, Object r, CommandBarControlInfo uptr) {
        super(w, r, uptr);
    }

    /**
     * Each public accessor hands invoke the Impl method's name, its parameter types and the
     * arguments, then casts the result, so the string and Class array must stay in step with the
     * Impl signature.
     */
    public boolean isBuiltInFace() {
        return (Boolean) invoke(this, "isBuiltInFaceImpl", null, null);
    }

    public boolean isBuiltInFaceImpl() {
        writeLog("CommandBarButton::isBuiltInFace");
        return BuiltInFace;
    }

    public void setBuiltInFace(boolean _builtInFace) {
        invoke(this, "setBuiltInFaceImpl", new Class[] { boolean.class },
                new Object[] { _builtInFace });
    }

    public void setBuiltInFaceImpl(boolean _builtInFace) {
        writeLog("CommandBarButton::setBuiltInFace(" + _builtInFace + ")");
        this.BuiltInFace = _builtInFace;
    }

    @Override
    public String getDescriptionText() {
        return (String) invoke(this, "getDescriptionTextImpl", null, null);
    }

    @Override
    public String getDescriptionTextImpl() {
        writeLog("CommandBarButton::getDescriptionText");
        return DescriptionText;
    }

    @Override
    public void setDescriptionText(String _descriptionText) {
        invoke(this, "setDescriptionTextImpl", new Class[] { String.class },
                new Object[] { _descriptionText });
    }

    @Override
    public void setDescriptionTextImpl(String _descriptionText) {
        writeLog("CommandBarButton::setDescriptionText(" + _descriptionText
                + ")");
        this.DescriptionText = _descriptionText;
    }

    /**
     * Returns the id exactly as given to setFaceId, not the mapped icon id sent to the control.
     */
    public int getFaceId() {
        return (Integer) invoke(this, "getFaceIdImpl", null, null);
    }

    public int getFaceIdImpl() {
        writeLog("CommandBarButton::getFaceId");
        return FaceId;
    }

    public void setFaceId(int _id) {
        invoke(this, "setFaceIdImpl", new Class[] { int.class },
                new Object[] { _id });
    }

    /**
     * Takes effect only with a live control: when mControl is null even FaceId keeps its old
     * value. For example setFaceId(271) stores 271 here, while the control and the faceId
     * attribute both get 444 from changeMSFaceIDtoYozoID.
     */
    public void setFaceIdImpl(int _id) {
        writeLog("CommandBarButton::setFaceId(" + _id + ")");
        if (mControl != null) {
            FaceId = _id;
            int ico = new Integer(changeMSFaceIDtoYozoID(_id));
            mControl.setIconId(ico);
            setAttribute("faceId", ico);
        }
    }

    @Override
    public int getHeight() {
        return (Integer) invoke(this, "getHeightImpl", null, null);
    }

    @Override
    public int getHeightImpl() {
        writeLog("CommandBarButton::getHeight");
        return Height;
    }

    @Override
    public void setHeight(int _topPosition) {
        invoke(this, "setHeightImpl", new Class[] { int.class },
                new Object[] { _topPosition });
    }

    @Override
    public void setHeightImpl(int _topPosition) {
        writeLog("CommandBarButton::setHeight(" + _topPosition + ")");
        this.Height = _topPosition;
    }

    @Override
    public int getHelpContextId() {
        return (Integer) invoke(this, "getHelpContextIdImpl", null, null);
    }

    @Override
    public int getHelpContextIdImpl() {
        writeLog("CommandBarButton::getHelpContextId");
        return HelpContextId;
    }

    @Override
    public void setHelpContextId(int _helpContextID) {
        invoke(this, "setHelpContextIdImpl", new Class[] { int.class },
                new Object[] { _helpContextID });
    }

    @Override
    public void setHelpContextIdImpl(int _helpContextID) {
        writeLog("CommandBarButton::setHelpContextId(" + _helpContextID + ")");
        this.HelpContextId = _helpContextID;
    }

    @Override
    public String getHelpFile() {
        return (String) invoke(this, "getHelpFileImpl", null, null);
    }

    @Override
    public String getHelpFileImpl() {
        writeLog("CommandBarButton::getHelpFile");
        return HelpFile;
    }

    @Override
    public void setHelpFile(String _file) {
        invoke(this, "setHelpFileImpl", new Class[] { String.class },
                new Object[] { _file });
    }

    @Override
    public void setHelpFileImpl(String _file) {
        writeLog("CommandBarButton::setHelpFile(" + _file + ")");
        this.HelpFile = _file;
    }

    public int getHyperlinkType() {
        return (Integer) invoke(this, "getHyperlinkTypeImpl", null, null);
    }

    public int getHyperlinkTypeImpl() {
        writeLog("CommandBarButton::getHyperlinkType");
        return HyperlinkType;
    }

    public void setHyperlinkType(int _hyperlinkType) {
        invoke(this, "setHyperlinkTypeImpl", new Class[] { int.class },
                new Object[] { _hyperlinkType });
    }

    public void setHyperlinkTypeImpl(int _hyperlinkType) {
        writeLog("CommandBarButton::setHyperlinkType(" + _hyperlinkType + ")");
        this.HyperlinkType = _hyperlinkType;
    }

    /**
     * Reports false without consulting any priority state.
     */
    public boolean IsPriorityDropped() {
        return (Boolean) invoke(this, "IsPriorityDroppedImpl", null, null);
    }

    public boolean IsPriorityDroppedImpl() {
        writeLog("CommandBarButton::IsPriorityDropped");
        return false;
    }

    @Override
    public int getLeft() {
        return (Integer) invoke(this, "getLeftImpl", null, null);
    }

    /**
     * Position is reported as 0 whatever the control's placement.
     */
    @Override
    public int getLeftImpl() {
        writeLog("CommandBarButton::getLeft");
        return 0;
    }

    public void setMask(Object mask) {
        invoke(this, "setMaskImpl", new Class[] { Object.class },
                new Object[] { mask });
    }

    public void setMaskImpl(Object mask) {
        writeLog("CommandBarButton::setMask(" + mask + ")");
    }

    public Object getMask() {
        return invoke(this, "getMaskImpl", null, null);
    }

    public Object getMaskImpl() {
        writeLog("CommandBarButton::getMask");
        return null;
    }

    @Override
    public int getTop() {
        return (Integer) invoke(this, "getTopImpl", null, null);
    }

    @Override
    public int getTopImpl() {
        writeLog("CommandBarButton::getTop");
        return 0;
    }

    @Override
    public int getOLEUsage() {
        return (Integer) invoke(this, "getOLEUsageImpl", null, null);
    }

    @Override
    public int getOLEUsageImpl() {
        writeLog("CommandBarButton::getOLEUsage");
        return OLEUsage;
    }

    @Override
    public void setOLEUsage(int _OLEusage) {
        invoke(this, "setOLEUsageImpl", new Class[] { int.class },
                new Object[] { _OLEusage });
    }

    @Override
    public void setOLEUsageImpl(int _OLEusage) {
        writeLog("CommandBarButton::setOLEUsage(" + _OLEusage + ")");
        this.OLEUsage = _OLEusage;
    }

    @Override
    public String getOnAction() {
        return (String) invoke(this, "getOnActionImpl", null, null);
    }

    @Override
    public String getOnActionImpl() {
        writeLog("CommandBarButton::getOnAction");
        return OnAction;
    }

    @Override
    public String getParameter() {
        return (String) invoke(this, "getParameterImpl", null, null);
    }

    @Override
    public String getParameterImpl() {
        writeLog("CommandBarButton::getParameter");
        return Parameter;
    }

    @Override
    public void setParameter(String _parameter) {
        invoke(this, "setParameterImpl", new Class[] { String.class },
                new Object[] { _parameter });
    }

    @Override
    public void setParameterImpl(String _parameter) {
        writeLog("CommandBarButton::setParameter(" + _parameter + ")");
        this.Parameter = _parameter;
    }

    /**
     * Returns what setPictureImpl2 stored: the generated temp path for a bitmap file, an empty
     * string for other file names, and the earlier value when an Integer picture was set.
     */
    public Object getPicture() {
        return invoke(this, "getPictureImpl", null, null);
    }

    public Object getPictureImpl() {
        writeLog("CommandBarButton::getPicture");
        return Picture;
    }

    public void setPicture(Object _picture) {
        invoke(this, "setPictureImpl", new Class[] { Object.class },
                new Object[] { _picture });
    }

    /**
     * No fallback path is passed, so a failed bitmap conversion (-1) keeps the original file name
     * and scaleMode stays 1.
     */
    public void setPictureImpl(Object picture) {
        writeLog("CommandBarButton::setPicture(" + picture + ")");
        setPictureImpl2(picture, null);
    }

    /**
     * Applies a picture to the button and returns the conversion result boxed as an Integer: 0
     * when no conversion ran or it succeeded, otherwise whatever Utilities.bmpTojpg returned. A
     * String is taken as an image file path and an Integer as an icon id; any other type changes
     * nothing.
     */
    public Object setPictureImpl2(Object picture, String pictureFull) {
        // Set only when a bitmap file is found; the scaled image is written here and the value
        // ends up in Picture.
        String picturePath = "";
        int ret = 0;
        // 2 forces the fallback image to be rescaled
        int scaleMode = 1;
        if (picture instanceof String) {
            // The lowercased name drives the extension test and is the file read below unless
            // conversion replaces it; the existence check and the conversion use picture as given.
            String imageName = ((String) picture).toLowerCase();
            if (imageName.endsWith("bmp") || imageName.endsWith("dib")) {
                if (new File(picture.toString()).exists()) {
                    try {
                        // Each conversion writes a new file named by System.nanoTime() in the Temp
                        // folder under AppPaths.getPath(6), so repeated calls do not normally
                        // overwrite an earlier image.
                        String path = AppPaths.getPath(6);
                        picturePath = path + File.separator + "Temp"
                                + File.separator + System.nanoTime() + ".jpg";

                        ret = Utilities.bmpTojpg(picture.toString(), picturePath);
                        // A ret of 0 means the jpg was written, so it becomes the file to read. A
                        // ret of -1 with a fallback switches to pictureFull with scaleMode 2. Any
                        // other value keeps the original name.
                        if (ret == 0) {
                            imageName = picturePath;
                        } else if (ret == -1) {
                            if (pictureFull != null) {
                                imageName = pictureFull;
                                scaleMode = 2;
                            }
                        }
                    } catch (Exception e) {
                        ((AbstractApplication) getApplication())
                                .writeYozoOfficeLog(e);
                    }
                }
            }
            // Button icons are 16x16, so any other size, or the fallback case, is scaled and saved
            // to picturePath. Example: a 32x24 bitmap converted to a temp jpg is read back, scaled
            // to 16x16 and written over that same temp file.
            int iwidth = 0, iheight = 0;
            try {
                BufferedImage img = ImageIO.read(new File(imageName));
                iwidth = img.getWidth();
                iheight = img.getHeight();
                if (iwidth != 16 || iheight != 16 || scaleMode == 2) {
                    BufferedImage imgNew = Utilities.scaleImage(img, 16, 16);
                    ImageSaver.writeImage(imgNew, picturePath, 0);
                }
            } catch (IOException e) {
                // Read and write failures are only logged; the button still gets Picture set and a
                // resource registered below.
                writeLog(e);
            }

            Picture = picturePath;
            int index = this.mControl.getIndex();
            AbstractApplication app = (AbstractApplication) getApplication();
            // The path is registered with the command bars under the control's index, and the id
            // returned becomes the control's icon.
            int c = app.getCommandBars().registerResource(0, index, Picture);
            mControl.setIconId(new Integer(c));
            setAttribute("picture", Picture);
        } else if (picture instanceof Integer) {
            // Integer pictures are mapped through ConstantsTransferToolKit to a local icon id and
            // set directly, leaving the Picture field as it was.
            int id = ((Integer) picture).intValue();
            int iconId = ConstantsTransferToolKit.getToolKit().getYozoIconIDFromMS(id);
            mControl.setIconId(iconId);
            // Id 190 still changes the icon but is not recorded as a picture attribute.
            if (id != 190)
                setAttribute("picture", iconId);
        }
        return ret;
    }

    @Override
    public int getPriority() {
        return (Integer) invoke(this, "getPriorityImpl", null, null);
    }

    @Override
    public int getPriorityImpl() {
        writeLog("CommandBarButton::getPriority");
        return Priority;
    }

    @Override
    public void setPriority(int _priority) {
        invoke(this, "setPriorityImpl", new Class[] { int.class },
                new Object[] { _priority });
    }

    @Override
    public void setPriorityImpl(int _priority) {
        writeLog("CommandBarButton::setPriority(" + _priority + ")");
        this.Priority = _priority;
    }

    public String getShortcutText() {
        return (String) invoke(this, "getShortcutTextImpl", null, null);
    }

    public String getShortcutTextImpl() {
        writeLog("CommandBarButton::getShortcutText");
        return ShortcutText;
    }

    public void setShortcutText(String _shortcutText) {
        invoke(this, "setShortcutTextImpl", new Class[] { String.class },
                new Object[] { _shortcutText });
    }

    public void setShortcutTextImpl(String _shortcutText) {
        writeLog("CommandBarButton::setShortcutText(" + _shortcutText + ")");
        this.ShortcutText = _shortcutText;
    }

    public int getState() {
        return (Integer) invoke(this, "getStateImpl", null, null);
    }

    public int getStateImpl() {
        writeLog("CommandBarButton::getState");
        return State;
    }

    public void setState(int _state) {
        invoke(this, "setStateImpl", new Class[] { int.class },
                new Object[] { _state });
    }

    public void setStateImpl(int _state) {
        writeLog("CommandBarButton::setState(" + _state + ")");
        this.State = _state;
    }

    @Override
    public int getStyle() {
        return (Integer) invoke(this, "getStyleImpl", null, null);
    }

    @Override
    public int getStyleImpl() {
        writeLog("CommandBarButton::getStyle");
        return Style;
    }

    @Override
    public String getTooltipText() {
        return (String) invoke(this, "getTooltipTextImpl", null, null);
    }

    /**
     * Reads the live control's tooltip rather than the TooltipText field, and returns an empty
     * string when there is no control.
     */
    @Override
    public String getTooltipTextImpl() {
        writeLog("CommandBarButton::getTooltipText");
        if (mControl != null)
            return mControl.getTooltipText();
        return "";
    }

    @Override
    public int getType() {
        return (Integer) invoke(this, "getTypeImpl", null, null);
    }

    /**
     * Every button reports the fixed type 1.
     */
    @Override
    public int getTypeImpl() {
        writeLog("CommandBarButton::getType");
        return 1;
    }

    @Override
    public int getWidth() {
        return (Integer) invoke(this, "getWidthImpl", null, null);
    }

    @Override
    public int getWidthImpl() {
        writeLog("CommandBarButton::getWidth");
        return Width;
    }

    @Override
    public void setWidth(int _leftPosition) {
        invoke(this, "setWidthImpl", new Class[] { int.class },
                new Object[] { _leftPosition });
    }

    @Override
    public void setWidthImpl(int _leftPosition) {
        writeLog("CommandBarButton::setWidth(" + _leftPosition + ")");
        this.Width = _leftPosition;
    }

    public CommandBarControl copy(CommandBar bar, boolean before) {
        return (CommandBarControl) invoke(this, "copyImpl", new Class[] {
                CommandBar.class, boolean.class }, new Object[] { bar,
                before });
    }

    public CommandBarControl copyImpl(CommandBar bar, boolean before) {
        writeLog("CommandBarButton::copy(" + bar + "," + before + ")");
        return null;
    }

    public void copyFace() {
        invoke(this, "copyFaceImpl", null, null);
    }

    public void copyFaceImpl() {
        writeLog("CommandBarButton::copyFace");
    }

    public CommandBarControl move(CommandBar bar, Object before) {
        return (CommandBarControl) invoke(this, "moveImpl", new Class[] {
                CommandBar.class, Object.class }, new Object[] { bar, before });
    }

    public CommandBarControl moveImpl(CommandBar bar, Object before) {
        writeLog("CommandBarButton::move(" + bar + "," + before + ")");
        return null;
    }

    public void pasteFace() {
        invoke(this, "pasteFaceImpl", null, null);
    }

    public void pasteFaceImpl() {
        writeLog("CommandBarButton::pasteFace");

    }

    @Override
    public void reset() {
        invoke(this, "resetImpl", null, null);
    }

    @Override
    public void resetImpl() {
        writeLog("CommandBarButton::reset");
        super.reset();
    }

    @Override
    public void setFocus() {
        invoke(this, "setFocusImpl", null, null);
    }

    @Override
    public void setFocusImpl() {
        writeLog("CommandBarButton::setFocus");
    }

    @Override
    public void setAction(int action) {
        invoke(this, "setActionImpl", new Class[] { int.class },
                new Object[] { action });
    }

    /**
     * Reaches the control only when one exists, and unlike the other Impl methods it writes no log
     * entry.
     */
    public void setActionImpl(int action) {
        if (mControl != null)
            mControl.setActionId(action);
    }

    /**
     * Two overloads exist: this one takes a typed listener and attaches it directly, while the
     * Object overload goes through the service map and Applications registration.
     */
    public void addCommandBarButtonListener(CommandBarButtonListener listener) {
        invoke(this, "addCommandBarButtonListenerSynchronousImpl",
                new Class[] { CommandBarButtonListener.class },
                new Object[] { listener });
    }

    /**
     * The listener is attached to the control through the application and nothing is recorded in
     * the service map; without a control the call does nothing.
     */
    public void addCommandBarButtonListenerSynchronousImpl(
            CommandBarButtonListener listener) {
        writeLog("CommandBarButton::addCommandBarButtonListenerSynchronous("
                + listener + ")");
        if (mControl != null) {
            AbstractApplication app = (AbstractApplication) getApplication();
            app.addCommandBarControlListener(listener, mControl);
        }
    }

    public void addCommandBarButtonListener(Object listener) {
        invoke(this, "addCommandBarButtonListenerImpl",
                new Class[] { Object.class }, new Object[] { listener });
    }

    /**
     * Keeps at most one script listener per button key in the application's service map, storing
     * {listenerInfo, click listener} for each. An existing entry is detached and removed first, so
     * adding again replaces the old one, and passing null clears it when a map exists.
     */
    public void addCommandBarButtonListenerImpl(Object listener) {
        writeLog("CommandBarButton::addCommandBarButtonListenerImpl("
                + listener + ")");
        String key = getKey();
        Object serv = Utilities.getService(getApplication());
        HashMap map = null;
        AbstractApplication app = (AbstractApplication) getApplication();
        // A service value that is not a HashMap is ignored, and a fresh map is created further
        // down when needed.
        if (serv instanceof HashMap) {
            map = (HashMap) serv;
            if (map.containsKey(key)) {
                Object t = map.get(key);
                if (t instanceof Object[]) {
                    Object[] objs = (Object[]) t;
                    // Only a two-element entry yields the stored click listener for removal; any
                    // other shape passes null.
                    app.removeCommandBarControlListener(objs.length == 2 ? objs[1]
                            : null);
                }
                map.remove(key);
                // The map is registered again after the removal so the shared service reflects it.
                Utilities.registerService(app, map);
            }
            if (listener == null) {
                return;
            }
        }

        if (mControl != null) {
            // The click listener carries this button, the application and the key;
            // CommandBarButtonClickWork later reaches the button's listenerInfo through it.
            CommandBarButtonClickListener l0 = new CommandBarButtonClickListener(
                    this, app, key);

            // Registration comes before the map entry is stored, so the saved pair holds the new
            // handle rather than -1.
            listenerInfo = Applications.registerListener(app.getStartInfo(),
                    this, listener);

            app.addCommandBarControlListener(l0, mControl);
            // Created only when the service did not return a HashMap.
            if (map == null) {
                map = new HashMap<String, Object[]>();
            }
            map.put(key, new Object[] { listenerInfo, l0 });
            Utilities.registerService(getApplication(), map);
        }
    }

    public void removeCommandBarButtonListener(
            CommandBarButtonListener listener) {
        invoke(this, "removeCommandBarButtonListenerImpl",
                new Class[] { CommandBarButtonListener.class },
                new Object[] { listener });
    }

    /**
     * Removes the typed listener from the application only; listenerInfo and any service map entry
     * stay as they are.
     */
    public void removeCommandBarButtonListenerImpl(
            CommandBarButtonListener listener) {
        writeLog("CommandBarButton::removeCommandBarButtonListener(" + listener
                + ")");
        AbstractApplication app = (AbstractApplication) getApplication();
        app.removeCommandBarControlListener(listener);
    }

    /**
     * Swaps a few known face ids for local icon ids and returns every other id unchanged. For
     * example 2521 becomes 441 and 100 stays 100. Ids 271 and 3 both become 444, so the mapping
     * cannot be reversed.
     */
    private int changeMSFaceIDtoYozoID(int id) {
        switch (id) {
            case 271:
                id = 444;
                break;
            case 263:
                id = 4601;
                break;
            case 1019:
                id = 773;
                break;
            case 2:
                id = 452;
                break;
            case 3:
                id = 444;
                break;
            case 4:
                id = 441;
                break;
            case 2521:
                id = 441;
                break;
            default:
                break;

        }
        return id;
    }

}
