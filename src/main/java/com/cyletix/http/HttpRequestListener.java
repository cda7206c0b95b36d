package com.cyletix.http;

/*
 * Use this listener interface to respond to a completed or error thrown by a
 * made http request. Pass a reference to the implementing class when creating
 * the http request
 */
public interface HttpRequestListener {
  
  /**
   * Called on a pool thread for asynchronous requests, or on the submitting thread for synchronous
   * ones.
   */
  public void requestComplete(HttpRequest request);
  
  public void requestError(HttpRequest request);
  
}
