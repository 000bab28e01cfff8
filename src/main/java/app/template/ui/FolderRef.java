package app.template.ui;

/**
 * A folder of the online storage as the cloud panels remember it: the path they show and the
 * folder's id, kept so that the id of the folder being shown ("panelFolderId") can be found by its
 * path.
 */
public class FolderRef {

   private final String path;
   private final String folderId;

   /** item: the list entry that remembers the folder. */
   public FolderRef(Object item, String path, String folderId) {
      this.path = path;
      this.folderId = folderId;
   }

   public String getPath() {
      return this.path;
   }

   public String getFolderId() {
      return this.folderId;
   }
}
