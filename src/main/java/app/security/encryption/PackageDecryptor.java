package app.security.encryption;

import app.core.io.DataStream;
import app.dalsavia.PasswordDialog;
import app.propset.ChartData;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.io.File;
import java.security.GeneralSecurityException;

import org.apache.poi.poifs.crypt.Decryptor;
import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.crypt.EncryptionMode;
import org.apache.poi.util.LittleEndianByteArrayInputStream;

/**
 * Asks for the open password of an encrypted OOXML package and checks it against the
 * "EncryptionInfo" stream of the compound file (standard and agile encryption). The decryptor
 * whose password fits holds the package key and is handed to the package writer that decrypts
 * the data.
 */
public class PackageDecryptor {

    /** decrypt: the password fits and the writer holds the key. */
    private static final int OK = 0;
    /** decrypt: the user cancelled the password dialog. */
    private static final int CANCELLED = 1;
    /** decrypt: no password fitted after three tries, or none could be asked for. */
    private static final int WRONG_PASSWORD = 2;
    /** decrypt: the encryption info is missing or of a kind that is not read. */
    private static final int UNSUPPORTED = 3;

    private static final int MAX_ATTEMPTS = 3;

    private AppContext2 context;
    /** The compound file type of the source; only ChartData.ENCRYPTED holds a package. */
    private int fileType;
    private String password;

    public PackageDecryptor(AppContext2 context, int fileType) {
        this.context = context;
        this.fileType = fileType;
    }

    /**
     * Reads the encryption info of the writer's compound file, tries the default password, then
     * asks for the password until one fits (three tries) and hands the decryptor to the writer.
     * In silent mode nothing is asked.
     *
     * @return OK, CANCELLED, WRONG_PASSWORD or UNSUPPORTED
     */
    public int decrypt(EncryptedPackageWriter writer, File source) {
        Decryptor decryptor = null;
        if (fileType == ChartData.ENCRYPTED && writer != null && writer.container != null) {
            decryptor = readDecryptor(writer.container.getStream("EncryptionInfo", true));
        }
        if (decryptor == null) {
            return UNSUPPORTED;
        }
        // a package encrypted without a password of the user's opens with the default password
        if (fits(decryptor, Decryptor.DEFAULT_PASSWORD)) {
            writer.setDecryptor(decryptor);
            return OK;
        }
        if (AppContext2.silentMode) {
            return WRONG_PASSWORD;
        }
        String name = source == null ? "" : source.getName();
        for (int attempt = 0; attempt < MAX_ATTEMPTS; attempt++) {
            PasswordDialog dialog = new PasswordDialog(context == null ? null : context.getFrame(), true, name);
            dialog.show();
            if (dialog.isPasswordPending()) {
                return CANCELLED;
            }
            String entered = dialog.getPassword();
            if (entered != null && fits(decryptor, entered)) {
                this.password = entered;
                writer.setDecryptor(decryptor);
                return OK;
            }
            MessageBox.showMessage(context == null ? null : context.getFrame(), "e10053");
        }
        return WRONG_PASSWORD;
    }

    /** The password the user gave to open the package; null before one fitted, or when none was needed. */
    public String getPassword() {
        return password;
    }

    /** The decryptor of the encryption info in the stream, or null when there is none that can be read. */
    private static Decryptor readDecryptor(DataStream stream) {
        if (stream == null) {
            return null;
        }
        try {
            stream.seekTo(0);
            int length = stream.readVarInt();
            byte[] data = new byte[length];
            int read = stream.readBytes(data, 0, length);
            if (read < 8) {
                return null;
            }
            EncryptionInfo info = new EncryptionInfo(new LittleEndianByteArrayInputStream(data, 0, read), EncryptionMode.standard);
            return info.getDecryptor();
        } catch (Exception e) {
            return null;
        } finally {
            stream.closeStream();
        }
    }

    private static boolean fits(Decryptor decryptor, String entered) {
        try {
            return decryptor.verifyPassword(entered);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }
}
