package emo.commonkit.image.plugin.wmf;

import emo.ebeans.UIConstants;

import java.awt.Font;
import java.awt.Graphics2D;
import java.io.IOException;

public class WmfFont implements CellVisitState {
    protected int height = 12;

    protected int width = 12;

    protected int escapement;

    protected int weight;

    protected boolean italic;

    protected boolean underline;

    protected boolean strikeout;

    protected int charset;

    protected int pitchAndFamily;

    protected String faceName = "Dialog";

    protected boolean vertical;

    public WmfFont() {
    }

    public WmfFont(WmfReader stream, int fontType) throws IOException {
        if (fontType == 0) {
            height = Math.abs(stream.readShort());
            width = Math.abs(stream.readShort());

            escapement = stream.readShort();
            stream.readUnsignedShort();

            weight = stream.readShort();

            italic = stream.readByte() != 0;
            underline = stream.readByte() != 0;
            strikeout = stream.readByte() != 0;

            charset = stream.readByte() & 0xff;

            // outputPrecision
            int outputPrecision = stream.readByte() & 0xff;

            int clipPrecision = stream.readByte() & 0xff;

            int quality = stream.readByte() & 0xff;

            pitchAndFamily = stream.readByte() & 0xff;

            byte[] arr = new byte[32];
            int iSize = 0;
            for (int i = 0; i < 32; ++i) {
                byte b = stream.readByte();
                if (b == 0) {
                    break;
                }
                arr[iSize++] = b;
            }

            byte[] tmpArr = new byte[iSize];
            for (int i = 0; i < tmpArr.length; ++i) {
                tmpArr[i] = arr[i];
            }
            faceName = TextRenderer.decodeByCharset(this, tmpArr, null);
            return;
        }

        height = Math.abs(stream.readInt());
        width = Math.abs(stream.readInt());

        escapement = stream.readInt();
        stream.skip(4);

        weight = stream.readInt();

        italic = stream.readByte() != 0;
        underline = stream.readByte() != 0;
        strikeout = stream.readByte() != 0;

        charset = stream.readByte() & 0xff;

        // outputPrecision
        int outputPrecision = stream.readByte() & 0xff;

        int clipPrecision = stream.readByte() & 0xff;

        int quality = stream.readByte() & 0xff;

        pitchAndFamily = stream.readByte() & 0xff;

        StringBuffer buf = new StringBuffer(16);
        for (int i = 0; i < 16; ++i) {
            char ch = (char) stream.readUnsignedShort();
            if (ch == '\u0000') {
                break;
            }
            buf.append(ch);
        }

        faceName = buf.toString();
        if ((faceName != null) && (faceName.contains("@"))) {
            vertical = true;
        }
    }

    @Override
    public int getObjectType() {
        return 1;
    }

    public Font createScaledFont(double v) {
        return createFont((int) ((double) height * v));
    }

    public Font createFont(int height) {
        int style = 0;

        if (italic) {
            style |= 2;
        }

        if (weight > 400) {
            style |= 1;
        }

        if (faceName == null || faceName.length() <= 0) {
            faceName = UIConstants.FONT_NAME;
        }

        return new Font(faceName, style, height);
    }

    public String getFaceName() {
        return faceName;
    }

    public int getCharset() {
        return charset;
    }

    public void setCharset(int charset) {
        this.charset = charset;
    }

    public int getEscapement() {
        return escapement;
    }

    public void setEscapement(int escapement) {
        this.escapement = escapement;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isStrikeout() {
        return strikeout;
    }

    public void setStrikeout(boolean strikeout) {
        this.strikeout = strikeout;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public WmfFont clone() {
        try {
            return (WmfFont) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public void setFaceName(String faceName) {
        this.faceName = faceName;
    }

    @Override
    public void draw(Graphics2D g2d, DelayTimer info) {
    }

    public int getPitch() {
        return pitchAndFamily & 0xf;
    }

    public int getFamily() {
        return pitchAndFamily >> 4;
    }

    public boolean isVertical() {
        return vertical;
    }
}
