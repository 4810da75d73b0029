package com.dorreno.lookinggood.base;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Entry point returning the app's {@link GlideRequests} for a context.
 */
@SuppressWarnings("unused")
public final class GlideApp {

  /**
   * The cast holds only if Glide's request manager for this context is a GlideRequests.
   */
  public static GlideRequests with(Context context) {
    return (GlideRequests) Glide.with(context);
  }

}
