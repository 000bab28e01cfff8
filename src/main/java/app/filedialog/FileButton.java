/*
 * Paints one entry of the file browser as a rounded button showing icon, name, size and
 * modification date; the constructor copies these values from a FileItem. The date format follows
 * the default locale, and the size is shown in whole kilobytes. Painting also syncs selection with
 * the owning panel. A selected button records its name there and may mark that a directory was
 * chosen. An unselected button that still matches the panel's selected name clears that name and
 * the table's selected row.
 */
package app.filedialog;

import game.commonkit.ColorUtil;
import emo.ebeans.ColorFilter;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;
import app.editor.input.SelectionUtil;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

public class FileButton extends EButton {
   FileItem item;
   /**
    * Holds the item's getName() value, which paint joins with fileName to test whether the entry
    * is a directory on disk.
    */
   String folderPath;
   String fileName;
   Icon icon;
   String sizeText;
   String dateText;
   int row;
   SimpleDateFormat dateFormat;
   String description;
   boolean selected = false;
   boolean readOnly;
   boolean folder;
   final FileBrowserPanel owner;

   public FileButton(FileBrowserPanel panel, FileItem item) {
      this.owner = panel;
      this.item = item;
      Locale locale = Locale.getDefault();
      // Simplified Chinese and Japanese locales get year-first 24-hour formats; every other locale
      // gets month/day/year with AM/PM.
      if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
         this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      } else if (!locale.equals(Locale.JAPAN) && !locale.equals(Locale.JAPANESE)) {
         this.dateFormat = new SimpleDateFormat("MM/dd/yy hh:mm a");
      } else {
         this.dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
      }

      this.fileName = item.toString();
      this.folderPath = item.getName();
      this.icon = item.getIcon();
      long s = item.getSize();
      Object d = item.getDate();
      this.folder = item.isDirectory();
      this.description = item.getDescription();
      this.readOnly = item.readOnly;
      if (s != 0L) {
         long sk = ShellFileIcons.bytesToKilobytes(s);
         if ((int)sk - sk == 0L) {
            this.sizeText = String.valueOf((int)sk).concat(" KB");
         } else {
            this.sizeText = String.valueOf((int)sk + 1).concat(" KB");
         }
      } else {
         // A zero size shows as blank for folders and as "--" for other entries.
         this.sizeText = this.folder ? "" : "--";
      }

      // A Long of 0, or a date of any other type, shows as an empty string.
      if (d != null) {
         long tm;
         if (d instanceof Date) {
            this.dateText = this.dateFormat.format(d);
         } else if (d instanceof Long && ((Long)d).longValue() != 0L) {
            tm = ((Long)d).longValue();
            Date date = new Date(tm);
            this.dateText = this.dateFormat.format(date);
         } else {
            this.dateText = "";
         }
      } else {
         this.dateText = "";
      }

   }

   public FileItem getItem() {
      return this.item;
   }

   public void paint(Graphics g) {
      FontMetrics fm = this.getFontMetrics(UIConstants.FONT);
      if (this.model.isRollover()) {
         g.setColor(ColorUtil.getColor(249, 249, 249));
         g.fillRoundRect(0, 0, super.getWidth() - 1, super.getHeight() - 1, 6, 6);
      }

      // The pressed or selected fill is painted after the rollover fill and is darker, so it
      // covers it.
      if (this.model.isPressed() || this.selected) {
         g.setColor(ColorUtil.getColor(244, 244, 244));
         g.fillRoundRect(0, 0, super.getWidth() - 1, super.getHeight() - 1, 6, 6);
      }

      Icon curicon = this.icon;
      int x;
      // A selected button draws the selection rectangle from a DPI-scaled x of 66 rightward and
      // swaps in a filtered icon. The colour chosen in either branch is the one later used for the
      // size and date text.
      if (this.selected) {
         x = UIConstants.DPIAdjust(66);
         UI2019.get(g, true).rect((float)x, 0.0F, (float)(super.getWidth() - x), (float)super.getHeight(), 6.0F, 0, UIConstants.C2019_SELECTED, 0.0F);
         curicon = ColorFilter.getIcon(this.icon, 1);
         g.setColor(ColorUtil.getColor(255, 255, 255));
      } else {
         g.setColor(ColorUtil.getColor(182, 182, 182));
      }

      // When the dialog is embedded, the icon is drawn two pixels higher.
      if (this.owner.context.embedContainer == null && this.owner.context.embedLevel <= 0) {
         curicon.paintIcon(this, g, 0, 0);
      } else {
         curicon.paintIcon(this, g, 0, -2);
      }

      x = UIConstants.DPIAdjust(6);
      // Size and date are drawn only for entries that are not directories on disk and are not
      // read-only.
      if (!(new File(this.folderPath + File.separator + this.fileName)).isDirectory() && !this.readOnly) {
         EBeanUtilities.paintText(g, this.sizeText, UIConstants.DPIAdjust(80), x + UIConstants.DPIAdjust(20), UIConstants.FONT, 4);
         EBeanUtilities.paintText(g, this.dateText, UIConstants.DPIAdjust(80), x + UIConstants.DPIAdjust(40), UIConstants.FONT, 4);
      }

      g.setColor(Color.BLACK);
      float fw = 0.0F;
      String text = this.fileName;
      fw = SelectionUtil.stringWidth(text, fm);
      // long names are cut and end in "..."
      if (this.fileName != null && this.fileName.length() > 0 && (int)fw > UIConstants.DPIAdjust(140)) {
         int lenByFont = SelectionUtil.truncateToWidth(text, UIConstants.DPIAdjust(120), fm);
         text = text.substring(0, lenByFont - 2);
         text = text + "...";
      } else if (this.fileName != null && this.fileName.length() == 0) {
         text = FileSystemView.getFileSystemView().getSystemDisplayName(new File(this.folderPath + File.separator));
      } else {
         text = this.fileName;
      }

      String pname = null;
      int sindex;
      // Painting a selected button stores its displayed text in the static pendingName and its
      // name in the owner, so these fields follow the selected button painted most recently.
      if (this.selected) {
         g.setColor(ColorUtil.getColor(255, 255, 255));
         FileBrowserPanel.pendingName = pname == null ? text : pname;
         this.owner.selectedName = this.fileName;
         // Selecting a directory or read-only entry sets the dialog flag; nothing here clears it
         // again.
         if (!this.owner.dialog.directoryChosen && ((new File(this.folderPath + File.separator + this.fileName)).isDirectory() || this.readOnly)) {
            this.owner.dialog.setDirectoryChosen(true);
         }
      } else if (!this.selected && this.owner.selectedName != null && this.fileName != null && this.owner.selectedName.equals(this.fileName) && FileBrowserPanel.pendingName != null) {
         if (this.owner.selectedNames != null && this.owner.selectedNames.size() > 0) {
            this.owner.selectedNames.remove(this.owner.selectedName);
         }

         pname = null;
         FileBrowserPanel.pendingName = pname;
         this.owner.selectedName = null;
         this.owner.tableModel.setSelectedRow(-1);
      }

      // A trailing .lnk is removed only from the drawn text. pendingName was set above, before
      // this strip, so it keeps the extension.
      if (text != null && text.endsWith(".lnk")) {
         sindex = text.length();
         text = text.substring(0, sindex - 4);
      }

      EBeanUtilities.paintText(g, text, UIConstants.DPIAdjust(80), x, UIConstants.FONT, 4);
   }

   public void setSelected(boolean b) {
      this.selected = b;
   }

   public void setRow(int r) {
      this.row = r;
   }

   public int getRow() {
      return this.row;
   }

   public String getFileName() {
      return this.fileName;
   }
}
