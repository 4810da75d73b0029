/*
 * Hands Glide's configuration hooks to one GlideAppModule held for the life of this object, so
 * options, component registration and the manifest parsing choice all come from it, and no
 * manifest module is excluded. Every RequestManager the factory builds is a GlideRequests made
 * from the same glide, lifecycle and tree node.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.dorreno.lookinggood.base.GlideAppModule;
import com.dorreno.lookinggood.base.GlideRequests;

import java.util.Collections;
import java.util.Set;

/**
 * Written by hand in place of what Glide's annotation processor generates: Glide loads this class
 * by name, runs the app's GlideAppModule through it and builds the app's GlideRequests.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  /**
   * One instance, so applyOptions and registerComponents reach the same module object.
   */
  private final GlideAppModule appGlideModule = new GlideAppModule();

  GeneratedAppGlideModuleImpl() {}

  @Override
  public void applyOptions(Context context, GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(Context context, Glide glide, Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }

  @Override
  Set<Class<?>> getExcludedModuleClasses() {
    return Collections.emptySet();
  }

  @Override
  RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
    return new RequestManagerRetriever.RequestManagerFactory() {
      @Override
      public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode) {
        return new GlideRequests(glide, lifecycle, treeNode);
      }
    };
  }
}
