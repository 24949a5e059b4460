/*
 * Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2): the registry serves only releases
 * that lack the API the app calls (ExoPlayerFactory, ExtractorMediaSource, FileDataSourceFactory).
 * Only the members the app calls; playback runs on android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource implements MediaSource {

    private final Uri uri;

    private ExtractorMediaSource(Uri uri) {
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri);
        }
    }
}
