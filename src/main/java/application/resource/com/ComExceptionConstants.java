package application.resource.com;

/**
 * The supertype of the object model's collections that report their errors to COM callers.
 */
public interface ComExceptionConstants {
}
