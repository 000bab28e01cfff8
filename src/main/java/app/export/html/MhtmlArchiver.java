package app.export.html;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Vector;

import javax.mail.internet.MimeUtility;

import app.export.codec.ByteEncoder;
import app.export.codec.EncoderFactory;

/**
 * Holds the per-archive state: the resources list grows during parseUrl or the offline page copy
 * and is read by writeArchive, and pendingSoftBreak carries across calls to
 * encodeQuotedPrintableLine; nothing here clears either between archives.
 */
public class MhtmlArchiver {

  private String source;
  /**
   * Set from source by parseUrl; writeArchive reads it for the first part, so parseUrl has to run
   * first.
   */
  URL url;
  ArrayList resources = new ArrayList();
  /**
   * When true, resources come from the <img> scan of the page instead of the .files folder, and
   * Content-Location values use the fixed host prefix instead of MIME encoded words.
   */
  private boolean offline;
  /**
   * Only consulted offline: when false, image and media locations drop their parent folder before
   * the host prefix is added.
   */
  private boolean useRemoteLinks= true;
  /**
   * Alternating extension and type entries; see getMimeType.
   */
  String[] mimeTable;
  /**
   * Charset for all header bytes and for URL-decoding locations.
   */
  private String charset= "GB2312";
  
  // Set when a chunk ended with '=', so a quote opening the next chunk gets escaped too
  private boolean pendingSoftBreak= false;

  /**
   * Online archive: resources come from the page's .files folder.
   */
  public MhtmlArchiver(String source) {
    this(source, false);
  }

  /**
   * initMimeTypes must run here because getMimeType reads mimeTable without a null check.
   */
  public MhtmlArchiver(String source, boolean offline) {
    this.source = source;
    this.offline = offline;

    initMimeTypes();
  }

  
  /**
   * Also sets useRemoteLinks, which the shorter constructors leave true.
   */
  public MhtmlArchiver(String source, boolean offline, boolean useRemoteLinks) {
	    this.source = source;
	    this.offline = offline;
	    this.useRemoteLinks= useRemoteLinks;

	    initMimeTypes();
	  }


/**
 * Optional list of image location strings; writeArchive swaps in the first entry whose text ends
 * with an image's file name.
 */
private Vector imageUrls;
/**
 * A null argument is ignored, keeping any list set earlier.
 */
protected void setImageUrls(Vector v)
{
	if( v==null ) return;
	imageUrls= v;
}
/**
 * Must run before writeArchive, since it sets url; online it also fills resources from the .files
 * folder. Any exception, such as a malformed source, is printed and leaves url unset.
 */
protected void parseUrl() {
    try {
      url = new URL(source);

      if (!offline)
        scanFilesDir(source);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Streams the body of one part to out. It fetches the content length first and writes nothing,
   * returning false, when the length is zero or unknown (-1). Bytes are read in chunks bounded by
   * the remaining length; images go through the given encoder and text through
   * encodeQuotedPrintable. Returns true once the declared length is consumed; any exception is
   * printed and gives false.
   */
  protected boolean writeResource(URL url, FileOutputStream out, boolean isImg, ByteEncoder w3c ) {
    try {
      URLConnection con = url.openConnection();
      int length = con.getContentLength();

      if (length > 0) {
        InputStream is = con.getInputStream();      

        BufferedInputStream instream = new BufferedInputStream(is);
        byte[] temp;
        // 4104 is a multiple of three (3 × 1368), so each full image chunk is a whole number of
        // three-byte groups; text uses 4096.
        if( isImg ) temp= new byte[4104];
        else temp = new byte[4096];
        int len = 0;
        boolean finish= false;

        // The loop is bounded by the declared length, not by end of stream; each pass advances i
        // by the count read returned.
        for(int i = 0; i < length; i = i + len) {

          if ( ((length - i) >= 4104) && isImg)
            len = instream.read(temp, 0, 4104);
          else if( ((length - i)>= 4096) && !isImg )
            len = instream.read(temp, 0, 4096);
          else {
            // Last, shorter chunk: finish marks that only length - i bytes of temp belong to this
            // read.
            len = instream.read(temp, 0, length - i);
            finish= true;
          }
          if( isImg ) {
            if( !finish ) {
              out.write(w3c.encode(temp));
              // Each full encoded image chunk is followed by CRLF, so the encoded body is split
              // into one line per chunk.
              out.write("\r\n".getBytes());
            } else {
              // Copies just the tail that belongs to this read, so leftover bytes from the
              // previous, larger read are not encoded.
              byte[] rest= new byte[length- i];
              System.arraycopy(temp, 0, rest, 0, length- i);
              out.write(w3c.encode(rest));
            }
          } else {
        	if( !finish ) {
        	  out.write(encodeQuotedPrintable(temp));
        	} else {
        		byte[] rest= new byte[length- i];
        		System.arraycopy(temp, 0, rest, 0, length- i);
        		out.write(encodeQuotedPrintable(rest));
        	}
        	
          }
        }
        instream.close();
        is.close();

        return true;
      } else {
        return false;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Offline counterpart of writeResource for the page itself. It copies the page chunk by chunk
   * through encodeQuotedPrintableLine and records each <img src="..."> value with
   * addLocalResource. The match is exact and case-sensitive: '<', "img", one space, four arbitrary
   * bytes (normally src=), then a double quote. A tag can straddle two chunks, so matchTarget and
   * matchLen record how far the match got and the next chunk resumes it.
   */
  private boolean copyHtmlAndScan(URL url, FileOutputStream out)
  {
    // 0x22 is the double-quote character that delimits the src value.
    char quote= 0x22;
    try {
      URLConnection con= url.openConnection();
      int length= con.getContentLength();

      if( length> 0 ) {
        InputStream is= con.getInputStream();
        BufferedInputStream instream= new BufferedInputStream(is);
        byte[] temp;
        int len= 0;
        boolean finish= false;

        // matchLen at a chunk end: 0 means '<' was seen, 1 "<i", 2 "<im", 3 "<img"; 4 to 8 means
        // the space was seen with matchLen - 4 of the four following bytes already read; 9 means
        // inside the quoted value with sb holding the part so far; -1 means nothing pending.
        boolean matchTarget= false;
        int matchLen= -1;
        StringBuffer sb= null;

        for( int i= 0; i< length; i= i+ len ) {
          if( (length- i)>= 4096 ) {
            // A fresh array sized to the bytes requested, so temp.length below is this chunk's
            // size.
            temp= new byte[4096];
            len= instream.read(temp, 0, 4096);
          } else {
            temp= new byte[length- i];
            len= instream.read(temp, 0, length- i);
            finish= true;
          }

          int bytesCount= temp.length;
          if( matchTarget ) {

            // matchLen 0: the previous chunk ended with '<', so this one must open with "img ",
            // and the quote then sits at index 8 (four bytes of "img ", four of src=).
            if( matchLen== 0 && 'i'== temp[0] && 'm'== temp[1] && 'g'== temp[2] && 0x20== temp[3] ) {
              // Restore matching target
              matchLen= 8;
              if( quote== temp[matchLen] ) {
                sb= new StringBuffer("");
                while(true) {
                  matchLen++;
                  if( quote== temp[matchLen] ) {
                    // The value goes to addLocalResource as read, without its quotes.
                    addLocalResource(sb.toString());
                    break;
                  }
                  else sb.append((char)temp[matchLen]);
                }
              }

            } else if( matchLen== 1 && 'm'== temp[0] && 'g'== temp[1] && 0x20== temp[2] ) {
              // Restore matching target
              matchLen= 7;
              // matchLen 1 ("<i" seen): "mg " plus four bytes puts the quote at index 7.
              if( quote== temp[matchLen] ) {
                sb= new StringBuffer("");
                while(true) {
                  matchLen++;
                  if( quote== temp[matchLen] ) {
                    addLocalResource(sb.toString());
                    break;
                  }
                  else sb.append((char)temp[matchLen]);
                }
              }

            } else if( matchLen== 2 && 'g'== temp[0] && 0x20== temp[1] ) {
              // Restore matching target
              matchLen= 6;
              // matchLen 2 ("<im" seen): "g " plus four bytes puts the quote at index 6.
              if( quote== temp[matchLen] ) {
                sb= new StringBuffer("");
                while(true) {
                  matchLen++;
                  if( quote== temp[matchLen] ) {
                    addLocalResource(sb.toString());
                    break;
                  }
                  else sb.append((char)temp[matchLen]);
                }
              }

            } else if( matchLen== 3 && 0x20== temp[0] ) {
              // Restore matching target
              matchLen= 5;
              // matchLen 3 ("<img" seen): the space plus four bytes puts the quote at index 5.
              if( quote== temp[matchLen] ) {
                sb= new StringBuffer("");
                while(true) {
                  matchLen++;
                  if( quote== temp[matchLen] ) {
                    addLocalResource(sb.toString());
                    break;
                  }
                  else sb.append((char)(temp[matchLen]));
                }
              }

            } else if( (matchLen>=4) && (matchLen<=8) ) {
              // The space was already seen and matchLen - 4 of the four skipped bytes were in the
              // previous chunk, so the quote is at 8 - matchLen here. A space as the last byte
              // gives matchLen 4 and quote index 4; a space five bytes from the end gives 8 and
              // index 0.
              matchLen= 8- matchLen;
              if( quote== temp[matchLen] ) {
                sb= new StringBuffer("");
                while(true) {
                  matchLen++;
                  if( quote== temp[matchLen] ) {
                    addLocalResource(sb.toString());
                    break;
                  }
                  else sb.append((char)temp[matchLen]);
                }
              }

            } else if( matchLen== 9 ) {
              // matchLen 9: the value was cut at the chunk boundary, so appending continues into
              // the same sb from index 0 up to the closing quote.
              matchLen= 0;
              while(true) {
                if( quote== temp[matchLen] ) {
                  addLocalResource(sb.toString());
                  break;
                }
                else sb.append((char)(temp[matchLen++]));
              }
            }
            // A pending match is dropped after one chunk, found or not; the full scan below still
            // runs over this whole chunk.
            matchTarget= false;
            matchLen= -1;
          } // End Restore matching

          // Search for matching target
          for( int j= 0; j< bytesCount; j++ ) {
            // Search for "<img ..."
            if( '<'== temp[j] ) {
              // '<' is the last byte, so the partial match is remembered for the next chunk.
              if( j== bytesCount- 1 ) {
                matchTarget= true;
                matchLen= 0;
                continue;
              } else {
                j++;
              }

              if( 'i'== temp[j] ) {
                if( j== bytesCount- 1 ) {
                  matchTarget= true;
                  matchLen= 1;
                  continue;
                } else {
                  j++;
                }

                if( 'm'== temp[j] ) {
                  if( j== bytesCount- 1 ) {
                    matchTarget= true;
                    matchLen= 2;
                    continue;
                  } else {
                    j++;
                  }

                  if( 'g'== temp[j] ) {
                    if( j== bytesCount- 1 ) {
                      matchTarget= true;
                      matchLen= 3;
                      continue;
                    } else {
                      j++;
                    }

                    if( 0x20== temp[j] ) {
                      // Fewer than five bytes follow the space, so the quote can't be in this
                      // chunk. bytesCount + 3 - j encodes how many skipped bytes are present: with
                      // bytesCount 4096 and j 4093 it gives 6, two bytes present, and the quote at
                      // index 2 of the next chunk.
                      if( j>= bytesCount- 5 ) {
                        matchTarget= true;
                        matchLen= bytesCount+ 3- j;
                        continue;
                      } else {
                        // Skip five bytes past the space to the expected opening quote
                        j+= 5;
                        // For <img src="a.gif" the skip lands exactly on the quote; anything else
                        // here, such as <img alt=..., ends the match without recording.
                        if( quote== temp[j] ) {
                          sb= new StringBuffer("");
                          // The opening quote is the chunk's last byte, so the next chunk resumes
                          // with an empty sb.
                          if( j== bytesCount- 1 ) {
                            matchTarget= true;
                            matchLen= 9;
                          }
                          
                          // Collects the value; reaching the chunk end without a closing quote
                          // also sets matchLen 9, so the next chunk continues it.
                          while(++j< bytesCount) {
                            if( quote ==temp[j] ) {
                              addLocalResource(sb.toString());
                              break;
                            } else {
                              sb.append((char)temp[j]);
                              if( j== bytesCount-1 ) {
                                matchTarget= true;
                                matchLen= 9;
                              }
                            }
                            
                          }
                        }
                      } // End match 0x20
                    } // End match 'g'
                  } // End match 'm'
                } // End match 'i'
              } // End match '<'
            }
          } // End for

          // Written after scanning; the escaping keeps '=' state across chunks through
          // pendingSoftBreak.
          if( !finish ) {
            out.write(encodeQuotedPrintableLine(temp));
          } else {
            byte[] rest= new byte[length- i];
            System.arraycopy(temp, 0, rest, 0, length- i);
            out.write(encodeQuotedPrintableLine(rest));
          }
        }
        instream.close();
        is.close();
        return true;
      } else return false;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  private void addLocalResource(String path) {

    if (( source== null ) || (path== null ))return;

    int start= source.lastIndexOf(File.separator);

    if( start<= 8 ) return;
    String s2= source.substring(8, start);

    start= path.lastIndexOf(File.separator);
    if (start > 0) {
      String s3 = path.substring(0, path.lastIndexOf(File.separator));
      int n2 = s3.lastIndexOf(File.separator);
      // When no earlier separator sits past index 0, the whole path is kept as rel.
      String rel = (n2 > 0) ? path.substring(n2) : path;
      if (hasParentSegment(rel)) return;
      resources.add(new StringBuilder("file:///").append(s2).append(rel).toString());
    }
  }

  /**
   * True when any segment of rel, split on either slash and trimmed, is exactly "..", as in
   * "\..\a.gif".
   */
  private boolean hasParentSegment(String rel) {
    for (String part : rel.split("[/\\\\]")) {
      if (part.trim().equals("..")) return true;
    }
    return false;
  }

  /**
   * Replaces each non-ASCII character that GBK encodes in two bytes with four uppercase hex digits
   * of those bytes, with no % or other marker; bytes 0xB0 0xA1 become "B0A1". ASCII characters,
   * single-byte results, and characters seen when GBK is unavailable pass through unchanged.
   */
  private String escapeNonAscii(String s) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0, c = s.length(); i < c; i++) {
      char ch = s.charAt(i);
      if (ch >= '\u0080') {
        try {
          byte[] bytes = String.valueOf(ch).getBytes("GBK");
          if (bytes.length == 1) {
            sb.append(ch);
          } else {
            sb.append(toHexDigit((bytes[0] & 0xf0) >> 4));
            sb.append(toHexDigit(bytes[0] & 0xf));

            sb.append(toHexDigit((bytes[1] & 0xf0) >> 4));
            sb.append(toHexDigit(bytes[1] & 0xf));
          }
        } catch (UnsupportedEncodingException e) {
          sb.append(ch);
        }
      } else {
        sb.append(ch);
      }
    }

    return sb.toString();
  }

  /**
   * Maps 0 to 9 onto '0' to '9' (48 is '0') and 10 to 15 onto 'A' to 'F' (55 + 10 is 65, 'A'); 12
   * gives 'C'.
   */
  private char toHexDigit(int value) {
    if (value < 10) {
      value += 48;
    } else {
      value += 55;
    }
    return (char) value;
  }

  public void scanFilesDir(String sourceUrl) {
    int last = sourceUrl.lastIndexOf(".");
    String fileDir = sourceUrl.substring(8, last);

    fileDir = new StringBuilder(String.valueOf(fileDir)).append(".files").toString();
    File dir = new File(fileDir);

    if (!dir.exists()) return;

    File[] files = (File[]) null;

    if (dir.isDirectory())
      files = dir.listFiles();

    String filelistxml = null;
    for (File f : files) {
      String fname = f.getAbsolutePath();
      if (fname.endsWith("filelist.xml")) {
        filelistxml = fname;
      } else {
    	resources.add(new StringBuilder("file:///").append(fname).toString());
      }
    }
    resources.add(new StringBuilder("file:///").append(filelistxml).toString());
  }

  /**
   * Writes the whole archive to filename: the top MIME header, the page part, one part per
   * resource in list order, and the closing boundary. Requires url from parseUrl. Any exception is
   * printed and stops writing, leaving a partial file; the stream is closed in every case.
   */
  protected void writeArchive(String filename) {
    FileOutputStream fout= null;
    try {
      fout= new FileOutputStream(filename);
      // The boundary declared here must match the one in buildPartHeader and the closing line
      // below.
      fout.write("MIME-Version: 1.0\r\nContent-Type: multipart/related; boundary=\"----=_Part_0_76647426.42694264742664337468\"\r\n".getBytes(charset));

      byte[] header;
      // Online, the page location is URL-decoded and then MIME-encoded with encodeWord; offline,
      // the decoded URL is used as is.
      if( !offline )
    	  header= buildPartHeader("text/html; charset=\"GB2312\"", "quoted-printable", MimeUtility.encodeWord(URLDecoder.decode(url.toString(), charset)));
      else
    	  header= buildPartHeader("text/html; charset=\"GB2312\"", "quoted-printable", URLDecoder.decode(url.toString(), charset));
      fout.write(header);

      // Offline, copying the page also fills resources from its img tags, so this must happen
      // before the resource count is read.
      if( !offline ) writeResource(url, fout, false, null);
      else copyHtmlAndScan(url, fout);

      // One encoder instance is shared by all image and media parts.
      ByteEncoder baseEnc= EncoderFactory.getEncoder();
      int size= resources.size();
      String dst, src, extension, mimeType, f, fName;
      int seperatorIdx= -1, endIdx= -1;

      int urlCount= 0;
      if( imageUrls != null )
        urlCount= imageUrls.size();

      for( int i= 0; i< size; i++ ) {

        f= (String) resources.get(i);

        // The extension keeps its leading dot, matching the mimeTable keys.
        extension= f.substring(f.lastIndexOf("."));
        mimeType= getMimeType(extension);

        if( mimeType.startsWith("image") ) {

          // Tries File.separator first, then '/', then '\', since resource strings may use either
          // style.
          seperatorIdx= f.lastIndexOf(File.separator);
          if( seperatorIdx== -1 )
        	  seperatorIdx= f.lastIndexOf('/');
          if( seperatorIdx== -1 )
        	  seperatorIdx= f.lastIndexOf('\\');

          src= f;
          fName= f;
          if( seperatorIdx > 0 ) {
            fName= f.substring(seperatorIdx+ 1);
          }

          for( int k= 0; k< urlCount; k++ ) {
            String loc= (String)imageUrls.get(k);
            if( loc.endsWith(fName) ) {
              src= loc;
              if( loc.startsWith("http://10.0.0.1/") ) {
            	src= "file:///" + loc.substring(16);
              }
              f= escapeNonAscii(src);
              break;
            }
          }

          // Always "image" here; the subtype is the extension, so .png gives image/png rather than
          // the table's type.
          String typeInfo= mimeType.substring(0, 5);
          if( !offline ) {
        	  dst= f;
        	  fout.write(buildPartHeader(new StringBuilder(String.valueOf(typeInfo)).append("/").append(extension.substring(1)).toString(), "BASE64",
              MimeUtility.encodeWord(URLDecoder.decode(dst, charset))));
          }
          else {
        	if(!useRemoteLinks) {
            if( seperatorIdx> 0 ) {
              dst= f.substring(0, seperatorIdx);
              endIdx= dst.lastIndexOf(File.separator);
              if( endIdx== -1 )
            	  endIdx= dst.lastIndexOf('/');
              if( endIdx== -1 )
            	  endIdx= dst.lastIndexOf('\\');

              if( endIdx > 0 ) {
                f= new StringBuilder(String.valueOf(dst.substring(0, endIdx))).append(File.separator).append(fName).toString();

              }
            }
            fout.write(buildPartHeader(new StringBuilder(String.valueOf(typeInfo)).append("/").append(extension.substring(1)).toString(), "BASE64",
                URLDecoder.decode("http://10.0.0.1/"+ f.substring(8), charset)));
          }
          else{
	            fout.write(buildPartHeader(new StringBuilder(String.valueOf(typeInfo)).append("/").append(extension.substring(1)).toString(), "BASE64",
	                URLDecoder.decode("http://10.0.0.1/"+ f.substring(8), charset)));
        	  
          }
          }
          // The body is read from src, the resolved source, not from the rewritten location.
          writeResource(new URL(src), fout, true, baseEnc);
          fout.flush();
        } else if (mimeType.startsWith("audio") || mimeType.startsWith("video"))
        {
          // Audio and video use the same header rules as images but skip the imageUrls lookup.
          String typeInfo = mimeType.substring(0, 5);
          if( !offline )
        	  fout.write(buildPartHeader(new StringBuilder(String.valueOf(typeInfo)).append("/").append(extension.substring(1)).toString(), "BASE64",
              MimeUtility.encodeWord(URLDecoder.decode(f, charset))));
          else {
            if(!this.useRemoteLinks) {
              seperatorIdx= f.lastIndexOf(File.separator);
              if( seperatorIdx== -1 )
            	  seperatorIdx= f.lastIndexOf('/');
              if( seperatorIdx== -1 )
            	  seperatorIdx= f.lastIndexOf('\\');
              if( seperatorIdx > 0 ) {
                fName= f.substring(seperatorIdx+ 1);
                dst= f.substring(0, seperatorIdx);
                endIdx= dst.lastIndexOf(File.separator);
                if( endIdx== -1 )
              	  endIdx= dst.lastIndexOf('/');
                if( endIdx== -1 )
              	  endIdx= dst.lastIndexOf('\\');
                if( endIdx > 0 ) {
                  f= new StringBuilder(String.valueOf(dst.substring(0, endIdx))).append(File.separator).append(fName).toString();
                }
              }
              fout.write(buildPartHeader(new StringBuilder(String.valueOf(typeInfo)).append("/").append(extension.substring(1)).toString(), "BASE64",
                  URLDecoder.decode("http://10.0.0.1/"+ f.substring(8), charset)));
            }
            else fout.write(buildPartHeader(new StringBuilder(String.valueOf(typeInfo)).append("/").append(extension.substring(1)).toString(), "BASE64",
                URLDecoder.decode("http://10.0.0.1/"+ f.substring(8), charset)));
          }
          // Here the body is read from f itself.
          writeResource(new URL(f), fout, true, baseEnc);
          fout.flush();
        } else {
          // Everything else is labeled text/ plus the extension, with htm turned into html and a
          // GBK charset; the table's own type isn't used.
          dst= extension.substring(1);
          if( dst.equals("htm") ) dst= "html; charset=\"GBK\" ";
          fout.write(buildPartHeader(new StringBuilder("text/").append(dst).toString(), "quoted-printable", MimeUtility.encodeWord(URLDecoder.decode(f, charset))));
          writeResource(new URL(f), fout, false, null);
        }
      }
      // Closing delimiter: the boundary with a trailing --.
      fout.write("\r\n\r\n------=_Part_0_76647426.42694264742664337468--".getBytes(charset));
      fout.flush();
    }
    catch (Exception e) {
      e.printStackTrace();
    }finally {
      try {
        if( fout!= null ) fout.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Linear scan over even indices; the first exact, case-sensitive match wins, so ".IVF" won't
   * match ".ivf". Unlisted extensions get application/octet-stream, which writeArchive then writes
   * as a text part.
   */
  protected String getMimeType(String ext)
  {
    int len= mimeTable.length;
    for( int i= 0; i< len; i= i+2 ) {
      if( ext.equals( mimeTable[i]) ) {
        return mimeTable[i+1];
      }
    }
    return "application/octet-stream";
  }

  /**
   * Escapes every '=' as "=3D" and copies all other bytes unchanged, first counting '=' to size
   * the output at len + 2 per '='. For example a=b (3 bytes) becomes a=3Db (5 bytes). Line length
   * is not limited.
   */
  protected byte[] encodeQuotedPrintable(byte[] ori) {
    int len, escapeChars;

    len = ori.length;
    escapeChars = 0;
    for (byte b: ori) {
      if( '='==b ) escapeChars+= 2;
    }

    byte[] escaped= new byte[len + escapeChars];
    int i= 0;

    for (int j = 0; i < len;)
    {
      if( '=' == ori[i] ) {
        escaped[j++]= ori[i++];
        escaped[j++]= (byte)'3';
        escaped[j++]= (byte)'D';
      } else {
        escaped[j++]= ori[i++];
      }
    }
    return escaped;
  }
  /**
   * Narrower escaping for the offline page copy: only an '=' directly followed by a double or
   * single quote becomes "=3D", so width="5" becomes width=3D"5". The last byte has no follower in
   * this chunk, so a trailing '=' sets pendingSoftBreak, and the next chunk gets "3D" prefixed if
   * it opens with a quote. A one-byte chunk is returned untouched.
   */
  private byte[] encodeQuotedPrintableLine(byte[] ori) {
    int len, escapeChars, i;

    len= ori.length;
    escapeChars= 0;
    if( len== 1 ) return ori;
    for( i= 0; i< len-1; i++ ) {
      if( pendingSoftBreak &&  (('"'== ori[0])||('\''== ori[0])) )
        escapeChars+= 2;

      if( ('='== ori[i]) && (('"'== ori[i+1])||('\''== ori[i+1])) )
        escapeChars+= 2;
    }

    byte[] escaped= new byte[len + escapeChars];

    int j= 0;
    for(i= 0; i< len-1; ) {

      if( pendingSoftBreak &&  (('"'== ori[0])||('\''== ori[0])) ) {
        escaped[j++]= '3';
        escaped[j++]= 'D';
        pendingSoftBreak= false;
      }

      if( ('='== ori[i]) && (('"'== ori[i+1])||('\''== ori[i+1])) ) {
        escaped[j++]= ori[i++];
        escaped[j++]= '3';
        escaped[j++]= 'D';
      } else {
        escaped[j++]= ori[i++];
      }
    }
    // The final byte is copied after the loop, which stops at len - 1 so ori[i+1] stays in range.
    escaped[j]= ori[i];
    if( '='== ori[len-1] )
      pendingSoftBreak= true;

    return escaped;
  }

  /**
   * Each part starts with CRLF and the boundary line, then Content-Type, Content-Transfer-Encoding
   * and Content-Location headers and a blank line; the result is encoded in charset.
   */
  protected byte[] buildPartHeader(String type, String encoding, String location)
    throws UnsupportedEncodingException
  {
	// The top-level boundary with the leading -- added.
	String boundary= "------=_Part_0_76647426.42694264742664337468";
    String header= new StringBuilder("\r\n").append(boundary).append("\r\n").
      append("Content-Type: ").append(type).append("\r\n").
      append("Content-Transfer-Encoding: ").append(encoding).append("\r\n").
      append("Content-Location:").append(location).append("\r\n\r\n").toString();
    return header.getBytes(charset);
  }

  /**
   * Fills mimeTable with pairs: the even index is the extension with its dot and the next index
   * its type. Lookups stop at the first match, so a later duplicate such as the second .tif is
   * never reached.
   */
  protected void initMimeTypes()
  {
    mimeTable= new String[]{
        ".tif", "image/tiff", 
  	    ".001", "application/x-001", 
  	    ".301", "application/x-301", 
  	    ".323", "text/h323", 
  	    ".906", "application/x-906", 
  	    ".907", "drawing/907", 
  	    ".a11", "application/x-a11", 
  	    ".acp", "audio/x-mei-aac", 
  	    ".ai", "application/postscript", 
  	    ".aif", "audio/aiff", 
  	    ".aifc", "audio/aiff", 
  	    ".aiff", "audio/aiff", 
  	    ".anv", "application/x-anv", 
  	    ".asa", "text/asa", 
  	    ".asf", "video/x-ms-asf", 
  	    ".asp", "text/asp", 
  	    ".asx", "video/x-ms-asf", 
  	    ".au", "audio/basic", 
  	    ".avi", "video/avi", 
  	    ".awf", "application/vnd.adobe.workflow", 
  	    ".biz", "text/xml", ".bmp", "application/x-bmp", 
  	    ".bot", "application/x-bot", 
  	    ".c4t", "application/x-c4t", ".c90", "application/x-c90", 
  	    ".cal", "application/x-cals", ".cat", "application/vnd.ms-pki.seccat", 
  	    ".cdf", "application/x-netcdf", ".cdr", "application/x-cdr", 
  	    ".cel", "application/x-cel", ".cer", "application/x-x509-ca-cert", 
  	    ".cg4", "application/x-g4", ".cgm", "application/x-cgm", 
  	    ".cit", "application/x-cit", ".class", "java/*", 
  	    ".cml", "text/xml", 
  	    ".cmp", "application/x-cmp", 
  	    ".cmx", "application/x-cmx", ".cot", "application/x-cot", 
  	    ".crl", "application/pkix-crl", ".crt", "application/x-x509-ca-cert", 
  	    ".csi", "application/x-csi", ".css", "text/css", 
  	    ".cut", "application/x-cut", ".dbf", "application/x-dbf", 
  	    ".dbm", "application/x-dbm", ".dbx", "application/x-dbx", 
  	    ".dcd", "text/xml", ".dcx", "application/x-dcx", 
  	    ".der", "application/x-x509-ca-cert", 
  	    ".dgn", "application/x-dgn", 
  	    ".dib", "application/x-dib", ".dll", "application/x-msdownload", 
  	    ".doc", "application/msword", 
  	    ".dot", "application/msword", 
  	    ".drw", "application/x-drw", ".dtd", "text/xml", 
  	    ".dwf", "application/x-dwf", 
  	    ".dwg", "application/x-dwg", 
  	    ".dxb", "application/x-dxb", ".dxf", "application/x-dxf", 
  	    ".edn", "application/vnd.adobe.edn", 
  	    ".emf", "application/x-emf", 
  	    ".eml", "message/rfc822", ".ent", "text/xml", 
  	    ".epi", "application/x-epi", ".eps", "application/x-ps", 
  	    ".etd", "application/x-ebx", ".exe", "lication/x-msdownload", 
  	    ".fax", "image/fax", ".fdf", "application/vnd.fdf", 
  	    ".fif", "application/fractals", ".fo", "text/xml", 
  	    ".frm", "application/x-frm", 
  	    ".g4", "application/x-g4", 
  	    ".gbr", "application/x-gbr", 
  	    ".", "application/x-", 
  	    ".gif", "image/gif", 
  	    ".gl2", "application/x-gl2", 
  	    ".gp4", "application/x-gp4", ".hgl", "application/x-hgl", 
  	    ".hmr", "application/x-hmr", ".hpg", "application/x-hpgl", 
  	    ".hpl", "application/x-hpl", ".hqx", "application/mac-binhex40", 
  	    ".hrf", "application/x-hrf", ".hta", "application/hta", 
  	    ".htc", "text/x-component", ".htm", "text/html", 
  	    ".html", "text/html", 
  	    ".htt", "text/webviewhtml", 
  	    ".htx", "text/html", 
  	    ".icb", "application/x-icb", 
  	    ".ico", "image/x-icon", ".iff", "application/x-iff", 
  	    ".ig4", "application/x-g4", ".igs", "application/x-igs", 
  	    ".iii", "application/x-iphone", ".img", "application/x-img", 
  	    ".ins", "application/x-internet-signup", 
  	    ".isp", "application/x-internet-signup", 
  	    ".IVF", "video/x-ivf", ".java", "java/*", ".jfif", "image/jpeg", 
  	    ".jpe", "image/jpeg", ".jpeg", "image/jpeg", 
  	    ".jpg", "image/jpeg", ".js", "application/x-javascript", 
  	    ".jsp", "text/html", ".la1", "audio/x-liquid-file", 
  	    ".lar", "application/x-laplayer-reg", ".latex", "application/x-latex", 
  	    ".lavs", "audio/x-liquid-secure", ".lbm", "application/x-lbm", 
  	    ".lmsff", "audio/x-la-lms", ".ls", "application/x-javascript", 
  	    ".ltr", "application/x-ltr", ".m1v", "video/x-mpeg", 
  	    ".m2v", "video/x-mpeg", ".m3u", "audio/mpegurl", 
  	    ".m4e", "video/mpeg4", ".mac", "application/x-mac", 
  	    ".man", "application/x-troff-man", ".math", "text/xml", 
  	    ".mdb", "application/x-mdb", ".mfp", "application/x-shockwave-flash", 
  	    ".mht", "message/rfc822", ".mhtml", "message/rfc822", 
  	    ".mi", "application/x-mi", ".mid", "audio/mid", 
  	    ".midi", "audio/mid", 
  	    ".mil", "application/x-mil", ".mml", "text/xml", 
  	    ".mnd", "audio/x-musicnet-download", 
  	    ".mns", "audio/x-musicnet-stream", 
  	    ".mocha", "application/x-javascript", 
  	    ".movie", "video/x-sgi-movie", 
  	    ".mp1", "audio/mp1", ".mp2", "audio/mp2", 
  	    ".mp2v", "video/mpeg", ".mp3", "audio/mp3", 
  	    ".mp4", "video/mpeg4", 
  	    ".mpa", "video/x-mpg", 
  	    ".mpd", "application/vnd.ms-project", 
  	    ".mpe", "video/x-mpeg", 
  	    ".mpeg", "video/mpg", 
  	    ".mpg", "video/mpg", 
  	    ".mpga", "audio/rn-mpeg", 
  	    ".mpp", "application/vnd.ms-project", 
  	    ".mps", "video/x-mpeg", 
  	    ".mpt", "application/vnd.ms-project", 
  	    ".mpv", "video/mpg", ".mpv2", "video/mpeg", ".mpw", 
  	    "application/vnd.ms-project", ".mpx", "application/vnd.ms-project", 
  	    ".mtx", "text/xml", ".mxp", "application/x-mmxp", 
  	    ".net", "image/pnetvue", ".nrf", "application/x-nrf", 
  	    ".nws", "message/rfc822", ".odc", "text/x-ms-odc", 
  	    ".out", "application/x-out", ".p10", "application/pkcs10", 
  	    ".p12", "application/x-pkcs12", ".p7b", "application/x-pkcs7-certificates", 
  	    ".p7c", "application/pkcs7-mime", ".p7m", "application/pkcs7-mime", 
  	    ".p7r", "application/x-pkcs7-certreqresp", ".p7s", "application/pkcs7-signature", 
  	    ".pc5", "application/x-pc5", ".pci", "application/x-pci", 
  	    ".pcl", "application/x-pcl", ".pcx", "application/x-pcx", 
  	    ".pdf", "application/pdf", ".pdx", "application/vnd.adobe.pdx", 
  	    ".pfx", "application/x-pkcs12", ".pgl", "application/x-pgl", 
  	    ".pic", "application/x-pic", ".pko", "application/vnd.ms-pki.pko", 
  	    ".pl", "application/x-perl", ".plg", "text/html", 
  	    ".pls", "audio/scpls", 
  	    ".plt", "application/x-plt", ".png", "image/png", 
  	    ".pot", "application/vnd.ms-powerpoint", ".ppa", "application/vnd.ms-powerpoint", 
  	    ".ppm", "application/x-ppm", 
  	    ".pps", "application/vnd.ms-powerpoint", 
  	    ".ppt", "application/x-ppt", 
  	    ".pr", "application/x-pr", ".prf", "application/pics-rules", 
  	    ".prn", "application/x-prn", 
  	    ".prt", "application/x-prt", 
  	    ".ps", "application/x-ps", 
  	    ".ptn", "application/x-ptn", ".pwz", "application/vnd.ms-powerpoint", 
  	    ".r3t", "ext/vnd.rn-realtext3d", ".ra", "audio/vnd.rn-realaudio", 
  	    ".ram", "audio/x-pn-realaudio", ".ras", "application/x-ras", 
  	    ".rat", "application/rat-file", ".rdf", "text/xml", 
  	    ".rec", "application/vnd.rn-recording", 
  	    ".red", "application/x-red", ".rgb", "application/x-rgb", 
  	    ".rjs", "application/vnd.rn-realsystem-rjs", 
  	    ".rjt", "application/vnd.rn-realsystem-rjt", 
  	    ".rlc", "application/x-rlc", ".rle", "application/x-rle", 
  	    ".rm", "application/vnd.rn-realmedia", 
  	    ".rmf", "application/vnd.adobe.rmf", 
  	    ".rmi", "audio/mid", 
  	    ".rmj", "application/vnd.rn-realsystem-rmj", 
  	    ".rmm", "audio/x-pn-realaudio", 
  	    ".rmp", "application/vnd.rn-rn_music_package", 
  	    ".rms", "application/vnd.rn-realmedia-secure", 
  	    ".rmvb", "application/vnd.rn-realmedia-vbr", 
  	    ".rmx", "application/vnd.rn-realsystem-rmx", 
  	    ".rnx", "application/vnd.rn-realplayer", ".rp", "image/vnd.rn-realpix", 
  	    ".rpm", "audio/x-pn-realaudio-plugin", ".rsml", "application/vnd.rn-rsml", 
  	    ".rt", "text/vnd.rn-realtext", ".rtf", "application/msword", 
  	    ".rv", "video/vnd.rn-realvideo", ".sam", "application/x-sam", 
  	    ".sat", "application/x-sat", ".sdp", "application/sdp", 
  	    ".sdw", "application/x-sdw", 
  	    ".sit", "application/x-stuffit", 
  	    ".slb", "application/x-slb", 
  	    ".sld", "application/x-sld", 
  	    ".slk", "drawing/x-slk", 
  	    ".smi", "application/smil", 
  	    ".smil", "application/smil", 
  	    ".smk", "application/x-smk", 
  	    ".snd", "audio/basic", ".sol", "text/plain", ".sor", "text/plain", 
  	    ".spc", "application/x-pkcs7-certificates", ".spl", "application/futuresplash", 
  	    ".spp", "text/xml", 
  	    ".ssm", "application/streamingmedia", ".sst", "application/vnd.ms-pki.certstore", 
  	    ".stl", "application/vnd.ms-pki.stl", 
  	    ".stm", "text/html", 
  	    ".sty", "application/x-sty", 
  	    ".svg", "text/xml", 
  	    ".swf", "application/x-shockwave-flash", 
  	    ".tdf", "application/x-tdf", 
  	    ".tg4", "application/x-tg4", 
  	    ".tga", "application/x-tga", 
  	    ".tif", "image/tiff", 
  	    ".tiff", "image/tiff", 
  	    ".tld", "text/xml", 
  	    ".top", "drawing/x-top", 
  	    ".torrent", "application/x-bittorrent", 
  	    ".tsd", "text/xml", 
  	    ".txt", "text/plain", 
  	    ".uin", "application/x-icq", ".uls", "text/iuls", 
  	    ".vcf", "text/x-vcard", ".vda", "application/x-vda", 
  	    ".vdx", "application/vnd.visio", 
  	    ".vml", "text/xml", 
  	    ".vpg", "application/x-vpeg005", ".vsd", "application/vnd.visio", 
  	    ".vss", "application/vnd.visio", 
  	    ".vst", "application/vnd.visio", 
  	    ".vsw", "application/vnd.visio", 
  	    ".vsx", "application/vnd.visio", 
  	    ".vtx", "application/vnd.visio", 
  	    ".vxml", "text/xml", 
  	    ".wav", "audio/wav", 
  	    ".wax", "audio/x-ms-wax", 
  	    ".wb1", "application/x-wb1", 
  	    ".wb2", "application/x-wb2", 
  	    ".wb3", "application/x-wb3", 
  	    ".wbmp", "image/vnd.wap.wbmp", 
  	    ".wiz", "application/msword", 
  	    ".wk3", "application/x-wk3", 
  	    ".wk4", "application/x-wk4", 
  	    ".wkq", "application/x-wkq", 
  	    ".wks", "application/x-wks", ".wm", "video/x-ms-wm", 
  	    ".wma", "audio/x-ms-wma", ".wmd", "application/x-ms-wmd", 
  	    ".wmf", "application/x-wmf", ".wml", "text/vnd.wap.wml", 
  	    ".wmv", "video/x-ms-wmv", ".wmx", "video/x-ms-wmx", 
  	    ".wmz", "image/x-wmz", ".wp6", "application/x-wp6", 
  	    ".wpd", "application/x-wpd", ".wpg", "application/x-wpg", 
  	    ".wpl", "application/vnd.ms-wpl", ".wq1", "application/x-wq1", 
  	    ".wr1", "application/x-wr1", ".wri", "application/x-wri", 
  	    ".wrk", "application/x-wrk", ".ws", "application/x-ws", 
  	    ".ws2", "application/x-ws", ".wsc", "text/scriptlet", 
  	    ".wsdl", "text/xml", 
  	    ".wvx", "video/x-ms-wvx", 
  	    ".xdp", "application/vnd.adobe.xdp", ".xdr", "text/xml", ".xfd", "application/vnd.adobe.xfd", 
  	    ".xfdf", "application/vnd.adobe.xfdf", ".xhtml", "text/html", ".xls", "application/vnd.ms-excel", 
  	    ".xlw", "application/x-xlw", ".xml", "text/xml", ".xpl", "audio/scpls", 
  	    ".xq", "text/xml", ".xql", "text/xml", ".xquery", "text/xml", ".xsd", "text/xml", 
  	    ".xsl", "text/xml", ".xslt", "text/xml", ".xwd", "application/x-xwd", ".x_b", "application/x-x_b", 
  	    ".sis", "application/vnd.symbian.install", ".sisx", "application/vnd.symbian.install", 
  	    ".x_t", "application/x-x_t", ".ipa", "application/vnd.iphone", ".apk", "application/vnd.android.package-archive", 
  	    ".xap", "application/x-silverlight-app", ".mso", "image/x-mso", ".emz", "image/x-emz" };
  }
}
