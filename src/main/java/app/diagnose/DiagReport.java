package app.diagnose;

import app.fileio.DocumentFileHandler;
import emo.ebeans.EShortcut;

public class DiagReport {

    public static String dump() {
        StringBuilder buf = new StringBuilder(1024);

        Runtime runtime = Runtime.getRuntime();

        appendMemory(buf, "Runtime.maxMemory:", runtime.maxMemory());
        appendMemory(buf, "Runtime.totalMemory:", runtime.totalMemory());
        appendMemory(buf, "Runtime.freeMemory:", runtime.freeMemory());

        buf.append("EShortcut.dumbFlag: ").append(Integer.toHexString(EShortcut.dumbFlag)).append('\n');

        buf.append("FCMethods.open_status: ").append(DocumentFileHandler.preOpenStat)
                .append('\n');

        return buf.toString();
    }

    // Appends the value with thousands separators
    private static void appendMemory(StringBuilder buf, String prefix, long value) {
        buf.append(prefix).append(' ');
        int pos = buf.length();
        buf.append(value);

        for (int end = buf.length(); end - pos > 3;) {
            end -= 3;
            buf.insert(end, (char) ',');
        }
        buf.append('\n');
    }

}
