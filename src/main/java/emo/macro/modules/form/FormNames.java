package emo.macro.modules.form;

import java.beans.Introspector;
import java.util.HashMap;

/**
 * The names of the macro forms and of their controls' properties: which names a form, module or
 * control may take, the field names of the properties, and the names that the values of the
 * enumerated properties are shown under ("2 - fmSpecialEffectSunken"). It also holds the state
 * of the name editing in the property table.
 */
public final class FormNames {

    /**
     * The enumerated properties, each with the names of its values by value.
     */
    private static final HashMap<String, String[]> NAMED_VALUES = new HashMap<String, String[]>();

    static {
        NAMED_VALUES.put("specialEffect", new String[] {"fmSpecialEffectFlat", "fmSpecialEffectRaised",
                "fmSpecialEffectSunken", "fmSpecialEffectEtched", null, null, "fmSpecialEffectBump"});
        NAMED_VALUES.put("borderStyle", new String[] {"fmBorderStyleNone", "fmBorderStyleSingle"});
        NAMED_VALUES.put("backStyle", new String[] {"fmBackStyleTransparent", "fmBackStyleOpaque"});
        NAMED_VALUES.put("textAlign", new String[] {null, "fmTextAlignLeft", "fmTextAlignCenter",
                "fmTextAlignRight"});
        NAMED_VALUES.put("scrollBars", new String[] {"fmScrollBarsNone", "fmScrollBarsHorizontal",
                "fmScrollBarsVertical", "fmScrollBarsBoth"});
        NAMED_VALUES.put("pictureSizeMode", new String[] {"fmPictureSizeModeClip", "fmPictureSizeModeStretch",
                null, "fmPictureSizeModeZoom"});
        NAMED_VALUES.put("pictureAlignment", new String[] {"fmPictureAlignmentTopLeft",
                "fmPictureAlignmentTopRight", "fmPictureAlignmentCenter", "fmPictureAlignmentBottomLeft",
                "fmPictureAlignmentBottomRight"});
        NAMED_VALUES.put("matchEntry", new String[] {"fmMatchEntryFirstLetter", "fmMatchEntryComplete",
                "fmMatchEntryNone"});
        NAMED_VALUES.put("listStyle", new String[] {"fmListStylePlain", "fmListStyleOption"});
        NAMED_VALUES.put("multiSelect", new String[] {"fmMultiSelectSingle", "fmMultiSelectMulti",
                "fmMultiSelectExtended"});
    }

    private static boolean locked;

    private static boolean editing;

    private static boolean suppressed;

    private FormNames() {
    }

    /**
     * @return whether name may name a form, a module or a control: a letter first, then letters,
     *         digits and underscores
     */
    public static boolean isValidName(String name) {
        if (name == null || name.length() == 0 || !Character.isLetter(name.charAt(0))) {
            return false;
        }
        for (int i = 1; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_') {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the field name of a property whose accessors carry name ("BackColor" gives
     *         "backColor")
     */
    public static String toFieldName(String name) {
        return Introspector.decapitalize(name);
    }

    /**
     * @return whether the values of the property are shown under names
     */
    public static boolean hasNamedValues(String property) {
        return NAMED_VALUES.containsKey(property);
    }

    /**
     * @return the text that value of property is shown under, "value - name", or the value itself
     *         where it has no name
     */
    public static String getNamedValue(String property, Object value) {
        String[] names = NAMED_VALUES.get(property);
        if (names != null && value instanceof Number) {
            int v = ((Number) value).intValue();
            if (v >= 0 && v < names.length && names[v] != null) {
                return v + " - " + names[v];
            }
        }
        return String.valueOf(value);
    }

    /**
     * Locks (or frees) the names of the selected form's controls while the form is laid out.
     */
    public static void setLocked(boolean lock) {
        locked = lock;
    }

    /**
     * Marks that a name is (or is no longer) being edited in the property table.
     */
    public static void setEditing(boolean edit) {
        editing = edit;
    }

    /**
     * Suppresses (or lifts the suppression of) the checks of the names being edited.
     */
    public static void setSuppressed(boolean suppress) {
        suppressed = suppress;
    }
}
