package app.security.encryption;

import app.core.io.DataStream;
import app.dalsavia.PasswordDialog;
import app.propset.ChartData;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Asks for the open password of an encrypted OOXML package and checks it against the
 * "EncryptionInfo" stream of the compound file (standard and agile encryption). A password that
 * fits gives the package key, which is handed to the package writer that decrypts the data.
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

    static final byte[] BLOCK_VERIFIER_INPUT = {(byte) 0xfe, (byte) 0xa7, (byte) 0xd2, 0x76, 0x3b, 0x4b, (byte) 0x9e, 0x79};
    static final byte[] BLOCK_VERIFIER_VALUE = {(byte) 0xd7, (byte) 0xaa, 0x0f, 0x6d, 0x30, 0x61, 0x34, 0x4e};
    static final byte[] BLOCK_KEY_VALUE = {0x14, 0x6e, 0x0b, (byte) 0xe7, (byte) 0xab, (byte) 0xac, (byte) 0xd0, (byte) 0xd6};
    private static final int MAX_ATTEMPTS = 3;
    /** The password the Office applications encrypt with when the user set none (MS-OFFCRYPTO). */
    private static final String DEFAULT_PASSWORD = "VelvetSweatshop";

    private AppContext2 context;
    /** The compound file type of the source; only ChartData.ENCRYPTED holds a package. */
    private int fileType;
    private String password;

    /* standard encryption */
    private boolean agile;
    private int keyBits;
    private byte[] salt;
    private byte[] encryptedVerifier;
    private byte[] encryptedVerifierHash;

    /* agile encryption: the password key encryptor */
    private String hashAlgorithm;
    private int hashSize;
    private int blockSize;
    private int spinCount;
    private String cipherChaining;
    private byte[] encryptedVerifierHashInput;
    private byte[] encryptedVerifierHashValue;
    private byte[] encryptedKeyValue;
    /* agile encryption: the key data of the package */
    private byte[] keyDataSalt;
    private int keyDataBits;
    private int keyDataBlockSize;
    private String keyDataHashAlgorithm;

    public PackageDecryptor(AppContext2 context, int fileType) {
        this.context = context;
        this.fileType = fileType;
    }

    /**
     * Reads the encryption info of the writer's compound file, asks for the password until one
     * fits (three tries) and hands the package key to the writer.
     *
     * @return OK, CANCELLED, WRONG_PASSWORD or UNSUPPORTED
     */
    public int decrypt(EncryptedPackageWriter writer, File source) {
        if (fileType != ChartData.ENCRYPTED || writer == null || writer.container == null || !readEncryptionInfo(writer.container.getStream("EncryptionInfo", true))) {
            return UNSUPPORTED;
        }
        // a package encrypted without a password of the user's opens with the default password
        byte[] defaultKey = deriveKey(DEFAULT_PASSWORD);
        if (defaultKey != null) {
            setKey(writer, defaultKey);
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
            byte[] key = entered == null ? null : deriveKey(entered);
            if (key != null) {
                this.password = entered;
                setKey(writer, key);
                return OK;
            }
            MessageBox.showMessage(context == null ? null : context.getFrame(), "e10053");
        }
        return WRONG_PASSWORD;
    }

    private void setKey(EncryptedPackageWriter writer, byte[] key) {
        if (agile) {
            writer.setAgileKey(key, keyDataSalt, keyDataBlockSize, keyDataHashAlgorithm, cipherChaining);
        } else {
            writer.setStandardKey(key);
        }
    }

    /** The password the user gave to open the package; null before one fitted, or when none was needed. */
    public String getPassword() {
        return password;
    }

    private boolean readEncryptionInfo(DataStream stream) {
        if (stream == null) {
            return false;
        }
        try {
            stream.seekTo(0);
            int length = stream.readVarInt();
            byte[] data = new byte[length];
            int read = stream.readBytes(data, 0, length);
            if (read < 8) {
                return false;
            }
            ByteBuffer in = ByteBuffer.wrap(data, 0, read).order(ByteOrder.LITTLE_ENDIAN);
            int major = in.getShort() & 0xffff;
            int minor = in.getShort() & 0xffff;
            in.getInt();
            if (major == 4 && minor == 4) {
                agile = true;
                return readAgileInfo(Arrays.copyOfRange(data, 8, read));
            }
            if ((major == 3 || major == 4) && minor == 2) {
                agile = false;
                return readStandardInfo(in);
            }
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            stream.closeStream();
        }
    }

    /* EncryptionHeader, then EncryptionVerifier (AES, SHA-1). */
    private boolean readStandardInfo(ByteBuffer in) {
        int headerSize = in.getInt();
        int headerStart = in.position();
        in.getInt();
        in.getInt();
        int algId = in.getInt();
        in.getInt();
        keyBits = in.getInt();
        in.position(headerStart + headerSize);
        // 0x660E, 0x660F and 0x6610 are AES-128, AES-192 and AES-256
        if (algId != 0x660E && algId != 0x660F && algId != 0x6610) {
            return false;
        }
        int saltSize = in.getInt();
        salt = new byte[saltSize];
        in.get(salt);
        encryptedVerifier = new byte[16];
        in.get(encryptedVerifier);
        in.getInt();
        encryptedVerifierHash = new byte[32];
        in.get(encryptedVerifierHash);
        return true;
    }

    private boolean readAgileInfo(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setExpandEntityReferences(false);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        org.w3c.dom.Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        Element keyData = firstElement(doc, "keyData");
        Element encryptor = firstElement(doc, "encryptedKey");
        if (keyData == null || encryptor == null) {
            return false;
        }
        keyDataSalt = decode(keyData.getAttribute("saltValue"));
        keyDataBits = Integer.parseInt(keyData.getAttribute("keyBits"));
        keyDataBlockSize = Integer.parseInt(keyData.getAttribute("blockSize"));
        keyDataHashAlgorithm = keyData.getAttribute("hashAlgorithm");
        if (!"AES".equals(keyData.getAttribute("cipherAlgorithm"))) {
            return false;
        }
        cipherChaining = encryptor.getAttribute("cipherChaining");
        hashAlgorithm = encryptor.getAttribute("hashAlgorithm");
        hashSize = Integer.parseInt(encryptor.getAttribute("hashSize"));
        blockSize = Integer.parseInt(encryptor.getAttribute("blockSize"));
        keyBits = Integer.parseInt(encryptor.getAttribute("keyBits"));
        spinCount = Integer.parseInt(encryptor.getAttribute("spinCount"));
        salt = decode(encryptor.getAttribute("saltValue"));
        encryptedVerifierHashInput = decode(encryptor.getAttribute("encryptedVerifierHashInput"));
        encryptedVerifierHashValue = decode(encryptor.getAttribute("encryptedVerifierHashValue"));
        encryptedKeyValue = decode(encryptor.getAttribute("encryptedKeyValue"));
        return "AES".equals(encryptor.getAttribute("cipherAlgorithm"));
    }

    private static Element firstElement(org.w3c.dom.Document doc, String localName) {
        NodeList list = doc.getElementsByTagNameNS("*", localName);
        return list.getLength() > 0 ? (Element) list.item(0) : null;
    }

    private static byte[] decode(String base64) {
        return java.util.Base64.getDecoder().decode(base64.trim());
    }

    /** The package key for the password, or null when the password does not fit. */
    private byte[] deriveKey(String entered) {
        try {
            return agile ? deriveAgileKey(entered) : deriveStandardKey(entered);
        } catch (Exception e) {
            return null;
        }
    }

    private byte[] deriveStandardKey(String entered) throws Exception {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        byte[] hash = iterateHash(sha1, salt, entered, 50000);
        sha1.update(hash);
        sha1.update(new byte[4]);
        byte[] finalHash = sha1.digest();
        byte[] x1 = sha1.digest(xorPad(finalHash, (byte) 0x36));
        byte[] x2 = sha1.digest(xorPad(finalHash, (byte) 0x5c));
        byte[] x3 = new byte[x1.length + x2.length];
        System.arraycopy(x1, 0, x3, 0, x1.length);
        System.arraycopy(x2, 0, x3, x1.length, x2.length);
        byte[] key = Arrays.copyOf(x3, keyBits / 8);

        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] verifier = cipher.doFinal(encryptedVerifier);
        byte[] verifierHash = cipher.doFinal(encryptedVerifierHash);
        byte[] expected = sha1.digest(verifier);
        return Arrays.equals(expected, Arrays.copyOf(verifierHash, expected.length)) ? key : null;
    }

    private byte[] deriveAgileKey(String entered) throws Exception {
        MessageDigest digest = MessageDigest.getInstance(javaHashName(hashAlgorithm));
        byte[] hash = iterateHash(digest, salt, entered, spinCount);
        byte[] verifierInput = decryptWith(digest, hash, BLOCK_VERIFIER_INPUT, encryptedVerifierHashInput);
        byte[] verifierValue = decryptWith(digest, hash, BLOCK_VERIFIER_VALUE, encryptedVerifierHashValue);
        byte[] expected = Arrays.copyOf(digest.digest(Arrays.copyOf(verifierInput, salt.length)), hashSize);
        if (!Arrays.equals(expected, Arrays.copyOf(verifierValue, hashSize))) {
            return null;
        }
        return Arrays.copyOf(decryptWith(digest, hash, BLOCK_KEY_VALUE, encryptedKeyValue), keyDataBits / 8);
    }

    /* Decrypts one value of the password key encryptor with the key made from the block key. */
    private byte[] decryptWith(MessageDigest digest, byte[] hash, byte[] blockKey, byte[] value) throws Exception {
        digest.update(hash);
        byte[] key = fit(digest.digest(blockKey), keyBits / 8, (byte) 0x36);
        Cipher cipher = Cipher.getInstance("ChainingModeCFB".equals(cipherChaining) ? "AES/CFB8/NoPadding" : "AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(fit(salt, blockSize, (byte) 0x36)));
        return cipher.doFinal(value);
    }

    /* H0 = H(salt + password), Hn = H(n + Hn-1), the password in UTF-16LE and n a 32-bit LE count. */
    static byte[] iterateHash(MessageDigest digest, byte[] salt, String entered, int count) {
        digest.update(salt);
        byte[] hash = digest.digest(entered.getBytes(StandardCharsets.UTF_16LE));
        byte[] iterator = new byte[4];
        for (int i = 0; i < count; i++) {
            iterator[0] = (byte) i;
            iterator[1] = (byte) (i >>> 8);
            iterator[2] = (byte) (i >>> 16);
            iterator[3] = (byte) (i >>> 24);
            digest.update(iterator);
            hash = digest.digest(hash);
        }
        return hash;
    }

    private static byte[] xorPad(byte[] hash, byte pad) {
        byte[] buffer = new byte[64];
        Arrays.fill(buffer, pad);
        for (int i = 0; i < hash.length; i++) {
            buffer[i] ^= hash[i];
        }
        return buffer;
    }

    /** Cuts the value to size, or pads it with the pad byte. */
    static byte[] fit(byte[] value, int size, byte pad) {
        byte[] result = Arrays.copyOf(value, size);
        if (value.length < size) {
            Arrays.fill(result, value.length, size, pad);
        }
        return result;
    }

    /** The JDK name of a hash algorithm named in the encryption info (SHA512, SHA-1, ...). */
    static String javaHashName(String name) {
        if (name == null || name.length() == 0) {
            return "SHA-1";
        }
        if (name.startsWith("SHA") && name.indexOf('-') < 0) {
            return "SHA-" + name.substring(3);
        }
        return name;
    }
}
