/*
 * Holds one hyperlink's address, target, tooltip and int display type, each as a setter and getter
 * pair, plus clearLink.
 */
package app.sheet.api;

public interface Hyperlink2 {
    Object getOwner();

    void clearLink();

    void setAddress(String address);

    String getAddress();

    void setDisplayType(int type);

    int getDisplayType();

    void setTooltip(String text);

    String getTooltip();

    void setTarget(String target);

    String getTarget();
}
