/*
 * Singleton Kotlin function that builds a new SimpleDraweeView for the given context on each
 * invocation, usable wherever a context-to-view factory is expected.
 */
package com.kk.planet.ui.videochat.match;

import android.content.Context;

import com.facebook.drawee.view.SimpleDraweeView;

import kotlin.jvm.functions.Function1;

final class DraweeViewFactory implements Function1<Context, SimpleDraweeView> {
    public static final DraweeViewFactory INSTANCE = new DraweeViewFactory();

    @Override
    public final SimpleDraweeView invoke(Context context) {
        return new SimpleDraweeView(context);
    }
}
