package app.security.encryption;

import app.propset.ChartData;
import emo.system.AppContext2;
import emo.system.ErrorLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Moves an OOXML package in and out of its encrypted form, a compound file with the streams
 * "EncryptionInfo" and "EncryptedPackage" (agile encryption of the Office formats).
 * <p>
 * Reading: the data of the "EncryptedPackage" stream is decrypted with the key that
 * PackageDecryptor found for the password. Agile packages are decrypted in segments of 4096 bytes,
 * each with its own initialization vector; standard packages as one AES-ECB run.
 * <p>
 * Writing: encrypt puts a plain package into a new compound file with AES-256, SHA-512 and the
 * data integrity check, as the Office applications write it.
 */
public class EncryptedPackageWriter {

    private static final int SEGMENT_LENGTH = 4096;
    private static final int SPIN_COUNT = 100000;
    private static final byte[] BLOCK_HMAC_KEY = {0x5f, (byte) 0xb2, (byte) 0xad, 0x01, 0x0c, (byte) 0xb9, (byte) 0xe1, (byte) 0xf6};
    private static final byte[] BLOCK_HMAC_VALUE = {(byte) 0xa0, 0x67, 0x7f, 0x02, (byte) 0xb2, 0x2c, (byte) 0x84, 0x33};

    /** The compound file that holds the "EncryptionInfo" and "EncryptedPackage" streams. */
    ChartData container;
    private byte[] key;
    private boolean agile;
    private byte[] keyDataSalt;
    private int blockSize;
    private String hashAlgorithm;
    private String cipherChaining;

    /** A writer for encrypt. */
    public EncryptedPackageWriter() {
    }

    /** A writer that decrypts the package of the compound file. */
    public EncryptedPackageWriter(ChartData container) {
        this.container = container;
    }

    /**
     * Encrypts the plain package in source with the password and writes the compound file to
     * target. The plain package is deleted afterwards, so no unprotected copy stays behind.
     *
     * @param mode the kind of document (0 spreadsheet, 1 text, 2 presentation); all are
     *        encrypted alike
     * @return whether the encrypted file was written
     */
    public boolean encrypt(AppContext2 context, String password, File target, File source, int mode) {
        if (password == null || password.length() == 0 || source == null || !source.exists()) {
            return false;
        }
        try {
            byte[] plain = Files.readAllBytes(source.toPath());
            SecureRandom random = new SecureRandom();
            byte[] packageKey = randomBytes(random, 32);
            byte[] keySalt = randomBytes(random, 16);
            byte[] passwordSalt = randomBytes(random, 16);
            MessageDigest sha512 = MessageDigest.getInstance("SHA-512");

            ByteArrayOutputStream packageStream = new ByteArrayOutputStream(plain.length + 64);
            writeLong(packageStream, plain.length);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            SecretKeySpec keySpec = new SecretKeySpec(packageKey, "AES");
            byte[] index = new byte[4];
            for (int i = 0, offset = 0; offset < plain.length; i++, offset += SEGMENT_LENGTH) {
                int length = Math.min(SEGMENT_LENGTH, plain.length - offset);
                byte[] segment = Arrays.copyOfRange(plain, offset, offset + ((length + 15) & ~15));
                index[0] = (byte) i;
                index[1] = (byte) (i >>> 8);
                index[2] = (byte) (i >>> 16);
                index[3] = (byte) (i >>> 24);
                sha512.update(keySalt);
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(Arrays.copyOf(sha512.digest(index), 16)));
                packageStream.write(cipher.doFinal(segment));
            }
            byte[] encryptedPackage = packageStream.toByteArray();

            // data integrity: an HMAC of the whole stream, its key and value encrypted with the package key
            byte[] hmacKey = randomBytes(random, 64);
            Mac mac = Mac.getInstance("HmacSHA512");
            mac.init(new SecretKeySpec(hmacKey, "HmacSHA512"));
            byte[] hmacValue = mac.doFinal(encryptedPackage);
            byte[] encryptedHmacKey = encryptBlock(packageKey, ivFor(sha512, keySalt, BLOCK_HMAC_KEY), hmacKey);
            byte[] encryptedHmacValue = encryptBlock(packageKey, ivFor(sha512, keySalt, BLOCK_HMAC_VALUE), hmacValue);

            // the password key encryptor
            byte[] hash = PackageDecryptor.iterateHash(sha512, passwordSalt, password, SPIN_COUNT);
            byte[] verifierInput = randomBytes(random, 16);
            byte[] encryptedVerifierInput = encryptBlock(keyFor(sha512, hash, PackageDecryptor.BLOCK_VERIFIER_INPUT), passwordSalt, verifierInput);
            byte[] encryptedVerifierValue = encryptBlock(keyFor(sha512, hash, PackageDecryptor.BLOCK_VERIFIER_VALUE), passwordSalt, sha512.digest(verifierInput));
            byte[] encryptedKey = encryptBlock(keyFor(sha512, hash, PackageDecryptor.BLOCK_KEY_VALUE), passwordSalt, packageKey);

            Base64.Encoder base64 = Base64.getEncoder();
            String parameters = "saltSize=\"16\" blockSize=\"16\" keyBits=\"256\" hashSize=\"64\" cipherAlgorithm=\"AES\" cipherChaining=\"ChainingModeCBC\" hashAlgorithm=\"SHA512\" ";
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n"
                    + "<encryption xmlns=\"http://schemas.microsoft.com/office/2006/encryption\" xmlns:p=\"http://schemas.microsoft.com/office/2006/keyEncryptor/password\">"
                    + "<keyData " + parameters + "saltValue=\"" + base64.encodeToString(keySalt) + "\"/>"
                    + "<dataIntegrity encryptedHmacKey=\"" + base64.encodeToString(encryptedHmacKey) + "\" encryptedHmacValue=\"" + base64.encodeToString(encryptedHmacValue) + "\"/>"
                    + "<keyEncryptors><keyEncryptor uri=\"http://schemas.microsoft.com/office/2006/keyEncryptor/password\">"
                    + "<p:encryptedKey spinCount=\"" + SPIN_COUNT + "\" " + parameters + "saltValue=\"" + base64.encodeToString(passwordSalt)
                    + "\" encryptedVerifierHashInput=\"" + base64.encodeToString(encryptedVerifierInput)
                    + "\" encryptedVerifierHashValue=\"" + base64.encodeToString(encryptedVerifierValue)
                    + "\" encryptedKeyValue=\"" + base64.encodeToString(encryptedKey) + "\"/>"
                    + "</keyEncryptor></keyEncryptors></encryption>";
            ByteArrayOutputStream info = new ByteArrayOutputStream();
            // version 4.4 (agile), flags 0x40
            info.write(new byte[] {4, 0, 4, 0, 0x40, 0, 0, 0});
            info.write(xml.getBytes(StandardCharsets.UTF_8));

            CompoundEntry root = new CompoundEntry("Root Entry", null);
            root.add(new CompoundEntry("EncryptionInfo", info.toByteArray()));
            root.add(new CompoundEntry("EncryptedPackage", encryptedPackage));
            root.add(dataSpaces());
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
                writeCompoundFile(root, out);
            }
            source.delete();
            return true;
        } catch (IOException | GeneralSecurityException e) {
            ErrorLog.log(e);
            return false;
        }
    }

    private static byte[] randomBytes(SecureRandom random, int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    private static byte[] keyFor(MessageDigest digest, byte[] hash, byte[] blockKey) {
        digest.update(hash);
        return Arrays.copyOf(digest.digest(blockKey), 32);
    }

    private static byte[] ivFor(MessageDigest digest, byte[] salt, byte[] blockKey) {
        digest.update(salt);
        return Arrays.copyOf(digest.digest(blockKey), 16);
    }

    /* AES-CBC of the value padded with zeros to whole blocks */
    private static byte[] encryptBlock(byte[] key, byte[] iv, byte[] value) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(iv, 16)));
        return cipher.doFinal(Arrays.copyOf(value, (value.length + 15) & ~15));
    }

    private static void writeLong(ByteArrayOutputStream out, long value) {
        for (int i = 0; i < 8; i++) {
            out.write((int) (value >>> (8 * i)));
        }
    }

    /* The data space storage that names the encryption transform of the package stream. */
    private static CompoundEntry dataSpaces() {
        CompoundEntry spaces = new CompoundEntry("\u0006DataSpaces", null);
        LittleEndianBuffer version = new LittleEndianBuffer();
        version.string("Microsoft.Container.DataSpaces");
        version.int32(1).int32(1).int32(1);
        spaces.add(new CompoundEntry("Version", version.bytes()));

        LittleEndianBuffer entry = new LittleEndianBuffer();
        entry.int32(1).int32(0).string("EncryptedPackage").string("StrongEncryptionDataSpace");
        byte[] entryBytes = entry.bytes();
        LittleEndianBuffer map = new LittleEndianBuffer();
        map.int32(8).int32(1).int32(entryBytes.length + 4).raw(entryBytes);
        spaces.add(new CompoundEntry("DataSpaceMap", map.bytes()));

        CompoundEntry info = new CompoundEntry("DataSpaceInfo", null);
        LittleEndianBuffer space = new LittleEndianBuffer();
        space.int32(8).int32(1).string("StrongEncryptionTransform");
        info.add(new CompoundEntry("StrongEncryptionDataSpace", space.bytes()));
        spaces.add(info);

        CompoundEntry transforms = new CompoundEntry("TransformInfo", null);
        CompoundEntry transform = new CompoundEntry("StrongEncryptionTransform", null);
        LittleEndianBuffer primary = new LittleEndianBuffer();
        String id = "{FF9A3F03-56EF-4613-BDD5-5A41C1D07246}";
        primary.int32(12 + 2 * id.length()).int32(1).string(id).string("Microsoft.Container.EncryptionTransform");
        // reader, updater and writer version 1.0, then an empty encryption name, block size, cipher mode and the reserved 4
        primary.int32(1).int32(1).int32(1).int32(0).int32(0).int32(0).int32(4);
        transform.add(new CompoundEntry("\u0006Primary", primary.bytes()));
        transforms.add(transform);
        spaces.add(transforms);
        return spaces;
    }

    /** Little-endian building of the data space structures; strings are UTF-16 with a byte count, padded to 4. */
    private static final class LittleEndianBuffer {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        LittleEndianBuffer int32(int value) {
            out.write(value);
            out.write(value >>> 8);
            out.write(value >>> 16);
            out.write(value >>> 24);
            return this;
        }

        LittleEndianBuffer string(String value) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_16LE);
            int32(bytes.length);
            raw(bytes);
            for (int i = bytes.length; i % 4 != 0; i++) {
                out.write(0);
            }
            return this;
        }

        LittleEndianBuffer raw(byte[] bytes) {
            out.write(bytes, 0, bytes.length);
            return this;
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }

    /** A storage (data null) or stream of the compound file being written. */
    private static final class CompoundEntry {
        final String name;
        final byte[] data;
        final List<CompoundEntry> children = new ArrayList<CompoundEntry>();
        int id;
        int left = NO_STREAM;
        int right = NO_STREAM;
        int child = NO_STREAM;
        int start = END_OF_CHAIN;

        CompoundEntry(String name, byte[] data) {
            this.name = name;
            this.data = data;
        }

        void add(CompoundEntry entry) {
            children.add(entry);
        }
    }

    private static final int SECTOR = 512;
    private static final int MINI_SECTOR = 64;
    private static final int MINI_CUTOFF = 4096;
    private static final int NO_STREAM = -1;
    private static final int FREE_SECTOR = -1;
    private static final int END_OF_CHAIN = -2;
    private static final int FAT_SECTOR = -3;
    private static final int DIFAT_SECTOR = -4;

    /**
     * Writes the entries as a compound file of version 3 (512-byte sectors): streams under 4096
     * bytes in the mini stream, the others in sectors of their own, each storage's children as a
     * balanced tree in the order of the format (shorter names first, then by upper case).
     */
    private static void writeCompoundFile(CompoundEntry root, OutputStream out) throws IOException {
        List<CompoundEntry> entries = new ArrayList<CompoundEntry>();
        number(root, entries);

        ByteArrayOutputStream mini = new ByteArrayOutputStream();
        List<Integer> miniFat = new ArrayList<Integer>();
        List<CompoundEntry> large = new ArrayList<CompoundEntry>();
        for (CompoundEntry entry : entries) {
            if (entry.data == null || entry == root) {
                continue;
            }
            if (entry.data.length >= MINI_CUTOFF) {
                large.add(entry);
            } else if (entry.data.length > 0) {
                int first = miniFat.size();
                int count = (entry.data.length + MINI_SECTOR - 1) / MINI_SECTOR;
                for (int i = 1; i < count; i++) {
                    miniFat.add(first + i);
                }
                miniFat.add(END_OF_CHAIN);
                entry.start = first;
                mini.write(entry.data, 0, entry.data.length);
                mini.write(new byte[count * MINI_SECTOR - entry.data.length], 0, count * MINI_SECTOR - entry.data.length);
            }
        }
        byte[] miniStream = mini.toByteArray();

        // sector counts of the parts
        int miniStreamSectors = sectors(miniStream.length);
        int miniFatSectors = sectors(miniFat.size() * 4);
        int directorySectors = sectors(entries.size() * 128);
        int dataSectors = miniStreamSectors + miniFatSectors + directorySectors;
        for (CompoundEntry entry : large) {
            dataSectors += sectors(entry.data.length);
        }
        int fatSectors = 0;
        int difatSectors = 0;
        while (true) {
            int total = dataSectors + fatSectors + difatSectors;
            int neededFat = (total + 127) / 128;
            int neededDifat = neededFat > 109 ? (neededFat - 109 + 126) / 127 : 0;
            if (neededFat == fatSectors && neededDifat == difatSectors) {
                break;
            }
            fatSectors = neededFat;
            difatSectors = neededDifat;
        }
        int total = dataSectors + fatSectors + difatSectors;
        int[] fat = new int[fatSectors * 128];
        Arrays.fill(fat, FREE_SECTOR);

        // sectors in file order: FAT, DIFAT, directory, mini FAT, mini stream, large streams
        int next = 0;
        for (int i = 0; i < fatSectors; i++) {
            fat[next++] = FAT_SECTOR;
        }
        int difatStart = difatSectors > 0 ? next : END_OF_CHAIN;
        for (int i = 0; i < difatSectors; i++) {
            fat[next++] = DIFAT_SECTOR;
        }
        int directoryStart = next;
        next = chain(fat, next, directorySectors);
        int miniFatStart = miniFatSectors > 0 ? next : END_OF_CHAIN;
        next = chain(fat, next, miniFatSectors);
        root.start = miniStreamSectors > 0 ? next : END_OF_CHAIN;
        next = chain(fat, next, miniStreamSectors);
        for (CompoundEntry entry : large) {
            entry.start = next;
            next = chain(fat, next, sectors(entry.data.length));
        }

        ByteBuffer header = ByteBuffer.allocate(SECTOR).order(ByteOrder.LITTLE_ENDIAN);
        header.putLong(0xE11AB1A1E011CFD0L);
        header.put(new byte[16]);
        header.putShort((short) 0x3E).putShort((short) 3).putShort((short) 0xFFFE).putShort((short) 9).putShort((short) 6);
        header.put(new byte[6]);
        header.putInt(0).putInt(fatSectors).putInt(directoryStart).putInt(0).putInt(MINI_CUTOFF);
        header.putInt(miniFatStart).putInt(miniFatSectors).putInt(difatStart).putInt(difatSectors);
        for (int i = 0; i < 109; i++) {
            header.putInt(i < fatSectors ? i : FREE_SECTOR);
        }
        out.write(header.array());

        ByteBuffer block = ByteBuffer.allocate(SECTOR).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < fat.length; i++) {
            block.putInt(fat[i]);
            if (!block.hasRemaining()) {
                out.write(block.array());
                block.clear();
            }
        }
        for (int i = 0; i < difatSectors; i++) {
            for (int j = 0; j < 127; j++) {
                int fatIndex = 109 + i * 127 + j;
                block.putInt(fatIndex < fatSectors ? fatIndex : FREE_SECTOR);
            }
            block.putInt(i + 1 < difatSectors ? difatStart + i + 1 : END_OF_CHAIN);
            out.write(block.array());
            block.clear();
        }
        for (int i = 0; i < directorySectors * 4; i++) {
            writeDirectoryEntry(block, i < entries.size() ? entries.get(i) : null, root, miniStream.length);
            if (!block.hasRemaining()) {
                out.write(block.array());
                block.clear();
            }
        }
        for (int i = 0; i < miniFatSectors * 128; i++) {
            block.putInt(i < miniFat.size() ? miniFat.get(i) : FREE_SECTOR);
            if (!block.hasRemaining()) {
                out.write(block.array());
                block.clear();
            }
        }
        writePadded(out, miniStream);
        for (CompoundEntry entry : large) {
            writePadded(out, entry.data);
        }
        if (next != total) {
            throw new IOException("compound file layout");
        }
    }

    /* Gives each entry its directory index and links each storage's children into a tree. */
    private static void number(CompoundEntry storage, List<CompoundEntry> entries) {
        if (entries.isEmpty()) {
            storage.id = 0;
            entries.add(storage);
        }
        List<CompoundEntry> children = new ArrayList<CompoundEntry>(storage.children);
        for (CompoundEntry child : children) {
            child.id = entries.size();
            entries.add(child);
        }
        Collections.sort(children, new Comparator<CompoundEntry>() {
            public int compare(CompoundEntry a, CompoundEntry b) {
                if (a.name.length() != b.name.length()) {
                    return a.name.length() - b.name.length();
                }
                return a.name.toUpperCase(Locale.ROOT).compareTo(b.name.toUpperCase(Locale.ROOT));
            }
        });
        storage.child = link(children, 0, children.size());
        for (CompoundEntry child : children) {
            if (child.data == null) {
                number(child, entries);
            }
        }
    }

    private static int link(List<CompoundEntry> sorted, int from, int to) {
        if (from >= to) {
            return NO_STREAM;
        }
        int middle = (from + to) / 2;
        CompoundEntry entry = sorted.get(middle);
        entry.left = link(sorted, from, middle);
        entry.right = link(sorted, middle + 1, to);
        return entry.id;
    }

    private static void writeDirectoryEntry(ByteBuffer out, CompoundEntry entry, CompoundEntry root, int miniStreamLength) {
        if (entry == null) {
            out.put(new byte[64]).putShort((short) 0).put((byte) 0).put((byte) 0);
            out.putInt(NO_STREAM).putInt(NO_STREAM).putInt(NO_STREAM);
            out.put(new byte[16 + 4 + 16]).putInt(0).putLong(0);
            return;
        }
        byte[] name = entry.name.getBytes(StandardCharsets.UTF_16LE);
        out.put(Arrays.copyOf(name, 64)).putShort((short) (name.length + 2));
        out.put((byte) (entry == root ? 5 : entry.data == null ? 1 : 2)).put((byte) 1);
        out.putInt(entry.left).putInt(entry.right).putInt(entry.child);
        out.put(new byte[16 + 4 + 16]);
        if (entry == root) {
            out.putInt(entry.start).putLong(miniStreamLength);
        } else if (entry.data == null) {
            out.putInt(0).putLong(0);
        } else {
            out.putInt(entry.data.length == 0 ? END_OF_CHAIN : entry.start).putLong(entry.data.length);
        }
    }

    private static int sectors(int bytes) {
        return (bytes + SECTOR - 1) / SECTOR;
    }

    /* Chains count sectors from start in the FAT and answers the next free sector. */
    private static int chain(int[] fat, int start, int count) {
        for (int i = 0; i < count; i++) {
            fat[start + i] = i + 1 < count ? start + i + 1 : END_OF_CHAIN;
        }
        return start + count;
    }

    private static void writePadded(OutputStream out, byte[] data) throws IOException {
        out.write(data);
        int rest = data.length % SECTOR;
        if (rest != 0) {
            out.write(new byte[SECTOR - rest]);
        }
    }

    /** Takes the package key of standard encryption. */
    void setStandardKey(byte[] key) {
        this.key = key;
        this.agile = false;
    }

    /** Takes the package key of agile encryption with the key data the segment vectors are made from. */
    void setAgileKey(byte[] key, byte[] keyDataSalt, int blockSize, String hashAlgorithm, String cipherChaining) {
        this.key = key;
        this.agile = true;
        this.keyDataSalt = keyDataSalt;
        this.blockSize = blockSize;
        this.hashAlgorithm = hashAlgorithm;
        this.cipherChaining = cipherChaining;
    }

    /**
     * Decrypts the package data held in encrypted (the stream without its size prefix) and writes
     * the first packageSize bytes of the plain package to targetPath.
     *
     * @throws IOException when no key was set, or the data can't be read, decrypted or written
     */
    public void writePackage(String targetPath, long packageSize, File encrypted) throws IOException {
        if (key == null) {
            throw new IOException("no package key");
        }
        try (InputStream in = new BufferedInputStream(new FileInputStream(encrypted));
             OutputStream out = new BufferedOutputStream(new FileOutputStream(targetPath))) {
            if (agile) {
                writeAgile(in, out, packageSize);
            } else {
                writeStandard(in, out, packageSize);
            }
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void writeAgile(InputStream in, OutputStream out, long remaining) throws IOException, GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance(PackageDecryptor.javaHashName(hashAlgorithm));
        Cipher cipher = Cipher.getInstance("ChainingModeCFB".equals(cipherChaining) ? "AES/CFB8/NoPadding" : "AES/CBC/NoPadding");
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        byte[] segment = new byte[SEGMENT_LENGTH];
        byte[] index = new byte[4];
        for (int i = 0; remaining > 0; i++) {
            int read = readFully(in, segment);
            // the data of a segment is a whole number of cipher blocks
            read -= read % 16;
            if (read <= 0) {
                break;
            }
            index[0] = (byte) i;
            index[1] = (byte) (i >>> 8);
            index[2] = (byte) (i >>> 16);
            index[3] = (byte) (i >>> 24);
            digest.update(keyDataSalt);
            byte[] iv = PackageDecryptor.fit(digest.digest(index), blockSize, (byte) 0x36);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
            byte[] plain = cipher.doFinal(segment, 0, read);
            int length = (int) Math.min(remaining, plain.length);
            out.write(plain, 0, length);
            remaining -= length;
        }
    }

    private void writeStandard(InputStream in, OutputStream out, long remaining) throws IOException, GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] buffer = new byte[SEGMENT_LENGTH];
        while (remaining > 0) {
            int read = readFully(in, buffer);
            read -= read % 16;
            if (read <= 0) {
                break;
            }
            byte[] plain = cipher.update(buffer, 0, read);
            int length = (int) Math.min(remaining, plain.length);
            out.write(plain, 0, length);
            remaining -= length;
        }
    }

    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int read = in.read(buffer, total, buffer.length - total);
            if (read < 0) {
                break;
            }
            total += read;
        }
        return total;
    }
}
