/*
 * Validates an install CD key and records it in encrypted form. create takes the key, config path
 * and target directory from an argument array, or falls back to the first line of Key.store.
 * validate then loads the cipher and keys from a LicenseChecker and keeps showing a CdKeyDialog
 * until a registration record is accepted. initialize copies package.info to a temp file and
 * reopens it for writing. finish writes the doubly encrypted values and their sealed keys to a
 * temp info file, then rebuilds package.info from the key strings and temp files. With
 * RegistrationService.useDefaultKey set, no files are written, and every failure goes through
 * fail.
 */
package emo.product.install;

import common.codec.Base64Util;
import common.codec.CdKeyCodec;
import common.codec.registration.RegistrationService;
import emo.system.AppContext2;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.Key;
import java.util.LinkedList;

import javax.crypto.Cipher;
import javax.crypto.SealedObject;

public final class InstallKeyManager
{
    /**
     * Key as passed to initialize; writeRecords replaces it with its decrypted form, which
     * writeTrailer then stores.
     */
    String cdKey;
    /**
     * Key value before writeRecords decrypts it, or cdKey itself in default-key mode; submitPreReg
     * formats and submits this one.
     */
    private String lastCdKey;
    /**
     * cdKey followed by a Base64 timestamp, built during writeRecords.
     */
    private String preRegCdKey;
    /**
     * Registration flag read from the install config and written as the third record.
     */
    private String regFlag;
    private String timeStamp;
    /**
     * Directory that holds package.info, Key.store and the license data.
     */
    private String installPath;
    /**
     * Target directory from the argument array, defaulting to installPath; handed to the dialog
     * through CdKeyDialog.lastValue.
     */
    private String targetDir;
    private String sourceTag;
    protected Key encryptKey;
    protected Key signKey;
    protected Key storeKey;
    /**
     * Cipher from the LicenseChecker; every encryption and key sealing reuses this one instance,
     * so validate must set it before any record is written.
     */
    protected Cipher cipher;
    private File keystoreFile;
    private File infoFile;
    private File packageInfoFile;
    private File packageFile;
    private ObjectOutputStream infoStream;
    private ObjectOutputStream packageStream;
    /**
     * Every key generated for a record, in creation order; writeSealedKeys writes them all at the
     * end of the info stream.
     */
    private LinkedList keyList;
    private LinkedList nameList;
    private LinkedList aliasList;
    private static final String packageInfoName = "package.info";
    private static final String keyStoreName = "Key.store";
    private Config installArgs;
    /**
     * Key last handed to checkRegistration, shared across instances; create passes it to
     * initialize after validation.
     */
    static String currentCdKey;
    
    protected InstallKeyManager() {
        this.preRegCdKey = "";
        this.regFlag = "";
        this.targetDir = "";
        this.installPath = InstallKit.getInstallSysPath();
    }
    
    protected InstallKeyManager(final String str) {
        this.preRegCdKey = "";
        this.regFlag = "";
        this.targetDir = "";
        // A null or empty path falls back to the system install path.
        if (str != null && !str.equals("")) {
            this.installPath = str;
        }
        else {
            this.installPath = InstallKit.getInstallSysPath();
        }
    }
    
    /**
     * Expects array[1] to be the config path; the remaining fields start empty.
     */
    protected InstallKeyManager(final String[] array) {
        this.preRegCdKey = "";
        this.regFlag = "";
        this.targetDir = "";
        this.installArgs = Config.load(array[1]);
        try {
            // A missing entry or any failure reading it leaves the default flag.
            this.regFlag = this.installArgs.entries.get(RegistryKeys.keyNames[3]).toString();
        }
        catch (Exception ex) {
            this.regFlag = RegistryKeys.defaultFlag;
        }
        // installPath is assigned only when the filtered config path is non-empty.
        final String filterPath = InstallKit.filterPath(this.installArgs.path);
        if (filterPath != null && !filterPath.equals("")) {
            this.installPath = filterPath;
        }
    }
    
    /**
     * Finishes record writing unless default-key mode is on, then submits lastCdKey; returns "1"
     * on success and null on any failure.
     */
    public String preRegister(final AppContext2 appContext2, final String sourceTag) {
        this.sourceTag = sourceTag;
        // In default-key mode initialize opened no files, so only the key to submit is kept.
        if (RegistrationService.useDefaultKey) {
            this.lastCdKey = this.cdKey;
        }
        else {
            this.finish();
        }
        try {
            return this.submitPreReg(appContext2);
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * In default-key mode only the key is stored and no files or streams are opened.
     */
    protected void initialize(final String cdKey) throws InstallException {
        this.cdKey = cdKey;
        if (RegistrationService.useDefaultKey) {
            return;
        }
        this.keyList = new LinkedList();
        this.nameList = new LinkedList();
        this.aliasList = new LinkedList();
        try {
            // openStream yields null for a missing or unreadable package.info, which fail turns
            // into an InstallException.
            final InputStream stream = this.openStream(new File(this.installPath, "package.info"));
            if (stream == null) {
                this.fail("initial errror");
            }
            this.keystoreFile = File.createTempFile("keystore", null);
            this.infoFile = File.createTempFile("info", null);
            this.packageFile = File.createTempFile("package", null);
            this.packageInfoFile = new File(this.installPath, "package.info");
            // The old contents are copied out before package.info is opened for writing, because
            // that FileOutputStream truncates the file.
            this.copyToFile(new ObjectInputStream(stream), this.packageFile);
            this.packageStream = new ObjectOutputStream(new FileOutputStream(this.packageInfoFile));
            this.infoStream = new ObjectOutputStream(new FileOutputStream(this.infoFile));
        }
        catch (Exception ex) {
            this.fail("initial failture " + ex.getMessage());
        }
    }
    
    /**
     * Order matters: writeRecords closes infoStream, so the info temp file is complete before
     * writeTrailer copies it into package.info, and temp files are cleaned up last.
     */
    protected void finish() {
        if (this.cdKey == null) {
            try {
                this.initialize(this.cdKey);
            }
            catch (Exception ex) {}
        }
        this.writeRecords(this.infoStream);
        this.writeTrailer();
        this.deleteTempFiles();
    }
    
    /**
     * Writes the cdKey, preRegCdKey, regFlag and padding records, each under its own new key, then
     * the sealed keys; any exception stops the writing silently.
     */
    protected void writeRecords(final ObjectOutputStream objectOutputStream) {
        try {
            this.lastCdKey = this.cdKey;
            // cdKey is decrypted with signKey before being stored, so the later records and the
            // trailer use the decrypted form.
            this.cdKey = CipherHelper.decryptString(this.cdKey, this.signKey, this.cipher);
            this.writeEncrypted(objectOutputStream, this.newKey(), this.cdKey);
            this.preRegCdKey = this.buildPreRegCdKey();
            this.writeEncrypted(objectOutputStream, this.newKey(), this.preRegCdKey);
            this.writeEncrypted(objectOutputStream, this.newKey(), this.regFlag);
            // Adds fieldCount minus 4 pad records: with a fieldCount of 9, i runs from 4 to 8,
            // giving five pads after the first three records.
            for (int i = 4; i < LicenseChecker.fieldCount; ++i) {
                this.writeEncrypted(objectOutputStream, this.newKey(), RegistryKeys.padValue);
            }
            this.writeSealedKeys(objectOutputStream);
            this.closeQuietly(objectOutputStream);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Rebuilds package.info as the length-prefixed cdKey and preRegCdKey strings, followed by the
     * keystore, info and saved old package.info temp files, each length-prefixed; the last one is
     * skipped if absent.
     */
    protected void writeTrailer() {
        try {
            this.writeString(this.packageStream, this.cdKey);
            this.writeString(this.packageStream, this.preRegCdKey);
            this.writeFile(this.keystoreFile);
            this.writeFile(this.infoFile);
            if (this.packageFile != null && this.packageFile.exists()) {
                this.writeFile(this.packageFile);
            }
            this.closeQuietly(this.packageStream);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Encrypts the value twice with the same key and records that key; writeBytes records one
     * more, so each value adds two entries to keyList.
     */
    protected void writeEncrypted(final ObjectOutputStream objectOutputStream, final Key key, final String s) throws InstallException {
        final byte[] encryptBytes = CipherHelper.encryptBytes(CipherHelper.encryptBytes(s.getBytes(), key, this.cipher), key, this.cipher);
        this.recordKey(key, s);
        this.writeBytes(objectOutputStream, encryptBytes, true, s, key);
    }
    
    /**
     * Writes the string's character count as an int, then its bytes in the platform charset.
     */
    protected void writeString(final ObjectOutputStream objectOutputStream, final String s) throws InstallException {
        try {
            this.writeInt(objectOutputStream, s.length());
            objectOutputStream.write(s.getBytes());
        }
        catch (Exception ex) {
            this.fail("write cdkey error "+ ex.getMessage());
        }
    }
    
    /**
     * Writes the file's length as an int, then its contents in 4096-byte chunks, and deletes the
     * file once it has been copied.
     */
    protected void writeFile(final File file) throws InstallException {
        final byte[] array = new byte[4096];
        FileInputStream inputStream = null;
        int length = -1;
        this.writeInt(this.packageStream, (int)file.length());
        try {
            inputStream = new FileInputStream(file);
            while ((length = inputStream.read(array)) > 0) {
                this.packageStream.write(array, 0, length);
            }
            inputStream.close();
            file.delete();
        }
        catch (FileNotFoundException ex) {
            this.fail("write file error" + ex.getMessage());
        }
        catch (IOException ex2) {
            this.fail("write file error" + ex2.getMessage());
        }
    }
    
    protected void writeInt(final ObjectOutputStream objectOutputStream, final int i) throws InstallException {
        try {
            objectOutputStream.writeInt(i);
        }
        catch (Exception ex) {
            this.fail("write int error");
        }
    }
    
    /**
     * With b2 true, prefixes b with its decimal length encrypted twice under k, written by a
     * recursive call that uses a plain int prefix. For a 32-byte b whose encrypted length takes 16
     * bytes, this writes 16, then those 16 bytes, then the 32 bytes. The fresh key is only
     * recorded.
     */
    protected void writeBytes(final ObjectOutputStream outputStream, final byte[] b, boolean b2, final String str, final Key k) throws InstallException {
        Key key = k;
        if (b2) {
            key = this.newKey();
            this.recordKey(key, str);
            this.writeBytes(outputStream, CipherHelper.encryptBytes(CipherHelper.encryptBytes(String.valueOf(b.length).getBytes(), k, this.cipher), k, this.cipher), false, str, key);
        }
        else {
            this.writeInt(outputStream, b.length);
        }
        try {
            outputStream.write(b);
        }
        catch (IOException ex) {
            this.fail("write byte error" + ex.getMessage());
        }
    }
    
    /**
     * Writes the key count, then each key wrapped in a SealedObject encrypted under that same key;
     * mode 1 is Cipher.ENCRYPT_MODE.
     */
    protected void writeSealedKeys(final ObjectOutputStream objectStream) throws InstallException {
        final int keyCount = this.keyCount();
        this.writeInt(objectStream, keyCount);
        for (int i = 0; i < keyCount; ++i) {
            try {
                final Key key = (Key) this.keyList.get(i);
                this.cipher.init(1, key);
                objectStream.writeObject(new SealedObject(key, this.cipher));
            }
            catch (Exception ex) {
                this.fail("write sealed object error " + ex.getMessage());
            }
        }
    }
    
    /**
     * Copies bytes until read returns 0 or -1, writing them through a new ObjectOutputStream whose
     * stream header precedes the data.
     */
    protected void copyToFile(final ObjectInputStream objectInputStream, final File file) throws InstallException {
        int n = -1;
        final byte[] b = new byte[4096];
        try {
            final ObjectOutputStream stream = new ObjectOutputStream(new FileOutputStream(file));
            while ((n = objectInputStream.read(b)) > 0) {
                stream.write(b, 0, n);
            }
            this.closeQuietly(stream);
        }
        catch (Exception ex) {
            this.fail(ex.getMessage());
        }
    }
    
    /**
     * Returns null instead of throwing when the file cannot be opened.
     */
    private InputStream openStream(final File file) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
        }
        catch (Exception ex) {}
        return inputStream;
    }
    
    /**
     * Each record gets a fresh key from the shared KeyProvider; the null return only satisfies
     * Java, since fail always throws.
     */
    private Key newKey() throws InstallException {
        try {
            return KeyProvider.getInstance().generateKey();
        }
        catch (Exception ex) {
            this.fail("get key raised some error! " + ex.getMessage());
            return null;
        }
    }
    
    private void closeQuietly(final OutputStream outputStream) {
        try {
            outputStream.flush();
            outputStream.close();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Reads one byte at a time up to the first newline or end of file and trims the result, so
     * "ABCD\r\n" yields "ABCD"; returns null if the file cannot be read.
     */
    private String readFirstLine(final String name) {
        final byte[] b = new byte[1];
        String string = "";
        try {
            final File file = new File(this.installPath, name);
            final FileInputStream fileInputStream = new FileInputStream(file);
            while (fileInputStream.read(b) != -1 && (char)b[0] != '\n') {
                string += new String(b);
            }
        }
        catch (Exception ex) {
            return null;
        }
        return string.trim();
    }
    
    /**
     * Names use the lowercased value and the list size after adding, so the first key for "Flag"
     * is named "flag-1" with the alias "flag_1".
     */
    private void recordKey(final Key key, final String s) {
        this.keyList.add(key);
        final String lowerCase = s.toLowerCase();
        this.nameList.add(lowerCase + "-" + this.keyCount());
        this.aliasList.add(lowerCase + "_" + this.keyCount());
    }
    
    private int keyCount() {
        return this.keyList.size();
    }
    
    /**
     * Base64 of the current time in milliseconds as a decimal string; the value is also kept in
     * timeStamp.
     */
    private String newTimeStamp() {
        this.timeStamp = Base64Util.encode(Long.toString(System.currentTimeMillis()));
        return this.timeStamp;
    }
    
    private String buildPreRegCdKey() throws InstallException {
        try {
            return this.cdKey + this.newTimeStamp();
        }
        catch (Exception ex) {
            this.fail("create preReg cdkey error " + ex.getMessage());
            return null;
        }
    }
    
    /**
     * Temp files are scheduled for deletion before submission; returns "1" once
     * submitPreRegistration completes.
     */
    private String submitPreReg(final AppContext2 appContext2) throws InstallException {
        try {
            this.deleteTempFiles();
            final String base64 = CdKeyCodec.format(this.lastCdKey);
            new RegistrationService().submitPreRegistration(base64, this.sourceTag);
            return "1";
        }
        catch (Exception ex) {
            this.fail("create popup preReg cdkey error " + ex.getMessage());
            return null;
        }
    }
    
    /**
     * Loads the license data from installPath and keeps its keys and cipher for the later writes;
     * a load failure reaches the caller as an InstallException from fail.
     */
    protected boolean validate(final String cdKey, final Frame frame, final AppContext2 appContext2) throws InstallException {
        LicenseChecker licenseChecker = null;
        try {
            licenseChecker = LicenseChecker.load(this.installPath);
        }
        catch (Exception ex) {
            this.fail("install validate failture " + ex.getMessage());
            return false;
        }
        this.encryptKey = licenseChecker.getEncryptKey();
        this.signKey = licenseChecker.getSignKey();
        this.storeKey = licenseChecker.getStoreKey();
        this.cipher = licenseChecker.getCipher();
        return this.checkRegistration(licenseChecker, cdKey, frame, appContext2);
    }
    
    /**
     * Always returns true; a missing or unreadable record shows the dialog instead, and the check
     * repeats from there.
     */
    protected boolean checkRegistration(final LicenseChecker licenseChecker, final String cdKey, final Frame frame, final AppContext2 appContext2) {
        InstallKeyManager.currentCdKey = cdKey;
        try {
            final String g = licenseChecker.readRegistration(cdKey);
            if (g == null) {
                this.promptRegistration(licenseChecker, frame, appContext2);
            }
            else {
                // A malformed record throws here and leads to the registration prompt
                Integer.parseInt(Base64Util.decode(g.substring(6, 8)));
            }
        }
        catch (Exception ex) {
            this.promptRegistration(licenseChecker, frame, appContext2);
        }
        return true;
    }
    
    /**
     * targetDir is handed to the dialog before it is shown; afterwards the check runs again with
     * currentCdKey, so the prompt recurs until a record passes.
     */
    private void promptRegistration(final LicenseChecker licenseChecker, final Frame frame, final AppContext2 appContext2) {
        final CdKeyDialog cdKeyDialog = new CdKeyDialog(frame, true, appContext2);
        CdKeyDialog.lastValue = this.targetDir;
        cdKeyDialog.setVisible(true);
        this.checkRegistration(licenseChecker, InstallKeyManager.currentCdKey, frame, appContext2);
    }
    
    /**
     * Expects array[0] as the CD key, array[1] as the config path and array[2] as the target
     * directory; any exception in parsing or construction falls back to a default manager with no
     * target directory.
     */
    public static InstallKeyManager create(final String[] array, final Frame frame, final AppContext2 appContext2) throws InstallException {
        String a = null;
        InstallKeyManager keyMgr = null;
        try {
            a = CdKeyCodec.parse(array[0].trim().toUpperCase());
            keyMgr = new InstallKeyManager(array);
            keyMgr.targetDir = InstallKit.filterPath(array[2]);
            if (keyMgr.targetDir == null || keyMgr.targetDir.equals("")) {
                keyMgr.targetDir = keyMgr.installPath;
            }
        }
        catch (Exception ex) {
            keyMgr = new InstallKeyManager();
        }
        // Without a parsed key, the first line of Key.store in installPath is used.
        if (a == null) {
            a = keyMgr.readFirstLine("Key.store");
        }
        if (keyMgr.validate(a, frame, appContext2)) {
            // initialize receives currentCdKey, the key the last registration check ran with.
            keyMgr.initialize(InstallKeyManager.currentCdKey);
            return keyMgr;
        }
        throw new InstallException("validate error");
    }
    
    private void cleanupQuietly() {
        try {
            this.deleteTempFiles();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Uses deleteOnExit, so the temp files remain until the JVM exits; close errors, including
     * those from an infoStream that was never opened, are ignored.
     */
    private void deleteTempFiles() {
        try {
            try {
                this.infoStream.flush();
                this.infoStream.close();
            }
            catch (Exception ex) {}
            if (this.infoFile != null && this.infoFile.exists()) {
                this.infoFile.deleteOnExit();
            }
            if (this.keystoreFile != null && this.keystoreFile.exists()) {
                this.keystoreFile.deleteOnExit();
            }
            if (this.packageFile != null && this.packageFile.exists()) {
                this.packageFile.deleteOnExit();
            }
        }
        catch (Exception ex2) {}
    }
    
    /**
     * Every failure path cleans up the temp files before throwing, so callers need no cleanup of
     * their own.
     */
    private void fail(final String str) throws InstallException {
        this.cleanupQuietly();
        throw new InstallException(str);
    }
    
}
