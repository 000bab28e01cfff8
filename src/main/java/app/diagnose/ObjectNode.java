package app.diagnose;

import emo.ebeans.ETreeNode;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Vector;

public class ObjectNode extends ETreeNode {
    protected int mode;
    /** The text the tree shows for the node: type, name and value. */
    private String tempShowText;

    ObjectNode(Object type, String label, Object userObject, int mode) {
        super(userObject);
        this.mode = mode;

        StringBuilder buf = new StringBuilder(100);

        Class fieldType = null;
        if (type == ObjectNode.class) {
            buf.append(label);
        } else {
            if (type instanceof Class) {
                fieldType = (Class) type;
                appendTypeName(fieldType, buf, -1);
            } else {
                if (type != null)
                    fieldType = int.class;
            }
            buf.append(' ').append(label).append(" = ");

            if (mode != 0) {
                buf.append(userObject);
            } else {
                if (userObject == null || fieldType == null || !fieldType.isPrimitive()) {
                    if (userObject != null)
                        setFlag(1);
                    appendValue(userObject, buf);
                } else {

                    // Primitive values also get a hex form sized to their type
                    String hex = null;
                    buf.append(userObject);
                    if (userObject instanceof Integer || userObject instanceof Short || userObject instanceof Byte) {
                        int i = ((Number) userObject).intValue();
                        if (i < -1 || i > 16) {
                            hex = toHex(i,
                                    (i > 0) ? (((byte) i) == i ? 2 : (((short) i) == i ? 4 : 8)) :
                                            (userObject instanceof Byte ? 2 : ((userObject instanceof Short) ? 4 : 8)));
                        }
                    } else if (userObject instanceof Character) {
                        char c = (Character) userObject;
                        hex = toHex(c, c > 255 ? 4 : 2);
                    } else if (userObject instanceof Long) {
                        long l = ((Long) userObject).longValue();
                        if (l < -1 || l > ((1L << 32) - 1))
                            hex = toHex((int) (l >> 32), 8).concat(toHex((int) l, 8));
                        else if (l > 16) hex = toHex((int) l, 8);
                    }
                    if (hex != null) {
                        buf.append("   (0x").append(hex).append(')');
                    }
                }
            }
        }

        if (buf.length() > 255) {
            buf.setLength(253);
            buf.append("...");
        }

        tempShowText = buf.toString();
    }

    public static String toHex(int n, int width) {
        char[] buf = new char[width];
        while (width-- > 0) {
            int i = n & 0xF;
            buf[width] = (char) (i + ((i >= 10) ? 55 : 48));
            n >>= 4;
        }
        return String.valueOf(buf);
    }

    public static Object getFieldValue(Class owner, String name, Object instance) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(instance);
        } catch (Throwable ex) {
        }
        return null;
    }

    // Writes a readable type name; for arrays the first dimension may show the given length
    private void appendTypeName(Class type, StringBuilder buf, int index) {

        String name = type.getName();
        int dim = 0;
        if (!type.isPrimitive() && type.isArray()) {

            for (int i = 0, len = name.length(); i < len; i++) {
                if (name.charAt(i) != '[')
                    break;
                dim++;
            }
            boolean quot = name.charAt(dim) == 'L';
            name = name.substring(dim + (quot ? 1 : 0), name.length() - (quot ? 1 : 0));
            if (name.length() == 1) {
                for (Class cls = type; cls.isArray();) {
                    cls = cls.getComponentType();
                    if (cls.isPrimitive()) {
                        name = cls.getName();
                        break;
                    }
                }
            }
        }
        buf.append(name);
        if (index >= 0 && dim-- > 0) {
            buf.append('[').append(index).append(']');
        }
        while (dim-- > 0) {
            buf.append('[').append(']');
        }
    }

    private void appendValue(Object obj, StringBuilder buf) {
        if (obj == null) {
            buf.append(obj);
            return;
        }
        Class cls = obj.getClass();
        if (cls.isArray()) {
            Class fieldType = cls.getComponentType();
            int len = Array.getLength(obj);

            appendTypeName(cls, buf, len);

            if (fieldType.isPrimitive()) {
                int num = 10;
                buf.append('{');
                for (int i = 0; i < len && i < num; i++) {
                    if (i > 0)
                        buf.append(',');
                    buf.append(Array.get(obj, i));
                }
                if (len > num)
                    buf.append(",...");
                buf.append('}');
            }
        } else {
            appendTypeName(cls, buf, -1);
            buf.append(':');
            try {
                buf.append(obj);
            } catch (Throwable ex) {
                buf.append(obj.getClass().getName()).append('@').append(System.identityHashCode(obj));
            }
        }
    }

    protected void addElements(Object userObject, int start, int length) {
        boolean simple = userObject.getClass().getComponentType().isPrimitive();
        for (int i = 0, len = length, index = start; i < len; i++, index++) {
            Object obj = Array.get(userObject, index);
            ObjectNode node = new ObjectNode(simple ? "" : null, "[" + index + "]", obj, 0);
            if (!simple && obj != null)
                node.setFlag(1);
            super.add(node);
        }
    }

    public void loadChildren(Object userObject) {
        Class cls = userObject.getClass();

        ObjectNode node;
        Vector childList = null;
        Class ancestor;
        if (cls.isArray()) {

            int length = Array.getLength(userObject);
            if (length > 100) {

                // Large arrays are grouped into nested ranges of powers of 100
                int depth = 0, step = 1, len = length;
                while ((len /= 100) > 0) {
                    depth++;
                    step *= 100;
                }

                for (int i = 0; i < length; i += step) {
                    int end = i + step;
                    if (end >= length)
                        end = length;
                    super.add(new RangeNode(i, end, step, 0, depth, (Object) userObject));
                }
            }

            else addElements(userObject, 0, length);

        } else {

            childList = collectFields(cls, userObject);
            ancestor = cls;
            while ((ancestor = ancestor.getSuperclass()) != null && ancestor != Object.class) {
                if (childList == null)
                    childList = new Vector();
                node = new ObjectNode(null, "super", (Object) ancestor, 1);
                childList.add(node);
                node.children = collectFields(ancestor, userObject);
            }

            Container parent = null;
            if (userObject instanceof Component) {
                parent = ((Component) userObject).getParent();
            }

            if (parent != null) {
                if (childList == null)
                    childList = new Vector();
                node = new ObjectNode(null, "parent", parent, 0);
                childList.insertElementAt(node, 0);
            }

            if (childList != null) {
                children = childList;
            }
        }
    }

    // Builds nodes for the declared fields of the class, sorted by field name
    private Vector collectFields(Class cls, Object userObject) {
        if (cls == Object.class) return null;

        Vector childList = null;
        Vector names = null;
        Field[] fields = cls.getDeclaredFields();
        for (int i = 0, length = fields.length; i < length; i++) {
            Field field = fields[i];
            String name = field.getName();
            ObjectNode node = new ObjectNode(field.getType(), name, getFieldValue(cls, name, userObject), 0);

            if (childList == null) {
                childList = new Vector(length);
                names = new Vector(length);
            }

            boolean found = false;
            for (int j = 0, len = childList.size(); j < len; j++) {
                if (name.compareTo((String) names.get(j)) < 0) {
                    found = true;
                    names.insertElementAt(name, j);
                    childList.insertElementAt(node, j);
                    break;
                }
            }
            if (!found) {
                names.add(name);
                childList.add(node);
            }
        }
        return childList;
    }

    protected void ensureLoaded() {
        if (!getFlag(0x80)) {
            setFlag(0x80);
            Object obj = userObject;
            if (obj != null && mode == 0)
                loadChildren(obj);
        }
    }

    @Override
    public String toString() {
        return tempShowText;
    }

}
