package emo.doors;

/**
 * The documents and the stored options of an application context, as its start and shutdown
 * (ControlSystem) use them. An option sits under three keys: the document (0 for the
 * application's own), a group and an id. ConfigStore implements it.
 */
public interface IConfigStore {

   /** Sets up the defaults the documents are made with. */
   void initDefaults();

   /** Loads the normal template that new documents start from. */
   void loadMainBinder();

   /** Deletes the temporary and import files an earlier run left behind. */
   void clearTemp();

   Object getData(int binder, int kind, int id);

   void setData(int binder, int kind, int id, Object value);

   void setBoolean(int binder, int kind, int id, boolean value);

   /** The document being edited, or null. */
   Document2 getCurrent();
}
