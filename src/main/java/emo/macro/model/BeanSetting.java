package emo.macro.model;

/**
 * The saved settings of one control bean of the form designer: whether it carries a property
 * text of its own, and that text. The form menu writes a map of them as
 * "count$name#flag#[properties#]..." and reads it back.
 */
public class BeanSetting {

    /** The bean's property text, or null when it has none. */
    private final String properties;

    /** Whether the bean carries a property text. */
    private final boolean hasProperties;

    /**
     * @param properties the bean's property text, or null
     * @param hasProperties whether the bean carries a property text
     */
    public BeanSetting(String properties, boolean hasProperties) {
        this.properties = properties;
        this.hasProperties = hasProperties;
    }

    /** @return whether the bean carries a property text */
    public boolean hasProperties() {
        return hasProperties;
    }

    /** @return the bean's property text, or null when it has none */
    public String getProperties() {
        return properties;
    }
}
