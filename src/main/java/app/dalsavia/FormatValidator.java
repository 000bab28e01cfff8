/*
 * Decides whether a document file may be opened. It first checks the file's two flag words, then
 * has a shared FormatChecker verify the payload against the offsets and index table. A pass, or a
 * warning answered with 0, lets the checker accept the data. AppState then receives the checker's
 * verified data, offsets and indexes. Every other outcome returns false, and messages are shown
 * only when silent is true.
 */
package app.dalsavia;

import emo.doors.FormatChecker;
import emo.system.MessageBox;

public class FormatValidator {

	private static FormatChecker validator = new FormatChecker();
	
	protected FormatValidator() {
		
	}
	
	public boolean validateFormat(AppState appState, DocumentFile documentFile, boolean silent) {
		
		long qword2 = documentFile.getHighFlagBits();
		long qword1 = documentFile.getLowFlagBits();
		long[] text = documentFile.getOffsets();
		byte[] bookData = documentFile.getPayload();
		int[] mseffHeader = documentFile.getIndexTable();
		
		// The high word picks the checks. Zero checks the version. One value requires the low word
		// to be exactly 0x2015. Another runs the feature-flag and version checks. A third rejects
		// a low word below 0x2015. Any other high word goes straight to payload verification.
		if (qword2 == 0L) {
			if (!checkVersion(documentFile, silent))
				return false;
		} else if (qword2 == 864691128455135232L) {
			if (qword1 != 0x2015L) {
				showMessage("w11025", silent);
				return false;
			}
		} else if (qword2 == 288230376151711744L) {
			if (!checkFeatureFlags(documentFile, silent))
				return false;
			if (!checkVersion(documentFile, silent))
				return false;
		} else if (qword2 == 576460752303423488L && qword1 < 0x2015L) {
			showMessage("w11027", silent);
			return false;
		}
		
		if (bookData != null && text != null) {
			int errCode = validator.verify(bookData, text, mseffHeader);
			if (errCode == 0) {
				validator.accept(bookData, text, mseffHeader);
				applyState(appState);
			} else {
				// Codes 1, 6, 7 and 9 continue only when the message returns 0. Because
				// showMessage returns -1 when silent is false, those codes fail in that case.
				// Unknown codes fail.
				switch (errCode) {
				case 1:
					if (showMessage("c50709", silent) == 0) {
						validator.accept(bookData, text, mseffHeader);
						applyState(appState);
					} else {
						return false;
					}
					break;
				case 2:
					showMessage("w11025", silent);
					return false;
				case 3:
					showMessage("w11026", silent);
					return false;
				case 4:
					showMessage("w11027", silent);
					return false;
				case 5:
					showMessage("w11105", silent);
					return false;
				case 6:
					if (showMessage("w21109", silent) == 0) {
						validator.accept(bookData, text, mseffHeader);
						applyState(appState);
					} else {
						return false;
					}
					break;
				case 7:
					if (showMessage("w21110", silent) == 0) {
						validator.accept(bookData, text, mseffHeader);
						applyState(appState);
					} else {
						return false;
					}
					break;
				case 8:
					showMessage("w11135", silent);
					return false;
				case 9:
					if (showMessage("c51136", silent) == 0) {
						validator.accept(bookData, text, mseffHeader);
						applyState(appState);
					} else {
						return false;
					}
					break;
				default:
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Asks for confirmation only when the low word is above 0x2015, silent is set and the file is
	 * unlocked; any non-zero answer rejects the file.
	 */
	private boolean checkVersion(DocumentFile source, boolean silent) {
		if (source.getLowFlagBits() > 0x2015L && 
				silent && source.isUnlocked()) {
			if (silent && MessageBox.show("c50709") != 0)
				return false;
		}
		return true;
	}
	
	/**
	 * Each aux word may use only the bits of the supported mask at the same index, and words
	 * beyond the mask list must be zero. For example, 0b101 against mask 0b100 fails. A null or
	 * empty list passes.
	 */
	private boolean checkFeatureFlags(DocumentFile documentFile, boolean silent) {
		long[] offsets = documentFile.getAuxOffsets();
		long[] flagLibrary = app.core.model.flags.FeatureFlags.supportedMasks;
		
		if (offsets == null || offsets.length == 0)
			return true;
		
		int libLen = flagLibrary.length;
		int flagLen = offsets.length;
		for (int i = 0; i < flagLen; i++) {
			if (i < libLen) {
				if ((offsets[i] & flagLibrary[i]) != offsets[i]) {
					showMessage("w11026", silent);
					return false;
				}
			} else if (offsets[i] != 0L) {
				showMessage("w11026", silent);
				return false;
			}
		}
		return true;
	}
	
	private void applyState(AppState appState) {
		appState.setVerifiedData(validator.getVerifiedData());
		appState.setVerifiedOffsets(validator.getVerifiedOffsets());
		appState.setVerifiedIndexes(validator.getVerifiedIndexes());
	}

	/**
	 * Returns -1 without showing anything when silent is false.
	 */
	private int showMessage(String key, boolean silent) {
		if (silent)
			return MessageBox.show(key);
		return -1;
	}

	
}
