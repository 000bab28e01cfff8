package app.doc.props;

import emo.system.AppContext2;

import tools.word.model.Host;

/**
 * Access to a document's properties as the properties dialog reads and edits them: title, author,
 * subject, keywords, version, page count, header, margins, view mode and zoom, the selected entry,
 * the flags, the file name and the host; refresh updates the document's links, and getDescription
 * describes it for the given application.
 */
public interface DocPropsAccess {

    void setTitle(String title);

    String getTitle();

    void setAuthor(String author);

    String getAuthor();

    void setSubject(String subject);

    String getSubject();

    void setVersion(int version);

    int getVersion();

    void setPageCount(int count);

    int getPageCount();

    void setHeader(String header);

    String getHeader();

    void setLeftMargin(int margin);

    int getLeftMargin();

    void setRightMargin(int margin);

    int getRightMargin();

    void setTopMargin(int margin);

    int getTopMargin();

    void setKeywords(String keywords);

    String getKeywords();

    void setViewMode(int mode);

    int getViewMode();

    void setZoom(int zoom);

    int getZoom();

    void setSelectedIndex(int index);

    int getSelectedIndex();

    int getFlags();

    void setFlags(int flags);

    Host getHost();

    String getFileName();

    void setFileName(String fileName);

    void refresh();

    String getDescription(AppContext2 context);
}
