package app.api.control;

/**
 * A control that is shown or hidden and keeps a state code.
 */
public interface ListLevelControl {

    void show();

    void hide();

    void setState(int code);

    int getState();
}
