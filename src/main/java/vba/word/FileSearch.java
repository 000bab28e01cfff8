package vba.word;

import vba.office.OfficeBaseImpl;
import vba.office.PropertyTests;

/**
 * File search interpreter for Word.
 *
 */
public class FileSearch extends OfficeBaseImpl {
  /**Class identifier.*/
  private final static short clsid=(short) 0x49;

  /**
   * Constructor.
   * 
   * @param parent Parent interpreter.
   * @param identifier Self identifier.
   */
  public FileSearch(Application parent,Object identifier){
    // The parent must be a Word Application; the identifier is passed to the base class unchanged.
    super(parent, identifier);
  }

  /**
   * Method Execute
   * 
   * Executes the current search criteria.
   * 
   * @param sortBy - Optional.
   * @param sortOrder - Optional.
   * @param alwaysAccurate - Optional.
   * @return This search results.
   */
  public int Execute(final int sortBy,final int sortOrder,final boolean alwaysAccurate){
    // The name string and type array must match ExecuteImpl's name and parameter list exactly,
    // using int.class and boolean.class rather than the wrapper classes, or the call will not
    // reach it.
    return (Integer) invoke(this,"ExecuteImpl",
        new Class<?>[]{int.class,int.class,boolean.class},
        new Object[]{sortBy,sortOrder,alwaysAccurate});
  }

  /**
   * Implementation for {@link #Execute(int,int,boolean)}
   * 
   * @param sortBy - Optional.
   * @param sortOrder - Optional.
   * @param alwaysAccurate - Optional.
   * @return Search results.
   */
  public int ExecuteImpl(final int sortBy,final int sortOrder,final boolean alwaysAccurate){
    // The log line names the public method, not the Impl one, so entries read the same whichever
    // way the call arrived.
    writeLog("FileSearch::Execute("+sortBy+","+sortOrder+","+alwaysAccurate+")");
    // Callers receive 0 from Execute whatever arguments they pass.
    return 0;
  }

  /**
   * Property FileName.
   * 
   * Returns or sets a String that does the following:
   * Searches for a word or phrase occurring in all or part of the file name.
   * Returns the name of the file.
   * The file name can include either wildcards or specific words or phrases.
   * The search is not case-sensitive.
   * 
   * @return Search file name.
   */
  public String getFileName(){
    // The argument type and value arrays are null because getFileNameImpl takes no parameters; a
    // getter that gains parameters needs both arrays filled in.
    return (String) invoke(this,"getFileNameImpl",null,null);
  }

  /**
   * Implementation for {@link #getFileName()}
   * 
   * @return Search file name.
   */
  public String getFileNameImpl(){
    writeLog("FileSearch::getFileName");
    return null;
  }

  /**
   * Property FileName.
   * 
   * Returns or sets a String that does the following:
   * Searches for a word or phrase occurring in all or part of the file name.
   * Returns the name of the file.
   * The file name can include either wildcards or specific words or phrases.
   * The search is not case-sensitive.
   * 
   * @param fileName
   */
  public void setFileName(final String fileName){
    // The single type entry must be String.class to match setFileNameImpl; the value array holds
    // the caller's string unchanged, so a null file name is passed on as null.
    invoke(this,"setFileNameImpl",
        new Class<?>[]{String.class},
        new Object[]{fileName});
  }

  /**
   * Implementation for {@link #setFileName(String)}
   * 
   * @param fileName
   */
  public void setFileNameImpl(final String fileName){
    // String concatenation prints a null file name as "null", so the log cannot tell a null
    // argument from the literal text "null".
    writeLog("FileSearch::setFileName("+fileName+")");
  }

  /**
   * Property FileType.
   * 
   * Returns or sets an MsoFileType constant, indicating the type of file to
   * search for.
   * The default setting is msoFileTypeAllFiles.
   * MsoFileType can be one of these MsoFileType constants:
   * msoFileTypeAllFiles specifies all files.
   * msoFileTypeBinders specifies binder files.
   * msoFileTypeCustom specifies custom file types.
   * msoFileTypeDatabases specifies database files.
   * msoFileTypeExcelWorkbooks specifies Microsoft Excel workbooks.
   * msoFileTypeOfficeFiles specifies Microsoft Office files.
   * msoFileTypePowerPointPresentations specifies Microsoft PowerPoint files.
   * msoFileTypeTemplates specifies Microsoft Office template files.
   * msoFileTypeWordDocuments specifies Microsoft Word documents.
   * 
   * @return A MsoFileType constant.
   */
  public int getFileType(){
    // The result is unboxed to int, so a null from the call throws NullPointerException instead of
    // returning a file type.
    return (Integer) invoke(this,"getFileTypeImpl",null,null);
  }

  /**
   * Implementation for {@link #getFileType()}
   * 
   * @return Search file type.
   */
  public int getFileTypeImpl(){
    writeLog("FileSearch::getFileType");
    // A return of 0 is the value callers see until a file type is stored and returned here.
    return 0;
  }

  /**
   * Property FileType.
   * 
   * Returns or sets an MsoFileType constant, indicating the type of file to
   * search for.
   * The default setting is msoFileTypeAllFiles.
   * MsoFileType can be one of these MsoFileType constants:
   * msoFileTypeAllFiles specifies all files.
   * msoFileTypeBinders specifies binder files.
   * msoFileTypeCustom specifies custom file types.
   * msoFileTypeDatabases specifies database files.
   * msoFileTypeExcelWorkbooks specifies Microsoft Excel workbooks.
   * msoFileTypeOfficeFiles specifies Microsoft Office files.
   * msoFileTypePowerPointPresentations specifies Microsoft PowerPoint files.
   * msoFileTypeTemplates specifies Microsoft Office template files.
   * msoFileTypeWordDocuments specifies Microsoft Word documents.
   * 
   * @param fileType A MsoFileType constant.
   */
  public void setFileType(final int fileType){
    // The int.class entry must stay primitive because setFileTypeImpl declares an int parameter.
    invoke(this,"setFileTypeImpl",
        new Class<?>[]{int.class},
        new Object[]{fileType});
  }

  /**
   * Implementation for {@link #setFileType(int)}
   * 
   * @param fileType A MsoFileType constant.
   */
  public void setFileTypeImpl(final int fileType){
    writeLog("FileSearch::setFileType("+fileType+")");
  }

  /**
   * Property FileTypes.
   * 
   * Returns a FileTypes collection that represents the type of files to search
   * for.
   * 
   * @return The file types.
   */
  public vba.office.FileTypes getFileTypes(){
    // No unboxing happens for this reference type, so a null result reaches the caller without an
    // exception.
    return (vba.office.FileTypes) invoke(this,"getFileTypesImpl",null,null);
  }

  /**
   * Implementation for {@link #getFileTypes()}
   * 
   * @return The file types.
   */
  public vba.office.FileTypes getFileTypesImpl(){
    writeLog("FileSearch::getFileTypes");
    return null;
  }

  /**
   * Property FoundFiles
   * 
   * Returns a {@link vba.office.FoundFiles} object that represents all files that meet the
   * search criteria.
   * 
   * @return The found files.
   */
  public vba.office.FoundFiles getFoundFiles(){
    // As with getFileTypes, a null result is passed to the caller rather than failing inside this
    // getter.
    return (vba.office.FoundFiles) invoke(this,"getFoundFilesImpl",null,null);
  }

  /**
   * Implementation for {@link #getFoundFiles()}
   * 
   * @return The found files.
   */
  public vba.office.FoundFiles getFoundFilesImpl(){
    writeLog("FileSearch::getFoundFiles");
    return null;
  }

  /**
   * Property LastModified.
   * 
   * Returns or sets an MsoLastModified constant that specifies when a file was
   * last modified.
   * 
   * @return A MsoLastModified constant.
   */
  public int getLastModified(){
    // The result is unboxed to int, so the call must give back a non-null Integer.
    return (Integer) invoke(this,"getLastModifiedImpl",null,null);
  }

  /**
   * Implementation for {@link #getLastModified()}
   * 
   * @return MsoLastModified constant.
   */
  public int getLastModifiedImpl(){
    writeLog("FileSearch::getLastModified");
    return 0;
  }

  /**
   * Property LastModified.
   * 
   * Returns or sets an MsoLastModified constant that specifies when a file was
   * last modified.
   * 
   * @param lastModified A MsoLastModified constant.
   */
  public void setLastModified(final int lastModified){
    // The primitive int.class entry must match the int parameter of setLastModifiedImpl.
    invoke(this,"setLastModifiedImpl",
        new Class<?>[]{int.class},
        new Object[]{lastModified});
  }

  /**
   * Implementation for {@link #setLastModified(int)}
   * 
   * @param lastModified MsoLastModified constant.
   */
  public void setLastModifiedImpl(final int lastModified){
    writeLog("FileSearch::setLastModified("+lastModified+")");
  }

  /**
   * Property LookIn.
   * 
   * Returns or sets a String that represents the path and folder to search.
   * 
   * @return String.
   */
  public String getLookIn(){
    return (String) invoke(this,"getLookInImpl",null,null);
  }

  /**
   * Implementation for {@link #getLookIn()}
   * 
   * @return String.
   */
  public String getLookInImpl(){
    writeLog("FileSearch::getLookIn");
    // This getter returns an empty string, not null, so callers that read LookIn get a value they
    // can concatenate without a null check.
    return "";
  }

  /**
   * Property LookIn.
   * 
   * Returns or sets a String that represents the path and folder to search.
   * 
   * @param lookIn A String.
   */
  public void setLookIn(final String lookIn){
    // The type entry must be String.class; a null folder is forwarded as null.
    invoke(this,"setLookInImpl",
        new Class<?>[]{String.class},
        new Object[]{lookIn});
  }

  /**
   * Implementation for {@link #setLookIn(String)}
   * 
   * @param lookIn String.
   */
  public void setLookInImpl(final String lookIn){
    writeLog("FileSearch::setLookIn("+lookIn+")");
  }

  /**
   * Property MatchAllWordForms.
   * 
   * Returns or sets a Boolean indicating whether to match all forms of a word. 
   * The default is False.
   * 
   * @return Boolean
   */
  public boolean isMatchAllWordForms(){
    // The cast to Boolean is unboxed to boolean, so a null result throws NullPointerException
    // here.
    return (Boolean) invoke(this,"isMatchAllWordFormsImpl",null,null);
  }

  /**
   * Implementation for {@link #isMatchAllWordForms()}
   * 
   * @return Boolean
   */
  public boolean isMatchAllWordFormsImpl(){
    writeLog("FileSearch::isMatchAllWordForms");
    // The false returned here matches the default the property description gives.
    return false;
  }

  /**
   * Property MatchAllWordForms.
   * 
   * Returns or sets a Boolean indicating whether to match all forms of a word. 
   * The default is False.
   * 
   * @param matchAllWordForms Boolean
   */
  public void setMatchAllWordForms(final boolean matchAllWordForms){
    // The boolean.class entry must stay primitive to match setMatchAllWordFormsImpl.
    invoke(this,"setMatchAllWordFormsImpl",
        new Class<?>[]{boolean.class},
        new Object[]{matchAllWordForms});
  }

  /**
   * Implementation for {@link #setMatchAllWordForms(boolean)}
   * 
   * @param matchAllWordForms Boolean
   */
  public void setMatchAllWordFormsImpl(final boolean matchAllWordForms){
    writeLog("FileSearch::setMatchAllWordForms("+matchAllWordForms+")");
  }

  /**
   * Property MatchTextExactly.
   * 
   * Returns or sets a Boolean indicating whether to match text exactly as typed. 
   * The default is False.
   * 
   * @return Boolean
   */
  public boolean isMatchTextExactly(){
    // The result is unboxed to boolean, so the call must give back a non-null Boolean.
    return (Boolean) invoke(this,"isMatchTextExactlyImpl",null,null);
  }

  /**
   * Implementation for {@link #isMatchTextExactly()}
   * 
   * @return Boolean
   */
  public boolean isMatchTextExactlyImpl(){
    writeLog("FileSearch::isMatchTextExactly");
    // The false returned here matches the default the property description gives.
    return false;
  }

  /**
   * Property MatchTextExactly.
   * 
   * Returns or sets a Boolean indicating whether to match text exactly as typed. 
   * The default is False.
   * 
   * @param matchTextExactly Boolean
   */
  public void setMatchTextExactly(final boolean matchTextExactly){
    // The boolean.class entry must stay primitive to match setMatchTextExactlyImpl.
    invoke(this,"setMatchTextExactlyImpl",
        new Class<?>[]{boolean.class},
        new Object[]{matchTextExactly});
  }

  /**
   * Implementation for {@link #setMatchTextExactly(boolean)}
   * 
   * @param matchTextExactly Boolean
   */
  public void setMatchTextExactlyImpl(final boolean matchTextExactly){
    writeLog("FileSearch::setMatchTextExactly("+matchTextExactly+")");
  }

  /**
   * Method NewSearch
   * 
   * Clears the search criteria so they will never overlap or interfere in any
   * way with the next search.
   */
  public void newSearch(){
    // Both arrays are null because newSearchImpl takes no arguments.
    invoke(this,"newSearchImpl",null,null);
  }

  /**
   * Implementation for {@link #newSearch()}
   */
  public void newSearchImpl(){
    writeLog("FileSearch::newSearch");
  }

  /**
   * Property PropertyTests.
   * 
   * Returns a PropertyTests object that represents all the property tests for 
   * this search object.
   * 
   * @return PropertyTests.
   */
  public PropertyTests getPropertyTests(){
    // PropertyTests is a reference type, so a null result reaches the caller without an exception.
    return (PropertyTests) invoke(this,"getPropertyTestsImpl",null,null);
  }

  /**
   * Implementation for {@link #getPropertyTests()}
   * 
   * @return PropertyTests.
   */
  public PropertyTests getPropertyTestsImpl(){
    writeLog("FileSearch::getPropertyTests");
    return null;
  }

  /**
   * Method RefreshScopes
   * 
   * Refreshes the list of scopes in the Web Folders area.
   */
  public void refreshScopes(){
    // Both arrays are null because refreshScopesImpl takes no arguments.
    invoke(this,"refreshScopesImpl",null,null);
  }

  /**
   * Implementation for {@link #refreshScopes()}
   */
  public void refreshScopesImpl(){
    writeLog("FileSearch::refreshScopes");
  }

  /**
   * Property SearchFolders.
   * 
   * Returns a SearchFolders collection that represents all the folders scanned 
   * for files, including subfolders (depending on the value of the 
   * {@link #isSearchSubFolders()} property) using this search object.
   * 
   * @return {@link vba.office.SearchFolders}
   */
  public vba.office.SearchFolders getSearchFolders(){
    // A null result is passed through to the caller without being unboxed.
    return (vba.office.SearchFolders) invoke(this,"getSearchFoldersImpl",null,null);
  }

  /**
   * Implementation for {@link #getSearchFolders()}
   * @return {@link vba.office.SearchFolders}
   */
  public vba.office.SearchFolders getSearchFoldersImpl(){
    writeLog("FileSearch::getSearchFolders");
    return null;
  }

  /**
   * Property SearchSubFolders.
   * 
   * Returns or sets a Boolean indicating whether to search subfolders in 
   * addition to the folders specified in the {@link #getLookIn()} property. 
   * The default is False.
   * 
   * @return Boolean
   */
  public boolean isSearchSubFolders(){
    // The result is unboxed to boolean, so a null result throws NullPointerException here.
    return (Boolean) invoke(this,"isSearchSubFoldersImpl",null,null);
  }

  /**
   * Implementation for {@link #isSearchSubFolders()}
   * 
   * @return Boolean.
   */
  public boolean isSearchSubFoldersImpl(){
    writeLog("FileSearch::isSearchSubFolders");
    // The false returned here matches the default the property description gives.
    return false;
  }

  /**
   * Property SearchSubFolders.
   * 
   * Returns or sets a Boolean indicating whether to search subfolders in 
   * addition to the folders specified in the {@link #getLookIn()} property. 
   * The default is False.
   * 
   * @param searchSubFolders Boolean
   */
  public void setSearchSubFolders(final boolean searchSubFolders){
    // The boolean.class entry must stay primitive to match setSearchSubFoldersImpl.
    invoke(this,"setSearchSubFoldersImpl",
        new Class<?>[]{boolean.class},
        new Object[]{searchSubFolders});
  }

  /**
   * Implementation for {@link #setSearchSubFolders(boolean)}
   * 
   * @param searchSubFolders Boolean.
   */
  public void setSearchSubFoldersImpl(final boolean searchSubFolders){
    writeLog("FileSearch::setSearchSubFolders("+searchSubFolders+")");
  }

  /**
   * Property TextOrProperty.
   * 
   * Returns or sets a String that specifies where to look in a file or search 
   * for a specific text or property. The default is an empty String ("").
   * 
   * @return String
   */
  public String getTextOrProperty(){
    // The String cast allows a null result, which is returned to the caller as is.
    return (String) invoke(this,"getTextOrPropertyImpl",null,null);
  }

  /**
   * Implementation for {@link #getTextOrProperty()}
   * 
   * @return String
   */
  public String getTextOrPropertyImpl(){
    writeLog("FileSearch::getTextOrProperty");
    // This returns the empty string that the property description gives as the default.
    return "";
  }

  /**
   * Property TextOrProperty.
   * 
   * Returns or sets a String that specifies where to look in a file or search 
   * for a specific text or property. The default is an empty String ("").
   * 
   * @param textOrProperty String
   */
  public void setTextOrProperty(final String textOrProperty){
    // The type entry must be String.class; a null value is forwarded as null and logged as "null".
    invoke(this,"setTextOrPropertyImpl",
        new Class<?>[]{String.class},
        new Object[]{textOrProperty});
  }

  /**
   * Implementation for {@link #setTextOrProperty(String)}
   * 
   * @param textOrProperty String
   */
  public void setTextOrPropertyImpl(final String textOrProperty){
    writeLog("FileSearch::setTextOrProperty("+textOrProperty+")");
  }
}
