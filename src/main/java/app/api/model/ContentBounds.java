package app.api.model;

/**
 * The page template that a page setup keeps (PageSetupModel.setPageTemplate/getPageTemplate): the
 * object model stores it and hands it back unchanged, and no caller reads a member of it.
 */
public interface ContentBounds {
}
