package com.cyletix.http;

import com.cyletix.common.Constants;

import java.util.List;
import java.util.concurrent.Future;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.content.ContentBody;

/**
 * Holds everything WebService needs to build and send one call, plus the result it writes back.
 * The constructor overload decides requestType: (url, listener, params), (url, parts, listener) or
 * (url, body, listener).
 */
public class HttpRequest {
  
  /**
   * WebService builds GET and DELETE directly. Every other value is sent as POST, and only types 1
   * to 3 carry a body.
   */
  public static class HttpRequestTypes {
    public static final int GET = 0;
    public static final int POST_URL_ENCODED = 1;
    public static final int POST_MULTIPART_FORM_DATA = 2;
    public static final int POST_STRING_BODY = 3;
    public static final int DELETE = 4;
    
  }
  
  /**
   * Non-static, so each result belongs to one request. The base constructor creates it and
   * WebService fills it in.
   */
  public class HttpRequestResult {
    
    /**
     * Stays NONE until requestStarted or WebService sets a code.
     */
    public int resultCode = Constants.StatusCodes.NONE;
    /**
     * Stays -1 when no response arrived, for example on a timeout or an unknown host.
     */
    public int httpResponseCode = -1;
    /**
     * Filled only for a 200 response that has a body.
     */
    public String resultData = null;
    
    /*
     * Holds the message of an exception thrown while building the http request
     */
    public String resultMessage = null;
    
  }
  
  /*
   * MultipartFormBodyPart class - used for creating file upload http requests
   */
  
  public static class MultiPartFormBodyPart {
    public String name = null;
    public ContentBody body = null;
    
  }
  
  /*
   * Reference to an object. Can be set by the listener requesting the data
   * retrieval and returned with the request result
   */
  public Object requestTag = null;
  
  /*
   * Listener that will be called when request is complete
   */
  public HttpRequestListener listener = null;
  
  /*
   * The URL that will be used to retrieve data
   */
  public String url = null;
  
  /*
   * Result of successful or failed execution of http request. Result contains
   * http response information - data and http code
   */
  public HttpRequestResult result = null;
  
  /*
   * Reference to the future returned as a result of submitting the http request
   * on the worker thread or thread pool. Used for http cancellation
   */
  private Future<?> requestFuture = null;
  
  /*
   * If true perform the http data retrieval on the current thread. This
   * essentially makes the http data retrieval synchronous. The http manager
   * can be told to execute http requests synchronously by setting this
   * variable to true for certain requests.
   */
  public boolean synchronousRequest = false;
  
  /*
   * Request type for this http request. i.e. GET or POST
   */
  public int requestType = HttpRequestTypes.GET;
  
  /*
   * Parameters to be posted. Only used if requestType is POST_URL_ENCODED.
   */
  public List<NameValuePair> postParams = null;
  
  /*
   * Parameters to be posted. Only used if requestType is
   * POST_MULTIPART_FORM_DATA. Can be used for text based or file upload posts.
   */
  public List<MultiPartFormBodyPart> multiPartFormBodyParts = null;
  
  private String contentEncoding;
  
  private String host;
  
  private String userAgent;
  
  /*
   * This parameter only relevant to RequestType POST_STRING_BODY
   */
  public String postBody;
  
  /*
   * Constructor for a standard HttpRequest - i.e. the default GET request type
   */
  public HttpRequest(String url, HttpRequestListener listener) {

    requestType = HttpRequestTypes.GET;
    this.listener = listener;
    this.url = url;
    this.result = new HttpRequestResult();

  }

  /*
   * Constructor for a POST_URL_ENCODED - i.e. params must be urlEncoded when
   * posted
   */
  public HttpRequest(String url, HttpRequestListener listener,
      List<NameValuePair> postParams) {

    this(url, listener);
    requestType = HttpRequestTypes.POST_URL_ENCODED;
    this.postParams = postParams;
    // WebService sends any non-null contentEncoding as the Content-Type header.
    this.contentEncoding = "application/x-www-form-urlencoded; charset=utf-8";

  }

  /*
   * Constructor for a POST_MULTIPART_FORM_DATA - i.e. post params which contain
   * files
   */
  public HttpRequest(String url,
      List<MultiPartFormBodyPart> multiPartFormBodyParts,
      HttpRequestListener listener) {

    this(url, listener);
    requestType = HttpRequestTypes.POST_MULTIPART_FORM_DATA;
    // contentEncoding stays null here, so WebService adds no Content-Type header of its own for
    // multipart posts.
    this.multiPartFormBodyParts = multiPartFormBodyParts; 
  }

  /*
   * Constructor for a POST_STRING_BODY - i.e. post values containing a
   * json/xml/plain text encoded in a string.
   */
  public HttpRequest(String url, String stringBody,
      HttpRequestListener listener) {

    this(url, listener);
    requestType = HttpRequestTypes.POST_STRING_BODY;
    this.postBody = stringBody;
    this.contentEncoding = "text/plain; charset=utf-8";

  }

  /*
   * Use the following calls by any implementing classes or http tasks that need
   * to cancel their http call if in progress
   */
  public void CancelRequest() {
    cancelRequest();
  }

  public void cancelRequest() {

    // Does nothing for synchronous requests or before submission, because requestFuture is set
    // only by requestStarted. cancel(true) interrupts the worker thread if it is running.
    if (requestFuture != null && !requestFuture.isCancelled()) {
      requestFuture.cancel(true);
    }
  }

  /*
   * Called by the http manager when the request has been submitted to a
   * worker thread
   */

  public void requestStarted(Future<?> requestFuture) {
    // Only HttpManager's asynchronous path calls this. The code set is OPERATION_IN_PROCESS (0).
    this.requestFuture = requestFuture;
    this.result.resultCode = Constants.StatusCodes.OPERATION_IN_PROCESS;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public String getContentEncoding() {
    return contentEncoding;
  }

  public void setContentEncoding(String contentEncoding) {
    this.contentEncoding = contentEncoding;
  }

  public String getUserAgent() {
    return userAgent;
  }

  public void setUserAgent(String userAgent) {
    this.userAgent = userAgent;
  }
}
