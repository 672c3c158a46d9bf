/*
 * Registers Parse through ParseUtils when the application process starts.
 */
package com.ralnedor;

public class MyApplication extends android.app.Application {

  @Override
  public void onCreate() {
    super.onCreate();
    ParseUtils.registerParse(this);
  }
}
