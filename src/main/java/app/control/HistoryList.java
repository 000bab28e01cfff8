/*
 * Exposes the application's recent-file list through the TypeHandler interface, forwarding each
 * call to the RecentFiles object taken from the context at construction. A null list from
 * RecentFiles is treated as empty, and the limits are read from and written to the application
 * options.
 */
package app.control;

import emo.system.AppContext2;
import emo.system.RecentFiles;

import app.api.frame.TypeHandler;

public class HistoryList implements TypeHandler{
	private AppContext2 app;
	private RecentFiles list;

	public HistoryList(AppContext2 ctx){
		this.app = ctx;	
		// The list object is fetched once, and every later call uses this instance.
		this.list = app.getRecentFileList();	
	}

	/**
	 * 加入当前操作文件
	 * @param path 文件路径
	 */	
	@Override
	public void addFile(String path){
		list.addRecentFile(path);		
	}

	/**
	 * 返回历史记录项的个数。
	 * 
	 * @return 历史记录项的个数
	 */	
	@Override
	public int getFileCount(){
		String[] files = list.getRecentFiles();
		return files == null ? 0 : files.length;	
	}
	
	/**
	 * 返回最近的历史记录文件。
	 * 
	 * @param index 文件路径索引
	 * @return 最近的文档
	 */	
	@Override
	public String getFile(int index){
		String[] files = list.getRecentFiles();
		if(files!=null){
			// Indexes outside 0 to length minus 1 give null rather than throwing.
			if(index<0 || index>=files.length) return null;
			return files[index];
		}
		return null;
	}

	/**
	 * 得到最近访问的文档。
	 * 
	 * @param flag 是否加盘符
	 * @return 最近访问的文档
	 */	
	@Override
	public String[] getFiles(boolean flag){		
		String[] rf = list.getRecentFiles(flag);
		// A missing list becomes an empty array, so callers can iterate without a null check.
		if(rf == null) return new String[]{};
		return rf;
	}

	/**
	 * 从历史记录列表中删除文件
	 * 
	 * @param path 文件的路径
	 */	
	@Override
	public void removeFile(String path){
		list.removeRecentFile(path);
	}

	/**
	 * 打开历史文件；
	 * 
	 * @param path 文件路径
	 */	
	@Override
	public void openFile(String path){
		list.openFile(path);
	}

	/**
	 * 历史记录文件的最大打开数；
	 * 
	 * @return 历史记录文件的最大打开数
	 */	
	@Override
	public int getMaxFiles(){
		// The limit is read with getRecentFileLimit, while setMaxFiles writes through
		// setRecentFileCount.
		int result = app.getOptions().getRecentFileLimit();
		return result;
	}

	/**
	 * 设置所需保存的历史记录文件的最大数目；
	 * 
	 * @param max 最大记录数
	 */	
	@Override
	public void setMaxFiles(int max){
		app.getOptions().setRecentFileCount(max);
	}	

	/**
	 * 清空所有历史记录；
	 * 
	 */	
	@Override
	public void clear(){
		// Entries are removed one by one, following the array read at the start.
		String[] recentFiles = list.getRecentFiles();
		if(recentFiles!=null){
			for(int i=0;i<recentFiles.length;i++){
				list.removeRecentFile(recentFiles[i]);
			}
		}
	}
}
