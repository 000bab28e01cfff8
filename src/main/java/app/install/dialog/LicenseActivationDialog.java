/*
 * Lets the user pick a license file, checks it against the installed keys and, on a match,
 * switches the running application to licensed mode. The constructor builds the panel for the
 * given mode, wires the buttons and shows the dialog. The browse button stores the picked file in
 * selectedFile. The activate button passes that file to activateLicense, which compares both key
 * lists, applies the license and rewrites product name, edition and mode flags through AppConfig.
 * getLicenseData reports the read license list, and stays null unless a file was read and matched.
 */
package app.install.dialog;

import emo.ebeans.EPanel;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.product.install.InstallKit;
import emo.system.MessageBox;
import emo.system.ErrorLog;
import emo.system.AppContext2;
import emo.system.AppConfig;

import app.ui.labels.ActivationMessages;
import app.filedialog.OpenFileDialog;
import app.filedialog.FileFilter;
import app.license.keys.LicenseKeys;
import app.license.ui.LicenseChecker;

import ui.LayoutMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;

public class LicenseActivationDialog extends EDialog implements ActionListener {
	private ETextField pathField;
	private EButton browseButton;
	int dialogWidth = UIConstants.DPIAdjust(460);
	private int dialogHeight;
	private AppContext2 appContext;
	/**
	 * 1. 试用用户申购；2. 用户非正常激活
	 */
	private int mode;
	/**
	 * Set only by browseForFile; activateLicense reads this and not the text field, so a typed
	 * path without browsing does nothing.
	 */
	private File selectedFile;

	private Object result;
	private boolean licensed;
	private boolean pending;
	private List licenseList;
	/**
	 * Rows read from the chosen license file; set to null after a mismatch so getLicenseData
	 * reports failure.
	 */
	private List licenseData;
	
	/**
	 * applySubmit selects the message layout; the dialog is shown at the end of construction, and
	 * TrialNoticeDialog reads getLicenseData right after the constructor returns.
	 */
	public LicenseActivationDialog(Frame frame, boolean modal,AppContext2 appContext,int applySubmit) {
		super(frame, modal);
		setTitle(ActivationMessages.productActivation);
		this.appContext = appContext;
		this.mode = applySubmit;
		buildLayout();
		addListeners();
		show();

	}

	private void addListeners() {
		browseButton.addActionListener(this);
		ok.addActionListener(this);

	}

	/**
	 * Mode 0 shows only the instructions, mode 1 adds a thanks line above them, and any other
	 * value shows an error line, the instructions and a hardware-change line; each extra line
	 * moves y down by rowHeight, shifting the field and buttons below.
	 */
	private void buildLayout() {
		int y = LayoutMetrics.topMargin, x = LayoutMetrics.margin;
		ELabel label;
		TextFontMetrics lm = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
		int nWidth = lm.stringWidth(ActivationMessages.activationInstructions)
				+ 2 * LayoutMetrics.gap;
		EPanel panel = new EPanel();
		if (mode == 0) {
			label = new ELabel(ActivationMessages.activationInstructions);
			label.added(this.panel, x, y);
		}else if(mode == 1){
			label = new ELabel(ActivationMessages.thanksMessage);
			label.added(this.panel, x, y);
			label = new ELabel(ActivationMessages.activationInstructions);
			y += LayoutMetrics.rowHeight;
			label.added(this.panel, x, y);
		}else {
			label = new ELabel(ActivationMessages.activationErrorMessage);
			label.added(this.panel, x, y);
			y += LayoutMetrics.rowHeight;
			label = new ELabel(ActivationMessages.activationInstructions);
			label.added(this.panel, x, y);
			y += LayoutMetrics.rowHeight;
			label = new ELabel(ActivationMessages.hardwareChangeMessage);
			label.added(this.panel, x, y);
		}

		y += LayoutMetrics.rowHeight + LayoutMetrics.margin;

		pathField = new ETextField("", UIConstants.DPIAdjust(370));
		pathField.added(this.panel, x, y);

		x += UIConstants.DPIAdjust(370) + LayoutMetrics.margin;

		browseButton = new EButton(ActivationMessages.browseButton, 'B');
		browseButton.added(this.panel, x, y);

		y += LayoutMetrics.buttonHeight + 2 * LayoutMetrics.spacing;

		// Activate and Cancel are right-aligned against dialogWidth: Cancel starts one button
		// width from the right edge, Activate one more button width plus spacing further left.
		ok = new EButton(ActivationMessages.activateButton, this.panel,
				dialogWidth - 2 * LayoutMetrics.buttonWidth - LayoutMetrics.spacing, y,
				this);

		cancel = new EButton("取消", this.panel,
				dialogWidth - LayoutMetrics.buttonWidth, y, this);

		y += LayoutMetrics.buttonHeight;

		// init sizes the dialog from the width and final y and returns the height kept in
		// dialogHeight.
		dialogHeight = init(dialogHeight, dialogWidth, y);
	}

	public void actionPerformed(ActionEvent arg0) {
		Object source = arg0.getSource();

		if (source == browseButton) {
			browseForFile();
		} else if (source == ok) {
			// Activation failures are only printed, and the dialog stays open for another attempt.
			try {
				activateLicense();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The start folder comes from the path field: empty text falls back to the folder of the last
	 * used path if that is a file, a directory is used as is, and a file gives its parent. A null
	 * choice clears selectedFile but leaves the field text.
	 */
	private void browseForFile() {
		int os = UIConstants.OS;
		OpenFileDialog dialog = new OpenFileDialog(appContext, this);

		FileFilter filter;

		OpenFileDialog.setMultiSelectionEnabled(false);
		filter = new FileFilter(new String[] { "lic" }, "");
		dialog.addFilter(filter);
		dialog.setDialogTitle(ActivationMessages.licenseFileDialogTitle);
		dialog.setOkButtonText("确定");
		dialog.setOkTextAndMnemonic("确定", ' ');
		String filePath = pathField.getText().trim();
		String path = "";

		String f = "";
		if (filePath == null || filePath.length() == 0) {
			String lastUsedPath = appContext.getOptions().getLastPath();
			if (lastUsedPath != null) {
				File file = new File(lastUsedPath);
				if (file.isFile())
					path = file.getParent();
			}
		} else {
			File file = new File(filePath);
			if (file.isDirectory()) {
				path = filePath;
			} else if (file.isFile()) {
				path = file.getParent();
				f = file.getName();
			}
		}

		dialog.setPathText(path);
		dialog.show();

		selectedFile = dialog.chooseFile();
		dialog.releaseResources();

		if (selectedFile != null) {
			String pathField = selectedFile.getPath();

			this.pathField.setText(pathField);

			ok.requestFocus();
		}
	}

	/**
	 * Requires package.info in the key-file folder; without it the user is warned and the dialog
	 * closes with no license data. On a key mismatch both lists are dropped and the dialog stays
	 * open.
	 */
	public void activateLicense() throws IOException {
		if (selectedFile == null)
			return;

		String count = InstallKit.getKeyfilePath() ;
		File f = new File(count, "package.info");
		if (!f.exists()) {
			MessageBox.show("w10643");
			result = null;
			close();
			return;
		}

		LicenseKeys keys = new LicenseKeys();

		licenseList = keys.loadInstalled();

		licenseData = keys.readLicenseFile(
				selectedFile);

		if ((!keys.matches(licenseList, licenseData))) {

			MessageBox.show("w12063");
			result = null;
			licenseList.clear();
			licenseData.clear();
			licenseList = null;
			licenseData = null;
			return;
		}

		licensed = true;

		// The context is found through this dialog, so it is fetched before close().
		AppContext2 context = findContext();
		close();
		
		LicenseChecker.applyLicense(licenseData);
		context.putProperty("isLicensed",true);
		// Entry 17 is a bit set: bit 0 is set and bit 2 cleared, so 4 becomes 1 and 6 becomes 3.
		int mainMode = Integer.valueOf(AppConfig.get(17)).intValue();
		mainMode |= 1;
		mainMode &= ~4;
		// After any rewrite rule, the product name loses its trial-edition marker and the edition
		// loses the text held in entry 37.
		String productName = lookupConfigValue(6,
				AppConfig.get(6)).replaceFirst("体验版",
				"").trim();
		context.getProductInfo().setProductName(productName);
		String productEdition = lookupConfigValue(9,
				AppConfig.get(9)).replaceFirst(AppConfig.get(37), "").trim();
		
		// Only the last extension is removed, so a.b.jar becomes a.b; a name without a dot is
		// unchanged.
		String baseFileName = AppConfig.get(7)
		.replaceFirst("[.][^.]*$", "");
		String buildNumber = lookupConfigValue(7, baseFileName);
		int serverType = Integer.valueOf(AppConfig.get(23)).intValue();
		if(serverType == 2 && context.remoteService != null)
			context.remoteService.reset();

		// Keys and values pair by position; entries 5 and 4 become -1 and entry 37 is emptied.
		AppConfig.setValues(new int[] { 17,
				6, 9,
				5, 4,
				7, 37 }, new String[] {
				Integer.toString(mainMode), productName, productEdition,
				"-1", "-1",buildNumber,"" });
		
		context.getCommands().fireEvent(657, 10, -1, true);
		context.getCommands().fireEvent(281, 10, -1, null);

	}

	private AppContext2 findContext() {
		return AppContext2.findContext(this);
	}
	private Object configEntries;
	/**
	 * Rules come from config entry 33, split on ';' once and cached. The first entry whose leading
	 * number equals dataNo is used; its other fields are triples of start index, replacement and
	 * end index. Each triple copies deft up to start and appends the replacement; the last triple
	 * appends deft from end+1 on. Example: deft "Old-Name" with entry "6,0,New,3" gives "New" +
	 * "Name" = "NewName". With no match, or fewer than four fields, deft is returned.
	 */
	public String lookupConfigValue(int dataNo, String deft) {
		if (this.configEntries == null)
			this.configEntries = AppConfig.get(33)
					.split(";");

		String result = deft;
		for (String entry : ((String[]) (String[]) configEntries)) {
			if (entry != null || entry != "") {
				String[] fields = entry.split(",");
				if (fields[0].trim().length() > 0
						&& Integer.parseInt(fields[0].trim()) == dataNo) {
					if (fields.length >= 4) {
						int start = 0;
						StringBuffer sb = new StringBuffer();
						// 每三项一组：起始位置、替换文本、结束位置
						for (int i = 1; i + 3 <= fields.length; i += 3) {
							int index = Integer.parseInt(fields[i].trim()), length = Integer
									.parseInt(fields[i + 2].trim());
							sb.append(deft.substring(start, index));
							sb.append(fields[i + 1]);
							// Between triples the next copy starts at end, not end+1, so only the
							// last triple skips the character at its end index.
							if (i + 6 > fields.length)
								sb.append(deft.substring(length + 1));
							else
								start = length;
						}

						result = sb.toString();
					}
					break;
				}
			}
		}
		return result;
	}

	private static final String imagePrefix = "emo/rs/img/";
	private static final String[] imageExtensions = { "bmp", "gif", "jpg" };
	private static final int bufferSize = 4096;
	private static final char extensionSeparator = '.';
	
	/**
	 * For each extension whose tag image exists in the install jar, five images are copied into
	 * files under the System folder; resource ids depend on UIConstants.OS. Any exception,
	 * including a missing jar or a null companion entry reaching getName, shows a warning and
	 * closes the dialog.
	 */
	public void extractImages(){
		int tagImgId = UIConstants.OS==0?2377:2378; 
		int startssId = UIConstants.OS==0?2550:2551; 
		int startwpId = UIConstants.OS==0?2554:2555; 
		int startpgId = UIConstants.OS==0?2552:2553; 
		int startpdfId = UIConstants.OS==0?2556:2557; 
		// 每一位对应一张尚未写出的图片
		int imgMask = 0x1f;
		File jarPathFile = new File(InstallKit.getInstallPath() +"Yozo_Office.jar");
		
		JarInputStream jin = null;
		RandomAccessFile raf = null;
		try {
			if (!jarPathFile.exists()) {
				throw new NullPointerException("Yozo_Office.jar is missing !");
			} else {
				JarFile jarFile = new JarFile( jarPathFile );
				
					for(int i=0 ; i<imageExtensions.length ;i++){
					ZipEntry tagImgZp =  jarFile.getEntry( "emo/rs/img/" + tagImgId + '.' + imageExtensions[i] );
					if( tagImgZp!=null ){
						ZipEntry startpgImgZp =  jarFile.getEntry( "emo/rs/img/" + startpgId + '.' + imageExtensions[i] );
						ZipEntry startwpImgZp =  jarFile.getEntry( "emo/rs/img/" + startwpId + '.' + imageExtensions[i] );
						ZipEntry startssImgZp =  jarFile.getEntry( "emo/rs/img/" + startssId + '.' + imageExtensions[i] );
						ZipEntry startpdfImgZp = jarFile.getEntry( "emo/rs/img/" + startpdfId + '.' + imageExtensions[i] );
						
						File start =  new File(InstallKit.getInstallPath()+"System/"+"start" + extensionSeparator +imageExtensions[i]); 
						File startss =  new File(InstallKit.getInstallPath()+"System/"+"startss" + extensionSeparator +imageExtensions[i]); 
						File startwp =  new File(InstallKit.getInstallPath()+"System/"+"startwp" + extensionSeparator +imageExtensions[i]); 
						File startpg =  new File(InstallKit.getInstallPath()+"System/"+"startpg" + extensionSeparator +imageExtensions[i]); 
						File startpdf =  new File(InstallKit.getInstallPath()+"System/"+"startpdf" + extensionSeparator +imageExtensions[i]); 
						if(!start.exists()){
							start.createNewFile();
						}
						if(!startss.exists()){
							startss.createNewFile();
						}
						if(!startwp.exists()){
							startwp.createNewFile();
						}
						if(!startpg.exists()){
							startpg.createNewFile();
						}
						if(!startpdf.exists()){
							startpdf.createNewFile();
						}
						
						// The jar is reread as a stream per extension, and each matching entry is
						// copied in 4096-byte chunks into its pre-created file.
						jin = new JarInputStream(new BufferedInputStream( new FileInputStream( jarPathFile ) ));
						
						byte[] buf = new byte[bufferSize];
						ZipEntry zpEntry = null;
						boolean pending =false;
						while(( zpEntry = jin.getNextEntry() ) != null ){
							boolean toCreat = false;
							if( !zpEntry.isDirectory() && ( zpEntry.getName().equals( tagImgZp.getName() ) ) ){
								raf = new RandomAccessFile(start,"rw");
								imgMask &= ~1;
								toCreat = true;
							}else if( !zpEntry.isDirectory() && ( zpEntry.getName().equals( startssImgZp.getName() ) ) ){
								raf = new RandomAccessFile(startss,"rw");
								imgMask &= ~2;
								toCreat = true;
							}else if( !zpEntry.isDirectory() && ( zpEntry.getName().equals( startwpImgZp.getName() ) ) ){
								raf = new RandomAccessFile(startwp,"rw");
								imgMask &= ~4;
								toCreat = true;
							}else if( !zpEntry.isDirectory() && ( zpEntry.getName().equals( startpgImgZp.getName() ) ) ){
								raf = new RandomAccessFile(startpg,"rw");
								imgMask &= ~8;
								toCreat = true;
							}else if( !zpEntry.isDirectory() && ( zpEntry.getName().equals( startpdfImgZp.getName() ) ) ){
								raf = new RandomAccessFile(startpdf,"rw");
								imgMask &= ~16;
								toCreat = true;
							}
							if(toCreat){
								int total = 0 ;
								int count;
								while((count = jin.read( buf , 0 , buf.length ) ) > 0){
									total += count;
									raf.write( buf , 0 , count );
								}
								raf.close();
								// Once all five images are written, the rest of the stream is
								// skipped.
								if( imgMask == 0 ){
									break;
								}
							}
						}
					}
				}
				
			}
		} catch ( Exception e ) {
			MessageBox.show("w10642");
			close();
			return;
		} finally {
			try {
				if (jin != null) {
					jin.close();
				}
				if (raf != null) {
					raf.close();
				}
			} catch (Exception e) {
				ErrorLog.log(e);
			}
		}
	
	}

	public List getLicenseData() {
		return licenseData;
	}
	
}
