/*
 * RequestManager that makes every request it creates a GlideRequest and keeps its default options
 * as GlideRequestOptions. The load and as-type overrides cast their results on the assumption that
 * RequestManager builds them through as(), which here returns a GlideRequest.
 */
package com.dorreno.lookinggood.base;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * {@link RequestManager} that hands out {@link GlideRequest}s and keeps its
 * default options as {@link GlideRequestOptions}.
 */
@SuppressWarnings("unused")
public class GlideRequests extends RequestManager {
  public GlideRequests(Glide glide, Lifecycle lifecycle,
      RequestManagerTreeNode treeNode) {
    super(glide, lifecycle, treeNode);
  }

  @Override
  protected void setRequestOptions(RequestOptions defaultOptions) {
    // Options already of this type are stored as given; plain RequestOptions are first copied into
    // a new GlideRequestOptions, so GlideRequest later finds this type.
    if (defaultOptions instanceof GlideRequestOptions) {
      super.setRequestOptions(defaultOptions);
    } else {
      super.setRequestOptions(new GlideRequestOptions().apply(defaultOptions));
    }
  }

  @Override
  public <ResourceType> GlideRequest<ResourceType> as(
      Class<ResourceType> resourceClass) {
    // The single factory for GlideRequest, whose constructor is package-private.
    return new GlideRequest<ResourceType>(glide, this, resourceClass);
  }

  @Override
  public GlideRequest<Drawable> load(Object o) {
    return (GlideRequest<Drawable>) super.load(o);
  }

  @Override
  public GlideRequest<Bitmap> asBitmap() {
    return (GlideRequest<Bitmap>) super.asBitmap();
  }

  @Override
  public GlideRequest<Drawable> asDrawable() {
    return (GlideRequest<Drawable>) super.asDrawable();
  }

}
