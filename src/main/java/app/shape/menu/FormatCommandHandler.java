package app.shape.menu;

import emo.ebeans.EComboItem;
import emo.ebeans.EMenuItem;
import emo.ebeans.data.Methods;
import emo.interfaces.graphics.IShapeMediator;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.system.ViewState;

import app.doc.util.TextEditor;
import app.shape.edit.ShapeController;
import app.props.ColorScheme;
import game.commonkit.DlgUtility;
import game.commonkit.SheetUtils;

import java.awt.Color;
import java.awt.Frame;

/**
 * The format commands (methods 11) shared by the applications. The handler of each application
 * (text, slides, sheets) extends it and formats its own selection in the steps below; what stands
 * here works on the frame's format state (ViewState) and on the shapes of its shape mediator.
 * <p>
 * The value commands follow one protocol on the state argument: a negative state ends a preview,
 * bit 0x40000000 applies a live preview, bit 0x20000000 drops a running preview and applies for
 * real, and any other value applies directly.
 */
public abstract class FormatCommandHandler extends Methods {

    /** The client property of a frame that holds its sub chart editor, the sheet window of a chart. */
    static final String SUB_CHART_EDITOR = "subChartEditor";

    /**
     * Takes the sub chart editor of context along with its frame: iconified with it when minimized
     * is true, back to its normal state otherwise.
     */
    public static void restoreSubChartEditor(AppContext2 context, boolean minimized) {
        Object editor = context == null ? null : context.getAttribute(SUB_CHART_EDITOR);
        if (!(editor instanceof AppContext2)) {
            return;
        }
        Frame frame = ((AppContext2) editor).getMainFrame();
        if (frame != null) {
            frame.setExtendedState(minimized ? Frame.ICONIFIED : Frame.NORMAL);
        }
    }

    // ======== the commands ========

    /**
     * The value commands of the format bar: 297 font name, 298 font size, 322 font color, 784 and
     * 931 character formats (the kind in the high byte of sub, on or off in its low byte).
     */
    @Override
    public Object doSpecial(int id, int sub, Object value) {
        switch (id) {
            case 297:
                setFontName(value instanceof EComboItem ? ((EComboItem) value).getSelectedItem() : value, id);
                return this;
            case 298:
                if (value instanceof EComboItem) {
                    setFontSizeText((EComboItem) value, id);
                }
                return this;
            case 322:
                if (value instanceof Integer) {
                    applyFontColor(null, sub, null, id, true);
                } else {
                    applyFontColor((Color) value, sub, mainControl.getViewState().colorScheme, id, false);
                }
                return this;
            case 784:
            case 931:
                setCharFormat(sub >> 8, (byte) sub != 0, id);
                return this;
            default:
                return super.doSpecial(id, sub, value);
        }
    }

    /** Reads the size typed in combo and sets it, with the messages for a value that is no size. */
    private void setFontSizeText(EComboItem combo, int state) {
        try {
            float size = SheetUtils.parseFontSize(DlgUtility.normalizeInput((String) combo.getSelectedItem()));
            if (size == -1.0F) {
                MessageBox.show("w10611");
                combo.setProperty(114, null);
            } else if (size < 1.0F || size > 1638.0F) {
                MessageBox.show("w10347");
                combo.setProperty(114, null);
            } else {
                setFontSize(combo, size, state);
            }
        } catch (Exception e) {
            MessageBox.show("w10347");
        }
    }

    /**
     * Applies a state value of kind selectState; kind 18, the character format, pushes the frame's
     * format state into its actions (forced when state is 0).
     */
    public Object applyState(Object value, int selectState, int state) {
        if (selectState == 18) {
            mainControl.getViewState().applyCharFormat(state == 0);
        }
        return null;
    }

    // ======== the format steps ========

    protected void setFontName(Object fontName, int state) {
        if (state >= 0 && fontName != null) {
            mainControl.getViewState().fontName = fontName.toString();
        }
    }

    protected void setFontSize(EComboItem comboBox, float newSize, int state) {
        if (state >= 0) {
            mainControl.getViewState().fontSize = newSize;
        }
    }

    /** Sets the font color; auto picks the automatic color, which leaves no color stored. */
    protected void applyFontColor(Color color, int colorType, ColorScheme scheme, int state, boolean auto) {
        if (state >= 0) {
            ViewState vs = mainControl.getViewState();
            vs.fontColor = auto ? null : color;
            if (!auto && scheme != null) {
                vs.colorScheme = scheme;
            }
        }
    }

    /** Kind 1 bold, 2 italic, 4 outline, 13 strike-through, 14 shadow. */
    protected void setCharFormat(int kind, boolean on, int state) {
        if (state < 0) {
            return;
        }
        ViewState vs = mainControl.getViewState();
        switch (kind) {
            case 1:
                vs.bold = on;
                break;
            case 2:
                vs.italic = on;
                break;
            case 4:
                vs.outline = on;
                break;
            case 13:
                vs.strikeThrough = on;
                break;
            case 14:
                vs.shadow = on;
                break;
            default:
                break;
        }
    }

    /** Type 0 is no underline. */
    protected void setUnderline(int lineStyle, int state) {
        if (state >= 0) {
            mainControl.getViewState().underline = lineStyle != 0;
        }
    }

    /** The same step as setUnderline, under the name the slide handler overrides. */
    protected void setUnderlineType(int type, int state) {
        setUnderline(type, state);
    }

    protected void setUnderlineColor(Color color, int colorType, ColorScheme scheme, int state) {
        if (state >= 0 && color != null) {
            mainControl.getViewState().underline = true;
        }
    }

    protected void setBorder(int styleType, Color color, int colorType, ColorScheme scheme, int state) {
        if (state >= 0) {
            ViewState vs = mainControl.getViewState();
            vs.lineStyle = styleType;
            vs.borderColor = color;
        }
    }

    /**
     * The border panel's choice: panel 1 the border, 2 the underline type, 3 the underline type and
     * color, 4 the underline color.
     */
    protected void applyBorder(int type, Color color, int colorType, ColorScheme scheme, int panel, int state) {
        if (panel == 1) {
            setBorder(type, color, colorType, scheme, state);
        }
        if (panel == 2 || panel == 3) {
            setUnderlineType(type, state);
        }
        if (panel == 3 || panel == 4) {
            setUnderlineColor(color, colorType, scheme, state);
        }
    }

    protected void setAutoFit(TextEditor editor) {
        mainControl.getViewState().autoFit = !mainControl.getViewState().autoFit;
    }

    public void setFillColor(int colorType, Color color, int state) {
        if (state >= 0) {
            mainControl.getViewState().fillColor = color;
        }
    }

    /** Gives the selected autoshapes the fill color of the palette's item index. */
    public void setFillColorDefault(int index) {
        IShapeMediator mediator = mainControl.getShapeMediator();
        if (mediator != null) {
            mediator.setAutoShapeFillColor(index);
        }
    }

    // ======== the 3D and WordArt commands of the drawing bar ========

    /**
     * Applies item value of drawing command id to the selected shapes of mediator: 374 and 375 the
     * 3D style, 418 the WordArt style, 421 the WordArt alignment, 435 the 3D depth, 436 perspective
     * on or off, 438 the 3D direction, 439 the lightness, 440 the lighting, 441 the surface.
     * The handlers reach it under several names; the command id, not the name, picks the step.
     */
    protected void applyDrawingCommand(IShapeMediator mediator, int id, int value) {
        if (!(mediator instanceof ShapeController)) {
            return;
        }
        ShapeController shapes = (ShapeController) mediator;
        switch (id) {
            case 374:
            case 375:
                shapes.method_setThreeDType(value);
                break;
            case 418:
                shapes.method_WordArtStyle(value);
                break;
            case 421:
                shapes.method_wordArtAlignType(value);
                break;
            case 435:
                shapes.method_setThreeDDepth(value, 0);
                break;
            case 436:
                shapes.method_setThreedPerspective(value != 0);
                break;
            case 438:
                shapes.method_setThreedDirection(value);
                break;
            case 439:
                shapes.method_setThreedLightness(value);
                break;
            case 440:
                shapes.method_setThreedLightType(value);
                break;
            case 441:
                shapes.method_setThreedStuffType(value);
                break;
            default:
                break;
        }
    }

    protected void setThreeDType(IShapeMediator mediator, int id, int value, int state) {
        applyDrawingCommand(mediator, id, value);
    }

    protected void applyTextDirection(IShapeMediator mediator, int id, int value, int state) {
        applyDrawingCommand(mediator, id, value);
    }

    /** The 3D side color (command 442) of the color menu item, a plain color or none. */
    protected void applyThreeDSideColor(IShapeMediator mediator, EMenuItem item, int id, int value, int state) {
        Object color = mainControl.getViewState().resolveMenuValue(id, value, state, item);
        if (mediator != null && (color == null || color instanceof Color)) {
            mediator.method_setThreedSideColor((Color) color, -1, null);
        }
    }

    // ======== the shape commands ========

    public void groupObjects() {
        IShapeMediator mediator = mainControl.getShapeMediator();
        if (mediator != null) {
            mediator.setGroup();
        }
    }

    public void ungroupObjects() {
        IShapeMediator mediator = mainControl.getShapeMediator();
        if (mediator != null) {
            mediator.setUnGroup();
        }
    }

    /** Crops the selected picture. */
    public void setPictureClipAction() {
        IShapeMediator mediator = mainControl.getShapeMediator();
        if (mediator != null) {
            mediator.pictureClip();
        }
    }

    /** Inserts an empty WordArt object. */
    public void insertWordArt() {
        IShapeMediator mediator = mainControl.getShapeMediator();
        if (mediator != null) {
            mediator.getWordArtObject(null);
        }
    }

    public void toggleCellWrap() {
        ViewState vs = mainControl.getViewState();
        vs.wrapText = !vs.wrapText;
    }

    public void toggleCellAlign() {
        ViewState vs = mainControl.getViewState();
        vs.shrinkToFit = !vs.shrinkToFit;
    }

    /** Moves the selected shapes to the place positionId names. */
    public void changePosition(int positionId) {
        IShapeMediator mediator = mainControl.getShapeMediator();
        if (mediator instanceof ShapeController) {
            ((ShapeController) mediator).changePosition(positionId, null);
        }
    }

    /** The reserved item of the format menu, which each application gives its own meaning. */
    public abstract void onReserved(int item);

    /**
     * Runs a command again through this handler's own perform with value -1, as the color picker
     * does once a color is taken from the screen (value -1 reads the color stored under the Timer
     * class); other commands are left to the next manager.
     */
    @Override
    public boolean superPerform(int mainId, int subId, EMenuItem item, int value, int state) {
        return value == -1 && perform(mainId, subId, item, value, state);
    }
}
