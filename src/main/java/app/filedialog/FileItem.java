/*
 * Holds one directory entry's display data: the value used by toString, icon, name, size, date,
 * and the directory and read-only flags. FileButton reads this data. The date is kept as an Object
 * and may be a Long or a Date; only the second constructor sets a description.
 */
package app.filedialog;

import javax.swing.Icon;

class FileItem {
   String name;
   private Icon icon;
   /**
    * toString calls value.toString(), so a null value makes toString throw.
    */
   Object value;
   private long size;
   private Object date;
   boolean readOnly;
   boolean directory;
   private String description;

   public FileItem(Object value, Icon icon, String name, long size, Object date, boolean directory, boolean ro) {
      this.value = value;
      this.icon = icon;
      this.name = name;
      this.size = size;
      this.date = date;
      this.directory = directory;
      this.readOnly = ro;
   }

   public FileItem(Object value, Icon icon, String name, long size, Object date, boolean directory, String description, boolean ro) {
      this.value = value;
      this.icon = icon;
      this.name = name;
      this.size = size;
      this.date = date;
      this.directory = directory;
      this.description = description;
      this.readOnly = ro;
   }

   public String getName() {
      return this.name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public Icon getIcon() {
      return this.icon;
   }

   public void setIcon(Icon icon) {
      this.icon = icon;
   }

   public long getSize() {
      return this.size;
   }

   public Object getDate() {
      return this.date;
   }

   public boolean isDirectory() {
      return this.directory;
   }

   public String toString() {
      return this.value.toString();
   }

   public String getDescription() {
      return this.description;
   }

   public boolean isReadOnly() {
      return this.readOnly;
   }
}
