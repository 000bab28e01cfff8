package app.security.encryption;

import app.propset.ChartData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Writes the plain OOXML package of an encrypted compound file: the data of its
 * "EncryptedPackage" stream is decrypted with the key that PackageDecryptor found for the password.
 * Agile packages are decrypted in segments of 4096 bytes, each with its own initialization vector;
 * standard packages as one AES-ECB run.
 */
public class EncryptedPackageWriter {

    private static final int SEGMENT_LENGTH = 4096;

    /** The compound file that holds the "EncryptionInfo" and "EncryptedPackage" streams. */
    ChartData container;
    private byte[] key;
    private boolean agile;
    private byte[] keyDataSalt;
    private int blockSize;
    private String hashAlgorithm;
    private String cipherChaining;

    public EncryptedPackageWriter(ChartData container) {
        this.container = container;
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
