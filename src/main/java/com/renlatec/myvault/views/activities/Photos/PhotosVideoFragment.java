/*
 * Plays one video that is stored encrypted. When the view is created it reads the encrypted path
 * and cipher transformation from the arguments and asks the activity-scoped PhotosViewModel to
 * decrypt them. Once a decrypted file arrives, it builds an ExoPlayer that reads that file from
 * local storage. The loader overlay covers both the decryption wait and any buffering, and
 * notifyLoadingState both toggles the problem view and forwards each state to the view model,
 * keyed by the encrypted path. Controller visibility is kept in step with the view model's
 * bottom-bar state in both directions. When the view is destroyed, the player is released,
 * deletion of the decrypted copy is requested and REMOVED is reported.
 */
package com.renlatec.myvault.views.activities.Photos;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.R;
import com.renlatec.myvault.models.PhotoLoadingState;
import com.renlatec.myvault.viewModels.PhotosViewModel;

import java.io.File;

public class PhotosVideoFragment extends Fragment {

    /**
     * Argument keys written by getInstance and read back in onCreateView, where a missing key
     * becomes "".
     */
    public static final String EXTRA_VIDEO_ENCRYPT_FILE_PATH = "video_encrypt_file_path";
    public static final String EXTRA_VIDEO_CIPHER_TRANSFORMATION = "video_cipher_transformation";

    private View mLoaderView, mLoaderDetailsContainer, mLoadingProblemView;
    private TextView mLoaderMsg;
    private ProgressBar mProgressBar;

    private PlayerView mPlayerView;
    private SimpleExoPlayer mPlayer;
    /**
     * Local mirror of whether the controls and bottom bar are shown; it starts VISIBLE, so the
     * first tap on the player hides them.
     */
    private int mControllersVisibility = View.VISIBLE;
    /**
     * Set only when decryption yields an existing file, so onDestroyView asks for deletion only
     * when there is a decrypted copy.
     */
    private File mDecryptedVideo;
    private Group mTimeBarGroup;
    private PhotosViewModel mPhotosViewModel;

    private String mVideoEncryptPath, mVideoCipherTransformation;

    /**
     * Both strings go into the fragment arguments so the framework can restore them if it
     * recreates the fragment.
     */
    public static PhotosVideoFragment getInstance(String videoEncryptPath, String videoCipherTransformation) {
        PhotosVideoFragment fragment = new PhotosVideoFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_VIDEO_ENCRYPT_FILE_PATH, videoEncryptPath);
        args.putString(EXTRA_VIDEO_CIPHER_TRANSFORMATION, videoCipherTransformation);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The view model is scoped to the activity, so sibling fragments share its bottom-bar and
        // loading state; it must be obtained here because onCreateView uses it immediately.
        mPhotosViewModel = ViewModelProviders.of(requireActivity()).get(PhotosViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.photos_video_full_screen, container, false);
        mLoaderView = rootView.findViewById(R.id.loaderView);
        mLoaderDetailsContainer = rootView.findViewById(R.id.detailsContainer);
        mLoaderMsg = rootView.findViewById(R.id.msg);
        mProgressBar = rootView.findViewById(R.id.loader);
        mTimeBarGroup = rootView.findViewById(R.id.timebarGroup);
        mLoadingProblemView = rootView.findViewById(R.id.loadingProblemView);

        // getArguments() is non-null only if the fragment was created through getInstance or
        // otherwise given arguments.
        mVideoEncryptPath = getArguments().getString(EXTRA_VIDEO_ENCRYPT_FILE_PATH, "");
        mVideoCipherTransformation = getArguments().getString(EXTRA_VIDEO_CIPHER_TRANSFORMATION, "");

        // The loader stays up until decryption fails or the player first reaches READY.
        displayLoader();

        mPhotosViewModel.decryptHiddenFile(mVideoEncryptPath, mVideoCipherTransformation)
                .observe(this, new Observer<File>() {
                    @Override
                    public void onChanged(@Nullable File decryptedFile) {
                        // A null result or a file that does not exist on disk are both treated as
                        // a failed decryption.
                        if (decryptedFile != null && decryptedFile.exists()) {
                            mDecryptedVideo = decryptedFile;
                            // The PlayerView must be looked up first, because prepareExoPlayer
                            // attaches the new player to mPlayerView.
                            initExoPlayerView(rootView);
                            prepareExoPlayer(decryptedFile);
                        } else {
                            // fail to decrypt
                            hideLoader();
                            notifyLoadingState(PhotoLoadingState.State.FAILED);
                        }
                    }
                });

        // Registered after the decrypt observer; this observer drives the time bar group and
        // mControllersVisibility from the shared bottom-bar state.
        observeBottomBarVisibility();

        return rootView;
    }

    private void initExoPlayerView(View rootView) {
        mPlayerView = rootView.findViewById(R.id.player);
        // A timeout of 0 keeps the controller from hiding on its own, and disabling hide-on-touch
        // leaves toggling to the touch listener below.
        mPlayerView.setControllerShowTimeoutMs(0);
        mPlayerView.setControllerHideOnTouch(false);

        // Only ACTION_UP toggles, so one tap means one toggle; for example, VISIBLE becomes GONE
        // through hideControllers. Returning false leaves the event unconsumed for the PlayerView.
        mPlayerView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mControllersVisibility == View.VISIBLE) {
                    hideControllers();
                } else {
                    showControllers();
                }
            }
            return false;
        });
    }

    private void prepareExoPlayer(File videoFile) {
        TrackSelector trackSelector = new DefaultTrackSelector();
        LoadControl loadControl = new DefaultLoadControl();
        RenderersFactory mediaRenderer = new DefaultRenderersFactory(getContext());

        // Default track selection, buffering and renderers; the player is owned here until
        // releaseVideo.
        mPlayer = ExoPlayerFactory.newSimpleInstance(mediaRenderer, trackSelector, loadControl);
        mPlayerView.setPlayer(mPlayer);

        DataSource.Factory dataSourceFactory = new FileDataSourceFactory();

        // The decrypted file is read through a file URI, and the extractor source detects the
        // container format.
        MediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.fromFile(videoFile));

        // Position and state are both reset. With playWhenReady left at the player's default of
        // false, the first READY normally arrives paused, which is the branch that reports
        // SUCCESS.
        mPlayer.prepare(videoSource, true, true);

        mPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Buffering brings the loader back; READY is the only state that hides it here.
                switch (playbackState) {
                    case ExoPlayer.STATE_BUFFERING:
                        displayLoader();
                        break;
                    case ExoPlayer.STATE_ENDED:
                        break;
                    case ExoPlayer.STATE_IDLE:
                        break;
                    case ExoPlayer.STATE_READY:
                        // While playing, the controls are hidden to uncover the video; while
                        // paused, the view is shown and SUCCESS is reported, so SUCCESS is sent
                        // again each time READY arrives paused.
                        if (playWhenReady) {
                            hideControllers();
                        } else {
                            // Player paused
                            mPlayerView.setVisibility(View.VISIBLE);
                            notifyLoadingState(PhotoLoadingState.State.SUCCESS);
                        }
                        hideLoader();
                        break;
                    default:
                        break;

                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // The error is logged with its cause before FAILED is shown and forwarded.
                MPRLog.e("MyVault", "PhotosVideoFragment: onPlayerError(): ", error);
                hideLoader();
                notifyLoadingState(PhotoLoadingState.State.FAILED);
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // isPlaying reads playWhenReady, so a buffering video also counts as playing; it is paused
        // and the controls are shown so a play control is visible on return.
        if (isPlaying()) {
            pauseVideo();
            showControllers();
        }
    }

    private void pauseVideo() {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
        }
    }

    private boolean isPlaying() {
        // True whenever playback is requested, even while buffering or after the end.
        return (mPlayer != null) && mPlayer.getPlayWhenReady();
    }

    private boolean isVideoPrepared() {
        // True only in the READY state.
        return (mPlayer != null) && (mPlayer.getPlaybackState() == ExoPlayer.STATE_READY);
    }

    private void releaseVideo() {
        // The reference is not cleared after release, so mPlayer stays non-null.
        if (mPlayer != null)
            mPlayer.release();
    }

    private void observeBottomBarVisibility() {
        mPhotosViewModel.getBottomBarVisibilityState().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer visibility) {
                // The Integer is unboxed here, so the shared state is expected to hold a non-null
                // View visibility constant.
                mTimeBarGroup.setVisibility(visibility);
                mControllersVisibility = visibility;
            }
        });
    }

    private void notifyLoadingState(PhotoLoadingState.State state) {
        // FAILED shows the problem view and SUCCESS hides it; REMOVED leaves it as it is, but
        // every state is still forwarded below.
        switch (state) {
            case FAILED:
                mLoadingProblemView.setVisibility(View.VISIBLE);
                break;
            case SUCCESS:
                mLoadingProblemView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        mPhotosViewModel.notifyLoadingState(mVideoEncryptPath, state);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Frees the player's resources when the view goes away, before the decrypted file is
        // deleted.
        if (mPlayer != null) {
            releaseVideo();
        }

        if (mPhotosViewModel != null) {
            if (mDecryptedVideo != null) {
                // Deletion goes through the view model and is requested only when a decrypted file
                // was actually delivered.
                mPhotosViewModel.deleteDecryptedFile(mDecryptedVideo.getPath());
            }

            // Tells the view model that this video's view is gone, keyed by the encrypted path.
            notifyLoadingState(PhotoLoadingState.State.REMOVED);
        }
    }

    private void displayLoader() {
        // The guard skips the call when the views have not been bound yet.
        if (mLoaderView != null) {
            mLoaderDetailsContainer.setVisibility(View.GONE);
            // The message is composed from the generic loading string with the video label as its
            // argument.
            String msg = getString(R.string.myvault_loading,
                    getString(R.string.myvault_video));
            mLoaderMsg.setText(msg);
            mProgressBar.setIndeterminate(true);
            mLoaderView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoader() {
        if (mLoaderView != null) {
            mLoaderView.setVisibility(View.GONE);
        }
    }

    private void hideControllers() {
        // The view-model update reaches observeBottomBarVisibility's observer, which sets the time
        // bar group to match.
        mPlayerView.hideController();
        mControllersVisibility = View.GONE;
        mPhotosViewModel.setBottomBarVisibilityState(View.GONE);
    }

    private void showControllers() {
        mPlayerView.showController();
        mControllersVisibility = View.VISIBLE;
        mPhotosViewModel.setBottomBarVisibilityState(View.VISIBLE);
    }
}
