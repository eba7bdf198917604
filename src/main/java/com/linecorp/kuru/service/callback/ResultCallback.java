/*
 * Success and error hooks that do nothing unless a subclass overrides them.
 */
package com.linecorp.kuru.service.callback;

public class ResultCallback {
  public void onSuccess() {
  }

  public void onError(Exception e) {
  }
}
