/*
 * RequestOptions subclass that narrows the return type of each overridden option method to
 * GlideRequestOptions by casting the superclass result, so option chains stay typed. GlideRequest
 * and GlideRequests convert plain options into this type before changing them. The six clone-named
 * methods all do the same thing: super.clone() cast to this class.
 */
package com.dorreno.lookinggood.base;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * {@link RequestOptions} whose chained calls return this type.
 */
@SuppressWarnings("unused")
public final class GlideRequestOptions extends RequestOptions {
  /**
   * Object cloning keeps the runtime class, so the copy is a GlideRequestOptions and the cast
   * holds; the next five methods behave the same way.
   */
  public GlideRequestOptions cloneOptions() {
    return (GlideRequestOptions) super.clone();
  }

  public GlideRequestOptions cloneCopy() {
    return (GlideRequestOptions) super.clone();
  }

  public GlideRequestOptions cloneDeep() {
    return (GlideRequestOptions) super.clone();
  }

  public GlideRequestOptions cloneShallow() {
    return (GlideRequestOptions) super.clone();
  }

  public GlideRequestOptions cloneFresh() {
    return (GlideRequestOptions) super.clone();
  }

  public GlideRequestOptions cloneNew() {
    return (GlideRequestOptions) super.clone();
  }

  /**
   * @see RequestOptions#sizeMultiplier(float)
   */
  @Override
  public GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
    // As in every override here, the cast holds as long as the superclass returns this object or a
    // copy of it.
    return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
  }

  /**
   * @see RequestOptions#override(int,int)
   */
  @Override
  public GlideRequestOptions override(int width, int height) {
    // The width and height are passed straight to the superclass; only the return type changes.
    return (GlideRequestOptions) super.override(width, height);
  }

  /**
   * @see RequestOptions#downsample(DownsampleStrategy)
   */
  @Override
  public GlideRequestOptions downsample(DownsampleStrategy strategy) {
    return (GlideRequestOptions) super.downsample(strategy);
  }

  /**
   * @see RequestOptions#set(Option,Object)
   */
  @Override
  public <Y> GlideRequestOptions set(Option<Y> key, Y value) {
    // Y ties the option key to the type of its value, so a mismatched value does not compile.
    return (GlideRequestOptions) super.set(key, value);
  }

  /**
   * @see RequestOptions#apply(RequestOptions)
   */
  @Override
  public GlideRequestOptions apply(RequestOptions other) {
    // GlideRequest and GlideRequests call this on a fresh instance to copy plain RequestOptions
    // into this type; the argument's settings are merged onto this object.
    return (GlideRequestOptions) super.apply(other);
  }

  /**
   * @see RequestOptions#priority(Priority)
   */
  @Override
  public GlideRequestOptions priority(Priority priority) {
    return (GlideRequestOptions) super.priority(priority);
  }

  /**
   * @see RequestOptions#transform(Class,Transformation)
   */
  @Override
  public <Y> GlideRequestOptions transform(Class<Y> resourceClass,
      Transformation<Y> transformation) {
    // The Class argument picks the resource type the transformation applies to, unlike
    // transform(Transformation) below, which takes only a Bitmap transformation.
    return (GlideRequestOptions) super.transform(resourceClass, transformation);
  }

  /**
   * @see RequestOptions#skipMemoryCache(boolean)
   */
  @Override
  public GlideRequestOptions skipMemoryCache(boolean skip) {
    return (GlideRequestOptions) super.skipMemoryCache(skip);
  }

  /**
   * @see RequestOptions#diskCacheStrategy(DiskCacheStrategy)
   */
  @Override
  public GlideRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
    // GlideRequest.diskCacheStrategy ends up here once its options are of this type.
    return (GlideRequestOptions) super.diskCacheStrategy(strategy);
  }

  /**
   * @see RequestOptions#format(DecodeFormat)
   */
  @Override
  public GlideRequestOptions format(DecodeFormat decodeFormat) {
    return (GlideRequestOptions) super.format(decodeFormat);
  }

  /**
   * @see RequestOptions#transform(Transformation)
   */
  @Override
  public GlideRequestOptions transform(Transformation<Bitmap> transformation) {
    return (GlideRequestOptions) super.transform(transformation);
  }

  /**
   * @see RequestOptions#decode(Class)
   */
  @Override
  public GlideRequestOptions decode(Class<?> resourceClass) {
    return (GlideRequestOptions) super.decode(resourceClass);
  }

  @SuppressWarnings("CloneInsideNotCloneable")
  @Override
  public GlideRequestOptions clone() {
    // clone() goes through cloneOptions, so it returns the same kind of copy.
    return cloneOptions();
  }

  /**
   * @see RequestOptions#optionalTransform(Transformation)
   */
  @Override
  public GlideRequestOptions optionalTransform(Transformation<Bitmap> transformation) {
    // Bitmap transformation variant, with the same cast as the rest.
    return (GlideRequestOptions) super.optionalTransform(transformation);
  }

}
