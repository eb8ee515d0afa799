package com.bralanor.scanner.fingerprint.phone.lock.screen;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
