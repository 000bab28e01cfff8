package application;

/**
 * An object of the application's object model: the application it belongs to and the object
 * above it. OfficeBaseImpl implements it.
 */
public interface IOfficeBase {

    IApplication getApplication();

    Object getParent();
}
