/*
 * Builds tooltip fields from one line of 16-bit little-endian characters in a resource byte array,
 * split on tabs and a "/B" marker into a picture id, a flag, a title and content.
 */
package emo.ebeans.data;

import emo.system.AppContext2;

/**
 * 提示信息数据，由菜单资源中的字串解析而来
 */
public class TooltipData {
    public String pictureID;
    public boolean helgFlag;
    public String title, content;

    public static TooltipData create(AppContext2 context, MenuItemData data, byte[] data2, int startId, int offset) {
        TooltipData result = new TooltipData();

        int n = 0;
        // 查找换行符，得到字串的字节长度
        for (int i = 0; i < data2.length; i += 2) {
            if ((char)getShort(data2, startId + i) == '\n') {
                n = i;
                break;
            }
        }
        char[] charsBuf = new char[n / 2];

        for (int i = 0; i < n; i += 2) {
            charsBuf[i / 2] = (char)getShort(data2, startId + i);
        }
        char[] head = null;
        boolean stpUrl = false;
        char[] linkArg, linkLine;
        int length = 0, lastIndex = 0;
        int p = 0;

        // 以 'T' 开头时，制表符之前为图片号
        if (charsBuf[p] == 'T') {
            for (int i = 0; i < charsBuf.length; i++) {
                if (charsBuf[i] == '\t') {
                    length = i;
                    p = i + 1;
                    break;
                }
            }
            head = new char[length];
            System.arraycopy(charsBuf, 0, head, 0, head.length);
        } else
            p++;
        // 'Y' plus a tab sets the flag; the following p++ steps over one more character, so in the
        // example the title starts at 'H'.
        if (charsBuf[p] == 'Y' && charsBuf[p + 1] == '\t') {
            stpUrl = true;
            p++;
        }
        p++;

        // "/B" 之前为标题，之后为内容；以引号开头时标题去掉首尾引号，内容去掉末尾一个字符
        for (int i = p; i < charsBuf.length - 1; i++) {
            if (charsBuf[p] == '"')
                lastIndex = 1;

            if (charsBuf[i] == '/' && charsBuf[i + 1] == 'B') {
                length = i - p;
                break;
            }
        }
        // When the title opens with a quote, the title drops that quote and the content after "/B"
        // drops its last character.
        linkArg = new char[lastIndex != 0 ? length - 1 : length];
        System.arraycopy(charsBuf, lastIndex != 0 ? p + 1 : p, linkArg, 0, linkArg.length);
        n = p + 2 + length;
        linkLine = new char[lastIndex != 0 ? charsBuf.length - n - 1 : charsBuf.length - n];
        System.arraycopy(charsBuf, n, linkLine, 0, linkLine.length);

        result.pictureID = getString(head);
        result.helgFlag = stpUrl;
        result.title = getTitle(context, data, linkArg);
        result.content = getString(linkLine);
        return result;
    }

    protected static String getString(char[] value) {
        return value == null ? null : String.valueOf(value);
    }

    protected static short getShort(byte[] packets, int offset) {
        // Low byte first, then the high byte shifted into place.
        return (short)((0xFF & packets[offset]) | (packets[offset + 1] << 8));
    }

    protected static String getTitle(AppContext2 context, MenuItemData widget, char[] head) {
        if (context == null || widget == null)
            return getString(head);
        else if (context.getMode() == 0 && (widget.id == 8515 || widget.id == 8516 || widget.id == 8701
                || widget.id == 8381 || widget.id == 8510)) {
            return ((String)widget.getProperty(0xd | (context.getActionManager()
                    .getStateIndex(widget.actionID, -1) << 16))).replace("|", "");
        } else
            return getString(head);
    }
}
