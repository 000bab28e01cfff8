package app.security.encryption;

import app.propset.ChartData;
import emo.system.AppContext2;
import emo.system.ErrorLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.security.GeneralSecurityException;

import org.apache.poi.poifs.crypt.Decryptor;
import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.crypt.EncryptionMode;
import org.apache.poi.poifs.crypt.Encryptor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.util.LittleEndian;

/**
 * Moves an OOXML package in and out of its encrypted form, a compound file with the streams
 * "EncryptionInfo" and "EncryptedPackage".
 * <p>
 * Reading: the data of the "EncryptedPackage" stream is decrypted by the decryptor that
 * PackageDecryptor verified the password with.
 * <p>
 * Writing: encrypt puts a plain package into a new compound file with agile encryption, as the
 * Office applications write it.
 */
public class EncryptedPackageWriter {

    /** The compound file that holds the "EncryptionInfo" and "EncryptedPackage" streams. */
    ChartData container;
    /** The decryptor whose password fitted; it holds the package key. */
    private Decryptor decryptor;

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
        try (POIFSFileSystem fs = new POIFSFileSystem()) {
            Encryptor encryptor = new EncryptionInfo(EncryptionMode.agile).getEncryptor();
            encryptor.confirmPassword(password);
            try (InputStream in = new BufferedInputStream(new FileInputStream(source));
                 OutputStream out = encryptor.getDataStream(fs)) {
                in.transferTo(out);
            }
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
                fs.writeFilesystem(out);
            }
        } catch (IOException | GeneralSecurityException e) {
            ErrorLog.log(e);
            return false;
        }
        source.delete();
        return true;
    }

    /** Takes the decryptor that holds the package key. */
    void setDecryptor(Decryptor decryptor) {
        this.decryptor = decryptor;
    }

    /**
     * Decrypts the package data held in encrypted (the stream without its size prefix) and writes
     * the first packageSize bytes of the plain package to targetPath.
     *
     * @throws IOException when no key was set, or the data can't be read, decrypted or written
     */
    public void writePackage(String targetPath, long packageSize, File encrypted) throws IOException {
        if (decryptor == null) {
            throw new IOException("no package key");
        }
        byte[] sizePrefix = new byte[LittleEndian.LONG_SIZE];
        LittleEndian.putLong(sizePrefix, 0, packageSize);
        try (POIFSFileSystem fs = new POIFSFileSystem()) {
            try (InputStream in = new SequenceInputStream(new ByteArrayInputStream(sizePrefix), new BufferedInputStream(new FileInputStream(encrypted)))) {
                fs.createDocument(in, Decryptor.DEFAULT_POIFS_ENTRY);
            }
            try (InputStream in = decryptor.getDataStream(fs);
                 OutputStream out = new BufferedOutputStream(new FileOutputStream(targetPath))) {
                in.transferTo(out);
            }
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
