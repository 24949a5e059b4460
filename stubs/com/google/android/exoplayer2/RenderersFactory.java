/*
 * Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2): the registry serves only releases
 * that lack the API the app calls (ExoPlayerFactory, ExtractorMediaSource, FileDataSourceFactory).
 * Only the members the app calls; playback runs on android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
