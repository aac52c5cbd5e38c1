/*
 * Checked exception whose message is the server's return_msg or the network_error text.
 */
package com.ralderel.hjc.network;

public class ApiException extends Exception {
  public ApiException(String message) {
    super(message);
  }
}
