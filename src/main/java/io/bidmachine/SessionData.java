/*
 * Holds a session's url and token together with a shared HardwareInfoStorage.
 */
package io.bidmachine;

public final class SessionData {

  public String url;
  public String token;

  public final HardwareInfoStorage adParams;

  public SessionData(HardwareInfoStorage adParams) {
    this.adParams = adParams;
  }
}
