package com.dorreno.lookinggood.base;

/**
 * Application-level Glide module.
 */
public class GlideAppModule extends com.bumptech.glide.module.AppGlideModule {
}
