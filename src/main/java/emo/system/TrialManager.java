/*
 * Trial-period and usage-count checks backed by small files in a data directory. readInstallDate
 * reads the install date from sys.ini, or on the first run writes it and a start marker through
 * writeInstallDateFiles. The three expiry methods turn that date into elapsed days and then warn,
 * show a dialog or return the remaining days. checkUsageCount keeps a separate run counter, stored
 * as count*7+5 in view.ini with a back.dll companion, and refuses runs past a limit. Missing or
 * malformed files lead either to exiting the program or to forcing the count past the limit.
 */
package emo.system;

import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import app.dalsavia.DocSettingsSync;
import app.install.dialog.TrialNoticeDialog;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.Calendar;

/**
 * class that manages trial functions.
 */
public class TrialManager {
    static String getAppDataPath() {
        String path;
        // On OS 0 outside debug mode the path is the native common app-data folder plus two fixed
        // subfolders and a trailing backslash, or an empty string if the native call gives null;
        // otherwise the settings sync path is used. Callers append the prefix and file name
        // straight onto this string.
        if (UIConstants.OS == 0 && !AppContext2.debugMode) {
            path = ENativeMethods.getAllUsersCommonAppData();
            if (path == null) {
                path = "";
            } else {
                path = path.concat("\\").concat("AcmeSoft").concat("\\").concat("Acme_Suite").concat("\\");
            }
        } else {
            path = DocSettingsSync.getPath();
        }

        return path;
    }

    /**
     * Returns the stored install date, the passed calendar after writing it on the first run, or
     * null if reading throws.
     */
    private static Calendar readInstallDate(Object owner, Calendar calendar, String prefix) {
        String dir = getAppDataPath();
        File file = new File(dir + prefix + "sys.ini");
        String text = "";
        int month = 0;
        int day = 0;
        int year = 0;
        if (file.exists()) {
            byte[] buffer = new byte[1024];
            // Year digits start at index 10, after the fixed 10-character prefix, and sit at every
            // second index.
            int pos = 10;

            try {
                RandomAccessFile in = new RandomAccessFile(file, "r");
                // A single read of up to 1024 bytes; the unused buffer bytes are zeros, which trim
                // removes.
                in.read(buffer);
                in.close();
                text = new String(buffer);
                text = text.toLowerCase();
                text = text.trim();
                // An encoded date is exactly 28 characters; any other length shows a message and
                // exits the JVM.
                if (text.length() != 28) {
                    MessageBox.showMessage(owner, "w10269", "AcmeSuite 的系统文件可能被破坏，按确定将退出AcmeSuite", "");
                    System.exit(0);
                }

                int exponent = 3;

                // The loop builds the year from indexes 10, 12, 14 and 16 with weights 1000 down
                // to 1, and then reads the month from 18 and 20 and the day from 22 and 24. Each
                // letter maps to (c - 'a') % 10, so the letters c, a, c, e give year 2024.
                while (true) {
                    if (exponent < 0) {
                        month = (text.charAt(18) - 97) % 10 * 10 + (text.charAt(20) - 97) % 10;
                        day = (text.charAt(22) - 97) % 10 * 10 + (text.charAt(24) - 97) % 10;
                        Calendar date = Calendar.getInstance();
                        // Calendar months are zero-based, hence month - 1; only the date is set,
                        // so the time fields keep the current time.
                        date.set(year, month - 1, day);
                        calendar = date;
                        break;
                    }

                    year = (int) ((double) year + ((double) ((text.charAt(pos) - 97) % 10)) * Math.pow(10.0D, (double) exponent));
                    --exponent;
                    pos += 2;
                }
            } catch (Exception ex) {
                // Any I/O or index failure yields null, which callers treat as having no date.
                return null;
            }
        } else {
            // First run: the given calendar, which callers create as the current time, becomes the
            // install date.
            writeInstallDateFiles(owner, dir, file, prefix, calendar);
        }

        return calendar;
    }

    private static void writeInstallDateFiles(Object owner, String dir, File dateFile, String prefix, Calendar calendar) {
        File markerFile;
        // The marker is start.dll on OS 0 and start.sys elsewhere.
        if (UIConstants.OS == 0) {
            markerFile = new File(dir + prefix + "start.dll");
        } else {
            markerFile = new File(dir + prefix + "start.sys");
        }

        // A marker without a date file shows a message and exits; otherwise the same encoded text
        // goes into both files, and write errors are ignored.
        if (markerFile.exists()) {
            MessageBox.showMessage(owner, "w10269", "AcmeSuite 的系统文件可能被破坏，按确定将退出AcmeSuite", "");
            System.exit(0);
        } else {
            try {
                String encoded = encodeInstallDate(calendar);
                RandomAccessFile dateOut = new RandomAccessFile(dateFile, "rw");
                dateOut.seek(0L);
                dateOut.writeBytes(encoded);
                dateOut.close();
                RandomAccessFile markerOut = new RandomAccessFile(markerFile, "rw");
                markerOut.seek(0L);
                markerOut.writeBytes(encoded);
                markerOut.close();
            } catch (Exception ex) {
            }
        }

    }

    public static boolean checkUsageCount(AppContext2 control, String prefix, int limit) {
        // The option value at (0,3,1) serves as the lowest count readUsageCount accepts.
        Object stored = control.getOptions().getValue(0, 3, 1);
        int count = readUsageCount(prefix, stored instanceof Integer ? (Integer) stored : 0);
        // A negative read jumps to the limit, so the increment makes it limit + 1 and the check
        // fails.
        if (count < 0) {
            count = limit;
        }

        // The count is incremented and saved before the comparison; with limit 30, a stored 29
        // becomes 30 and passes, and the next run gives 31 and fails.
        ++count;
        writeUsageCount(prefix, count, limit);
        control.getOptions().setValue(0, 3, 1, count);
        if (count > 0 && count <= limit) {

            return true;

        } else {

            MessageBox.showMessage(control, "c10469");
            return false;
        }
    }

    /**
     * Returns the decoded count, or -1 in these cases: the file is empty, the value is not of the
     * form 7n+5, the count is below the minimum, or the backup is missing or holds anything but
     * "12". With no main file, it also returns -1 when a backup exists or the minimum is non-zero;
     * a fresh install with minimum 0 gives 0.
     */
    private static int readUsageCount(String prefix, int minimum) {
        int count = 0;
        File file = getUsageFile(prefix, false);
        if (file.exists()) {

            try {
                FileInputStream in = new FileInputStream(file);
                byte[] buffer = new byte[128];
                int read = in.read(buffer);
                int value;
                if (read == -1) {
                    value = -1;
                } else {
                    String text = new String(buffer, 0, read);

                    try {
                        value = Integer.parseInt(text);
                    } catch (Exception ex) {
                        // Unparsable text becomes 0, which then fails the 7n+5 test.
                        value = 0;
                    }

                    // Stored 26 decodes to (26-5)/7 = 3; stored 27 leaves remainder 1 and gives
                    // -1.
                    value = (value - 5) % 7 == 0 ? (value - 5) / 7 : -1;
                    if (value >= 0 && value < minimum) {
                        value = -1;
                    }
                }

                count = value;
                file = getUsageFile(prefix, true);
                if (file.exists()) {
                    in = new FileInputStream(file);
                    byte[] backBuffer = new byte[128];
                    read = in.read(backBuffer);
                    if (read != -1) {
                        String backText = new String(backBuffer, 0, read);
                        // The backup is written only when absent, and the first write stores count
                        // 1 as "12", so any other content sets the count to -1.
                        if (!backText.equals("12")) {
                            count = -1;
                        }
                    } else {
                        count = -1;
                    }
                } else {
                    count = -1;
                }
            } catch (Exception ex) {
            }
        } else {
            File backFile = getUsageFile(prefix, true);
            if (backFile.exists() || minimum != 0) {
                count = -1;
            }
        }

        return count;
    }

    private static File getUsageFile(String prefix, boolean backup) {
        String dir = getAppDataPath();
        // backup selects back.dll, otherwise view.ini, both under the data path plus the prefix.
        return new File(dir + prefix + (backup ? "back.dll" : "view.ini"));
    }

    private static void writeUsageCount(String prefix, int count, int limit) {
        File file = getUsageFile(prefix, false);
        File backFile = getUsageFile(prefix, true);
        // Once both files exist, a count past the limit is no longer written.
        if (count <= limit || !file.exists() || !backFile.exists()) {
            try {
                // Count 3 is written as "26"; the backup is created only if it is missing and is
                // never updated afterwards.
                String encoded = Integer.toString(count * 7 + 5);
                RandomAccessFile out = new RandomAccessFile(file, "rw");
                out.setLength(0L);
                out.writeBytes(encoded);
                out.close();
                if (!backFile.exists()) {
                    out = new RandomAccessFile(backFile, "rw");
                    out.setLength(0L);
                    out.writeBytes(encoded);
                    out.close();
                }
            } catch (Exception ex) {
            }
        }

    }

    /**
     * With no readable date this returns true at once. In the last ten trial days it shows the
     * remaining days, or prints them in debug mode. Outside the trial it shows the expiry message,
     * or returns false in debug mode.
     */
    public static boolean checkTrialExpiry(Frame frame, String prefix, int trialDays) {
        Calendar installDate = Calendar.getInstance();
        installDate = readInstallDate(frame, installDate, prefix);
        if (installDate != null) {
            int installYear = installDate.get(1);
            int installDay = installDate.get(6);
            int yearDays = 0;
            Calendar now = Calendar.getInstance();
            int nowYear = now.get(1);
            int nowDay = now.get(6);
            int elapsed;
            if (nowYear == installYear) {
                elapsed = nowDay - installDay;
            } else {
                // A clock set before the install year gives -1, which counts as outside the trial.
                if (nowYear < installYear) {
                    elapsed = -1;
                } else {
                    now = Calendar.getInstance();

                    // Sums the day-of-year of 31 December for each year from the install year up
                    // to the previous year, so leap years count 366. Install day 360 of 2023 and
                    // today day 5 of 2024 give 365 + 5 - 360 = 10.
                    for (int year = installYear; year < nowYear; ++year) {
                        now.set(year, 11, 31);
                        yearDays += now.get(6);
                    }

                    elapsed = yearDays + (nowDay - installDay);
                }
            }

            if (elapsed >= 0 && elapsed < trialDays) {
                if (elapsed >= trialDays - 10) {
                    String label = "升级为正式版(E)";
                    int index = label.indexOf("(");
                    if (index > -1) {
                        label.substring(0, index);
                    }

                    if (!AppContext2.debugMode) {
                        // Passes the remaining days as text: 30 trial days with 25 elapsed gives
                        // "5".
                        MessageBox.showPathMessage((Object) null, "w12014", AppConfig.get(9), trialDays - elapsed + "", true);
                    } else {
                        System.out.println("！您还有 " + (trialDays - elapsed) + "天可以使用");
                    }
                }
            } else {
                String label = "升级为正式版(E)";
                int index = label.indexOf("(");
                if (index > -1) {
                    label.substring(0, index);
                }

                if (AppContext2.debugMode) {
                    return false;
                }

                MessageBox.show("w12013");
            }
        }

        return true;
    }

    /**
     * Uses the same elapsed-day count as checkTrialExpiry but shows TrialNoticeDialog instead.
     * After expiry it passes 0 days and option 1; in the last ten days it passes the remaining
     * days and option 0. It returns false only in debug mode after expiry.
     */
    public static boolean checkTrialExpiryQuiet(Frame frame, String prefix, int trialDays) {
        Calendar installDate = Calendar.getInstance();
        installDate = readInstallDate(frame, installDate, prefix);
        if (installDate != null) {
            int installYear = installDate.get(1);
            int installDay = installDate.get(6);
            int yearDays = 0;
            Calendar now = Calendar.getInstance();
            int nowYear = now.get(1);
            int nowDay = now.get(6);
            int elapsed;
            if (nowYear == installYear) {
                elapsed = nowDay - installDay;
            } else {
                if (nowYear < installYear) {
                    elapsed = -1;
                } else {
                    now = Calendar.getInstance();

                    for (int year = installYear; year < nowYear; ++year) {
                        now.set(year, 11, 31);
                        yearDays += now.get(6);
                    }

                    elapsed = yearDays + (nowDay - installDay);
                }
            }

            if (elapsed < 0 || elapsed >= trialDays) {
                String label = "升级为正式版(E)";
                int index = label.indexOf("(");
                if (index > -1) {
                    label.substring(0, index);
                }

                if (AppContext2.debugMode) {
                    return false;
                }

                new TrialNoticeDialog(AppContext2.findContext(null).getFrame(), true, 0, 1, AppContext2.findContext(null));
            } else if (elapsed >= trialDays - 10) {
                String label = "升级为正式版(E)";
                int index = label.indexOf("(");
                if (index > -1) {
                    label.substring(0, index);
                }

                if (!AppContext2.debugMode) {
                    new TrialNoticeDialog(AppContext2.findContext(null).getFrame(), true, trialDays - elapsed, 0, AppContext2.findContext(null));
                }
            }
        }

        return true;
    }

    /**
     * Returns trialDays minus the elapsed days: negative after expiry, 1 when no date can be read,
     * and trialDays + 1 when the clock is before the install year.
     */
    public static int getRemainingDays(Object owner, String prefix, int trialDays) {
        Calendar installDate = Calendar.getInstance();
        installDate = readInstallDate(owner, installDate, prefix);
        if (installDate != null) {
            int installYear = installDate.get(1);
            int installDay = installDate.get(6);
            int yearDays = 0;
            Calendar now = Calendar.getInstance();
            int nowYear = now.get(1);
            int nowDay = now.get(6);
            int elapsed;
            if (nowYear == installYear) {
                elapsed = nowDay - installDay;
            } else {
                if (nowYear < installYear) {
                    elapsed = -1;
                } else {
                    now = Calendar.getInstance();

                    for (int year = installYear; year < nowYear; ++year) {
                        now.set(year, 11, 31);
                        yearDays += now.get(6);
                    }

                    elapsed = yearDays + (nowDay - installDay);
                }
            }

            return trialDays - elapsed;
        } else {
            return 1;
        }
    }

    /**
     * Builds the 28-character form that readInstallDate parses: a fixed 10-letter prefix, then
     * each digit as 'a' + digit at the even indexes 10 to 24 (four year, two month and two day
     * digits) with fixed letters between them, and a 3-letter suffix. 2024-03-07 gives the year
     * letters c, a, c, e, the month letters a, d and the day letters a, h.
     */
    public static String encodeInstallDate(Calendar calendar) {
        int year = calendar.get(1);
        // Calendar months are zero-based, so 1 is added here and subtracted again in
        // readInstallDate.
        int month = calendar.get(2) + 1;
        int day = calendar.get(5);
        StringBuilder sb = new StringBuilder();
        sb.append("abctgytche");
        int digit = year / 1000;
        int code = digit + 97;
        sb.append((char) code);
        sb.append('m');
        code = year / 100 % 10 + 97;
        sb.append((char) code);
        sb.append('j');
        code = year / 10 % 10 + 97;
        sb.append((char) code);
        sb.append('c');
        code = year % 10 + 97;
        sb.append((char) code);
        sb.append('c');
        digit = month / 10;
        code = digit + 97;
        sb.append((char) code);
        sb.append('d');
        code = month % 10 + 97;
        sb.append((char) code);
        sb.append('k');
        digit = day / 10;
        code = digit + 97;
        sb.append((char) code);
        sb.append('f');
        code = day % 10 + 97;
        sb.append((char) code);
        sb.append("ghi");
        return sb.toString();
    }
}
