package com.dorreno.lookinggood.api;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MemoryCookieJar implements CookieJar {



  /**
   * A saved cookie replaces the stored one of the same name, and the others are kept. All are
   * returned for every URL.
   */
  private List<Cookie> cookies;

  @Override
  public List<Cookie> loadForRequest(HttpUrl url) {

    if (cookies != null)
      return cookies;
    return Collections.emptyList();

  }

  @Override
  public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
    List<Cookie> merged = new ArrayList<>(cookies);
    if (this.cookies != null) {
      for (Cookie stored : this.cookies) {
        boolean replaced = false;
        for (Cookie cookie : cookies) replaced |= cookie.name().equals(stored.name());
        if (!replaced) merged.add(stored);
      }
    }
    this.cookies = merged;
  }
}
