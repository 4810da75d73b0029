/*
 * Glide request builder whose chained calls keep returning GlideRequest, so app code can chain the
 * extra options without casts. Instances are made only by GlideRequests.as, because the
 * constructor is package-private. The two option setters store their options as
 * GlideRequestOptions, copying plain RequestOptions into one first.
 */
package com.dorreno.lookinggood.base;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * {@link RequestBuilder} whose chained calls return this type and whose
 * option changes go through {@link GlideRequestOptions}.
 */
@SuppressWarnings("unused")
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> {
  GlideRequest(Glide glide, RequestManager requestManager,
      Class<TranscodeType> transcodeClass) {
    super(glide, requestManager, transcodeClass);
  }

  /**
   * If the current options are already GlideRequestOptions, they are changed through them.
   * Otherwise a new GlideRequestOptions copies the current options with apply and then sets the
   * strategy, so afterwards requestOptions is a GlideRequestOptions. For example, a request built
   * from plain default options goes through the else branch.
   */
  public GlideRequest<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
    if (getMutableOptions() instanceof GlideRequestOptions) {
      requestOptions = ((GlideRequestOptions) getMutableOptions()).diskCacheStrategy(strategy);
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).diskCacheStrategy(strategy);
    }
    return this;
  }

  /**
   * Same conversion as diskCacheStrategy, for the memory cache flag.
   */
  public GlideRequest<TranscodeType> skipMemoryCache(boolean flag) {
    if (getMutableOptions() instanceof GlideRequestOptions) {
      requestOptions = ((GlideRequestOptions) getMutableOptions()).skipMemoryCache(flag);
    } else {
      requestOptions = new GlideRequestOptions().apply(requestOptions).skipMemoryCache(flag);
    }
    return this;
  }

  /**
   * @see RequestBuilder#thumbnail(float)
   */
  @Override
  public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
    // These casts rely on the superclass returning this builder or a copy of it, whose runtime
    // type stays GlideRequest.
    return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
  }

  /**
   * @see RequestBuilder#apply(RequestOptions)
   */
  @Override
  public GlideRequest<TranscodeType> apply(RequestOptions other) {
    return (GlideRequest<TranscodeType>) super.apply(other);
  }

  /**
   * @see RequestBuilder#transition(TransitionOptions)
   */
  @Override
  public GlideRequest<TranscodeType> transition(
      TransitionOptions<?, ? super TranscodeType> options) {
    return (GlideRequest<TranscodeType>) super.transition(options);
  }

  /**
   * @see RequestBuilder#load(Object)
   */
  @Override
  public GlideRequest<TranscodeType> load(Object o) {
    return (GlideRequest<TranscodeType>) super.load(o);
  }

  /**
   * @see RequestBuilder#clone()
   */
  public GlideRequest<TranscodeType> cloneRequest() {
    // Object cloning keeps the runtime class, so the copy is a GlideRequest and the cast holds.
    return (GlideRequest<TranscodeType>) super.clone();
  }

  @SuppressWarnings("CheckResult")
  @Override
  public GlideRequest<TranscodeType> clone() {
    // Routed through cloneRequest, so both names give the same kind of copy.
    return cloneRequest();
  }

}
