/*
 * Holds one page's settings as plain fields, each with its own getter and setter and no validation
 * or cross-field checks. Text and apply are not stored here: both go to the BorderState passed to
 * the constructor. Host and path are not held at all, so getHost and getPath return null and
 * setPath discards its argument. The setters can be called in any order, since no field depends on
 * another.
 */
package app.layout5;

import tools.word.model.Host;
import app.hyperlink.dialog.BorderState;
import app.hyperlink.dialog.ExternalLinks;
import emo.system.AppContext2;
import emo.system.MessageBox;

public class EditorState implements app.layout5.PageSettings {
   private String pageKey;
   private String pageName;
   private String pageTitle;
   private String pageLabel;
   private String pageCode;
   /**
    * Starts at -1 rather than the int default of 0, so getPageIndex returns -1 until setPageIndex
    * is called.
    */
   private int pageIndex = -1;

   /**
    * Shared by getText and apply, so both read and act on the same BorderState; it is assigned
    * only by the one-argument constructor.
    */
   private BorderState context;

   @Override
   public String getText(AppContext2 appContext) {
      // The appContext argument is not used; the text comes from the context alone.
      return this.context.getText();
   }

   private int rows;
   private int columns;
   private int widthUnits;
   private int heightUnits;
   private int marginLeft;
   private int marginTop;
   private int marginRight;
   /**
    * Explicitly 0; the other numeric settings start at the int default, which is also 0.
    */
   private int zoomLevel = 0;

   public EditorState() { }

   public EditorState(BorderState context) {
      this.context = context;
   }

   @Override
   public Host getHost() {
      // No host is kept, so this returns null whatever has been set.
      return null;
   }

   @Override
   public String getPath() {
      return null;
   }

   /**
    * The path is not stored, so getPath still returns null after this call.
    */
   @Override
   public void setPath(String path) {
      // empty
   }

   // runs the update with suppression forced on, then restores the previous state
   @Override
   public void apply() {
      // The caller's silent setting is saved first so that the line after the link opens can put
      // it back rather than leave it forced on.
      boolean flag = MessageBox.isSilent();
      MessageBox.setSilent(true);
      // Opens the link on the same BorderState whose text getText returns.
      ExternalLinks.openLink(this.context);
      MessageBox.setSilent(flag);
   }

   @Override
   public void setPageName(String name) {
      this.pageName = name;
   }

   @Override
   public String getPageName() {
      return this.pageName;
   }

   @Override
   public void setPageTitle(String title) {
      this.pageTitle = title;
   }

   @Override
   public String getPageTitle() {
      return this.pageTitle;
   }

   @Override
   public void setPageKey(String key) {
      this.pageKey = key;
   }

   @Override
   public String getPageKey() {
      return this.pageKey;
   }

   @Override
   public void setWidthUnits(int printers) {
      // Stored as given, with no range check; the other numeric setters behave the same way.
      this.widthUnits = printers;
   }

   @Override
   public int getWidthUnits() {
      return this.widthUnits;
   }

   @Override
   public void setHeightUnits(int units) {
      this.heightUnits = units;
   }

   @Override
   public int getHeightUnits() {
      return this.heightUnits;
   }

   @Override
   public void setPageLabel(String text) {
      this.pageLabel = text;
   }

   @Override
   public String getPageLabel() {
      return this.pageLabel;
   }

   @Override
   public void setColumns(int columns) {
      this.columns = columns;
   }

   @Override
   public int getColumns() {
      return this.columns;
   }

   @Override
   public void setRows(int rows) {
      this.rows = rows;
   }

   @Override
   public int getRows() {
      return this.rows;
   }

   @Override
   public void setMarginLeft(int marginLeft) {
      this.marginLeft = marginLeft;
   }

   @Override
   public int getMarginLeft() {
      return this.marginLeft;
   }

   @Override
   public void setPageCode(String code) {
      this.pageCode = code;
   }

   @Override
   public String getPageCode() {
      return this.pageCode;
   }

   @Override
   public void setMarginTop(int top) {
      this.marginTop = top;
   }

   @Override
   public int getMarginTop() {
      return this.marginTop;
   }

   @Override
   public void setMarginRight(int right) {
      this.marginRight = right;
   }

   @Override
   public int getMarginRight() {
      return this.marginRight;
   }

   @Override
   public void setPageIndex(int index) {
      this.pageIndex = index;
   }

   @Override
   public int getPageIndex() {
      return this.pageIndex;
   }

   @Override
   public int getZoomLevel() {
      return this.zoomLevel;
   }

   @Override
   public void setZoomLevel(int zoom) {
      this.zoomLevel = zoom;
   }
}
