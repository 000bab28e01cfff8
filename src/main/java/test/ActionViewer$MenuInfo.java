/*
 * Turns one encoded menu property into a one-line description; the property is held either as
 * bytes from menu data or as characters from a plug-in string. getText first calls analyze, which
 * maps the property type code to a Chinese label and picks contentType, plus special for icons. It
 * then decodes the stored range with text or value according to that kind, and joins the label,
 * the type code in hex and the decoded content. contentType and special are instance state
 * rewritten by every analyze call, so analyze must run before anything reads them.
 */
package test;

import emo.ebeans.data.MenuItemData;

import app.menu2.MenuPanel;

/**
 *  用于菜单信息的打印
 */
class ActionViewer$MenuInfo {

    /**
     * Content kinds that analyze assigns to contentType; getText switches on them to choose how
     * the stored range is decoded.
     */
    static final int SPECIAL = -1, TEXT = 0, VALUE = 1, MENU = 2, PATH_OR_INDEX = 3, VALUE_HEX = 4,   //数值同时以十六进制格式打印
            SIZE = 5;                                                    //尺寸数据，包含高低两个字节

    int contentType;                                                    //数据的类型，用于控制文本的制作
    ActionViewer$MenuName menuName;
    byte[] menuData;
    /**
     * At most one of menuData and textData is set by the constructor; text and value test textData
     * first to decide which encoding to read.
     */
    String textData;
    Object special;
    /**
     * Start and size of this property inside menuData (bytes) or textData (chars); for byte data a
     * length of zero means the value comes from the byte two places before offset.
     */
    int offset, length;

    ActionViewer$MenuInfo(ActionViewer$MenuName menuName, Object data, int offset, int length) {
        this.menuName = menuName;

        // data must be a byte array or a String, and null leaves both fields null; any other type
        // fails the cast below.
        if (data instanceof byte[]) {
            this.menuData = (byte[]) data;
        } else {
            this.textData = (String) data;
        }

        this.offset = offset;
        this.length = length;
    }

    /**
     *  返回菜单信息的介绍文本
     */
    String getText(int id, int flag, int infoType, Object className) {
        // analyze must run before the switch because it sets contentType and, for icons, special.
        String tp = analyze(id, flag, infoType, className);
        String msg = "", t;
        switch (contentType) {
            case TEXT:
                msg = text();
                break;
            case MENU:
                msg = menuName.getMenuName(value(), 20);
                break;
            case PATH_OR_INDEX:
                msg = text();
                if (msg.length() == 1) {   //单个字符时输出其序号
                    char c = msg.charAt(0);
                    // For example the single character 'A' gives index=65 followed by 0x and the
                    // hex form of 65.
                    msg = "index=" + (int) c + "  0x" + ActionViewer.toHexString(c, 4);
                }
                break;
            case VALUE:
                msg = String.valueOf(value());
                break;
            case VALUE_HEX: {
                int v = value();
                t = String.valueOf(v);
                String h = "  0x" + ActionViewer.toHexString(v, 4);
                msg = t + h;
                break;
            }
            case SIZE: {
                int v = value();
                // Low byte first, then the next byte: v = 0x0A05 prints 5 , 10.
                msg = "" + (v & 0xff) + " , " + (v >> 8 & 0xff);
                break;
            }
            case SPECIAL:
                // special is assigned only by analyze for type 0x0E, which is also the only case
                // that selects SPECIAL.
                msg = special.toString();
                break;
            default:
                msg = text();
        }
        // infoType goes through ActionViewer.toHexString with width argument 2, and the label from
        // analyze is put in parentheses before the content.
        return "类型:40 信息：" + ActionViewer.toHexString(infoType, 2) + '(' + tp + ") : " + msg;
    }

    /**
     *  获得文本信息
     */
    private String text() {
        if (textData != null)                 //插件程序中的文本信息
        {
            // For plug-in strings the range is a plain substring; offset plus length must not pass
            // the string length or substring throws.
            return textData.substring(offset, offset + length);
        }
        if (length == 0)                          //文本的序号由消息信息中提供
        {
            return Integer.toString(menuData[offset - 2] & 127); //文本序号就是外部消息
        }
        return MenuItemData.getText(menuData, offset, length);
    }

    /**
     *  获得菜单的编号
     */
    private int value() {
        if (textData != null) {
            if (length > 0) {
                // Each char carries 15 bits: chars 0x0005 then 0x0002 give 5 | 2 << 15 = 65541; a
                // length of one uses only the first char.
                int v = textData.charAt(offset) & 0x7fff; //提取两位菜单号
                if (length > 1) {
                    v |= (textData.charAt(offset + 1) & 0x7fff) << 15;
                }
                return v;
            }
            return 0;
        }
        if (length == 0) {
            return menuData[offset - 2] & 127; //菜单编号由外部消息提供
        }
        // Two bytes form a 15-bit number, low byte first with the top bit of the second byte
        // dropped: 0x34, 0x92 give 0x1234 = 4660; with length above one a third byte supplies bits
        // 15 and up.
        int v = (menuData[offset] & 0xff | (menuData[offset + 1] & 0x7f) << 8);
        return length == 1 ? v : v | (menuData[offset + 2] & 0xff) << 15;
    }

    /**
     *  分析菜单信息
     */
    String analyze(int id, int flag, int infoType, Object className) {
        // Default kind for every type code that does not set its own, such as 0x04, 0x15 and 0x17.
        contentType = VALUE;
        switch (infoType) {
            case 0x03:
                contentType = TEXT;
                return "名称";

            case 0x12:
                contentType = VALUE_HEX;
                return "智能界面优先级及变形信息";

            case 0x15:
                return "即时预览";

            case 0x04:
                return "子类型";

            case 0x07:
                contentType = TEXT;
                return "相关的插件";

            case 0x08:
                contentType = TEXT;
                return "所在的插件";

            case 0x0E:
                // -1 is SPECIAL, so getText prints the special text instead of decoding data.
                contentType = -1;
                special = "见图标";
                return "扩展图标";

            case 0x14:
                contentType = TEXT;
                return "智能界面助记符";

            case 0x05:
                contentType = SIZE;
                // Only the low four bits of id matter: id 0x26 with flag 7 gives the column and
                // row label, and any other pair gives the component size label.
                return (id & 15) == 6 && flag == 7 ? "列数及行数" : "组件尺寸";

            case 0x06:
                if ((id & 15) == 6 && flag == 7) {
                    return "组件显示标志";
                }
                contentType = VALUE_HEX;
                return "快捷键";

            case 0x0D:
                contentType = MENU;
                return "引用菜单快捷键";

            case 0x10:
                contentType = VALUE_HEX;
                return "颜色提示";

            case 0x17:
                return "ToolTipID";

            case 0x0A:
                return "指定应用处理方法";

            case 0x0B:
                contentType = TEXT;
                return "指定应用处理组件";

            case 0x0C:
                contentType = TEXT;
                return "指定应用提供属性";

            case 0x0F:
                contentType = TEXT;
                return "扩展对象信息";

            /**
             *  插件的适用应用
             */
            case 0x09:
                contentType = TEXT;
                return "适用插件应用";

            case 0x01:
                contentType = PATH_OR_INDEX;
                return "动作";

            case 0x02:
                // For type 0x02 the label depends on the low four bits of id: 9 with flag 1, 4 or
                // 5, and 12, read a menu number; everything else is plain text.
                switch (id & 15) {
                    case 9:
                        if (flag == 1 || flag == 4 || flag == 5) {
                            contentType = MENU;
                            return "最近使用";
                        }
                        break;
                    case 12:
                        contentType = MENU;
                        return "标签";
                    default:
                        break;
                }
                contentType = TEXT;
                return "特殊信息";

            case 0x00:
                // Compared by reference to the class object, so only MenuPanel itself matches, not
                // a subclass.
                if (className == MenuPanel.class) {
                    return "工具选项卡";
                }
                if (flag != 4 && flag != 5) {
                    contentType = TEXT;
                    return "图标";
                }
                return "组件类型及形式";

            default:
                contentType = TEXT;
                return "未知";
        }
    }
}
