/*
 * Fans one Animation.AnimationListener out to any number of AnimationViewListener objects. Each is
 * bound to a View at construction and gets that View back with every start, repeat and end event.
 * Listeners live in a synchronized Vector, and each callback walks an array snapshot of it. A
 * listener can therefore add or remove listeners, itself included, during dispatch without a
 * ConcurrentModificationException. Such changes apply from the next callback on.
 */
package com.renlatec.common.mypermissions.core.utils;

import android.view.View;
import android.view.animation.Animation;

import java.util.Vector;

@SuppressWarnings("UnusedDeclaration")
public class AnimationListenerProxy implements Animation.AnimationListener {

	private final Vector<AnimationViewListener> animationViewListeners = new Vector<AnimationViewListener>();

	@Override
	public void onAnimationEnd(Animation animation) {
		final AnimationViewListener[] animationViewListeners = this.animationViewListeners
				.toArray(new AnimationViewListener[this.animationViewListeners
						.size()]);
		for (AnimationViewListener animationViewListener : animationViewListeners) {
			animationViewListener.onAnimationEnd(
					animationViewListener.view, animation);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		final AnimationViewListener[] animationViewListeners = this.animationViewListeners
				.toArray(new AnimationViewListener[this.animationViewListeners
						.size()]);
		for (AnimationViewListener animationViewListener : animationViewListeners) {
			animationViewListener.onAnimationRepeat(
					animationViewListener.view, animation);
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
		final AnimationViewListener[] animationViewListeners = this.animationViewListeners
				.toArray(new AnimationViewListener[this.animationViewListeners
						.size()]);
		for (AnimationViewListener animationViewListener : animationViewListeners) {
			animationViewListener.onAnimationStart(
					animationViewListener.view, animation);
		}
	}

	public final void addAnimationViewListener(
			AnimationViewListener animationViewListener) {
		// Duplicates are kept: adding the same listener twice delivers each event to it twice, and
		// remove drops only the first occurrence.
		this.animationViewListeners.add(animationViewListener);
	}

	public final void removeAnimationViewListener(
			AnimationViewListener animationViewListener) {
		this.animationViewListeners.remove(animationViewListener);
	}

	public static abstract class AnimationViewListener {

		/**
		 * Fixed at construction; the proxy reads it directly and passes it as the first argument
		 * of every hook.
		 */
		private final View view;

		public AnimationViewListener(View view) {
			this.view = view;
		}

		/**
		 * The hooks are empty, so a subclass overrides only the events it needs.
		 */
		@SuppressWarnings("UnusedParameters")
		protected void onAnimationEnd(View view, Animation animation) {
		}

		@SuppressWarnings("UnusedParameters")
		protected void onAnimationRepeat(View view, Animation animation) {
		}

		@SuppressWarnings("UnusedParameters")
		protected void onAnimationStart(View view, Animation animation) {
		}
	}

}
