package com.dorreno.lookinggood.base;

/**
 * Application-level Glide module.
 */
public class GlideAppModule extends com.dorreno.lookinggood.base.AppGlideModule {
}
