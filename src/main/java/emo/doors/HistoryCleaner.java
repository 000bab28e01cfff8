/*
 * Runs as a background job that copies the current document into a history folder under a name
 * ending in a millisecond timestamp, then prunes old copies. It first scans the folder, deletes
 * files whose suffix is not a number or is at least the configured number of days old, and totals
 * the size of the rest in kilobytes. Next, if the document is modified or
 * owner.hasHistoryExtension accepts its path, it writes a new copy under owner.lock and records it
 * in HistoryTimer.savedPaths, deleting it when HistoryTimer.sameContent matches the previous copy.
 * Last, it deletes listed files in the order left by HistoryTimer.sortByTime until the total falls
 * below the size limit.
 */
package emo.doors;

import game.commonkit.DocumentFileKit;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import app.dalsavia.AppState;
import emo.system.AppContext2;
import emo.system.AppPaths;

import java.io.File;
import java.util.ArrayList;

/**
 * 将当前文档备份到历史目录，并按保留天数和空间上限清理旧的备份文件
 * */
class HistoryCleaner implements Runnable{
	private final Document2 document;
	final HistoryTimer owner;
	HistoryCleaner(HistoryTimer _owner,Document2 doc){
		this.owner = _owner;
		this.document = doc;
	}
	@Override
	public void run()
	{
		// No backup is made for a missing document, closed settings, or a main frame that is
		// absent or hidden.
		if(document==null)return ;
		AppState state = document.getSettings();
		
		if (state == null || state.isClosed())return;
		AppContext2 appContext2 = document.getContext();
		if(appContext2.mainFrame == null || !appContext2.mainFrame.isVisible())
			return;
		
		// Cleared again in the finally of the backup block below.
		state.setBackingUp(true);
		String str = appContext2.getOptions().getHistoryPath();		
		// With no configured history path, a "History" folder under AppPaths.getPath(6) is used.
		if ((str == null) ||(str.length()<1))
		{
			str = new StringBuilder(String.valueOf(AppPaths.getPath(6))).append(File.separatorChar).append("History").toString();
		}
		File file = new File(str);

		int day = owner.config.getContext().getOptions().getRegValue41();
		// The option value is multiplied by 1024 and compared with sizes summed in whole
		// kilobytes, so a value of 50 allows 51200 KB.
		long history_max_kb = owner.config.getContext().getOptions().getRegValue40() * 1024;

		if (!file.exists()) {
			file.mkdirs();
		}
		File[] arrayOfFile = file.listFiles();
		int i4 = arrayOfFile != null ? arrayOfFile.length : 0;
		// Integer division turns milliseconds into a whole day count; for example, 86,400,000 ms
		// gives day 1.
		long l = System.currentTimeMillis()/1000/3600/24;//当前时间（天）
		long l4 = 0;
		long l5 = -1L;
		long l9 = 0;
		ArrayList localArrayList1 = new ArrayList();
		ArrayList localArrayList2 = new ArrayList();

		for (int i5 = 0; i5 < i4; i5++)
		{
			File localFile2 = arrayOfFile[i5];
			if (!localFile2.exists())
			{
				continue;
			}
			String str2 = localFile2.getName();
			// The timestamp is read from the text after the last underscore, cut at the last dot;
			// for example, "Report_123456.docx" gives "123456".
			int i6 = str2.lastIndexOf("_");
			int k =str2.lastIndexOf(".");
			// Names with no underscore, or ending in one, are left alone: they are neither deleted
			// nor counted.
			if(str2!=null && i6>=0 && i6+1<str2.length()){
				String str3 = null;
				if(k>0 && k<str2.length())
				{
					String save_time = str2.substring(i6+1, str2.length());
					int k2 =save_time.lastIndexOf(".");
					if(k2!=-1){
						str3= save_time.substring(0, k2);
					}else{
						str3 = save_time;
					}
				}else{
					//没有扩展名时，截止到文件名的最后一位           
					str3 = str2.substring(i6+1, str2.length()-1);
				}
				long timestamp;
				// A suffix that does not parse as a long marks the file as not a valid backup, so
				// it is deleted.
				try{
					timestamp = Long.valueOf(str3);
				}catch (Exception localException3){
					localFile2.delete();
					continue;
				}
				// Age in days is today minus the day of the timestamp; with day set to 7, a copy 7
				// or more days old is deleted.
				long l8 = l-timestamp/1000/3600/24;//天数差距
				//超出保留天数的文档，则清除
				if(l8>=day){
					localFile2.delete();
					continue;
				}
					
				// Truncated to whole kilobytes; for example, a 1500-byte file counts as 1.
				long fileSize = localFile2.length()/1024;
				localArrayList1.add(localFile2);
				localArrayList2.add(Long.valueOf(timestamp));
				l9 += fileSize;
			}
		}
		long timestamp = System.currentTimeMillis();
		File fl= null;
		boolean saved = false;

		String  source_documment_path = document.getFileName();
		// If neither condition holds, nothing further runs, and the size trimming below is skipped
		// as well.
		if ((state != null && state.modified ) || owner.hasHistoryExtension(source_documment_path))
		{
			int j = source_documment_path.lastIndexOf(".");
			String sufix = "";
			String str4 ="";
			String backPath ="";
			boolean isDocxFile =document.isNewFileType();
			int k6 = appContext2.getAppType();
			// For new-type documents, app types 0, 1 and 2 force .xlsx, .docx and .pptx; any other
			// case keeps the source extension, and a path without a dot gets none.
			if (j > 0 && j < source_documment_path.length())
			{
				if (!isDocxFile) {
					sufix = source_documment_path.substring(j);//!后缀名
				} else if (k6 == 0) {
					sufix = ".xlsx";
				} else if (k6 == 1) {
					sufix = ".docx";
				}else if (k6 == 2)
					sufix = ".pptx";
				else {
					sufix = source_documment_path.substring(j);
				}
				backPath = new StringBuilder(String.valueOf(document.getBaseName())).append("_")
						.append(timestamp).append(sufix).toString();
				str4 = new StringBuilder(String.valueOf(str)).append(File.separator).append(backPath).toString();
			} else {
				backPath =  document.getBaseName() + "_" + timestamp;//!
				str4 = new StringBuilder(String.valueOf(str)).append(File.separator).append(backPath).toString();
			}

			// When allowName returns 0 on OS 1, the last timestampLength + 1 characters of the
			// base name are cut, which is the length of "_" plus a timestamp, and the new
			// timestamp is appended; for example, "Report_123456" with a 6-digit timestamp becomes
			// "Report_" plus the new timestamp.
			if ((UIConstants.OS == 1) && (ENativeMethods.allowName(str, backPath) == 0)) {
				int timestampLength = String.valueOf(timestamp).length();
				String simple_name_of_source = document.getBaseName();
				if ((simple_name_of_source != null) && (simple_name_of_source.length() > timestampLength + 1))
				{
					String simple_name_without_time = simple_name_of_source.substring(0, 
							simple_name_of_source.length() - timestampLength - 1);					
					str4 = new StringBuilder(String.valueOf(str)).append(File.separator).append(simple_name_without_time).append("_").append(timestamp).append(sufix).toString();
				}	
			}
			AppState interfaceInfo = document.getSettings();
			if ((interfaceInfo == null) || (interfaceInfo.isClosed()))
				return;

			try {
				// The lock is held while the copy is written and is released in finally, even when
				// an exception ends the run.
				owner.lock.lock();
				saved = false;
				fl = new File(document.getPath());
				if ((fl != null) && (fl.exists()))
				{
					document.setSaving(true);
					// The value is read before the move and passed to setAccessTime afterwards, so
					// that moveFile cannot leave a different time on the document.
					long l12 = document.getModifyTime();

					// The default save type is replaced by index 1 of the int[] at extended data
					// [0][0], or -1 if that array is null; without extended data, it becomes 0
					// when detectFileFormat is positive.
					int type = appContext2.getDefaultSaveType();
					Object[][] dataObjects =document.getExtendedData();
					if(dataObjects!=null && dataObjects.length>0){
						int[] arrayOfInt6 = (int[])dataObjects[0][0];
						type = ((arrayOfInt6 != null) && (arrayOfInt6.length >= 1)) ? arrayOfInt6[1] : -1;
					}else if (DocumentFileKit.detectFileFormat(new File(
							document.getPath())) > 0) {
						type = 0;
					}

					saved = appContext2.fileService.moveFile(document, str4, "", type);
					
					// savedPaths maps each document path to its latest backup; a copy identical to
					// that backup is deleted at once, so repeated runs on unchanged content do not
					// pile up files.
					String backupMapping = (String)HistoryTimer.savedPaths.get(document.getPath());
					if (backupMapping != null)
					{
						if (HistoryTimer.sameContent(str4, backupMapping))
						{
							new File(str4).delete();
						} else {
							HistoryTimer.savedPaths.remove(document.getPath());
							HistoryTimer.savedPaths.put(document.getPath(), str4);
						}
					} else {
						HistoryTimer.savedPaths.put(document.getPath(), str4);
					}
					document.setAccessTime(l12);
					document.setSaving(false);
				}
				// A copy deleted as a duplicate fails the exists check, so it stays out of both
				// the list and the total.
				if (saved)
				{
					//将新生成的备份文件加入列表
					File localFile2 = new File(str4);
					if (localFile2.exists())
					{
						localArrayList1.add(localFile2);
						localArrayList2.add(Long.valueOf(timestamp));
						l9 += localFile2.length() / 1024L;
					}
				}
			} catch (Exception localException) {
				return;
			} finally
			{
				owner.lock.unlock();
				interfaceInfo.setBackingUp(false);
			}
			int i12;
			// For example, with a limit of 1000 KB and a total of 1200 KB, deleting a 300 KB file
			// leaves 900 KB and the loop stops.
			if (l9 > history_max_kb)
			{
				File localFile4;
				HistoryTimer.sortByTime(localArrayList1, (Long[])localArrayList2.toArray(new Long[localArrayList1.size()]));

				//为了实现维持总空间在规定的范围内，逐个删除文件
				int i11 = localArrayList1.size();
				// A file's size is subtracted only if delete succeeds, so a locked file stays in
				// the total and the loop moves on to the next one.
				for (i12 = 0; i12 < i11; i12++)
				{
					localFile4 = (File)localArrayList1.get(i12);
					if(localFile4.exists()){
						long l15 = localFile4.length()/1024;
						if(localFile4.delete()){l9 -= l15;}
					}								
					if (l9 < history_max_kb)
					{
						break;
					}
				}
			}
		}
	}
}
