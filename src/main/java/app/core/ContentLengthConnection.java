/*
 * A URLConnection whose connect does nothing; callers fill in its URL, headers, content type,
 * length and response code by hand.
 */
package app.core;

import java.net.URI;
import java.net.URL;

public class ContentLengthConnection extends java.net.URLConnection {

  private java.util.HashMap<String, String> headers = new java.util.HashMap<String, String>();

  private String contentType;
  private int contentLength = 0;
  private int responseCode = 0;

  public ContentLengthConnection() {
    this(null);
  }

  protected ContentLengthConnection(URL url) {
    super(url);
  }

  @Override
  public void connect() {
  }

  public void setUri(URI uri) {
    try {
      // If toURL fails, for example on a relative URI, the exception is dropped and the previous
      // URL stays.
      this.url = uri.toURL();
    } 
    catch (Exception ex) {
    }
  }

  public java.util.HashMap<String, String> getHeaders() {
    return headers;
  }

  public void setContentLength(long value) {
    // Narrowed to int by keeping the low 32 bits, so 3000000000 becomes -1294967296.
    this.contentLength = new Long(value).intValue();
  }

  @Override
  public int getContentLength() {
    return contentLength;
  }

  public void setResponseCode(int value) {
    this.responseCode = value;
  }

  public void setContentType(String value) {
    this.contentType = value;
  }

  @Override
  public String getContentType() {
    return this.contentType;
  }
}
