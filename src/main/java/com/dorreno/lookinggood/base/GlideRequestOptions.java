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
   * Each clone-named method casts the superclass result. If super returns a plain RequestOptions,
   * the cast throws ClassCastException.
   */
  public GlideRequestOptions cloneOptions() {
    return (GlideRequestOptions) super.a();
  }

  public GlideRequestOptions cloneCopy() {
    return (GlideRequestOptions) super.e();
  }

  public GlideRequestOptions cloneDeep() {
    return (GlideRequestOptions) super.f();
  }

  public GlideRequestOptions cloneShallow() {
    return (GlideRequestOptions) super.g();
  }

  public GlideRequestOptions cloneFresh() {
    return (GlideRequestOptions) super.h();
  }

  public GlideRequestOptions cloneNew() {
    return (GlideRequestOptions) super.i();
  }

  /**
   * The short-named overrides forward to the typed methods below, and those call super. Each typed
   * method must call super, never this, or the pair would recurse forever.
   */
  @Override
  public RequestOptions a() {
    return cloneOptions();
  }

  @Override
  public RequestOptions a(Transformation transformation) {
    return centerCrop(transformation);
  }

  @Override
  public RequestOptions a(Class resourceClass, Transformation transformation) {
    return transform(resourceClass, transformation);
  }

  @Override
  public RequestOptions a(boolean skipMemoryCache) {
    return skipMemoryCache(skipMemoryCache);
  }

  @Override
  public RequestOptions b(Transformation transformation) {
    return fitCenter(transformation);
  }

  /**
   * @see RequestOptions#sizeMultiplier(float)
   */
  @Override
  public GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
    return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
  }

  /**
   * @see RequestOptions#override(int,int)
   */
  @Override
  public GlideRequestOptions override(int width, int height) {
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
    return (GlideRequestOptions) super.set(key, value);
  }

  /**
   * @see RequestOptions#apply(RequestOptions)
   */
  @Override
  public GlideRequestOptions apply(RequestOptions other) {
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
   * @see RequestOptions#a(Class,Transformation)
   */
  public <Y> GlideRequestOptions transform(Class<Y> resourceClass,
      Transformation<Y> transformation) {
    return (GlideRequestOptions) super.a(resourceClass, transformation);
  }

  /**
   * @see RequestOptions#a(boolean)
   */
  public GlideRequestOptions skipMemoryCache(boolean skip) {
    return (GlideRequestOptions) super.a(skip);
  }

  /**
   * @see RequestOptions#diskCacheStrategy(DiskCacheStrategy)
   */
  @Override
  public GlideRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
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
   * @see RequestOptions#a(Transformation)
   */
  public GlideRequestOptions centerCrop(Transformation<Bitmap> transformation) {
    return (GlideRequestOptions) super.a(transformation);
  }

  /**
   * @see RequestOptions#decode(Class)
   */
  @Override
  public GlideRequestOptions decode(Class<?> resourceClass) {
    return (GlideRequestOptions) super.decode(resourceClass);
  }

  /**
   * Returns the same result as cloneOptions, typed as this class.
   */
  @SuppressWarnings("CloneInsideNotCloneable")
  @Override
  public Object clone() throws CloneNotSupportedException {
    return cloneOptions();
  }

  public GlideRequestOptions fitCenter(Transformation<Bitmap> transformation) {
    return (GlideRequestOptions) super.b(transformation);
  }

  @Override
  public RequestOptions e() {
    return cloneCopy();
  }

  @Override
  public RequestOptions f() {
    return cloneDeep();
  }

  @Override
  public RequestOptions g() {
    return cloneShallow();
  }

  @Override
  public RequestOptions h() {
    return cloneFresh();
  }

  @Override
  public RequestOptions i() {
    return cloneNew();
  }

}
