/*
 * A URLConnection whose connect does nothing; it only holds a URL, a header map and a content type
 * set by callers.
 */
package app.core;

import java.net.URI;
import java.net.URL;

public class HttpRequestConnection extends java.net.URLConnection {

  private java.util.HashMap<String, String> headers = new java.util.HashMap<String, String>();

  private String contentType;

  public HttpRequestConnection() {
    this(null);
  }

  protected HttpRequestConnection(URL url) {
    super(url);
  }

  @Override
  public void connect() {
  }

  public void setUri(URI uri) {
    try {
      // A URI that cannot become a URL is ignored, leaving the previous URL.
      this.url = uri.toURL();
    } 
    catch (Exception ex) {
    }
  }

  public java.util.HashMap<String, String> getHeaders() {
    return headers;
  }

  public void setContentType(String value) {
    this.contentType = value;
  }
}
