/*
 * Full-screen viewer for a single encrypted photo. getInstance packs the encrypted path and cipher
 * transformation into the fragment arguments. onCreateView shows a loader, asks the view model to
 * decrypt the file into bytes, and hands those bytes to Glide. Success or failure hides the
 * loader, shows or hides the problem view, and reports the state to the view model keyed by the
 * path; taps on the image are forwarded there too. The view model is taken from the host activity
 * in onAttach, so fragments in the same activity share one instance.
 */
package com.renlatec.myvault.views.activities.Photos;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.renlatec.myvault.R;
import com.renlatec.myvault.models.PhotoLoadingState;
import com.renlatec.myvault.viewModels.PhotosViewModel;

public class PhotosImageFragment extends Fragment {

    public static final String EXTRA_IMAGE_ENCRYPT_PATH = "image_encrypt_path";
    public static final String EXTRA_IMAGE_CIPHER_TRANSFORMATION = "image_cipher_transformation";

    private PhotosViewModel mPhotosViewModel;
    private PhotoView       imageView;
    private View mLoaderView;
    private View mLoaderDetailsContainer;
    private TextView mLoaderMsg;
    private ProgressBar mProgressBar;
    private RequestManager mGlideRequestManager;
    private String mImageEncryptPath;
    private String mImageCipherTransformation;
    private View mLoadingProblemView;


    /**
     * Arguments are stored in a Bundle rather than fields, so onCreateView reads them back after
     * the fragment is recreated.
     */
    public static PhotosImageFragment getInstance(String imageEncryptPath, String imageCipherTransformation) {
        PhotosImageFragment myFragment = new PhotosImageFragment();

        Bundle args = new Bundle();
        args.putString(EXTRA_IMAGE_ENCRYPT_PATH, imageEncryptPath);
        args.putString(EXTRA_IMAGE_CIPHER_TRANSFORMATION, imageCipherTransformation);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Glide is set up in onCreate, so mGlideRequestManager exists before onCreateView loads
        // into it.
        initGlide();

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Scoping to the activity lets this fragment and its host exchange the loading state and
        // click events through one view model.
        mPhotosViewModel = ViewModelProviders.of(requireActivity()).get(PhotosViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photos_image_full_screen, container, false);
        mLoaderView = view.findViewById(R.id.loaderView);
        mLoaderDetailsContainer = view.findViewById(R.id.detailsContainer);
        mLoaderMsg = view.findViewById(R.id.msg);
        mProgressBar = view.findViewById(R.id.loader);
        imageView = view.findViewById(R.id.image);
        // A missing argument becomes an empty string rather than null.
        mImageEncryptPath = getArguments().getString(EXTRA_IMAGE_ENCRYPT_PATH, "");
        mImageCipherTransformation = getArguments().getString(EXTRA_IMAGE_CIPHER_TRANSFORMATION, "");
        mLoadingProblemView = view.findViewById(R.id.loadingProblemView);
        displayLoader();
        // Null bytes skip Glide and report FAILED at once; otherwise the Glide listener reports
        // the outcome.
        mPhotosViewModel.decryptFileCreateByteArray(mImageEncryptPath, mImageCipherTransformation).observe(this,
                new Observer<byte[]>() {
            @Override
            public void onChanged(byte[] byteArray) {
                if (byteArray != null) {
                    mGlideRequestManager
                            .load(byteArray)
                            .addListener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    hideLoaderAndNotifyLoadingState(PhotoLoadingState.State.FAILED);
                                    // Returning false lets Glide go on with its usual handling of
                                    // the target after the state is reported.
                                    return false;
                                }
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    hideLoaderAndNotifyLoadingState(PhotoLoadingState.State.SUCCESS);
                                    return false;
                                }
                            })
                            .into(imageView);
                } else {
                    hideLoaderAndNotifyLoadingState(PhotoLoadingState.State.FAILED);
                }
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhotosViewModel.notifyImageFullScreenClicked();
            }
        });
        return view;
    }

    private void hideLoaderAndNotifyLoadingState(PhotoLoadingState.State state) {
        hideLoader();
        // Only FAILED and SUCCESS change the problem view; any other state leaves it as it is but
        // is still reported below.
        switch (state) {
            case FAILED:
                mLoadingProblemView.setVisibility(View.VISIBLE);
                break;
            case SUCCESS:
                mLoadingProblemView.setVisibility(View.GONE);
                break;
        }
        mPhotosViewModel.notifyLoadingState(mImageEncryptPath, state);
    }

    private void displayLoader() {
        // The loader views exist only after onCreateView has found them, hence the null guard.
        if (mLoaderView != null) {
            mLoaderDetailsContainer.setVisibility(View.GONE);
            String msgString = getString(R.string.myvault_loading, getString(R.string.myvault_photo));
            mLoaderMsg.setText(msgString);
            mProgressBar.setIndeterminate(true);
            mLoaderView.setVisibility(View.VISIBLE);
        }
    }


    private void hideLoader() {
        if (mLoaderView != null) {
            mLoaderView.setVisibility(View.GONE);
        }
    }


    private void initGlide() {
        mGlideRequestManager = Glide.with(this);
        // DiskCacheStrategy.NONE keeps the decrypted images out of Glide's disk cache, while the
        // memory cache stays in use.
        RequestOptions options = new RequestOptions();
        options
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(false);
        mGlideRequestManager.applyDefaultRequestOptions(options);
    }

}
