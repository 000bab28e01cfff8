package app.hyperlink.dialog;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import emo.system.MessageBox;

/**
 * Follows hyperlinks outside the program: opens web addresses, mail addresses and files with the
 * system's browser, mail program or file handler, and turns link addresses between the forms they
 * take in a document (a sheet name quoted for a reference, a path relative to the document).
 */
public final class ExternalLinks {

    private ExternalLinks() {
    }

    /** Whether the program runs read-only. */
    public static boolean isReadOnlyMode() {
        return AppContext2.readOnly;
    }

    /** Whether links may not be edited now, the program being locked. */
    public static boolean isLinkEditDisabled() {
        return AppContext2.locked;
    }

    /**
     * Opens an address: a web or mail address in the system's browser or mail program, a file
     * with the program the system gives its type.
     *
     * @return null when it opened, else the reason it did not
     */
    public static String openLink(String address) {
        if (address == null || address.trim().length() == 0) {
            return "The link has no address.";
        }
        String target = address.trim();
        if (!Desktop.isDesktopSupported()) {
            return "No program to open \"" + target + "\" is available.";
        }
        Desktop desktop = Desktop.getDesktop();
        try {
            String lower = target.toLowerCase();
            if (lower.startsWith("mailto:")) {
                desktop.mail(new URI(target));
            } else if (lower.indexOf("://") > 0 || lower.startsWith("www.")) {
                desktop.browse(new URI(lower.startsWith("www.") ? "http://" + target : target));
            } else {
                File file = new File(lower.startsWith("file:") ? new URI(target).getPath() : target);
                if (!file.exists()) {
                    return "Cannot find \"" + target + "\".";
                }
                desktop.open(file);
            }
            return null;
        } catch (Exception e) {
            return "Cannot open \"" + target + "\": " + e.getMessage();
        }
    }

    /**
     * Opens an address and tells the user, in a message owned by owner (a context or a
     * component), when it could not be opened.
     */
    public static void openLink(Object owner, String address) {
        String error = openLink(address);
        if (error != null) {
            MessageBox.showMessage(owner, error);
        }
    }

    /**
     * Follows a link to its address.
     *
     * @return null when the target opened, else the reason it did not
     */
    public static String openLink(BorderState link) {
        return link == null ? "No link." : openLink(link.getAddress());
    }

    /**
     * Makes a link of a cell's text (a web, mail or file address standing as text in a cell of
     * sheet) and follows it.
     *
     * @return null when the target opened, else the reason it did not
     */
    public static String insertLink(SheetModel2 sheet, String text) {
        BorderState link = new BorderState();
        link.setSheet(sheet);
        link.setAddress(text.trim());
        link.setText(text);
        return openLink(link);
    }

    /** Lets a deleted link go of the document and sheet it led to. */
    public static void releaseLink(BorderState link) {
        link.setDocument(null);
        link.setSheet(null);
    }

    /**
     * The path of a link target: a target that is a full path or an address stays as it is, a
     * relative one is taken from basePath (a folder, or a file in it).
     */
    public static String resolvePath(String target, String basePath) {
        if (target == null || basePath == null || basePath.length() == 0
                || target.indexOf(':') > 1 || new File(target).isAbsolute()) {
            return target;
        }
        File base = new File(basePath);
        if (base.isFile()) {
            base = base.getParentFile();
        }
        return base == null ? target : new File(base, target).getPath();
    }

    /**
     * The address of a link pasted from the document sourceName: a link into that document (one
     * with no target path of its own) then leads to sourceName at its place, "source#place".
     */
    public static String resolveAddress(String targetPath, String sourceName, String address) {
        if (targetPath != null && targetPath.length() != 0 || sourceName == null) {
            return address;
        }
        if (address == null || address.length() == 0) {
            return sourceName;
        }
        return sourceName + (address.charAt(0) == '#' ? address : "#" + address);
    }

    /**
     * A sheet name as a reference writes it: in single quotes, with inner quotes doubled, when it
     * holds other than letters, digits and '_' or starts with a digit ("My Sheet" gives
     * "'My Sheet'").
     */
    public static String formatSheetRef(String name) {
        boolean plain = name.length() != 0 && !Character.isDigit(name.charAt(0));
        for (int i = 0; plain && i < name.length(); i++) {
            char c = name.charAt(i);
            plain = Character.isLetterOrDigit(c) || c == '_';
        }
        return plain ? name : "'" + name.replace("'", "''") + "'";
    }

    /**
     * The sheet name a reference writes: the quotes of a quoted name taken off, doubled inner
     * quotes made single ("'My Sheet'" gives "My Sheet").
     */
    public static String normalizeSheetName(String ref) {
        String name = ref.trim();
        if (name.length() >= 2 && name.charAt(0) == '\'' && name.charAt(name.length() - 1) == '\'') {
            return name.substring(1, name.length() - 1).replace("''", "'");
        }
        return name;
    }
}
