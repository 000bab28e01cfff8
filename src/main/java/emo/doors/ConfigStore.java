package emo.doors;

import game.commonkit.AppInfo;
import game.commonkit.DocTypeUtils;
import game.commonkit.FeatureFlags;
import game.commonkit.DocumentFileKit;
import game.commonkit.FileUtils;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ReflectUtil;
import game.commonkit.ShapeAnimationUtil;
import emo.commonkit.font.FontUtils;
import emo.commonkit.image.ImageCache;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.Sheet;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.ss.ma.Workbook2;
import emo.system.ActionInfo;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.CallbackHandler;
import emo.system.ComponentFactory;
import emo.system.DocWindowManager;
import emo.system.ErrorLog;
import emo.system.MessageBox;
import emo.system.ValueResolver;

import app.api.errors.ApiException;
import app.api.office.WorkbookManager;
import app.api.slides.SlideRef;
import app.attrs.BitMaskUtil;
import app.doc.util.EditorHelper;
import app.dalsavia.AppState;
import app.dalsavia.ArrayRegistry;
import app.docs.io.base.DocDefaults;
import app.docs.io.base.OpenChecker;
import app.dalsavia.VersionDialog;
import app.filedialog.OpenFileDialog;
import app.edit.data.link.LinkUtil;
import app.shape.menu.FileDialogs;
import app.engine.SharedCache;
import app.io.text.TextEncodingDialog;
import app.meta.cache.MetaCache;
import app.meta.doc.DocMeta;
import app.shape.edit.ShapeUtils;
import app.shell.bridge.ShellBridge;
import app.doc.model.DocumentModel;
import emo.file.print.DocumentHandle;
import app.track.core.TrackUtils;
import app.cloud.account.AccountInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import vba.excel.Workbook;
import vba.office.COMAPIUtil;
import vba.powerpoint.Application;
import vba.powerpoint.Presentation;
import vba.word.Document;

/**
 * getInstance hands out the manager owned by a context, so there is normally one instance per
 * context. nameIds, nextId, reservedIds, pendingPairs, the preset arrays, sharedInstance and the
 * remembered checker answer are static and shared by every instance.
 */
public class ConfigStore implements WorkbookManager, IConfigStore {
   /**
    * Fallback that getInstance returns only when neither the given context nor a found one exists;
    * it is built with a null context.
    */
   private static ConfigStore instance;
   AppContext2 app;
   private Binder mainBinder;
   /**
    * Open binders in the order they were added. findBinder searches these vectors in all contexts,
    * and when closeBinder empties this one, clearAll runs.
    */
   private Vector binders = new Vector(1, 1);
   /**
    * Path to id, shared by all instances, so reopening a path, or opening it in another context,
    * yields the id it had before. Being private, it is touched only by this class, and no method
    * here removes an entry.
    */
   private static Hashtable nameIds = new Hashtable();
   private Binder current;
   /**
    * Next free id, counting up from 0. Each path registered for the first time takes the current
    * value and advances it: the first new path gets 0, the second 1.
    */
   private static int nextId;
   boolean pendingCreate;
   /**
    * While true, reserveName records names and reserved ids and recordPair may add pairs;
    * finishPairs turns it off once the pair list is found empty.
    */
   boolean pairsActive;
   private Binder lastNamed;
   /**
    * Binders loaded outside the open list (createTemp, createBlank, createBlankEx, setLastNamed),
    * keyed by path. findBinder falls back to this table, and releaseLast drops every entry.
    */
   private Hashtable namedBinders = new Hashtable();
   /**
    * Counts down from Integer.MAX_VALUE, so reserved ids come from the top of the int range (the
    * first reservation gets 2147483646) and stay apart from the ids handed out upward from nextId.
    */
   private int pendingCounter = 2147483647;
   /**
    * Name to reserved id, created on the first reservation. assignId moves a reservation into
    * nameIds and deletes it, and getIdOf consults this table before nameIds.
    */
   private static Hashtable reservedIds;
   /**
    * Set by reserveName and cleared by recordPair once it has stored a pair, linking one
    * reservation to one recorded creation.
    */
   boolean newlyReserved;
   private Marker marker;
   /**
    * Each entry is a two-element array: the binder that was current before createFromIds, and the
    * binder it created. finishPairs uses it to switch the current binder back.
    */
   ArrayList pairList;
   /**
    * Names reserved during pair mode, checked so the same name is not reserved twice; finishPairs
    * drops the list once pair mode ends.
    */
   ArrayList pendingNames;
   public final int KIND_A = 0;
   public final int KIND_B = 1;
   /**
    * Created lazily by getEmptyBinder with flags Integer.MIN_VALUE, which getFromId maps back to
    * it; clearAll disposes it when the last binder closes, unless a shell bridge is active or the
    * app is headless.
    */
   private Binder emptyBinder;
   /**
    * Created by getBlankBinder with the same flag value, but getFromId(Integer.MIN_VALUE) answers
    * with emptyBinder, not this one.
    */
   private Binder emptyBinder2;
   /**
    * Low part of clip binder flags; newClipBinder ORs it with 268435456 and then increments it.
    */
   private int clipCounter;
   /**
    * These bit values also appear as literals below: binders whose flags are at or above 268435456
    * are left out of getVisibleBinders, bit 29 makes getFromId return the match's origin, and
    * 1073741824 is given to temporary and clone binders.
    */
   private static final int FLAG_SIGN = Integer.MIN_VALUE;
   public static final int FLAG_BIT30 = 1073741824;
   static final int FLAG_BIT29 = 536870912;
   public static final int FLAG_BIT28 = 268435456;
   /**
    * The table types of a document's attribute store: the attribute-set types (0x1000xxxx) and the
    * shared-object types (0x2000xxxx), in ascending order of their index (low 16 bits), so the
    * last one has the highest index.
    */
   public static final int[] ATTR_TYPES = {
      0x1000000B, 0x1000000C, 0x1000000D, 0x1000000E, 0x1000000F, 0x10000011, 0x10000012,
      0x10000013, 0x10000014, 0x10000016, 0x10000017, 0x10000018, 0x10000019, 0x1000001B,
      0x1000001C, 0x1000001D, 0x1000001E, 0x1000001F, 0x10000021, 0x10000022, 0x10000023,
      0x10000024, 0x10000025, 0x10000026, 0x10000027, 0x10000028, 0x10000029, 0x1000002A,
      0x1000002B, 0x1000002C, 0x1000002D, 0x1000002E, 0x1000002F, 0x10000030, 0x10000032,
      0x20000033, 0x20000034, 0x20000035, 0x20000036, 0x20000037, 0x20000038, 0x20000039,
      0x2000003A, 0x2000003B, 0x2000003C, 0x2000003F, 0x20000040, 0x20000042, 0x20000043,
      0x10000048, 0x2000004A, 0x1000004B
   };
   public boolean flagged;
   /**
    * Static and shared by all documents. initPresets points each null one at a default array,
    * loadPresets replaces one when a document carries a longer array, and savePresets writes all
    * four into a document.
    */
   static int[] presetA;
   static int[] presetB;
   static int[] presetC;
   static int[] presetD;
   /**
    * Wrapped presentations by slide key, filled by wrapPresentation so that repeated requests for
    * one key return the same Presentation object.
    */
   protected HashMap presentations = new HashMap();
   /**
    * Last properties set through applyProperties or setProperties. getEncoding and
    * useSystemScaling read them and fall back to their defaults while this is null.
    */
   private Properties properties;
   /**
    * Created on demand by getSharedInstance and set to null by clearAll, so the first request
    * after all binders close builds a fresh cache.
    */
   static SharedCache sharedInstance;
   /**
    * Sorted list of alternating old id and new id that is live while copyBinderRangeEx or
    * cloneParts runs; mapPendingId reads it meanwhile. It is static, so only one such copy can be
    * tracked at a time across all instances.
    */
   private static ArrayList pendingPairs;
   public transient boolean dirtyFlag;
   /**
    * Both timers are created with a 1000 ms period. addBinder sets their initial delay from the
    * options and starts them when the first binder is added, and clearAll stops them.
    */
   public transient Timer autoSaveTimer = new AutoSaveTimer(this, 1000, true);
   public transient Timer autoCloseTimer = new HistoryTimer(this, 1000);
   /**
    * Remembered answer to the security prompt in copyBinderRangeEx. Once the user asks for the
    * answer to be kept, checkedFlag is set; while it stays set, checkedResult alone decides later
    * copies, and false makes each of them return -1.
    */
   public static boolean checkedFlag;
   private static boolean checkedResult;
   /**
    * The prefix findBinder tests for and cloneParts puts before cloneCounter, so the first clone's
    * path is "cloneBinder1".
    */
   private final String CLONE_PREFIX = "cloneBinder";
   private int cloneCounter = 1;
   /**
    * Clone binders are kept here instead of in binders, so findBinder looks them up by exact path
    * before its normal search. clearAll and removeClone drop them.
    */
   private Vector clones = new Vector();

   /**
    * app is null for the fallback instance from getInstance. The Marker holds the keyed values
    * behind getData and the setData, setInt, setDouble and setBoolean methods.
    */
   public ConfigStore(AppContext2 app) {
      this.app = app;
      this.marker = new Marker();
   }

   /**
    * Resolves the manager in order: the given context, else the context findContext returns, else
    * the lazily built context-free instance.
    */
   public static ConfigStore getInstance(AppContext2 app) {
      if(app == null) {
         app = AppContext2.findContext(null);
      }

      if(app != null) {
         return app.getDocumentManager();
      } else {
         if(instance == null) {
            instance = new ConfigStore((AppContext2)null);
         }

         return instance;
      }
   }

   public DoorData getFormula(int id) {
      return this.marker.getFormula(id);
   }

   /** The option table with the given id (the printer settings use table 0). */
   public DoorData getTable(int id) {
      return this.marker.getTable(id);
   }

   /**
    * Compares full paths, not just leaf names.
    */
   public Binder findBinder(String path) {
      return this.findBinder(path, false);
   }

   /**
    * A null or empty path means the current binder. A path with the clone prefix is tried against
    * clones by exact string. Otherwise the normalized path is compared with each binder of each
    * context, starting from the last context in the list, and then with named binders by full
    * path. With matchName true, only leaf names are compared, and the stored name's extension is
    * ignored when the query has none. Returns null when nothing matches.
    */
   public Binder findBinder(String path, boolean matchName) {
      if(path != null && path.length() != 0) {
         path = path.trim();
         if(path.startsWith("cloneBinder")) {
            for(int b = 0; b < this.clones.size(); ++b) {
               Binder clone = (Binder)this.clones.get(b);
               if(clone.getPath().equals(path)) {
                  return clone;
               }
            }
         }

         path = AppState.normalizePath(path);
         int t = AppContext2.instances.size();

         while(t-- > 0) {
            AppContext2 context = (AppContext2)AppContext2.instances.get(t);
            // in a COM host only the own context is searched
            if((!this.app.getHost().isComHost() || context == this.app) && context != null && context.getDocumentManager() != null) {
               Vector items = context.getDocumentManager().binders;
               int size = items.size();

               for(int i = 0; i < size; ++i) {
                  Binder m;
                  if((m = (Binder)items.get(i)) != null && this.nameMatches(path, AppState.normalizePath(m.getPath()), matchName)) {
                     return m;
                  }
               }
            }
         }

         // Named binders are searched last, and a hit is checked a second time against the
         // normalized path, always by full name.
         Binder named = this.findByName(path);
         if(named != null && this.nameMatches(path, AppState.normalizePath(named.getPath()), false)) {
            return named;
         } else {
            return null;
         }
      } else {
         return this.getCurrent();
      }
   }

   /**
    * Returns the first match in the table's iteration order, which Hashtable does not define, so
    * when two entries match, either may come back.
    */
   private Binder findByName(String name) {
      Iterator iter = this.namedBinders.values().iterator();
      Binder m = null;

      while(iter.hasNext()) {
         m = (Binder)iter.next();
         if(this.nameMatches(name, m.getPath(), false)) {
            return m;
         }
      }

      return null;
   }

   /**
    * Compares two paths case-insensitively after turning '/' into the platform separator. When
    * leaf is false, the whole strings must match. When true, only the part after the last
    * separator counts, and if name1 has no dot but name2 has one, name2's extension is cut off.
    * Example on Windows: "Report" against "D:\old\report.eio" gives idx2 = 7 and tail2 = 12, so
    * both lengths are 6 and they match.
    */
   private boolean nameMatches(String name1, String name2, boolean leaf) {
      char sep = File.separatorChar;
      name1 = name1.replace('/', sep);
      name2 = name2.replace('/', sep);
      int idx1;
      int idx2;
      int tail1;
      int tail2;
      if(!leaf) {
         idx1 = 0;
         idx2 = 0;
         tail1 = name1.length() - 1;
         tail2 = name2.length() - 1;
      } else {
         String separator = File.separator;
         idx1 = name1.lastIndexOf(separator);
         idx1 = idx1 < 0?0:idx1 + 1;
         idx2 = name2.lastIndexOf(separator);
         idx2 = idx2 < 0?0:idx2 + 1;
         int dot1 = name1.lastIndexOf(46);
         tail1 = name1.length() - 1;
         int dot2 = name2.lastIndexOf(46);
         tail2 = name2.length() - 1;
         if(dot1 < 0 && dot2 > 0) {
            tail2 = dot2 - 1;
         }
      }

      int len1 = tail1 - idx1 + 1;
      int len2 = tail2 - idx2 + 1;
      // The lengths must agree first, because regionMatches alone would accept name1 when it is
      // only a prefix of name2's region.
      if(len1 == len2) {
         return name1.regionMatches(true, idx1, name2, idx2, len1);
      } else {
         return false;
      }
   }

   /**
    * Searches only this manager's binders and always by leaf name, so it collects documents with
    * the same file name in different folders. Null or empty input gives an empty array.
    */
   public Binder[] findAllBinders(String path) {
      if(path != null && path.length() != 0) {
         path = path.trim();
         int size = this.binders.size();
         Vector matches = new Vector();

         for(int i = 0; i < size; ++i) {
            Binder binder;
            if((binder = (Binder)this.binders.get(i)) != null && this.nameMatches(path, binder.getPath(), true)) {
               matches.add(binder);
            }
         }

         Binder[] result = new Binder[matches.size()];
         matches.toArray(result);
         return result;
      } else {
         return new Binder[0];
      }
   }

   /**
    * Builds a binder from the id array, makes it current and sets its transfer flag. Pair mode is
    * switched on and the previous current binder is recorded with the new one, so finishPairs can
    * switch back. pendingCreate stays set until finishPairs.
    */
   public Binder createFromIds(int[] startId, boolean transfer, AppState closeSrc) {
      this.pendingCreate = true;
      Binder old = this.current;
      this.addBinder(this.current = new WorkbookDocument(this.app, startId, closeSrc));
      ((WorkbookDocument)this.current).transfer = transfer;
      this.pairsActive = true;
      this.recordPair(old, this.current);
      return this.current;
   }

   /**
    * Returns false, changing nothing, when the binder is null or not listed. When the current
    * binder is the one removed, the window manager's default binder becomes current.
    */
   public boolean removeBinder(Binder know) {
      if(know != null && this.binders != null && this.binders.remove(know)) {
         if(this.current == know) {
            this.current = this.app.getWindowManager().defaultBinder;
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Saves the main binder to its own file, then copies that file into the template folder as
    * Normal.eit, trying the native copy first and the Java copy when it fails. The document is
    * then saved again under a name and extension that depend on the platform. On OS 0 that file is
    * copied to a backup name and deleted; on other systems it is only copied. The save state
    * becomes 1 whether or not the first save succeeded.
    */
   public void saveNormalTemplate() {
      if(this.mainBinder != null) {
         File tmpname = DocumentFileKit.canonicalFileOf(this.mainBinder.getPath());
         boolean ok = this.mainBinder.getSettings().save(tmpname, this.mainBinder);
         this.mainBinder.setSaveState(1);
         if(ok) {
            String uof = this.app.getOptions().getTemplateFolder() + File.separator;
            File eio = new File(uof + "Normal.eit");
            if(!ENativeMethods.copyFile(tmpname.getAbsolutePath(), eio.getAbsolutePath())) {
               AppState.copyFile(tmpname, eio, 0, -1L);
            }

            String xlsm = "MsNormal";
            String xls = ".dot";
            // When OS is 1, a native template directory, if one is reported, replaces the template
            // folder for this second save, and the file name and extension change with it.
            if(1 == UIConstants.OS) {
               if(ENativeMethods.getCurrentTemplateDir() != null) {
                  uof = ENativeMethods.getCurrentTemplateDir() + File.separator;
               }

               xlsm = "永中文字";
               xls = ".docx";
            }

            if(this.mainBinder.saveAs(uof + xlsm + xls, 1)) {
               File xlsmTmp;
               if(UIConstants.OS == 0) {
                  File backup = new File(uof + "MsNormal.eit");
                  xlsmTmp = new File(uof + "MsNormal.dot");
                  if(xlsmTmp.exists()) {
                     if(!ENativeMethods.copyFile(uof + "MsNormal.dot", backup.getAbsolutePath())) {
                        AppState.copyFile(xlsmTmp, backup, 0, -1L);
                     }

                     xlsmTmp.delete();
                  }
               } else {
                  File backup = new File(uof + "永中Office文件.eio");
                  xlsmTmp = new File(uof + "永中文字.docx");
                  if(xlsmTmp.exists() && !ENativeMethods.copyFile(uof + "永中文字.docx", backup.getAbsolutePath())) {
                     AppState.copyFile(xlsmTmp, backup, 0, -1L);
                  }
               }
            }

         }
      }
   }

   /**
    * Scans the main binder's cell ids for the first one within 200000..465536 whose object has
    * node kind 0. Returns null when there is no main binder or no such object.
    */
   public DoorData findNormalFormula() {
      if(this.mainBinder == null) {
         return null;
      } else {
         int[] id = this.mainBinder.getAllCellIds();
         int size = id.length;

         for(int i = 0; i < size; ++i) {
            if(id[i] >= 200000 && id[i] <= 465536) {
               DoorData door = this.mainBinder.getObject(id[i]);
               if(door.getNodeKind() == 0) {
                  return door;
               }
            }
         }

         return null;
      }
   }

   public Binder getMainBinder() {
      return this.mainBinder;
   }

   public void setMainBinder(Binder mainBinder) {
      this.mainBinder = mainBinder;
   }

   public void setCurrent(Binder binder) {
      this.setCurrent(binder, false);
   }

   public void setCurrent(Binder current, boolean flagged) {
      this.current = current;
   }

   /**
    * Makes the document the current one and brings its windows in front under its present
    * title, front (or, when it is null, the document's first window) selected.
    */
   public void switchTo(Document2 document, ActionInfo front) {
      if(document instanceof Binder) {
         this.current = (Binder)document;
      }

      this.app.getViewBuilder().showViews(document, front);
   }

   /**
    * Creates a binder, makes it current and loads its custom records before registering it;
    * registering may start the timers and assigns the path id. A nonzero kind adds a view of the
    * template part loaded with kind | 0x40 (kind 2 becomes 0x42), and kind 3 also switches the
    * binder to mode 1. The binder ends up unchanged and marked as created.
    */
   public Binder createBinder(String path, int kind, AppState closeSrc) {
      Binder binder = this.current = new WorkbookDocument(this.app, path, closeSrc);
      binder.loadCustomRecords();
      binder = this.registerBinder(binder, path);
      if(kind != 0) {
         this.app.getViewBuilder().addView(binder, binder.loadTemplate(kind | 0x40), false);
      }

      if(kind == 3) {
         binder.setMode(1);
      }

      if(ShellBridge.getInstance() != null) {
         ShellBridge.register(binder);
      }

      binder.setChanged(false);
      ((WorkbookDocument)binder).created = true;
      return binder;
   }

   /**
    * Adds the binder and gives it the id stored for its path, or takes nextId and stores that, so
    * a second binder for a path already seen reuses the path's id. A null path gets no id.
    */
   private Binder registerBinder(Binder binder, String path) {
      this.addBinder(binder);
      if(path != null) {
         Object id = nameIds.get(path);
         if(id instanceof Integer) {
            binder.setFlags((Integer)id);
         } else {
            nameIds.put(path, nextId);
            binder.setFlags(nextId++);
         }
      }

      return binder;
   }

   /**
    * Puts a document that was read from a converted or decrypted copy under the path it was opened
    * from: it takes that path and the id kept for it (or the next free one), and a binder not yet
    * open is added to the open binders.
    */
   public void registerDocument(Document2 document, String path) {
      if(document == null || path == null) {
         return;
      }

      document.setPath(path);
      // A document that is not a Binder still takes the path and id, but it is not put in the open
      // list.
      if(document instanceof Binder && !this.binders.contains(document)) {
         this.addBinder((Binder)document);
      }

      Object id = nameIds.get(path);
      if(id instanceof Integer) {
         document.setFlags((Integer)id);
      } else {
         nameIds.put(path, nextId);
         document.setFlags(nextId++);
      }
   }

   /**
    * Saves and clears the active sheet's state before removal. Once the binder is removed, it
    * leaves the COM registry and the shell bridge; any exception there is ignored so the close
    * goes on. Then either the manager is reset because the last binder is gone, or the saved sheet
    * state is put back. Finally the binder is disposed and, in a COM host, the host title is
    * updated.
    */
   public void closeBinder(Binder binder) {
      if(binder != null) {
         Vector v = null;
         if(binder.getActiveSheet() != null) {
            v = binder.getActiveSheet().saveState(binder.getActiveSheet(), false);
            binder.getActiveSheet().clearState();
         }

         if(this.removeBinder(binder)) {
            try {
               if(this.app.getHost().isComHost()) {
                  this.app.getHost().getRegistry().unregister(binder);
               }

               ShellBridge.unregister(binder.getApp(), binder);
            } catch (Exception e) {
               ;
            }

            if(this.binders.size() == 0) {
               this.clearAll();
            } else if(v != null) {
               binder.getActiveSheet().restoreState(v);
            }

            binder.dispose2();
            if(this.app.getHost().isComHost()) {
               this.app.getHost().updateTitle(this.app.getHost().getWindowId(), binder.getTitle());
            }
         }

      }
   }

   /**
    * Runs when the last open binder closes. The empty placeholder is disposed only when no shell
    * bridge is active and the app is not headless. Shapes, selection, the shared cache, clones and
    * the image and meta caches are cleared, and named binders are disposed. Both timers stop, so
    * the next first binder restarts them with the current options.
    */
   private void clearAll() {
      if(this.emptyBinder != null && ShellBridge.getActive() == null) {
         if(this.app.splashPanel != null) {
            this.app.splashPanel.close();
         }

         if(!AppContext2.headless) {
            this.emptyBinder.dispose2();
            this.emptyBinder = null;
         }
      }

      ShapeUtils.clear(this.app);
      if(this.app.getSelectionState() != null) {
         this.app.getSelectionState().reset();
      }

      sharedInstance = null;
      if(this.autoSaveTimer.isRunning()) {
         this.autoSaveTimer.stop();
      }

      if(this.autoCloseTimer.isRunning()) {
         this.autoCloseTimer.stop();
      }

      MetaCache.clear();
      this.clones.clear();
      ImageCache.clear();
      this.disposeNamed();
   }

   /**
    * Disposes each named binder before clearing the table.
    */
   private void disposeNamed() {
      Iterator iter = this.namedBinders.values().iterator();

      while(iter.hasNext()) {
         ((Binder)iter.next()).dispose2();
      }

      this.namedBinders.clear();
   }

   /**
    * As soon as any named binder's path matches by full name, removes the table entry keyed by the
    * given path; the binder itself is not disposed.
    */
   public void closeNamed(String path) {
      Iterator iter = this.namedBinders.values().iterator();

      while(iter.hasNext()) {
         if(this.nameMatches(path, ((Binder)iter.next()).getPath(), false)) {
            this.removeName(path);
            break;
         }
      }

   }

   public void removeClone(Binder binder) {
      this.clones.remove(binder);
   }

   public Binder getCurrent() {
      return this.current;
   }

   /**
    * Registers a new binder for the path through addBinder and the path id; saveTo goes to the
    * constructor as given.
    */
   public Binder createIdBinder(String path, int saveTo) {
      return this.registerBinder(new WorkbookDocument(this.app, path, saveTo), path);
   }

   public Binder createFromIdsRaw(int[] id, AppState closeSrc) {
      return this.registerBinder(new WorkbookDocument(this.app, id, closeSrc), "");
   }

   public Binder createNamed(String path, int kind) {
      return this.createNamedEx(path, kind, false);
   }

   public Binder createNamedEx(String path, int kind, boolean nameOnly) {
      return this.createFull(path, kind, nameOnly, false);
   }

   /**
    * With dummy true, returns a new, unchanged binder right away without listing it. Otherwise it
    * refuses with a message when the context's allowed kind is above 0, or returns the binder
    * already open for the path instead of making a second one, logging this unless headless.
    * Failing both, it adds a new current binder, gives it the path id, loads its custom records
    * and registers it with the shell bridge, ignoring failures there.
    */
   public Binder createFull(String path, int allowed, boolean nameOnly, boolean dummy) {
      if(!dummy) {
         // The refusal test here is allowed kind > 0, while createFormula refuses when the allowed
         // kind is 0 or more and differs from the requested kind.
         if(this.app.getAllowedKind() > 0) {
            MessageBox.show("w10418");
            return null;
         }
      } else {
         Binder v = new WorkbookDocument(this.app, path, allowed, -1, nameOnly);
         v.setChanged(false);
         return v;
      }

      Binder existing = this.findBinder(path);
      if(existing != null) {
         if(!AppContext2.headless) {
            ErrorLog.log("The same binder initial again: " + path);
         }

         return existing;
      } else {
         this.addBinder(this.current = new WorkbookDocument(this.app, path, allowed, -1, nameOnly));
         if(path != null) {
            Object id = nameIds.get(path);
            if(id instanceof Integer) {
               this.current.setFlags((Integer)id);
            } else {
               nameIds.put(path, nextId);
               this.current.setFlags(nextId++);
            }
         }

         this.current.loadCustomRecords();
         if(ShellBridge.getInstance() != null) {
            try {
               ShellBridge.register(this.current);
            } catch (Exception e) {
               ;
            }
         }

         this.current.setChanged(false);
         return this.current;
      }
   }

   /**
    * The binder goes into the named table, not the open list, so it starts no timers and is not
    * returned by getVisibleBinders or getAll. It becomes current only when no binder is current,
    * and only then does it get its path id and custom records.
    */
   public Binder createTemp(String path, int saveTo) {
      Binder binder = new WorkbookDocument(this.app, path, saveTo, 1073741824, false);
      this.putNamed(path, binder);
      if(this.current == null) {
         this.current = (Binder)this.namedBinders.get(path);
         if(path != null) {
            Object id = nameIds.get(path);
            if(id instanceof Integer) {
               this.current.setFlags((Integer)id);
            } else {
               nameIds.put(path, nextId);
               this.current.setFlags(nextId++);
            }
         }

         this.current.loadCustomRecords();
      }

      binder.setChanged(false);
      return binder;
   }

   /**
    * A later binder for the same path replaces the earlier entry. lastNamed is what releaseLast
    * checks before clearing the table.
    */
   private void putNamed(String path, Binder id) {
      this.namedBinders.put(path, id);
      this.lastNamed = id;
   }

   public void unregisterCache(Binder binder) {
      this.app.fileService.release(binder);
   }

   public void updateCache(Binder oldBinder, int oldId, int newId) {
      this.app.fileService.updateId(oldBinder, oldId, newId);
   }

   /**
    * Moves a part to dest, or duplicates it when internal is true. The source object leads to its
    * target part and that part's linked door. Kinds below 3 are used as they are; higher kinds map
    * to a global type and then to dest's local type. The type's resolver gets 4228 before a move,
    * then 4229 after a move or 4230 after a duplicate. changeSheet relocates the linked door and
    * the part into dest. A move then relinks and releases the source object, while a duplicate
    * copies the links. Returns the destination door.
    */
   public DoorData copyFormula(Binder src, int id, Binder dest, boolean internal) {
      DoorData oldDoor = src.getObject(id);
      DoorData targetAbove = oldDoor.getTarget();
      DoorData door = targetAbove.getLinkedDoor();
      int kind = targetAbove.getDoorType();
      int type = kind < 3?kind:ComponentFactory.getGlobalType(src, kind);
      ValueResolver h = this.app.getCommands().getResolver(null, type);
      if(!internal && h != null) {
         h.notify(4228, targetAbove);
      }

      DoorData door2;
      // For plugin types, the destination is dest's object 1 with its kind set to the local type;
      // built-in kinds use dest's object of that kind.
      if(type >= 3) {
         kind = ComponentFactory.getLocalType(dest, type, true);
         door2 = dest.getObject(1);
         door2.setKind(kind);
      } else {
         door2 = dest.getObject(kind);
      }

      // The old id is read before changeSheet gives the part its new id c, and the pair {oldId, c}
      // is what the link helpers and copyLinks work with.
      int oldId = targetAbove.size();
      DoorData target = door2.getLinkedDoor();
      int c = door2.size();
      door.changeSheet(target.size(), dest);
      targetAbove.changeSheet(c, dest);
      if(!internal) {
         if(kind == 1) {
            ((DelegatingTable)door2).dirty = true;
         }

         if(h != null) {
            h.notify(4229, new DoorData[]{targetAbove, door2});
         }

         LinkUtil.moveLinks(src, dest, new int[]{oldId, c});
         src.releaseObject(oldDoor);
      } else {
         if(h != null) {
            h.notify(4230, new DoorData[]{targetAbove, door2});
         }

         LinkUtil.duplicateLinks(src, dest, new int[]{oldId, c});
      }

      this.copyLinks(src, dest, oldId, c);
      dest.refreshView();
      return door2;
   }

   /**
    * Copies per-part link settings from the old id to the new one: the flags only when nonzero and
    * the data only when present. dest's access flag is set to src's only while dest's is true, so
    * it ends true only when both were true.
    */
   public void copyLinks(Binder src, Binder dest, int oldId, int newCid) {
      int fg = this.app.getOptions().getLinkFlags(src, oldId);
      if(fg != 0) {
         this.app.getOptions().setLinkFlags(dest, newCid, fg);
      }

      byte[] dt = this.app.getOptions().getLinkData(src, oldId);
      if(dt != null) {
         this.app.getOptions().setLinkData(dest, newCid, dt);
      }

      if(dest.getSettings().accessFlag(false, false)) {
         dest.getSettings().accessFlag(true, src.getSettings().accessFlag(false, false));
      }

   }

   public DoorData createFormulaNamed(String path, int saveTo) {
      return this.createFormula(path, saveTo, false);
   }

   /**
    * Refreshes the property cells as saveBinder does, reattaches the settings to the binder and
    * shows its views.
    */
   public void closeAndRelease(Binder binder) {
      this.saveBinder(binder);
      binder.getSettings().attachTo(binder);
      this.app.getViewBuilder().showViews(binder, null);
   }

   /**
    * These wrappers fix the kind: 1 for createNormal, 2 for createSheet, and the Ex forms pass
    * dummy through.
    */
   public DoorData createNormal(String path) {
      return this.createFormula(path, 1, false);
   }

   public DoorData createNormalEx(String path, boolean dummy) {
      return this.createFormula(path, 1, dummy);
   }

   public DoorData createSheet(String path) {
      return this.createFormula(path, 2, false);
   }

   public DoorData createSheetEx(String path, boolean dummy) {
      return this.createFormula(path, 2, dummy);
   }

   /**
    * When not dummy, refuses with a message if the context allows another kind (allowed kind 0 or
    * above and different). Reuses the binder already open for the path, logging that, or makes a
    * new one; kind 3 sets mode 1. A dummy call returns the part of that kind, named after the
    * path, without listing the binder. Otherwise the binder is listed and made current, gets its
    * records and path id, and gets a view of the template part loaded with kind | 0x40 (kind 1
    * gives 65). Only kinds 1 to 3 are registered with the shell bridge.
    */
   private DoorData createFormula(String path, int kind, boolean dummy) {
      int allowed = this.app.getAllowedKind();
      if(!dummy && allowed >= 0 && allowed != kind) {
         MessageBox.show("w10418");
         return null;
      } else {
         Binder binder = this.findBinder(path);
         if(binder == null) {
            binder = new WorkbookDocument(this.app, path);
         } else {
            ErrorLog.log("The same binder initial again: " + path);
         }

         if(kind == 3) {
            binder.setMode(1);
         }

         DoorData part = null;
         if(dummy) {
            binder.setChanged(false);
            part = binder.getObject(kind);
            part.setName(path);
            return part;
         } else {
            this.addBinder(binder);
            this.current = binder;
            binder.loadCustomRecords();
            if(path != null) {
               Object id = nameIds.get(path);
               if(id instanceof Integer) {
                  binder.setFlags((Integer)id);
               } else {
                  // Stores whatever setFlags returns as the path's id, while nextId advances by
                  // one.
                  nameIds.put(path, binder.setFlags(nextId++));
               }
            }

            part = binder.loadTemplate(kind | 0x40);
            part.setName(path);
            this.app.getViewBuilder().addView(binder, part, false);

            try {
               if(ShellBridge.getInstance() != null && (kind == 1 || kind == 2 || kind == 3)) {
                  ShellBridge.register(binder);
               }
            } catch (Exception e) {
               ;
            }

            binder.setChanged(false);
            return part;
         }
      }
   }

   /**
    * Goes into the named table, not the open list. It becomes current only when no binder is
    * current; otherwise it gets the fixed flag -805306369. Its custom records and template 65 are
    * loaded, and a view is added.
    */
   public DoorData createBlank(String path) {
      Binder binder = new WorkbookDocument(this.app, path);
      this.putNamed(path, binder);
      if(this.current == null) {
         this.current = binder;
      } else {
         binder.setFlags(-805306369);
      }

      binder.loadCustomRecords();
      DoorData v = binder.loadTemplate(65);
      v.setName(path);
      this.app.getViewBuilder().addView(binder, v, false);
      return v;
   }

   /**
    * Same as createBlank, but loads template 66, adds no view and loads no custom records.
    */
   public DoorData createBlankEx(String path) {
      Binder binder = new WorkbookDocument(this.app, path);
      this.putNamed(path, binder);
      if(this.current == null) {
         this.current = binder;
      } else {
         binder.setFlags(-805306369);
      }

      DoorData v = binder.loadTemplate(66);
      v.setName(path);
      return v;
   }

   /**
    * Keeps binders whose flags are below 268435456. Flags are signed, so negative flags pass too,
    * while clip binders, binders with bit 30 and binders given a reserved id such as 2147483646
    * are left out. The returned vector is new, so callers may close binders while iterating it.
    */
   public Vector getVisibleBinders() {
      Vector vector = new Vector(1, 1);
      int size = this.binders.size();

      for(int i = 0; i < size; ++i) {
         Binder binder = (Binder)this.binders.get(i);
         if(binder.getFlags() < 268435456) {
            vector.add(binder);
         }
      }

      return vector;
   }

   /**
    * Returns the live list, not a copy, so changes made through it change the registry.
    */
   public Vector getAllBinders() {
      return this.binders;
   }

   public void refreshCurrent(boolean wo) {
      if(this.current != null) {
         ((WorkbookDocument)this.current).refreshView();
      }

   }

   /**
    * A reserved id for the path wins and is moved into nameIds, then dropped from the
    * reservations. Next comes an id already kept for the path, and last the next free id. Null or
    * empty paths leave the flags unchanged.
    */
   public void assignId(Binder binder) {
      String path = binder.getPath();
      if(path != null && path.length() > 0) {
         Integer rid = reservedIds == null?null:(Integer)reservedIds.get(path);
         Object id;
         if(rid != null) {
            binder.setFlags(rid.intValue());
            nameIds.put(path, binder.getFlags());
            reservedIds.remove(path);
         } else {
            id = nameIds.get(path);
            if(id != null) {
               binder.setFlags(((Integer)id).intValue());
            } else {
               id = nameIds.get(path);
               if(id instanceof Integer) {
                  binder.setFlags(((Integer)id).intValue());
               } else {
                  nameIds.put(path, nextId);
                  binder.setFlags(nextId++);
               }

            }
         }
      }
   }

   /**
    * Needs a current binder.
    */
   public String getCurrentName() {
      return this.current.getPath();
   }

   /**
    * Returns the stored spelling of an open path matched ignoring case, searching only this
    * manager, or "" when none matches or the input is blank.
    */
   public String normalizeName(String name) {
      if(name != null && (name = name.trim()).length() != 0) {
         int size = this.binders.size();

         for(int i = 0; i < size; ++i) {
            Binder m = (Binder)this.binders.get(i);
            if(m != null && name.equalsIgnoreCase(m.getPath())) {
               return m.getPath();
            }
         }

         return "";
      } else {
         return "";
      }
   }

   /**
    * Returns true at once if any context already has a binder with exactly this path, ignoring
    * case. Otherwise only files whose detected format is 2 go on, and in pair mode a name already
    * reserved is refused. The user then picks a file: on OS 1 with a plain chooser, elsewhere with
    * a single-select dialog preset to p's folder and name. The chosen file is opened, and the
    * result tells whether it was p itself. Cancelling returns false.
    */
   public boolean confirmOpen(String p) {
      if(p != null && p.length() != 0) {
         p = p.trim();
         int i = AppContext2.instances.size();

         while(i-- > 0) {
            AppContext2 context = (AppContext2)AppContext2.instances.get(i);
            if(context != null && context.getDocumentManager() != null) {
               Vector items = context.getDocumentManager().binders;
               int size = items.size();

               for(int j = 0; j < size; ++j) {
                  Binder tmp = (Binder)items.elementAt(j);
                  if(tmp != null && p.equalsIgnoreCase(tmp.getPath())) {
                     return true;
                  }
               }
            }
         }

         if(DocumentFileKit.detectFileFormat(new File(p)) != 2) {
            return false;
         }

         if(!this.reserveName(p)) {
            return false;
         }

         File target = new File(p);
         File file = null;
         int os = UIConstants.OS;
         if(UIConstants.OS == 1) {
            File[] files = FileDialogs.chooseFiles(this.app, true, false, null, null);
            if(files != null && files.length > 0) {
               file = files[0];
            }

            if(file == null) {
               return false;
            }

            // This branch opens with type 1, while the dialog branch passes the type the user
            // selected.
            new AppState(this.app).openFile(file, this.app.getOwnerWindow(), 1);
            return p.equalsIgnoreCase(file.getPath());
         }

         OpenFileDialog dialog = new OpenFileDialog(this.app, this.app.getOwnerWindow());
         dialog.setPathText(target.getParent());
         dialog.setFileName(target.getName());
         dialog.selectFilter(null);
         dialog.setSingleSelect(true);
         dialog.show();
         File selected = dialog.getSelectedFile();
         dialog.dispose();
         if(selected == null) {
            return false;
         }

         new AppState(this.app).openFile(selected, this.app.getOwnerWindow(), dialog.getSelectedType());
         return p.equalsIgnoreCase(selected.getPath());
      } else {
         return false;
      }
   }

   /**
    * Integer.MIN_VALUE means the empty binder. An id with bit 29 (0x20000000) is searched as its
    * low 28 bits and yields the match's origin: 0x20000005 finds the binder with flags 5 and
    * returns its getOrigin(). Without a hit in the open list, the named table is searched by the
    * unmodified id. With no open binder, the result is null.
    */
   public Binder getFromId(int id) {
      if(id == -2147483648) {
         return this.getEmptyBinder();
      } else {
         if(this.binders != null) {
            int size = this.binders.size();
            if(size != 0) {
               for(int i = 0; i < size; ++i) {
                  int searchId = id;
                  boolean temp = false;
                  if((id & 536870912) != 0) {
                     searchId = id & 268435455;
                     temp = true;
                  }

                  Binder m = (Binder)this.binders.get(i);
                  if(searchId == m.getFlags()) {
                     return temp?(Binder)m.getOrigin():m;
                  }
               }

               return this.findInNamedById(id);
            }
         }

         return null;
      }
   }

   /**
    * Matches the id exactly against each named binder's flags; returns null when none has it.
    */
   private Binder findInNamedById(int id) {
      Iterator iter = this.namedBinders.values().iterator();
      Binder m = null;

      do {
         if(!iter.hasNext()) {
            return null;
         }

         m = (Binder)iter.next();
      } while(m.getFlags() != id);

      return m;
   }

   /**
    * An empty name means the current binder's path. The result is the part after the last '/' or
    * platform separator, or "" for null or empty input.
    */
   public String normalizeFileName(String name) {
      String fn = "".equals(name)?this.current.getPath():name;
      if(fn != null && fn.length() != 0) {
         int pos = Math.max(fn.lastIndexOf("/"), fn.lastIndexOf(File.separator));
         return pos < 0?fn:fn.substring(pos + 1);
      } else {
         return "";
      }
   }

   /**
    * Returns the leaf name without its extension, but keeps an extension that parses as an int.
    * "a/b/report.eio" gives "report", and "a/b/v1.2" gives "v1.2" because "2" parses. For
    * "dir.x/file" the dot lies before the last separator, so the whole leaf "file" is returned. A
    * dot at index 0 is not treated as an extension.
    */
   public static String stripExtension(String name) {
      int lastSep = Math.max(name.lastIndexOf("/"), name.lastIndexOf(File.separator));
      int dot = name.lastIndexOf(46);
      int numeric = -1;
      if(dot > 0) {
         String tail = name.substring(dot + 1);

         try {
            Integer.parseInt(tail);
         } catch (NumberFormatException e) {
            numeric = name.lastIndexOf(46);
         }
      }

      return name.substring(lastSep + 1, numeric <= lastSep?name.length():numeric);
   }

   /**
    * Takes the file's canonical path, or its first registered alias if it has one. Returns true
    * when name equals it ignoring case or when no open binder has that path, and false when
    * another binder holds it or the path is empty.
    */
   public boolean isSameName(String name, File file) {
      String fn = DocumentFileKit.canonicalPathOf(file);
      if(fn != null && fn.length() != 0) {
         String[] aliases = ArrayRegistry.defaultInstance.getStringArray(DocumentFileKit.canonicalPathOf(file));
         if(aliases != null && aliases.length > 0) {
            fn = aliases[0];
         }

         String fn1 = fn;
         if(name != null && name.length() != 0 && name.equalsIgnoreCase(fn)) {
            return true;
         }

         if(this.findBinder(fn1) == null) {
            return true;
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * Reserved ids are checked before registered ones; returns -1 for a null or unknown name.
    */
   public int getIdOf(String name) {
      if(name == null) {
         return -1;
      } else {
         Object id = reservedIds == null?null:(Integer)reservedIds.get(name);
         if(id == null) {
            id = nameIds.get(name);
         }

         return id == null?-1:((Integer)id).intValue();
      }
   }

   /**
    * Makes sure the default template folder exists and, when Normal.eit is missing there, seeds it
    * from the template folder. The folder path is returned even if no seed file was found.
    */
   public String getDefaultTemplateDir() {
      String dir = AppPaths.getPath(4) + File.separator + "DefaultTemplate";
      if(!(new File(dir)).exists()) {
         DocumentFileKit.ensureDirectory(dir);
      }

      String dest = dir + File.separator + "Normal.eit";
      File src = new File(dest);
      if(!src.exists()) {
         this.copyDefaultTemplate(src);
      }

      return dir;
   }

   /**
    * Loads the default Normal.eit. When loading returns null or throws, the file is seeded again
    * from the template folder and loaded once more. The finally block runs on both paths,
    * including the return inside catch, and drops the named binders.
    */
   public Binder loadNormalTemplate() {
      String path = this.getDefaultTemplateDir() + File.separator + "Normal.eit";
      File src = new File(path);

      Binder binder;
      try {
         binder = AppState.loadBinder(this.app, DocumentFileKit.canonicalPathOf(src), false);
         if(null == binder) {
            this.copyDefaultTemplate(src);
            binder = AppState.loadBinder(this.app, DocumentFileKit.canonicalPathOf(src), false);
         }
      } catch (Throwable e) {
         this.copyDefaultTemplate(src);
         return AppState.loadBinder(this.app, DocumentFileKit.canonicalPathOf(src), false);
      } finally {
         this.releaseLast();
      }

      return binder;
   }

   /**
    * Overwrites src only when the template folder has a Normal.eit, and touches src afterwards.
    */
   private void copyDefaultTemplate(File src) {
      File temp = new File(this.app.getOptions().getTemplateFolder() + File.separatorChar + "Normal.eit");
      if(temp.exists()) {
         AppState.copyFile(temp, src, 0, -1L);
         FileUtils.touch(src.getPath());
      }

   }

   public String getPathFor(int tab) {
      return AppPaths.getPath(tab);
   }

   /**
    * Kind 0 is loaded as a binder and copied into the default binder through activate. Kinds 1 to
    * 4 go to the file service, with errors printed. Any other kind is ignored.
    */
   public void openPathOrFile(String path) {
      switch(DocTypeUtils.getFileKind(path)) {
      case 0: {
         Binder binder = AppState.loadBinder(this.app, path, true);
         this.releaseLast();
         if(binder != null) {
            activate(binder);
         }
         break;
      }
      case 1:
      case 2:
      case 3:
      case 4:
         try {
            this.app.fileService.openFile(new File(path));
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      default:
         break;
      }

   }

   /**
    * Copies every part of the binder into the window manager's default binder.
    */
   public static void activate(Binder binder) {
      activateWith(binder, binder.getApp().getWindowManager().defaultBinder);
   }

   /**
    * These wrappers fill in defaults in turn: all types (kind -1), no sheet position, clip true,
    * no title, and finally internal false.
    */
   public static int activateWith(Binder binder, Binder cur) {
      return activateWithSheet(binder, cur, -1, -1);
   }

   public static int activateWithSheet(Binder binder, Binder cur, int kind, int sheetModel) {
      return copyBinderRange(binder, cur, kind, sheetModel, true, (String)null);
   }

   public static int copyBinderRange(Binder binder, Binder cur, int kind, int sheetModel, boolean clip, String sheetTitle) {
      return copyBinderRangeEx(binder, cur, kind, sheetModel, clip, sheetTitle, false);
   }

   /**
    * Copies parts and sheets of srcBinder into cur and returns the new id of the last part
    * handled. It returns -1 when either binder is null, the source edit cannot commit, the
    * security prompt is declined or nothing was copied. kind -1 copies all part types; any other
    * value copies only that type. clip controls whether views are added and laid out, targetName
    * retitles the copied parts and the target sheet view, and internal is passed on to addView.
    */
   public static int copyBinderRangeEx(Binder srcBinder, Binder cur, int kind, int sheetModel, boolean clip, String targetName, boolean internal) {
      if(srcBinder != null && cur != null) {
         boolean secured = false;
         Vector sheets = null;
         SpreadsheetView model = srcBinder.getActiveSheet();
         // An edit still open in the source's active sheet must commit before the source data is
         // read.
         if(model != null && !model.commitEdit(true)) {
            return -1;
         }

         // secured is false only when the target is in mode 1 and the source's security level is
         // 1; otherwise the prompt and the hidden-sheet filter below may apply.
         if(cur.getMode() != 1 || srcBinder.getSettings().getSecurityLevel() != 1) {
            secured = true;
         }

         boolean embedded = cur.isEmbedded();
         int copied = 0;
         // A remembered answer replaces the prompt. The prompt itself is skipped for embedded
         // targets and for security level 0.
         if(checkedFlag) {
            if(!checkedResult) {
               return -1;
            }
         } else if(!embedded && srcBinder.getSettings().getSecurityLevel() != 0 && secured) {
            OpenChecker checker = new OpenChecker(srcBinder.getApp().getOwnerWindow(), true);
            boolean confirmed = checker.confirm();
            if(checker.isRemembered()) {
               checkedFlag = true;
               if(confirmed) {
                  checkedResult = true;
               } else {
                  checkedResult = false;
               }
            }

            if(!confirmed) {
               return -1;
            }
         }

         AppState state = cur.getSettings();
         // The recording state is saved here, switched off before the copy work and set back near
         // the end.
         boolean recording = state.isRecording();
         int added = 0;
         Vector parts = srcBinder.collectCells();
         int count = parts == null?0:parts.size();
         Vector allSheets = null;
         if(model != null) {
            allSheets = model.getSheets();
            if(allSheets != null && allSheets.size() > 0) {
               sheets = (Vector)model.getSheets().clone();
            }
         }

         int lastId = -1;
         // First pass, ids only: each selected part's type is mapped to cur's local type, cur
         // supplies a new part, and the pair (old id, new id) is inserted so the list stays sorted
         // by old id. part.size() serves as the part id throughout.
         pendingPairs = new ArrayList();

         for(int i = 0; i < count; ++i) {
            DoorData part = (DoorData)parts.get(i);
            int id = part.size();
            int type = part.getDoorType();
            if(kind == -1 || type == kind) {
               int newType = ComponentFactory.getLocalType(cur, ComponentFactory.getGlobalType(srcBinder, type), true);
               DoorData newPart = cur.getObject(newType);
               int newId = newPart.size();
               // Worked insertion: with pairs [3,10,8,11] and old id 5, the search misses with -2,
               // encodeIndex gives slot 2, and a new id 12 makes the list [3,10,5,12,8,11]. An old
               // id already present returns its even slot, and the new pair goes in front of the
               // existing one.
               int pos = encodeIndex(binarySearchList(pendingPairs, part.size()));
               ++added;
               ++copied;
               pendingPairs.add(pos, Integer.valueOf(part.size()));
               pendingPairs.add(pos + 1, Integer.valueOf(newPart.size()));
               // The source part's extra names, keyed by its id string (and by id + "01" when the
               // new type is 1), are copied under the new id.
               Hashtable names = ((WorkbookDocument)srcBinder).getExtraMap(false);
               if(names != null) {
                  Hashtable target = ((WorkbookDocument)cur).getExtraMap(true);
                  String tabName = (String)names.get(String.valueOf(id));
                  if(tabName != null) {
                     target.put(String.valueOf(newId), tabName);
                  }

                  if(newType == 1) {
                     String subName = (String)names.get(id + "01");
                     if(subName != null) {
                        target.put(newId + "01", subName);
                     }
                  }
               }
            }
         }

         SpreadsheetView targetView = cur.getActiveSheet();
         if(targetView != null) {
            // For a non-embedded target, the insertion position is the target's active sheet
            // index, which overrides the caller's sheetModel.
            sheetModel = embedded?sheetModel:targetView.getActiveIndex();
         }

         // With tracking and recording on, the source file is copied into the import folder under
         // the first base name + n + ".imp" whose length is 0. A missing file has length 0, so
         // after Book0.imp and Book1.imp it writes Book2.imp.
         if(!embedded && state.isTracking() && recording) {
            String srcPath = srcBinder.getPath();
            File srcFile = new File(srcPath);
            String tempName = cur.getBaseName();
            int n = 0;

            File impFile;
            for(impFile = new File(AppState.importDir + File.separatorChar + tempName + n + ".imp"); impFile.length() > 0L; impFile = new File(AppState.importDir + File.separatorChar + tempName + n + ".imp")) {
               ++n;
            }

            AppState.copyFile(srcFile, impFile, 0, -1L);
         }

         state.setRecording(false);
         int[] data = null;
         // Sheets are copied when the source has an active sheet and either all parts or type-0
         // parts are requested, or its model has objects or links. A missing target view is
         // created by reflection.
         if(model != null && (kind == 0 || kind == -1 || model.getObjects() != null || model.getLinks() != null)) {
            if(targetView == null) {
               targetView = (SpreadsheetView)ReflectUtil.newInstanceWithArgs("emo.spreadsheet.CellEditor2", cur);
            }

            // For secured copies from a source with a nonzero security level, hidden sheets are
            // taken out of the cloned sheet list.
            if(secured && srcBinder.getSettings().getSecurityLevel() != 0) {
               int size = sheets == null?0:sheets.size();

               for(int j = 0; j < size; ++j) {
                  Sheet s = (Sheet)allSheets.get(j);
                  if(s.isHidden()) {
                     sheets.remove(s);
                  }
               }
            }

            if(sheets != null && sheets.size() > 0) {
               // A shortened list is copied as it is; an unfiltered one is copied from the model's
               // own list. data receives the sheet id mapping used by the remapping steps, and
               // data[1] picks the sheet to show.
               if(sheets.size() != allSheets.size()) {
                  data = model.copySheets(sheets, targetView, sheetModel);
               } else {
                  data = model.copySheets(model.getSheets(), targetView, sheetModel);
               }

               if(targetName != null) {
                  targetView.setTitle(targetName);
               }

               ++copied;
            }
         }

         int size = pendingPairs.size();

         // Second pass over the pairs: the linked door and the part move into cur under their new
         // ids. The copy gets the title and, in cell (0,249), the source path; cell (0,0) is
         // cleared when clip is false. Attributes are copied for types 1, 2 and 3. Types 1 and 3
         // also hand their navigation document to the new part and copy the extra data, and a type
         // 3 part switches a mode-0 target to mode 1.
         for(int i = 0; i < size; i += 2) {
            DoorData part = srcBinder.getObject(((Integer)pendingPairs.get(i)).intValue());
            int type = part.getDoorType();
            DoorData linked = part.getLinkedDoor();
            DoorData newPart = cur.getObject(((Integer)pendingPairs.get(i + 1)).intValue());
            if((type == 1 || type == 3) && part instanceof DelegatingTable) {
               ((DelegatingTable)newPart).dirty = true;
            }

            DoorData newLinked = newPart.getLinkedDoor();
            linked.changeSheet(newLinked.size(), cur);
            part.changeSheet(newPart.size(), cur);
            newPart.setTitle(targetName);
            if(!clip) {
               newPart.setValue(0, 0, null);
            }

            newPart.setValue(0, 249, srcBinder.getPath());
            ObjectRenderUtil.update(newLinked);
            ShapeAnimationUtil.update(newLinked);
            if(type != 1 && type != 3) {
               if(type == 2) {
                  BitMaskUtil.copyAttributes(part, newPart);
               }
            } else {
               BitMaskUtil.copyAttributes(part, newPart);
               DocumentModel doc = EditorHelper.getNavigationService().detach(part);
               if(doc != null) {
                  EditorHelper.getNavigationService().remove(part);
                  doc.setOwner(newPart);
                  EditorHelper.getNavigationService().attach(doc, newPart);
                  TrackUtils.refresh(doc);
               }

               newPart.setExtra(part.getExtra());
               if(type == 3 && cur.getMode() == 0) {
                  cur.setMode(1);
               }
            }

            if(!embedded && clip) {
               cur.getApp().getViewBuilder().addView(cur, newPart, internal);
            }

            // Since the pairs are sorted by old id, lastId ends as the new id paired with the
            // highest old id.
            lastId = newPart.size();
         }

         // The pairs are flattened into ids in the alternating, sorted layout that
         // binarySearchPair expects, and views and the target sheet are remapped with both
         // mappings.
         int pairCount = pendingPairs.size();
         int[] ids = null;
         if(pairCount > 0) {
            ids = new int[pairCount];

            for(int i = 0; i < pairCount; ++i) {
               ids[i] = ((Integer)pendingPairs.get(i)).intValue();
            }

            relinkViews(srcBinder, cur, data, ids);
            SpreadsheetView view = cur.getActiveSheet();
            if(view != null) {
               view.remapIds(data, ids);
            }
         }

         // Clearing and nulling the static list makes mapPendingId return ids unchanged again.
         pendingPairs.clear();
         pendingPairs = null;
         // copied counts each part, plus one for a sheet copy, so copying sheets alone still
         // succeeds.
         if(copied == 0) {
            return -1;
         }

         if(!embedded && clip) {
            cur.getApp().getViewBuilder().layoutViews(cur, added);
         }

         // Links and the link tracker are remapped with the sheet mapping and the part pairs,
         // either of which may be null.
         LinkUtil.remapLinks(srcBinder, cur, data, ids);
         EditorHelper.getLinkTracker().remap(srcBinder, cur, data, ids);
         if(targetView != null) {
            Vector newSheets = targetView.getSheets();
            // A target view left without sheets is told that the source path was renamed to the
            // target path.
            if(newSheets == null || newSheets.size() == 0) {
               targetView.onRenamed(srcBinder.getPath(), cur.getPath());
            }

            if(data != null && data.length >= 2) {
               cur.getApp().getViewBuilder().showSheet(cur, targetView.getSheetByIndex(data[1]));
            }
         }

         state.setRecording(recording);
         // For a non-embedded, tracked target, each value in row 6 of object 600001 is written
         // back through setValue, last column first; both returns give lastId.
         if(!embedded && state.isTracking()) {
            DoorData info = cur.getObject(600001);
            int row = 6;

            for(int j = info.getRowLength(row) - 1; j >= 0; --j) {
               info.setValue(row, j, info.getValue(row, j));
            }

            return lastId;
         }

         return lastId;
      } else {
         return -1;
      }
   }

   /**
    * Linear scan of the even slots while a copy runs. Returns id itself when no copy is running or
    * id is not mapped.
    */
   public int mapPendingId(int id) {
      if(pendingPairs != null) {
         int size = pendingPairs.size();

         for(int i = 0; i < size; i += 2) {
            if(((Integer)pendingPairs.get(i)).intValue() == id) {
               return ((Integer)pendingPairs.get(i + 1)).intValue();
            }
         }

         return id;
      } else {
         return id;
      }
   }

   /**
    * Maps binderA's view entries into binderB. Take each A entry whose key[2] is found in the idB
    * pairs and whose key[3] is positive. Every B entry that has the paired id in key[2] and no
    * key[3] of its own then takes key[3] mapped through idA, plus key[4] and key[5] from A. Each B
    * entry scanned is passed to addViewEntry. Nothing happens when idA is null, as when no sheets
    * were copied.
    */
   private static final void relinkViews(Binder binderA, Binder binderB, int[] idA, int[] idB) {
      if(idA != null) {
         Object[][] viewsA = binderA.getExtendedData();
         Object[][] viewsB = binderB.getExtendedData();
         if(viewsA != null && viewsA.length > 0) {
            int i = viewsA.length;

            while(i-- > 0) {
               int[] key = (int[])viewsA[i][0];
               int pairedIdB = key[2];
               // Worked search: with idB {3,10,5,12,8,11} and key 8, the search returns slot 4,
               // and idB[5] = 11 is the paired id.
               int p = binarySearchPair(idB, pairedIdB);
               if(p < 0) {
                  continue;
               }

               pairedIdB = idB[p + 1];
               if(key[3] > 0) {
                  int j = viewsB.length;

                  while(j-- > 0) {
                     Object[] value = viewsB[j];
                     int[] keyB = (int[])value[0];
                     if(keyB[2] == pairedIdB && keyB[3] <= 0) {
                        p = binarySearchPair(idA, key[3]);
                        if(p >= 0) {
                           keyB[3] = idA[p + 1];
                           keyB[4] = key[4];
                           keyB[5] = key[5];
                        }
                     }

                     binderB.getApp().getViewBuilder().addViewEntry(binderB, viewsB, -1, value);
                  }
               }
            }

            return;
         }
      }

   }

   // binary search over the even (key) slots of a key/value pair array
   private static final int binarySearchPair(int[] idB, int key) {
      int low = 0;
      int high = idB.length / 2 - 1;

      while(low <= high) {
         int mid = low + high >> 1;
         int id = idB[mid * 2];
         if(id < key) {
            low = mid + 1;
         } else {
            if(id <= key) {
               return mid * 2;
            }

            high = mid - 1;
         }
      }

      // A miss returns -(insertion pair index + 1), e.g. -2 for insertion before the second pair;
      // encodeIndex turns that into a slot.
      return -(low + 1);
   }

   /**
    * The same search over an ArrayList of Integer pairs, used while the list is being built.
    */
   private static final int binarySearchList(ArrayList pairs, int key) {
      int low = 0;
      int high = pairs.size() / 2 - 1;

      while(low <= high) {
         int mid = low + high >> 1;
         int id = ((Integer)pairs.get(mid * 2)).intValue();
         if(id < key) {
            low = mid + 1;
         } else {
            if(id <= key) {
               return mid * 2;
            }

            high = mid - 1;
         }
      }

      return -(low + 1);
   }

   /**
    * A hit (an even slot) passes through; a miss -(p + 1) becomes slot 2p, so -1 gives 0 and -3
    * gives 4.
    */
   private static final int encodeIndex(int index) {
      return index >= 0?index:(-index - 1) * 2;
   }

   /**
    * Re-adds every extended data entry of the binder as a view entry, last to first.
    */
   public final void finishFormulas(Binder binder) {
      Object[][] table = binder.getExtendedData();
      if(table != null && table.length > 0) {
         int size = table.length;

         while(size-- > 0) {
            Object[] key = table[size];
            this.app.getViewBuilder().addViewEntry(binder, table, -1, key);
         }

      }
   }

   public void onNewSheet(Binder binder, int type) {
   }

   /**
    * Acts only after reserveName has set newlyReserved, and keeps one pair per previous binder.
    * When old is already recorded, it returns before newlyReserved is cleared.
    */
   private void recordPair(Binder old, Binder current) {
      if(this.newlyReserved) {
         this.pairsActive = true;
         if(this.pairList == null) {
            this.pairList = new ArrayList();
         }

         int size = this.pairList.size();

         for(int i = 0; i < size; ++i) {
            Binder[] tmp = (Binder[])this.pairList.get(i);
            if(tmp[0] == old) {
               return;
            }
         }

         this.pairList.add(new Binder[]{old, current});
         this.newlyReserved = false;
      }

   }

   /**
    * Ends a creation: if the current binder is the new half of a recorded pair, the previous
    * binder, when not null, becomes current again and that pair is removed. size is taken before
    * the removal, so the list and pair mode end only on a call that finds the list already empty.
    * With one pair, the first call removes it and a second call clears pairsActive. Then pending
    * names are dropped when pair mode is off, and if the current binder is marked, the marks are
    * cleared on all binders; last, the UI refreshes.
    */
   public void finishPairs() {
      this.pendingCreate = false;
      if(this.pairList != null) {
         int size = this.pairList.size();

         for(int i = 0; i < size; ++i) {
            Binder[] tmp = (Binder[])this.pairList.get(i);
            if(tmp[1] == this.current) {
               Binder old = tmp[0];
               if(old != null) {
                  this.current = old;
               }

               this.pairList.remove(i);
               break;
            }
         }

         if(size == 0) {
            this.pairList = null;
            this.pairsActive = false;
         }
      }

      if(!this.pairsActive) {
         this.pendingNames = null;
      }

      if(this.current != null && this.current.isMarked()) {
         int size = this.binders.size();

         for(int i = 0; i < size; ++i) {
            Binder binder = (Binder)this.binders.get(i);
            if(binder != null) {
               binder.setMarked(false);
            }
         }
      }

      this.app.refreshUI();
   }

   /**
    * Outside pair mode, always returns true and records nothing. In pair mode, a name already
    * pending (exact match) is refused. A new name is recorded, sets newlyReserved for recordPair,
    * and reserves the next id counting down from Integer.MAX_VALUE.
    */
   private boolean reserveName(String name) {
      if(this.pairsActive) {
         if(this.pendingNames == null) {
            this.pendingNames = new ArrayList();
         }

         int m = this.pendingNames.size();

         for(int i = 0; i < m; ++i) {
            String old = (String)this.pendingNames.get(i);
            if(old != null && old.equals(name)) {
               return false;
            }
         }

         this.pendingNames.add(name);
         this.newlyReserved = true;
         if(reservedIds == null) {
            reservedIds = new Hashtable();
         }

         reservedIds.put(name, --this.pendingCounter);
         return true;
      } else {
         return true;
      }
   }

   /**
    * Sets the static opening flag first. Kind 1 prepares the active sheet and marks the binder
    * changed. With keep, only missing property cells are filled; otherwise the user fields are
    * rewritten too. Then the settings reattach, the views show and shell bridge registration is
    * tried, with errors ignored.
    */
   public void openBinder(Binder b, int offset, String title, boolean keep, int kind) {
      AppState.openingFlag = true;
      if(b != null) {
         if(kind == 1) {
            this.prepareSheetView(b);
            b.setChanged(true);
         }

         if(keep) {
            this.saveBinderCopy(b);
         } else {
            this.saveBinder(b);
         }

         b.getSettings().attachTo(b);
         this.app.getViewBuilder().showViews(b, null);
         if(ShellBridge.getInstance() != null) {
            try {
               ShellBridge.register(b);
            } catch (Exception e) {
               ;
            }
         }

      }
   }

   /**
    * Fills missing property defaults, rewrites the user fields and stamps the access time.
    */
   public void saveBinder(Binder vec) {
      this.ensureDocProps(vec);
      this.fillDocProps(vec);
      vec.setAccessTime(System.currentTimeMillis());
   }

   /**
    * Like saveBinder, but the user fields stay as they are.
    */
   private void saveBinderCopy(Binder vec) {
      this.ensureDocProps(vec);
      vec.setAccessTime(System.currentTimeMillis());
   }

   /**
    * Writes a complete set of property cells in row 1 of object 600001. Column 4 gets the fixed
    * label, columns 5 and 6 the same current time in milliseconds, column 18 false, and the user
    * fields are filled. Attributes 2 and 3 get the revision and app name, column 17 is emptied,
    * column 16 gets FALSE and attribute 30 the format version.
    */
   public void initDocProps(Binder vec, boolean temp) {
      vec.setCellData(600001, 1, 4, "万象Office 文件");
      long fmtTime = System.currentTimeMillis();
      vec.setCellData(600001, 1, 5, fmtTime);
      vec.setCellData(600001, 1, 18, false);
      vec.setCellData(600001, 1, 6, fmtTime);
      this.fillDocProps(vec);
      vec.setAttribute(600001, 1, 2, AppInfo.revision);
      vec.setAttribute(600001, 1, 3, AppInfo.appName);
      vec.setCellData(600001, 1, 17, "");
      vec.setCellData(600001, 1, 16, Boolean.FALSE);
      vec.setAttribute(600001, 1, 30, DocDefaults.formatVersion);
      vec.setAccessTime(System.currentTimeMillis());
   }

   /**
    * Column 4 is always rewritten. Columns 5 (together with 18), 6 and 16 are filled only when
    * empty, so the values of an existing document survive.
    */
   void ensureDocProps(Binder binder) {
      binder.setCellData(600001, 1, 4, "万象Office 文件");
      if(binder.getCellData(600001, 1, 5) == null) {
         binder.setCellData(600001, 1, 5, System.currentTimeMillis());
         binder.setCellData(600001, 1, 18, false);
      }

      if(binder.getCellData(600001, 1, 6) == null) {
         binder.setCellData(600001, 1, 6, System.currentTimeMillis());
      }

      if(binder.getCellData(600001, 1, 16) == null) {
         binder.setCellData(600001, 1, 16, Boolean.FALSE);
      }

   }

   /**
    * Clears columns 8, 9, 11 and 13 to 15. Column 10 gets the user, where an attached account's
    * name wins over the options' user name, and column 12 gets the app's string 39.
    */
   private void fillDocProps(Binder binder) {
      binder.setCellData(600001, 1, 8, "");
      binder.setCellData(600001, 1, 9, "");
      String user = this.app.getOptions().getUserName();
      Object info = this.app.getAttribute(AccountInfo.class);
      if(info instanceof AccountInfo) {
         user = ((AccountInfo)info).getName();
      }

      binder.setCellData(600001, 1, 10, user);
      binder.setCellData(600001, 1, 11, "");
      binder.setCellData(600001, 1, 12, this.app.getString(39));
      binder.setCellData(600001, 1, 13, "");
      binder.setCellData(600001, 1, 14, "");
      binder.setCellData(600001, 1, 15, "");
   }

   public void touchTime(Binder binder) {
      binder.setAccessTime(System.currentTimeMillis());
   }

   /**
    * Returns text only when the binder has exactly one extended data entry with key[1] == 1 and
    * the active window's handler is a DocumentHandle. The paragraph with the given style key is
    * looked up in that handle's editor model and returned without its last character; otherwise
    * the result is null.
    */
   private static String getHeadingText(Binder binder, String key, boolean withTag) {
      Object[][] views = binder.getExtendedData();
      if(views != null && views.length == 1 && ((int[])views[0][0])[1] == 1) {
         ActionInfo v = binder.getApp().getActiveWindow();
         if(v != null) {
            CallbackHandler callbackOwner = v.getHandler();
            if(callbackOwner != null && callbackOwner instanceof DocumentHandle) {
               String value = BitMaskUtil.findParagraphText(((DocumentHandle)callbackOwner).getCurrentEditor().getModel(), key, withTag);
               return value != null?value.substring(0, value.length() - 1):value;
            }
         }
      }

      return null;
   }

   /**
    * In official document mode, heading texts found under fixed style keys fill columns 26 to 29,
    * with their label prefix removed whether it ends in an ASCII or a full-width colon. In every
    * mode it then sets column 18 to TRUE, the current time in 6, the user in 17 (account name
    * first) and the app name attribute, and stamps the access time.
    */
   public static void fillSummary(Binder binder) {
      if(binder.getApp().getOptions().isOfficialDocMode()) {
         String title = getHeadingText(binder, "标题 1", false);
         if(title != null) {
            binder.setCellData(600001, 1, 26, title);
         }

         String subject = getHeadingText(binder, "主题词", true);
         if(subject != null) {
            binder.setCellData(600001, 1, 27, subject.replaceFirst("主题词:", "").replaceFirst("主题词：", ""));
         }

         String signer = getHeadingText(binder, "签发人", false);
         if(signer != null) {
            binder.setCellData(600001, 1, 28, signer.replaceFirst("签发人:", "").replaceFirst("签发人：", ""));
         }

         String date = getHeadingText(binder, "签发日期", false);
         if(date != null) {
            binder.setCellData(600001, 1, 29, date.replaceFirst("签发日期:", "").replaceFirst("签发日期：", ""));
         }
      }

      binder.setCellData(600001, 1, 18, Boolean.TRUE);
      binder.setCellData(600001, 1, 6, System.currentTimeMillis());
      String user = binder.getApp().getOptions().getUserName();
      Object info = binder.getApp().getAttribute(AccountInfo.class);
      if(info instanceof AccountInfo) {
         user = ((AccountInfo)info).getName();
      }

      binder.setCellData(600001, 1, 17, user);
      binder.setAttribute(600001, 1, 3, DocMeta.getAppName(binder));
      binder.setAccessTime(System.currentTimeMillis());
   }

   /**
    * A missing or negative revision restarts at 1; otherwise it grows by one. So 4 becomes 5,
    * while Integer.MAX_VALUE wraps to a negative number that the next call turns into 1.
    */
   public void incrementRevision(Binder binder) {
      Object rev = binder.getCellData(600001, 1, 2);
      int num = rev == null?0:((Integer)rev).intValue();
      binder.setCellData(600001, 1, 2, num >= 0?num + 1:1);
   }

   public Binder getLastNamed() {
      return this.lastNamed;
   }

   /**
    * Loads the file, drops the named binders, and picks the main sheet part with toSheet.
    */
   public DoorData openFile(File f) {
      if(f == null) {
         return null;
      } else {
         Binder binder = AppState.loadBinder(this.app, f.getPath(), false);
         this.releaseLast();
         return this.toSheet(binder);
      }
   }

   /**
    * The wanted id comes from the last extended data entry, scanning from the end, whose value key
    * has 0 at indices 6 and 7; it is taken from index 2 of that entry's key. Without extended data
    * the id is 400000, and if no entry qualifies it stays 0. Returns the first part of door type 2
    * with that id, or null.
    */
   private DoorData toSheet(Binder binder) {
      if(binder != null) {
         binder.loadCustomRecords();
         Object[][] it = binder.getExtendedData();
         int id1 = 0;
         if(it != null) {
            int index = it.length;

            while(index-- > 0) {
               int[] key = (int[])it[index][1];
               if(key[6] == 0 && key[7] == 0) {
                  id1 = ((int[])it[index][0])[2];
                  break;
               }
            }
         } else {
            id1 = 400000;
         }

         int[] ids = binder.getAllCellIds();
         if(ids.length > 0) {
            for(int i = 0; i < ids.length; ++i) {
               DoorData part = binder.getObject(ids[i]);
               if(part.getDoorType() == 2 && part.size() == id1) {
                  return part;
               }
            }

            return null;
         }
      }

      return null;
   }

   /**
    * The part's name gives the file, and cell (0,248) the id of the object to fetch from it. That
    * object's (0,249) is cleared before it is returned. Returns null when either value is missing
    * or loading fails.
    */
   public DoorData fromFormula(DoorData f) {
      if(f == null) {
         return null;
      } else {
         Object value = f.getValue(0, 248);
         String fn = f.getName();
         if(value != null && fn != null) {
            Binder binder = AppState.loadBinder(this.app, fn, false);
            if(binder != null) {
               DoorData v = binder.getObject(((Integer)value).intValue());
               if(v != null) {
                  v.setValue(0, 249, null);
               }

               this.releaseLast();
               return v;
            }
         }

         return null;
      }
   }

   /**
    * A null binder releases all named binders; any other is kept under its path and becomes the
    * last one.
    */
   public void setLastNamed(Binder binder) {
      if(binder == null) {
         this.releaseLast();
      } else {
         this.namedBinders.put(binder.getPath(), binder);
         this.lastNamed = binder;
      }

   }

   /**
    * Does nothing while lastNamed is null. Otherwise every key is removed through a snapshot,
    * because removing from a Hashtable while iterating its key set fails fast. The binders are not
    * disposed here.
    */
   public void releaseLast() {
      if(this.lastNamed != null) {
         if(this.namedBinders != null) {
            Vector keys = new Vector();
            Iterator iter = this.namedBinders.keySet().iterator();

            while(iter.hasNext()) {
               keys.add(iter.next());
            }

            int size = this.namedBinders.size();

            for(int i = 0; i < size; ++i) {
               this.removeName(keys.get(i).toString());
            }
         }

         this.removeName(this.lastNamed.getPath());
         this.lastNamed = null;
      }

   }

   public void removeName(String path) {
      this.namedBinders.remove(path);
   }

   /**
    * Reloads the part's owning binder from its own path; does nothing when the part, its binder or
    * the settings are null.
    */
   public void refreshFormula(DoorData f) {
      if(f != null) {
         Binder binder = f.getBinder();
         if(binder != null) {
            AppState state = binder.getSettings();
            if(state != null) {
               state.reload(binder, binder.getPath());
            }
         }

      }
   }

   public void initDefaults() {
      DoorsConfig.initFonts(this.app);
   }

   public Marker getBinderStore() {
      return this.marker;
   }

   public void flushBinders() {
      this.marker.flush();
   }

   public boolean isFeatureOn() {
      return FeatureFlags.isEnabled();
   }

   private void prepareSheetView(Binder binder) {
      binder.getActiveSheet().prepare();
   }

   public static Binder getImpl(Binder origin) {
      return ((WorkbookDocument)origin).getOriginal();
   }

   /**
    * Built once with flags Integer.MIN_VALUE, the id getFromId maps to it.
    */
   public Binder getEmptyBinder() {
      if(this.emptyBinder == null) {
         this.emptyBinder = new WorkbookDocument(this.app);
         this.emptyBinder.setFlags(-2147483648);
      }

      return this.emptyBinder;
   }

   /**
    * A second placeholder with the same flag, kept separate from emptyBinder.
    */
   public Binder getBlankBinder() {
      if(this.emptyBinder2 == null) {
         this.emptyBinder2 = new WorkbookDocument(this.app);
         this.emptyBinder2.setFlags(-2147483648);
      }

      return this.emptyBinder2;
   }

   /**
    * These setters and getData go to the Marker, keyed by binder, kind and id.
    */
   public void setData(int binder, int kind, int id, Object data) {
      this.marker.putObject(binder, kind, id, data);
   }

   public void setInt(int binder, int kind, int id, int data) {
      this.marker.putInt(binder, kind, id, data);
   }

   public void setDouble(int binder, int kind, int id, double data) {
      this.marker.putDouble(binder, kind, id, data);
   }

   public void setBoolean(int binder, int kind, int id, boolean value) {
      this.marker.putBoolean(binder, kind, id, value);
   }

   public Object getData(int binder, int kind, int id) {
      return this.marker.getValue(binder, kind, id);
   }

   /**
    * Passes this as the data, which updateList takes as a read request.
    */
   public Object getDataOr(int binder, int kind, int id, int type) {
      return this.updateList(binder, kind, id, type, this);
   }

   // the stored vector holds key/value pairs; passing this as data reads, null removes
   public Object updateList(int binder, int kind, int id, int type, Object data) {
      // A vector of odd length is treated as empty and, on a write, replaced by a new one. The key
      // is the type boxed as an Integer below 3, else a plugin property for the type. A hit is
      // read, replaced, or removed together with its value; a miss appends key and value. Every
      // write stores the vector back, and the result is null except for a read hit. Example: with
      // [1, A, 2, B] and type 2, data X makes it [1, A, 2, X].
      Object old = this.getData(binder, kind, id);
      Vector v = old instanceof Vector?(Vector)old:null;
      int len = v != null?v.size():0;
      if((len & 1) != 0) {
         len = 0;
      }

      if(len == 0 && data == this) {
         return null;
      } else {
         Object key = type < 3?Integer.valueOf(type):ComponentFactory.getPluginProperty(null, type, 0, null);
         boolean found = false;

         for(int index = 0; index < len; ++index) {
            if(key.equals(v.get(index))) {
               if(data == this) {
                  return v.get(index + 1);
               }

               if(data == null) {
                  v.remove(index + 1);
                  v.remove(index);
               } else {
                  v.set(index + 1, data);
               }

               found = true;
               break;
            }

            // Together with the loop's own increment this steps two slots, so only key slots are
            // compared.
            ++index;
         }

         if(data != this) {
            if(!found) {
               // Removing a key that is not there writes nothing.
               if(data == null) {
                  return null;
               }

               if(len == 0) {
                  v = new Vector();
               }

               v.add(key);
               v.add(data);
            }

            this.setData(binder, kind, id, v);
         }

         return null;
      }
   }

   /**
    * synchronized, so clipCounter increments are not lost between threads. The flags are the
    * counter with bit 28 set (the third clip gets 2 | 268435456 = 268435458), which keeps the
    * binder out of getVisibleBinders; it is not put in the open list either.
    */
   public synchronized Binder newClipBinder() {
      Binder binder = new WorkbookDocument(this.app, "ClipItem");
      binder.setFlags(this.clipCounter++ | 268435456);
      binder.getEditSupport().reset();
      return binder;
   }

   /**
    * The temp file for baseType is loaded as a template when it holds more than 20 bytes.
    * Otherwise baseType -1 gives a sheet document and any other value a fresh document; only that
    * last branch refreshes commands 1064960 and fires event 247.
    */
   @Override
   public Binder newFromTemplate(int baseType) {
      AppState.prepareTemplate(this.getDefaultTemplateDir() + File.separator + "Normal.eit");
      File firstSheet = AppState.newTempFile(this.app, baseType);
      AppState state = new AppState(this.app);
      if(firstSheet.length() > 20L) {
         return state.loadTemplate(firstSheet, baseType, AppState.getTemplatePath());
      }

      if(baseType == -1) {
         return state.createSheetDocument(firstSheet);
      }

      Binder binder = state.createDocument(firstSheet, baseType);
      this.app.getCommands().refresh(1064960);
      this.app.fireEvent(247, binder, null);
      return binder;
   }

   @Override
   public Binder openTemplate(String file) {
      File tmp = AppState.newTempFile(this.app, 3);
      AppState state = new AppState(this.app);
      File template = DocumentFileKit.canonicalFileOf(file);
      if(template.exists()) {
         AppState.copyFile(template, tmp, 0, template.length());
         Binder binder = state.loadTemplate(tmp, 3, AppState.getTemplatePath());
         this.app.fireEvent(247, binder, null);
         return binder;
      } else {
         return null;
      }
   }

   @Override
   public Binder openTemplateAs(String file, int kind) {
      AppState state = new AppState(this.app);
      File tmp = AppState.newTempFileEx(this.app, kind, false, true);
      File template = DocumentFileKit.canonicalFileOf(file);
      if(template.exists()) {
         AppState.copyFile(template, tmp, 0, template.length());
         Binder binder = state.loadTemplateEx(tmp, kind, AppState.getTemplatePath(), true);
         this.app.fireEvent(247, binder, null);
         return binder;
      } else {
         return null;
      }
   }

   @Override
   public Binder newFromMsTemplate(int type) {
      String name = "MsNormal.eit";
      switch(type) {
      case 0:
         name = "MsSpreadsheet.eit";
         break;
      case 2:
         name = "MsPresentation.eit";
         break;
      default:
         break;
      }

      String path = AppPaths.getUserDir() + File.separator + "DefaultTemplate" + File.separator + name;
      AppState.prepareTemplate(path);
      File tmp = new File(path);
      AppState state = new AppState(this.app);
      File file = AppState.newTempFileEx(this.app, type, false, true);
      AppState.copyFile(tmp, file, 0, -1L);
      Binder binder = state.loadMsTemplate(file, type, DocumentFileKit.canonicalPathOf(tmp), true, true);
      this.app.getCommands().refresh(1064960);
      this.app.fireEvent(3863, binder, null);
      this.app.fireEvent(247, binder, null);
      return binder;
   }

   @Override
   public Binder newNamed(String scheme, int flag) {
      AppState.prepareTemplate(this.getDefaultTemplateDir() + File.separator + "Normal.eit");
      String docDir = this.app.getOptions().getDocumentDir();
      File tmp = null;
      String path = docDir + File.separator + scheme;
      if(path.lastIndexOf(46) == -1) {
         path = path + ".eio";
      }

      File firstSheet = new File(path);
      String unused = "";
      String save = "";
      if(flag >= -1) {
         String template = this.getDefaultTemplateDir();
         File dir = new File(template);
         if(!dir.exists() && !dir.isDirectory()) {
            DocumentFileKit.ensureDirectory(template);
         }

         if(flag != 0 && flag != 3 && flag != -1) {
            if(flag == 1) {
               save = template + File.separator + "Normal.eit";
               tmp = new File(save);
               if(!tmp.exists()) {
                  save = AppPaths.getPath(7) + File.separator + "System" + File.separator + "Normal";
                  tmp = new File(save);
               }
            } else if(flag == 2) {
               save = template + File.separator + "PGNormal.eit";
               tmp = new File(save);
            }
         } else {
            save = template + File.separator + "SSNormal.eit";
            tmp = new File(save);
         }

         if(tmp != null && tmp.length() > 20L) {
            AppState.copyFile(tmp, firstSheet, 0, -1L);
         }
      }

      AppState state = new AppState(this.app);
      Binder binder;
      if(firstSheet.length() > 20L) {
         binder = state.loadTemplate(firstSheet, flag | 0x40, save);
      } else if(flag != -1 && flag != 3) {
         binder = state.createDocument(firstSheet, flag);
      } else {
         binder = state.createSheetDocument(firstSheet);
      }

      this.app.fireEvent(247, binder, null);
      return binder;
   }

   @Override
   public void closeAll() {
      Vector visible = this.getVisibleBinders();
      int size = visible.size();

      for(int i = 0; i < size; ++i) {
         this.app.closeDocument(visible.get(i), false, false);
      }

   }

   @Override
   public Binder openBytes(byte[] body, String fileName) throws IOException {
      if(body != null && fileName != null && fileName.length() != 0 && AppState.openBytes(this.app, body, fileName)) {
         if(FileUtils.getFormat(body) == 2 && !fileName.toLowerCase().endsWith(".eio")) {
            fileName = fileName + ".eio";
         }

         Binder binder = this.findBinder(fileName);
         if(binder != null) {
            return binder;
         }
      }

      return null;
   }

   @Override
   public Binder getActive() {
      return this.getCurrent();
   }

   @Override
   public String getActiveName() {
      Binder binder = this.getCurrent();
      return binder != null?binder.getPath():null;
   }

   @Override
   public Binder[] getAll() {
      Vector visible = this.getVisibleBinders();
      int size = visible.size();
      Binder[] collections = new Binder[size];

      for(int i = 0; i < size; ++i) {
         collections[i] = (Binder)visible.get(i);
      }

      return collections;
   }

   @Override
   public int getCount() {
      return this.getVisibleBinders().size();
   }

   public Binder findByPath(String path) {
      return this.find(path, false);
   }

   @Override
   public Binder find(String p, boolean pathOnly) {
      if(p == null) {
         return null;
      } else if(Math.max(p.lastIndexOf(47), p.lastIndexOf(File.separatorChar)) > 0) {
         this.releaseLast();
         Binder found = this.findBinder(p);
         if(found == null) {
            return null;
         } else {
            AppState state = found.getSettings();
            if(state != null) {
               String source = state.getSourcePath();
               if(source != null && DocumentFileKit.canonicalFileOf(source).getParent().equals(DocumentFileKit.canonicalFileOf(p).getParent())) {
                  return found;
               }
            }

            return null;
         }
      } else {
         return this.findBinder(p, pathOnly);
      }
   }

   @Override
   public byte[] toBytes(Workbook2 workbook) throws IOException {
      Binder binder = (Binder)workbook;
      return binder != null?binder.getSettings().toBytes(binder):null;
   }

   @Override
   public byte[] export(Workbook2 workbook, int m) throws IOException {
      Binder binder = (Binder)workbook;
      if(m == 0) {
         return this.toBytes(binder);
      } else {
         String mainStr = "";
         String fileDir = AppPaths.getPath(6) + File.separatorChar + "$$" + binder.getBaseName();
         CallbackHandler handler = this.app.getHandler();
         Object temp = null;
         int type = -1;
         File file = null;
         if(handler.queryValue(3, null) instanceof ObjectMediatorHub) {
            temp = binder.getActiveSheet();
            type = 0;
         } else if(handler instanceof DocumentHandle) {
            temp = ((DocumentHandle)handler).getMainEditor().getModel();
            type = 1;
         } else if(this.app.getAppType() == 2) {
            temp = handler.queryValue(46, null);
            type = 2;
         }

         if(m == 1) {
            if(type == 0) {
               mainStr = ".xls";
            } else if(type == 1) {
               mainStr = ".doc";
            } else if(type == 2) {
               mainStr = ".ppt";
            }
         } else if(m == 6) {
            if(type == 0) {
               mainStr = ".xlsx";
            } else if(type == 1) {
               mainStr = ".docx";
            } else if(type == 2) {
               mainStr = ".pptx";
            }
         } else if(m == 2) {
            mainStr = ".pdf";
         } else if(m == 3) {
            mainStr = ".uof";
         } else if(m == 4) {
            mainStr = ".rtf";
         } else if(m == 7) {
            if(type == 0) {
               mainStr = ".uos";
            } else if(type == 1) {
               mainStr = ".uot";
            } else if(type == 2) {
               mainStr = ".uop";
            }
         } else if(m == 8) {
            mainStr = ".ofd";
         } else if(m == 9) {
            mainStr = ".xml";
         }

         if(temp != null && mainStr.length() > 0) {
            file = new File(fileDir.concat(mainStr));
            this.app.fileService.writeObject(temp, file, 1);
         } else if(m == 5) {
            if(temp != null && temp instanceof DocumentModel) {
               DocumentModel model = (DocumentModel)temp;
               String text = model.getString(0L, model.getAreaLength(0L));
               file = new File(fileDir.concat(".txt"));
               TextEncodingDialog.writeText(file.getPath(), text);
            }
         } else if(m == 2) {
            String source = workbook.getPath();
            file = new File(source);
         } else if(m == 8) {
            String target = fileDir.concat(mainStr);
            file = new File(target);

            try {
               workbook.exportTo(target);
            } catch (Exception e) {
               ErrorLog.log(e);
            }
         } else if(m == 9) {
            String target = fileDir.concat(".xml");
            file = new File(target);

            try {
               workbook.exportTo(target);
            } catch (Exception e) {
               ErrorLog.log(e);
            }
         }

         // The whole file is read into one array sized by its length, and the file is deleted in
         // finally whether or not reading worked; an IOException gives null.
         if(file != null && file.exists()) {
            FileInputStream in = null;
            byte[] body;

            try {
               in = new FileInputStream(file);
               body = new byte[(int)file.length()];
               in.read(body);
            } catch (IOException e) {
               ErrorLog.log(e);
               return null;
            } finally {
               if(in != null) {
                  try {
                     in.close();
                  } catch (IOException e) {
                     ;
                  }
               }

               file.delete();
            }

            return body;
         } else {
            return null;
         }
      }
   }

   /**
    * Same content and extension choice as export, but the file is kept and its canonical path
    * returned. m 0 uses the settings' own path. m 9 has no branch here and gives null, as does any
    * mode that writes no file.
    */
   public String exportPath(Workbook2 workbook, int m) throws IOException {
      if(workbook == null) {
         return null;
      } else {
         Binder binder = (Binder)workbook;
         if(m == 0) {
            return binder.getSettings().toPath(binder);
         } else {
            String mainStr = "";
            String fileDir = AppPaths.getPath(6) + File.separatorChar + "$$" + binder.getBaseName();
            CallbackHandler handler = this.app.getHandler();
            Object temp = null;
            int type = -1;
            File file = null;
            if(handler.queryValue(3, null) instanceof ObjectMediatorHub) {
               temp = binder.getActiveSheet();
               type = 0;
            } else if(handler instanceof DocumentHandle) {
               temp = ((DocumentHandle)handler).getMainEditor().getModel();
               type = 1;
            } else if(this.app.getAppType() == 2) {
               temp = handler.queryValue(46, null);
               type = 2;
            }

            if(m == 1) {
               if(type == 0) {
                  mainStr = ".xls";
               } else if(type == 1) {
                  mainStr = ".doc";
               } else if(type == 2) {
                  mainStr = ".ppt";
               }
            } else if(m == 6) {
               if(type == 0) {
                  mainStr = ".xlsx";
               } else if(type == 1) {
                  mainStr = ".docx";
               } else if(type == 2) {
                  mainStr = ".pptx";
               }
            } else if(m == 2) {
               mainStr = ".pdf";
            } else if(m == 3) {
               mainStr = ".uof";
            } else if(m == 4) {
               mainStr = ".rtf";
            } else if(m == 7) {
               if(type == 0) {
                  mainStr = ".uos";
               } else if(type == 1) {
                  mainStr = ".uot";
               } else if(type == 2) {
                  mainStr = ".uop";
               }
            } else if(m == 8) {
               mainStr = ".ofd";
            }

            if(temp != null && mainStr.length() > 0) {
               file = new File(fileDir.concat(mainStr));
               this.app.fileService.writeObject(temp, file, 1);
            } else if(m == 5) {
               if(temp != null && temp instanceof DocumentModel) {
                  DocumentModel model = (DocumentModel)temp;
                  String text = model.getString(0L, model.getAreaLength(0L));
                  file = new File(fileDir.concat(".txt"));
                  TextEncodingDialog.writeText(file.getPath(), text);
               }
            } else if(m == 2) {
               String source = workbook.getPath();
               file = new File(source);
            } else if(m == 8) {
               String target = fileDir.concat(mainStr);
               file = new File(target);

               try {
                  workbook.exportTo(target);
               } catch (Exception e) {
                  ErrorLog.log(e);
               }
            }

            return file != null && file.exists()?file.getCanonicalPath():null;
         }
      }
   }

   @Override
   public void setLocked(boolean lock) {
      this.setBoolean(0, 31, 9, lock);
   }

   @Override
   public Binder open(String path, int saveState, int count) throws ApiException, IOException {
      if(path == null) {
         return null;
      } else {
         boolean silent = MessageBox.isSilent();
         MessageBox.setSilent(true);
         this.app.putProperty(this.app.getHost(), null);

         try {
            if(this.app.fileService.open(path, saveState, count, null, true) != null) {
               WorkbookDocument opened = this.takeFromSession();
               if(opened != null) {
                  return opened;
               }

               Binder active = this.getActive();
               if(active != null) {
                  String check = active.getSettings().getSourcePath();
                  if(check != null && check.equals(DocumentFileKit.canonicalPathOf(DocumentFileKit.canonicalFileOf(path)))) {
                     return active;
                  }
               }

               return null;
            }

            WorkbookDocument binder = this.takeFromSession();
            if(binder != null) {
               return binder;
            }

            return this.getActive();
         } finally {
            MessageBox.setSilent(silent);
         }
      }
   }

   /**
    * Reads the slot keyed by the host and empties it, so one session binder is handed out once.
    */
   private WorkbookDocument takeFromSession() {
      Object source = this.app.getAttribute(this.app.getHost());
      if(source instanceof WorkbookDocument) {
         this.app.putProperty(this.app.getHost(), null);
         return (WorkbookDocument)source;
      } else {
         return null;
      }
   }

   @Override
   public int importBytes(byte[] body, int assign, String fileName) throws IOException {
      if(body != null) {
         if(fileName == null || fileName.length() == 0) {
            fileName = ".eio";
         }

         int index = fileName.lastIndexOf(46);
         String suffix = index < 0?fileName:fileName.substring(index + 1);
         int t = 1;
         String temp = AppPaths.getPath(0) + File.separatorChar + "集成文件";

         String target;
         for(target = temp + t + '.' + suffix; this.findBinder(target) != null || (new File(target)).exists(); target = temp + ++t + '.' + suffix) {
            ;
         }

         return AppState.openBytes(this.app, body, target)?1:0;
      } else {
         return 0;
      }
   }

   @Override
   public byte[] convert(byte[] body, int fileType, int m) throws IOException {
      return this.export(AppState.loadBytes(this.app, body, "temp" + System.currentTimeMillis()), m);
   }

   @Override
   public void closeWindows() throws ApiException, IOException {
      this.app.getWindowManager().closeAll();
   }

   /**
    * Makes sure the presets exist, then adopts any of the four arrays in row 11 of object 600001
    * that is longer than the current one: A and B as clones, C and D as given, D after stripCodes.
    * Because the presets are static, this affects every document that uses them.
    */
   public void loadPresets(Binder binder) {
      initPresets();
      int key = 600001;
      DoorData view = binder.getObject(600001);
      if(view != null) {
         int[] vc = (int[])view.getValue(11, 0);
         int[] dhc = (int[])view.getValue(11, 1);
         int[] fvc = (int[])view.getValue(11, 2);
         int[] fnt = (int[])view.getValue(11, 3);
         if(vc != null && vc.length > presetA.length) {
            presetA = (int[])vc.clone();
         }

         if(dhc != null && dhc.length > presetB.length) {
            presetB = (int[])dhc.clone();
         }

         if(fvc != null && fvc.length > presetC.length) {
            presetC = fvc;
         }

         if(fnt != null && fnt.length > presetD.length) {
            this.stripCodes(fnt);
            presetD = fnt;
         }

      }
   }

   /**
    * Creates object 600001 when missing and writes the four current preset arrays into row 11,
    * columns 0 to 3.
    */
   public void savePresets(Binder binder) {
      initPresets();
      int key = 600001;
      DoorData view = binder.getObject(600001);
      if(view == null) {
         view = binder.createObject(600001);
      }

      view.setValue(11, 0, presetA);
      view.setValue(11, 1, presetB);
      view.setValue(11, 2, presetC);
      view.setValue(11, 3, presetD);
   }

   /**
    * Each null preset is pointed at its default array itself, not at a copy.
    */
   static void initPresets() {
      if(presetA == null) {
         presetA = AttrTable.defaultPresetA;
      }

      if(presetB == null) {
         presetB = AttrTable.defaultPresetB;
      }

      if(presetC == null) {
         presetC = DoorsUtil.defaultPresetC;
      }

      if(presetD == null) {
         presetD = DoorsUtil.defaultPresetD;
      }

   }

   /**
    * Replaces each 32702 with 96 in place.
    */
   private void stripCodes(int[] vals) {
      if(vals != null) {
         for(int i = vals.length - 1; i >= 0; --i) {
            if(vals[i] == 32702) {
               vals[i] = 96;
            }
         }

      }
   }

   /**
    * synchronized, so two threads cannot each create a cache; clearAll resets it to null.
    */
   public static synchronized SharedCache getSharedInstance() {
      if(sharedInstance == null) {
         sharedInstance = new SharedCache();
      }

      return sharedInstance;
   }

   /**
    * The target decides where the copy goes. A name without a separator puts it in the documents
    * folder, and a target whose parent folder is missing keeps only its leaf name there. With no
    * target, a temp file is used. Returns null when the source is missing, the path is already
    * open, the probed kind is outside 1..4 or loading fails. The global loading flag is set around
    * the load and cleared in finally; the main editor's model is returned when the handler is a
    * DocumentHandle.
    */
   public DocumentModel openCopy(String source, String target) {
      if(source != null && source.length() != 0) {
         File file = new File(source);
         if(!file.exists()) {
            return null;
         }

         String path = target;
         File copy;
         if(path != null && path.length() != 0) {
            int lastSep = target.lastIndexOf(File.separator);
            int lastSlash = target.lastIndexOf("/");
            int i = lastSep > lastSlash?lastSep:lastSlash;
            if(i == -1) {
               path = this.app.getOptions().getDocumentDir() + File.separator + target;
            } else if(!(new File(target.substring(0, i))).exists()) {
               path = this.app.getOptions().getDocumentDir() + File.separator + target.substring(i + 1, target.length());
            }

            copy = new File(path);
         } else {
            copy = AppState.newTempFile(this.app, 0);
            path = DocumentFileKit.canonicalPathOf(copy);
         }

         if(this.findBinder(path) != null) {
            return null;
         }

         AppState.copyFile(file, copy, 0, -1L);
         AppContext2.setLoading(true);

         try {
            if(path != null) {
               try {
                  Object[] info = this.app.fileService.probe(copy, 1);
                  int kind = info == null?-1:((Integer)info[0]).intValue();
                  if(kind < 1 || kind > 4) {
                     return null;
                  }
               } catch (Exception e) {
                  ErrorLog.log(e);
                  return null;
               }
            }

            String[] aliases = ArrayRegistry.defaultInstance.getStringArray(path);
            if(aliases != null && aliases.length > 0) {
               this.app.getDocumentLoader().load(path);
            } else {
               this.app.getDocumentLoader().load(path);
            }
         } catch (Exception e) {
            ErrorLog.log(e);
            return null;
         } finally {
            AppContext2.setLoading(false);
         }

         CallbackHandler handler = this.app.getHandler();
         if(handler instanceof DocumentHandle) {
            return ((DocumentHandle)handler).getMainEditor().getModel();
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * Reads cell (0,249) of the main editor's root part, the cell copyBinderRangeEx fills with the
    * source path on copied parts; returns null unless it holds a String.
    */
   public String getSourcePath() {
      CallbackHandler callback = this.app.getHandler();
      if(callback instanceof DocumentHandle) {
         Object path = ((DocumentHandle)callback).getMainEditor().getModel().getRootPart().getValue(0, 249);
         if(path instanceof String) {
            return (String)path;
         }
      }

      return null;
   }

   /**
    * Timers start only when the first binder of an empty list is added, the feature is enabled and
    * the timer is not already running. Their initial delay is the configured minutes × 60 × 1000,
    * so 10 minutes gives 600000 ms.
    */
   private void addBinder(Binder binder) {
      if(this.binders.size() == 0) {
         if(this.app.getOptions().isAutoSaveOn(binder.getApp().getDocumentManager()) && !this.autoSaveTimer.isRunning()) {
            this.autoSaveTimer.setInitialDelay(this.app.getOptions().getSaveInterval(binder.getApp().getDocumentManager()) * 60 * 1000);
            this.autoSaveTimer.start();
         }

         if(this.app.getOptions().isBackupOn(binder.getApp().getDocumentManager()) && !this.autoCloseTimer.isRunning()) {
            this.autoCloseTimer.setInitialDelay(this.app.getOptions().getBackupMinutes(binder.getApp().getDocumentManager()) * 60 * 1000);
            this.autoCloseTimer.start();
         }
      }

      this.binders.add(binder);
   }

   /**
    * Builds a clone binder (flag 0x40000000, path "cloneBinder" + counter, kept in clones) that
    * holds copies of the given parts. Ids of part type 0 that resolve to sheets of the origin's
    * active view are collected and cloned together. Other parts get an object in the clone created
    * with the source id. Parts of node kind 0 go into the sorted pair list for the second pass,
    * while parts of other kinds except 1 move at once. Returns {clone, sheet mapping, part
    * mapping}, or null for empty input.
    */
   public Object[] cloneParts(Binder origin, int[] doors) {
      if(origin != null && doors != null && doors.length != 0) {
         Binder result = new WorkbookDocument(this.app);
         result.setFlags(1073741824);
         result.setPath("cloneBinder" + this.cloneCounter++);
         this.clones.add(result);
         SpreadsheetView rv = result.getActiveSheet();
         SpreadsheetView ov = origin.getActiveSheet();
         int[] sheetMapping = null;
         Vector sheets = null;
         pendingPairs = new ArrayList();

         for(int i = 0; i < doors.length; ++i) {
            if(ov != null) {
               Sheet sheet = null;
               if(DocTypeUtils.getPartType(doors[i]) == 0) {
                  sheet = ov.getSheetByIndex(doors[i]);
               }

               if(sheet != null) {
                  if((rv = result.getActiveSheet()) == null) {
                     rv = (SpreadsheetView)ReflectUtil.newInstanceWithArgs("emo.spreadsheet.CellEditor2", result);
                  }

                  if(sheets == null) {
                     sheets = new Vector();
                  }

                  sheets.add(sheet);
                  continue;
               }
            }

            DoorData v = origin.getObject(doors[i]);
            if(v != null) {
               DoorData copy = result.createObject(v.size());
               if(v.getNodeKind() == 0) {
                  int index = encodeIndex(binarySearchList(pendingPairs, v.size()));
                  pendingPairs.add(index, Integer.valueOf(v.size()));
                  pendingPairs.add(index + 1, Integer.valueOf(copy.size()));
               } else if(v.getNodeKind() != 1) {
                  v.changeSheet(copy.size(), result);
               }
            }
         }

         if(sheets != null) {
            sheetMapping = ov.cloneSheets(sheets, rv, null, 1, true);
         }

         int partSize = pendingPairs.size();

         // Second pass, as in copyBinderRangeEx: the linked door and the part move into the clone,
         // rendering and animation refresh, and attributes are copied for types 1 to 3. Types 1
         // and 3 also pass on the extra data, and type 3 copies the origin's mode.
         for(int i = 0; i < partSize; i += 2) {
            DoorData v = origin.getObject(((Integer)pendingPairs.get(i)).intValue());
            int type = v.getDoorType();
            DoorData linked = v.getLinkedDoor();
            DoorData copy = result.getObject(((Integer)pendingPairs.get(i + 1)).intValue());
            if((v.getDoorType() == 1 || v.getDoorType() == 3) && v instanceof DelegatingTable) {
               ((DelegatingTable)v).dirty = true;
            }

            DoorData copyLinked = copy.getLinkedDoor();
            linked.changeSheet(copyLinked.size(), result);
            v.changeSheet(copy.size(), result);
            ObjectRenderUtil.update(copyLinked);
            ShapeAnimationUtil.update(copyLinked);
            if(type != 1 && type != 3) {
               if(type == 2) {
                  BitMaskUtil.copyAttributes(v, copy);
               }
            } else {
               BitMaskUtil.copyAttributes(v, copy);
               EditorHelper.getNavigationService().detach(v);
               copy.setExtra(v.getExtra());
               if(type == 3) {
                  result.setMode(origin.getMode());
               }
            }
         }

         partSize = pendingPairs.size();
         int[] partMapping = null;
         // The mapping array is built, and the static list cleared, only when some part was
         // paired.
         if(partSize > 0) {
            partMapping = new int[partSize];

            for(int i = 0; i < partSize; ++i) {
               partMapping[i] = ((Integer)pendingPairs.get(i)).intValue();
            }

            relinkViews(origin, result, sheetMapping, partMapping);
            SpreadsheetView view = result.getActiveSheet();
            if(view != null) {
               view.remapIds(sheetMapping, partMapping);
            }

            pendingPairs.clear();
            pendingPairs = null;
         }

         // A clone view left without sheets is told that the origin path became the clone path.
         if(rv != null) {
            Vector resultSheets = rv.getSheets();
            if(resultSheets == null || resultSheets.size() == 0) {
               rv.onRenamed(origin.getPath(), result.getPath());
            }
         }

         return new Object[]{result, sheetMapping, partMapping};
      } else {
         return null;
      }
   }

   /**
    * Named by the file's canonical path and flagged 0x40000000; it is neither listed nor given a
    * path id.
    */
   public Binder createTempBinder(int kind, File file) {
      String name = DocumentFileKit.canonicalPathOf(file);
      Binder result = new WorkbookDocument(this.app, name, kind);
      result.setFlags(1073741824);
      return result;
   }

   /**
    * Returns false for null; otherwise the result of saving to the binder's canonical path.
    */
   public boolean saveBinderFile(Binder binder) {
      if(binder != null) {
         return binder.getSettings().save(DocumentFileKit.canonicalFileOf(binder.getPath()), binder);
      } else {
         return false;
      }
   }

   /**
    * Reads the same cell as getSourcePath.
    */
   public String getLinkedSourcePath() {
      CallbackHandler callback = this.app.getHandler();
      if(callback instanceof DocumentHandle) {
         Object path = ((DocumentHandle)callback).getMainEditor().getModel().getRootPart().getValue(0, 249);
         if(path instanceof String) {
            return (String)path;
         }
      }

      return null;
   }

   @Override
   public AppContext2 getApp() {
      return this.app;
   }

   /**
    * Acts only when the default Normal.eit exists after getDefaultTemplateDir has tried to seed
    * it. A failed load copies the system Normal.eit over it and tries again, with errors ignored.
    * The named binders are dropped, and the result, possibly null, becomes the main binder.
    */
   public void loadMainBinder() {
      File dest = new File(this.getDefaultTemplateDir() + File.separator + "Normal.eit");
      if(dest.exists()) {
         Binder normal = null;

         try {
            normal = AppState.loadBinder(this.app, DocumentFileKit.canonicalPathOf(dest), false);
         } catch (Throwable e) {
            ;
         }

         if(null == normal) {
            File src = new File(AppPaths.getPath(7) + File.separatorChar + "System" + File.separatorChar + "Normal.eit");
            if(src.exists()) {
               try {
                  AppState.copyFile(src, dest, 0, -1L);
                  normal = AppState.loadBinder(this.app, DocumentFileKit.canonicalPathOf(dest), false);
               } catch (Throwable e) {
                  ;
               }
            }
         }

         this.releaseLast();
         this.setMainBinder(normal);
      }

   }

   /**
    * Uses the default Normal.eit or, if that is missing, the system Normal file, and needs a
    * non-empty file. All its parts are copied in as an internal copy and default fonts are
    * applied. Event 64 fires when the returned id's type index is 1. Returns true once the
    * template has loaded.
    */
   public boolean applyNormalTemplate(Binder binder) {
      String path = this.getDefaultTemplateDir() + File.separator + "Normal.eit";
      File src = new File(path);
      if(!src.exists()) {
         path = AppPaths.getPath(7) + File.separator + "System" + File.separator + "Normal";
         src = new File(path);
      }

      if(src.length() > 0L) {
         Binder normal = AppState.loadBinder(this.app, path, false);
         if(normal != null) {
            int id = copyBinderRangeEx(normal, binder, -1, -1, true, (String)null, true);
            FontUtils.applyDefaults(binder);
            if(DoorDataFactoryBase.findTypeIndex(id) == 1) {
               binder.fireEvent(64, binder.getObject(id));
            }

            this.releaseLast();
            this.onNewSheet(binder, id);
            return true;
         }
      }

      return false;
   }

   /**
    * properties must be a Properties object. setTrackChanges receives true only when its "track"
    * value is exactly "true", and false for any other or missing value.
    */
   public void applyProperties(Binder binder, Object properties) {
      if(binder != null) {
         this.setProperties((Properties)properties);
         binder.getSettings().applyProperties(properties);
         FileUtils.setTrackChanges(this.app, "true".equals(((Properties)properties).getProperty("track")));
      }

   }

   public Properties getProperties() {
      return this.properties;
   }

   public void setProperties(Properties properties) {
      this.properties = properties;
   }

   /**
    * The charset that text inside formula payloads is stored in: the "encoding" property where the
    * properties name one, else UTF-8.
    */
   public String getEncoding() {
      return this.properties == null ? "UTF-8" : this.properties.getProperty("encoding", "UTF-8");
   }

   /**
    * Whether images are scaled by the JDK's smooth scaling rather than by the tap filter of
    * ImageScaler: where the properties set "systemScaling" to true.
    */
   public boolean useSystemScaling() {
      return this.properties != null && "true".equalsIgnoreCase(this.properties.getProperty("systemScaling"));
   }

   /**
    * Each of these three methods hands the binder to its timer only when the timer is of the
    * expected class and the matching option allows it; scheduleBackupAlways checks the
    * backup-always option instead of the backup one.
    */
   public void scheduleAutoSave(Binder binder, boolean reset) {
      if(this.autoSaveTimer != null && this.autoSaveTimer instanceof AutoSaveTimer && this.app.getOptions().isAutoSaveOn(binder.getApp().getDocumentManager())) {
         ((AutoSaveTimer)this.autoSaveTimer).scheduleBackup(binder, reset);
      }

   }

   public void scheduleBackup(Binder binder, boolean reset) {
      if(this.autoCloseTimer != null && this.autoCloseTimer instanceof HistoryTimer && this.app.getOptions().isBackupOn(binder.getApp().getDocumentManager())) {
         ((HistoryTimer)this.autoCloseTimer).saveHistory(binder, reset);
      }

   }

   public void scheduleBackupAlways(Binder binder, boolean reset) {
      if(this.autoCloseTimer != null && this.autoCloseTimer instanceof HistoryTimer && this.app.getOptions().isBackupAlways()) {
         ((HistoryTimer)this.autoCloseTimer).saveHistory(binder, reset);
      }

   }

   /**
    * On the event thread, runs the deletion directly. From any other thread it blocks in
    * invokeAndWait until DoorTask has run on the event thread, and prints any exception.
    */
   public void deleteVersions(Binder binder) {
      if(SwingUtilities.isEventDispatchThread()) {
         this.deleteVersionsNow(binder);
      } else {
         try {
            SwingUtilities.invokeAndWait(new DoorTask(this, binder));
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Removes versions 1 to count. The finally block sets the version count to 0 even when there
    * were none or a removal threw.
    */
   public void deleteVersionsNow(Binder binder) {
      try {
         int count = VersionDialog.getVersionCount(binder);
         if(count < 1) {
            return;
         }

         for(int i = 0; i < count; ++i) {
            VersionDialog.removeVersion(binder, i + 1);
         }

         ErrorLog.log("delete version finished: " + count);
      } finally {
         binder.getSettings().setVersionCount(0);
      }

   }

   public Presentation openPresentation(String path, boolean editable, boolean preview, boolean remote) {
      return this.openPresentationEx(path, editable, preview, remote, false);
   }

   public Presentation openPresentationEx(String path, boolean editable, boolean preview, boolean remote, boolean safe) {
      return this.doOpenPresentation(path, editable, preview, remote, safe);
   }

   /**
    * The silent flag is set from safe. In preview mode the file is copied to a temp file (native
    * copy, else Java copy) and opened from there, with mode 2 when editable and 1 otherwise; the
    * session binder then gets save mode 0 and the temp path without its extension. Otherwise the
    * manager's own open is used, with mode 2 or 0. The first slide set is wrapped. Unless remote,
    * the active window is closed when it shows the same path. The binder is registered by doc id,
    * exceptions are logged, and whatever was wrapped is returned.
    */
   private Presentation doOpenPresentation(String path, boolean editable, boolean preview, boolean remote, boolean safe) {
      Presentation pt = null;
      new AppState(this.app);

      try {
         MessageBox.setSilent(safe);
         Binder currBinder;
         if(preview) {
            File copy = AppState.newTempFile(this.app, 2);
            String out = copy.getAbsolutePath();
            if(!ENativeMethods.copyFile(path, out)) {
               AppState.copyFile(path, copy, 0, -1L);
            }

            this.app.fileService.openWith(out, editable?2:1, 1, "", true, 0);
            currBinder = this.takeFromSession();
            currBinder.getSettings().setSaveMode(0);
            currBinder.setPath(out.substring(0, out.lastIndexOf(".")));
         } else {
            currBinder = this.app.getDocumentManager().open(path, editable?2:0, 1);
         }

         if(currBinder != null) {
            pt = this.wrapPresentation(currBinder, currBinder.getSlideSet().toArray()[0]);
         }

         if(!remote && currBinder != null) {
            DocWindowManager base = this.app.getWindowManager();
            ActionInfo currAI = base.activeWindow;
            Binder currBinder2 = (Binder) currAI.getDocument();
            if(currBinder.getPath().equals(currBinder2.getPath())) {
               base.closeWindow(currAI, true);
            }

            this.app.setBusy(false);
         }

         if(currBinder != null) {
            this.app.getHost().getRegistry().register(currBinder.getDocId(), currBinder);
         }
      } catch (Exception e) {
         ErrorLog.log(e);
      }

      return pt;
   }

   /**
    * One Presentation per slide key; synchronized, so concurrent callers share it. In a COM host a
    * native handle is created and stored on both the presentation and the binder; a failure there
    * is logged, and the presentation is still cached.
    */
   private synchronized Presentation wrapPresentation(Binder binder, SlideRef key) {
      if(key == null) {
         return null;
      } else {
         Presentation existing = (Presentation)this.presentations.get(key);
         if(existing != null) {
            return existing;
         } else {
            Application application = new Application(this.app);
            Presentation pt = new Presentation(application, application.getPresentations(), binder, key);
            if(application.getMainControl().getHost().isComHost()) {
               try {
                  int handle = COMAPIUtil.createHandle(application.getMainControl(), 2, 2, -1, application.getGlobalInfo(), pt);
                  pt.setNativeHandle(handle);
                  binder.setHandleId(handle);
               } catch (Exception e) {
                  ErrorLog.log(e);
               }
            }

            this.presentations.put(key, pt);
            return pt;
         }
      }
   }

   public Workbook openWorkbook(String path, Object fmt, Object user, Object mod, Object accounts, Object structure, Object windows, Object passwd, Object uro, Object url, Object openAfterCreate, Object filter, Object repair, Object subpath, Object visualizeFormat) {
      return null;
   }

   public Document openDocument(String path, boolean readonly, boolean fmtx, boolean add, String quality, String pass, boolean saveDir, String filter, String resist, int uro, int preview, boolean attach, boolean repair, int download, boolean depart, boolean guard) {
      return null;
   }

   @Override
   public void clearTemp() {
      String[] dirs = {AppState.tempDir, AppState.importDir};
      for(int d = 0; d < dirs.length; ++d) {
         File[] files = new File(dirs[d]).listFiles();
         for(int i = 0; files != null && i < files.length; ++i) {
            if(files[i].isFile()) {
               files[i].delete();
            }
         }
      }
   }

   /** Marks the windows of the given type as paired, in the list stored under the three keys. */
   public void storePair(int binder, int kind, int id, int type) {
      this.updateList(binder, kind, id, type, Boolean.TRUE);
   }

   /**
    * Returns the same context as getApp.
    */
   public AppContext2 getContext() {
      return this.app;
   }

   /**
    * Asks every window that shows doc to refresh the parts in hint (the flags ActionInfo.refresh
    * takes) and repaints it.
    */
   public void updateView(Document2 doc, int hint) {
      DocWindowManager windows = this.app.getWindowManager();
      if(windows == null) {
         return;
      }
      ActionInfo[] list = windows.findDocWindows(doc, -1, null);
      for(int i = 0; i < list.length; i++) {
         list[i].refresh(hint, true);
      }
   }

   /** Lets the file service go of the document. */
   public void detach(Document2 doc) {
      this.unregisterCache((Binder)doc);
   }

   /**
    * Both remove and closeDocument forward to closeBinder.
    */
   public void remove(Document2 doc) {
      this.closeBinder((Binder)doc);
   }

   public void closeDocument(Document2 doc) {
      this.closeBinder((Binder)doc);
   }

   /**
    * Only takes the binder out of the open list, without disposing or unregistering it.
    */
   public boolean removeDocument(Document2 doc) {
      return this.removeBinder((Binder)doc);
   }
}
