package com.dorreno.lookinggood.api;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import java.util.Collections;
import java.util.List;

public class MemoryCookieJar implements CookieJar {



  /**
   * Replaced whole on every save and returned for every URL, so only the cookies from the most
   * recent response are sent.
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
    this.cookies = cookies;
  }
}
