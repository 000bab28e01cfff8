/*
 * Decides at startup whether this installation is licensed and, when it is not, keeps showing
 * dialogs until a key matching this machine is entered or the program exits. Licensing rests on
 * two files in the key file folder: a package.info that must exist, and a Key.store whose lines
 * are product keys checked against LicenseKeys' machine codes. checkStartupLicense is the launch
 * entry point, isLicenseValid runs the same check without any dialog, and saveKeyStore writes
 * accepted keys back. The two File fields are resolved on the first check and reused afterwards,
 * so a later change of the key file path is not picked up.
 */
package app.license.ui;

import emo.net.StatisticsClient;
import emo.product.install.CdKeyDialog;
import emo.product.install.InstallKit;
import emo.system.AppConfig;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.install.dialog.LicenseActivationDialog;
import license.config.LicenseManager;
import app.license.keys.LicenseKeys;

import java.awt.Frame;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * 激活类，检查app是否激活
 */
final public class LicenseChecker extends LicenseManager {

    /**
     * Dialog owner for the prompt loops. runActivation and runSetup set it before prompting.
     */
    private Frame parentFrame;
    static String validAliasPrefix = "";
    /** The package.info of the key file folder, found on the first check; without it nothing is licensed. */
    static File packageInfoFile;
    /**
     * Handle to Key.store, cached the same way as packageInfoFile.
     */
    static File keyStoreFile2;

    /**
     * 是否需要激活
     *
     * @return
     */
    public static boolean needsActivation() {
        // verifyKeyStore is inherited. A null result means activation is needed; any other result
        // means it is not.
        String key = verifyKeyStore();

        if (key == null) {
            return true;
        }

        return false;
    }

    /**
     * Returns true only when package.info exists, Key.store exists and can be read, and at least
     * one of its lines verifies against a machine code of this host. Every failure, including a
     * read error, gives false without showing a dialog.
     */
    public static boolean isLicenseValid() {
        String path = InstallKit.getKeyfilePath();

        // check for existence of the package.info
        if (packageInfoFile == null) {
            packageInfoFile = new File(path, "package.info");
        }
        if (!packageInfoFile.exists()) {
            return false;
        }

        // ok, the package.info was there, now make sure our Key.store exists.
        if (keyStoreFile2 == null) {
            keyStoreFile2 = new File(path, "Key.store");
        }
        if (keyStoreFile2.exists()) {
            try {
                String str = null; // 读取的每行数据
                List list = new ArrayList();
                RandomAccessFile bis = new RandomAccessFile(keyStoreFile2, "r");

                // 读取某个授权文件，将文件中的授权信息读取并放入到一个list中
                while ((str = bis.readLine()) != null) {
                    list.add(str);
                }

                bis.close();

                // 将read读取到的授权信息与当前机器码进行比较，看是否能找到匹配，返回比较结果
                LicenseKeys licenseKeys = new LicenseKeys();
                return licenseKeys.anyKeyMatches(licenseKeys.getKeys(), list);
            } catch (Exception ex) {
                return false;
            }
        }

        return false;
    }

    /**
     * Starts the activation process for this product, prompting the user to enter a key.
     */
    public static LicenseChecker startActivation(Frame parent) {
        String key = verifyKeyStore();

        // A null result from verifyKeyStore means no activation is started, and the caller gets
        // null instead of a checker.
        if (key == null) {
            return null;
        }

        if (key != "") {
            MessageBox.show(key);
            System.exit(-1);
        }

        LicenseChecker a = new LicenseChecker();

        // The key file path fills both the second and third slots of the array. runActivation puts
        // the entered key into the first slot.
        String p = InstallKit.getKeyfilePath();
        a.runActivation(parent, new String[]{"", p, p});
        return a;
    }

    /**
     * Called from application startup.
     */
    public static LicenseChecker checkStartupLicense(Frame f) {
        LicenseChecker checker = new LicenseChecker();
        String p = InstallKit.getKeyfilePath();

        // check for existence of the package.info
        if (packageInfoFile == null) {
            packageInfoFile = new File(p, "package.info");
        }
        if (!packageInfoFile.exists()) {
            MessageBox.show("w10643");
            System.exit(-1);
        }

        // ok, the package.info was there, now make sure our Key.store exists.
        if (keyStoreFile2 == null) {
            keyStoreFile2 = new File(p, "Key.store");
        }
        // A zero-length Key.store is treated like a missing one and goes straight to setup.
        if (keyStoreFile2.exists() && keyStoreFile2.length() != 0) {
            try {
                String str = null; // 读取的每行数据
                List list = new ArrayList();
                RandomAccessFile bis = new RandomAccessFile(keyStoreFile2, "r");

                // 读取某个授权文件，将文件中的授权信息读取并放入到一个list中
                while ((str = bis.readLine()) != null) {
                    list.add(str);
                }

                bis.close();

                // 将read读取到的授权信息与当前机器码进行比较，看是否能找到匹配，返回比较结果
                LicenseKeys licenseKeys = new LicenseKeys();
                boolean bool = licenseKeys.anyKeyMatches(licenseKeys.getKeys(), list);

                if (!bool) {
                    LicenseActivationDialog dlg = new LicenseActivationDialog(f,
                            true,
                            AppContext2.findContext(f),
                            2
                    );
                    List keyListCDKEY = dlg.getLicenseData();
                    if (keyListCDKEY == null || keyListCDKEY.size() == 0) {    // 用户按了取消或关闭键
                        System.exit(-1);            // 退出程序
                    }

                    return checker;
                }

            } catch (Exception ex) {
                // Exceptions from reading, matching or the activation dialog all lead here, into
                // setup.
                checker.runSetup(f);
            }
        } else {
            checker.runSetup(f);
        }

        return checker;
    }

    /**
     * 返回true表示允许用户使用
     *
     * @return 总是返回true
     */
    public boolean isAllowed() {
        return true;
    }

    /**
     * A disabled setup ends the program with status 0 before any prompt. A failing prompt ends it
     * with -1. The progress dialog opens only after a key is accepted. Because it is non-modal, it
     * stays visible while activate runs and is disposed afterwards.
     */
    private void runActivation(Frame parent, String[] params) {
        if (AppContext2.setupDisabled) {
            MessageBox.show("w10992");
            System.exit(0);
        }

        String key = "";
        SetupProgressDialog p;
        parentFrame = parent;

        try {
            key = promptForKey();
        } catch (Exception e) {
            MessageBox.show("w10642");
            System.exit(-1);
        }

        p = new SetupProgressDialog(parent, false);
        p.show();

        params[0] = key;

        activate(key, null);
        p.dispose();
        p = null;
    }

    /**
     * Prompt the user to enter a valid product key serial number.
     */
    private String promptForKey() {
        // Loops until validateKey accepts a key, refilling each rejected key into the next dialog
        // so the user can correct it. An empty result ends the program. A null key decoder also
        // ends it, before validation is tried.
        String fullKey = "";
        boolean retry = false;

        do {
            CdKeyDialog dlg = new CdKeyDialog(parentFrame, true, AppContext2.findContext(parentFrame));

            // refill the dialog with the previously rejected key
            if (!fullKey.equalsIgnoreCase("")) {
                dlg.fillFromCode(fullKey);
            }

            dlg.show();
            fullKey = dlg.getResult();

            if (fullKey.equals("")) {
                System.exit(-1);
            }

            if (getKeyDecoder() == null) {
                MessageBox.show("w10642");
                System.exit(-1);
            }

            dlg.dispose();
            dlg = null;

            if (validateKey(fullKey)) {
                // got a valid product key
                retry = false;
                new StatisticsClient(fullKey);
            } else {
                retry = true;
                MessageBox.show("w10077");
            }
        } while (retry);
        return fullKey;
    }

    @Override
    protected String getConfigValue(int id) {
        return AppConfig.get(id);
    }

    /**
     * Uses the same disabled-setup check and exit status as runActivation. The progress dialog is
     * shown and disposed right away, only after the key list prompt has returned.
     */
    private void runSetup(Frame parent) {
        if (AppContext2.setupDisabled) {
            MessageBox.show("w10992");
            System.exit(0);
        }

        SetupProgressDialog setupStartDialog;
        parentFrame = parent;

        try {
            promptForKeyList();
        } catch (Exception e) {
            MessageBox.show("w12063");
            System.exit(-1);
        }

        setupStartDialog = new SetupProgressDialog(parent, false);
        setupStartDialog.show();

        setupStartDialog.dispose();
        setupStartDialog = null;

    }


    /**
     * Shows the activation dialog in mode 1 repeatedly until the entered keys include one that
     * matches this machine. Cancelling or returning an empty list ends the program. A match check
     * that throws is printed and treated as no match, so the dialog appears again.
     */
    private List promptForKeyList() {
        List result = null;
        LicenseActivationDialog dlg;

        while (true) {
            dlg = new LicenseActivationDialog(parentFrame, true, AppContext2.findContext(parentFrame), 1);

            result = dlg.getLicenseData();

            if (result == null || result.size() == 0) {    // 用户按了取消或关闭键
                System.exit(-1);            // 退出程序
            }

            dlg.dispose();
            dlg = null;

            LicenseKeys lk = new LicenseKeys();

            boolean bool = false;

            try {
                bool = lk.anyKeyMatches(lk.getKeys(), result);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!bool) {
                continue;
            }

            break;
        }
        return result;
    }

    /**
     * Overwrites Key.store in the key file folder with one entry per line, the format that
     * isLicenseValid and checkStartupLicense read back, and then shows a confirmation message. Any
     * failure is swallowed and no message is shown.
     */
    public static void saveKeyStore(List result2) {
        try {
            String path = InstallKit.getKeyfilePath();
            File file = new File(path, "Key.store");

            if (!file.exists()) {
                file.createNewFile();
            }

            BufferedWriter bw = new BufferedWriter(new FileWriter(file));
            String str = null;

            for (int i = 0; i < result2.size(); i++) {
                str = (String) result2.get(i);
                bw.write(str + "\n");
            }

            bw.flush();
            bw.close();
            str = null;

            MessageBox.show("w11856");
        } catch (Exception ex) {

        }
    }

}
