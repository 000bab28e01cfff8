package app.diagnose;

import emo.ebeans.ETreeNode;
import emo.ebeans.data.AbstractConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DiagCodec extends AbstractConfig {

    protected void writeInt(int v) throws IOException {
        writeShort(v >> 16);
        writeShort(v);
    }

    protected int readInt() throws IOException {
        return (readShort() << 16) | ((char) readShort());
    }

    protected void writeBytes(byte[] bytes) throws IOException {
        int len = bytes.length;
        writeInt(len);
        int pos = dataOffset;
        byte[] buf = this.buffer;
        if ((dataOffset = pos + len) > buf.length) {
            byte[] old = buf;
            buf = this.buffer = new byte[pos + len + 4096];
            System.arraycopy(old, 0, buf, 0, pos);
        }
        System.arraycopy(bytes, 0, buf, pos, len);
    }

    @Override
    protected void writeSpecialObject(Object value) throws IOException {
        if (value instanceof ETreeNode) {
            ETreeNode node = (ETreeNode) value;

            writeShort(64);
            int flag = 0;
            if (node.getFlag(1))
                flag |= 1;
            if (node.getFlag(2))
                flag |= 2;
            writeShort(flag);
            writeData(node.toString());
            int count = node.getChildCount();
            writeShort(count);
            for (int i = 0; i < count; i++)
                writeData(node.getChildAt(i));

            return;
        }

        // Any other object travels as a length-prefixed Java serialization blob
        ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(value);

        writeShort(79);
        writeBytes(baos.toByteArray());
        oos.close();
    }

    @Override
    protected Object readSpecialObject(int type) throws IOException {
        if (type == 64) {
            short flag = readShort();
            ETreeNode node = new ETreeNode(readData());
            node.setFlag(flag);
            short count = readShort();
            for (short i = 0; i < count; i++)
                node.add((ETreeNode) readData());
            return node;
        }

        int length = readInt();

        ByteArrayInputStream bais = new ByteArrayInputStream(buffer, dataOffset, length);
        dataOffset += length;
        ObjectInputStream ois = new ObjectInputStream(bais);
        Object obj = null;
        try {
            obj = ois.readObject();
        } catch (Throwable ex) {}
        ois.close();

        return obj;
    }

}
