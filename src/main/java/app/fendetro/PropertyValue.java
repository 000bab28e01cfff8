/*
 * Pairs an EProperty with an index and optional cached text, and turns it into the text that
 * editors and combo entries show. The index mirrors the property's val after each
 * refreshFromNative. That method writes the property either through the owner object or through
 * EClient with the handle, then reads it back.
 */
package app.fendetro;

import emo.enative.EClient;
import emo.enative.EProperty;
import emo.system.MessageBox;

import app.shape.ole.OleObjectApi;

/**
 * 属性类，指定某个属性的值<br>
 */
public class PropertyValue {

    /**
     * 绑定的属性
     */
    public EProperty property;

    /**
     * 指定索引
     */
    public int index;

    /**
     * 显示文本
     */
    public String text;

    /**
     * 属性句柄
     */
    public long handle;

    /**
     * 拥有者
     */
    public OleObjectApi owner;

    @Override
    public boolean equals(Object other) {
        // Equality needs the same EProperty instance and the same index, which lets combo entries
        // built on one property match the current value.
        if ((other instanceof PropertyValue)) {
            PropertyValue value = (PropertyValue) other;
            if ((value.property == property) && (value.index == index)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Cached text, set for combo entries, overrides any formatting from the property.
        if (text != null) {
            return text;
        }
        switch (property.vt) {
            case 0:
                return "(空)";
            case 22:
            case 19:
            case 2:
            case 3:
            case 23:
                int i = index;
                Object[] values = property.ve;
                int[] codes;
                if (values != null) {
                    codes = (int[]) values[0];
                    // ve[0] lists the codes and ve[m + 1] holds the label for codes[m]: with codes
                    // {0, 2} and index 2, m is 1 and values[2] is returned, shown as "2 - label"
                    // when fVal is 0. Unlisted indexes print as plain numbers.
                    for (int m = 0; m < codes.length; m++) {
                        if (i == codes[m]) {
                            if (property.fVal == 0.0D) {
                                return i + " - " + values[(m + 1)];
                            }
                            return (String) values[(m + 1)];
                        }
                    }
                }
                return String.valueOf(i);
            case 5:
            case 4:
                double d = property.fVal;
                // Whole doubles drop the fraction, so 3.0 prints as "3".
                if (d == (int) d) {
                    return String.valueOf((int) d);
                }
                return Double.toString(d);
            case 8:
            case 7:
            case 1024:
                return (String) property.obj;
            case 11:
                return index == 0 ? "False" : "True";
            case 259:
            case 275:
            case 278:
            case 279:
                // 以 &H????????& 形式输出八位十六进制
                char[] chars = new char[11];
                chars[10] = '&';
                chars[0] = '&';
                chars[1] = 'H';
                int k = index;
                // Eight nibbles, from low to high, fill positions 9 down to 2; adding 48 gives the
                // digits and 55 gives A to F, so index 31 prints as "&H0000001F&".
                for (int j = 0; j < 8; j++) {
                    int n = k & 0xF;
                    chars[(9 - j)] = ((char) (n + (n < 10 ? 48 : 55)));
                    k >>= 4;
                }
                return String.valueOf(chars);
            case 1025:
                return new StringBuilder("Error:").append(Integer.toHexString(index)).toString();
            case 1027:
                switch ((int) property.val) {
                    case 0:
                        return "(None)";
                    case 1:
                        return "(Bitmap)";
                    case 2:
                        return "(Metafile)";
                    case 3:
                        return "(Icon)";
                    case 4:
                        return "(Enhmetafile)";
                }
                return new StringBuilder("(Picture").append(property.val).append(')').toString();
        }
        if (property.obj != null) {
            return (String) property.obj;
        }
        return "";
    }

    /**
     * 将属性写入本地接口并重新读取
     *
     * @param property 要写入的属性
     * @return 写入时本地接口返回的结果
     */
    public Object refreshFromNative(EProperty property) {
        // With an owner, the property is written through it and null is returned, so callers that
        // check for a String see none.
        if (owner != null) {
            owner.setProperty(property);
            index = ((int) property.val);
            return null;
        }
        Object info = EClient.getInfo(handle, 74,
                property);
        // A String result is shown as a message and the property's obj is cleared; callers use the
        // same String to reset their field.
        if ((info instanceof String)) {
            MessageBox.showMessage(null, (String) info, null, 65537);
            property.obj = null;
        }
        // The property is read back after writing, and index takes the low 32 bits of val.
        EClient.getInfo(handle, 73, property);
        index = ((int) property.val);
        return info;
    }
}
