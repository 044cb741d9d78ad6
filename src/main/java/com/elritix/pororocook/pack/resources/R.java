package com.elritix.pororocook.pack.resources;

public final class R {

  private R() {
    // Private constructor to prevent instances.
  }

}
