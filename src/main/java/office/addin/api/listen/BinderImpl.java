package office.addin.api.listen;

/**
 * Marks a listener of the add-in API. It declares no members: the undo managers of macro
 * modules implement it and are reached through their own type.
 */
public interface BinderImpl {
}
