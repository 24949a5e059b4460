package com.renlatec.old.mypermissions.managers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.widget.ImageView;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.utils.ImageTools;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.old.mypermissions.ui.BaseManager;
import com.renlatec.old.mypermissions.v4.managers.V4_AndroidAppsManager;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Icon;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;
import com.squareup.picasso.Transformation;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

public class PicassoManager extends BaseManager {
	private static final String ANDROID_URL_PREFIX = "android://";
	private Picasso picasso;
	private Handler backgroundHandler;

	@Override
	protected void init() {
		// NOTE: this is where you can create custom RequestHandler from custom protocols for Picasso to load images
		Picasso.Builder builder = new Picasso.Builder(getApplication());
		UrlConnectionDownloader downloader = new UrlConnectionDownloader(getApplication()) {
			@Override
			protected java.net.HttpURLConnection openConnection(android.net.Uri uri) throws IOException {
				HttpURLConnection connection = super.openConnection(uri);
				// Turns on redirect following for each image connection the downloader opens.
				connection.setInstanceFollowRedirects(true);
				return connection;
				};
			};
		builder.addRequestHandler(new RequestHandler() {
			
			@Override
			public RequestHandler.Result load(Request request, int networkPolicy) throws IOException {
				return null;
			}
			
			@Override
			public boolean canHandleRequest(Request data) {
				// handles no request
				return false;
			}
		});
		// Picasso routes requests whose URI scheme is app-icon to this handler.
		builder.addRequestHandler(new AppIconRequestHandler(getApplication()));
		builder.downloader(downloader);
		// Logs every failed load with its URI and exception.
		builder.listener(new Picasso.Listener() {
			
			@Override
			public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
				MPRLog.d("failed to load image from :%s + ex:%s", uri.toString(),exception);
			}
		});
		picasso = builder.build();
		// Two separate builds are made, so the manager's own instance and the global singleton are
		// distinct, with separate memory caches. Picasso refuses a second singleton: when other code
		// asked Picasso for its singleton first, that one stays.
		try {
			Picasso.setSingletonInstance(builder.build());
		} catch (IllegalStateException alreadySet) {
			MPRLog.d("PicassoManager", "Picasso singleton already set");
		}
		
		String handlerTag = "PicassoManager-"+this.getClass().getSimpleName();
		backgroundHandler = getManager(ThreadsManager.class).getDefaultHandler(handlerTag);
	}

	/**
	 * The resource must be an animation-list, since it is cast to AnimationDrawable;
	 * setVisible(true, true) restarts the animation from its first frame.
	 */
	private AnimationDrawable getPlaceHolder(int placeHolderId) {
		AnimationDrawable placeHolderDrawable = (AnimationDrawable) getResources().getDrawable(placeHolderId);
		placeHolderDrawable.setVisible(true, true);
		return placeHolderDrawable;
	}
	
	public void loadImage(String url, final ImageView imageView) {
		Bitmap bmp = fetchImage(url);
		if (bmp != null) {
			imageView.setImageBitmap(bmp);
			return;
		}
		
		// The animated placeholder shows until Picasso delivers the image; the empty callback adds
		// no handling.
		picasso.load(url)
			.placeholder(getPlaceHolder(R.drawable.v4_loading))
			.into(imageView, new Callback() {

				@Override
				public void onSuccess() {
				}

				@Override
				public void onError() {
				}
			});
	}

	public void loadImage(DB_Icon icon, final ImageView imageView) {
		// -1 marks that there is no default resource.
		loadImage(icon, imageView, -1);
	}

	public void loadImage(final DB_Icon icon, final ImageView imageView, final int defaultResource) {
		Bitmap bmp = icon.getIcon();
		if (bmp != null) {
			imageView.setImageBitmap(bmp);
			return;
		}
		
		// it might be android url
		bmp = fetchImage(icon);
		// Cancelling any Picasso request still pending on this view keeps it from overwriting the
		// local icon, which is also cached in the DB_Icon.
		if (bmp != null) {
			picasso.cancelRequest(imageView);
			icon.setIcon(bmp);
			imageView.setImageBitmap(bmp);
			return;
		}

		// Starts a placeholder load; the default resource set next replaces that placeholder, and
		// the later into() on the same view takes over the request, so its callback decides the
		// final image.
		loadImage(icon.getIconUrl(), imageView);
		
		if (defaultResource != -1) {
			imageView.setImageResource(defaultResource);
		}

		picasso.load(icon.getIconUrl()).into(imageView, new Callback() {

			@Override
			public void onSuccess() {
				// cache bitmap
				Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
				// Caching the bitmap in icon lets the next call return at the first check without
				// Picasso.
				icon.setIcon(bitmap);
			}

			@Override
			public void onError() {
				// With no default resource, the view keeps whatever Picasso left in it.
				if (defaultResource == -1) {
					return;
				}

				imageView.setImageResource(defaultResource);
			}
		});
	}

	private Bitmap fetchImage(DB_Icon icon) {
		return fetchImage(icon.getIconUrl());
	}
	
	private Bitmap fetchImage(String url) {
		if (url == null || !url.startsWith(ANDROID_URL_PREFIX)) {
			return null;
		}
		
		// it's android
		String packageName = url.replace(ANDROID_URL_PREFIX, "");

		// fetch from cache
		Drawable icon = getManager(V4_AndroidAppsManager.class).getIcon(packageName);
		Bitmap bmp = ImageTools.drawableToBitmap(icon);
		if (bmp != null) {
			return bmp;
		} else {
			return BitmapFactory.decodeResource(getResources(), R.drawable.v4_ic_general__app);
		}
	}
	
	/**
	 * Serves app-icon URIs by reading the installed app's icon from PackageManager.
	 */
	public static class AppIconRequestHandler extends RequestHandler {
		public static final String SCHEME_APP_ICON = "app-icon";
		private PackageManager packageManager;

		public AppIconRequestHandler(Context context) {
			this.packageManager = context.getPackageManager();
		}

		/**
		 * Builds the URI this handler accepts, e.g. app-icon:com.example.app.
		 */
		public static Uri getUri(String packageName) {
			return Uri.fromParts(SCHEME_APP_ICON, packageName, null);
		}

		@Override
		public boolean canHandleRequest(Request data) {
			String scheme = data.uri.getScheme();
			return(SCHEME_APP_ICON.equals(scheme));
		}

		@Override
		public RequestHandler.Result load(Request request,int networkPolicy) throws IOException {
			final String packageName = request.uri.getSchemeSpecificPart();
			Drawable drawableIcon;

			try {
				drawableIcon = packageManager.getApplicationIcon(packageName);
			}
			catch (PackageManager.NameNotFoundException e) {
				// An uninstalled or unknown package returns null instead of a bitmap result.
				return(null);
			}

			Bitmap icon = ImageTools.drawableToBitmap(drawableIcon);
			// Reported as loaded from disk, since the icon comes from the local package manager
			// rather than the network.
			Result result = new Result(icon, Picasso.LoadedFrom.DISK);

			return(result);
		}
	}

	public static class RoundedTransformation implements Transformation {
		private final int radius;
		private final int margin;

		// radius is the corner radius
		// margin is the border
		public RoundedTransformation(final int radius, final int margin) {
			this.radius = radius;
			this.margin = margin;
		}

		/**
		 * Paints the source through a shader into a new ARGB_8888 bitmap of the same size, clipped
		 * to a rounded rectangle inset by margin; for a 100x100 source with margin 4 the rectangle
		 * spans 4 to 96 on both axes, and everything outside it stays transparent.
		 */
		@Override
		public Bitmap transform(final Bitmap source) {
			final Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

			Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);

			// Picasso's Transformation contract requires recycling the source when a different
			// bitmap is returned, which is always the case here.
			if (source != output) {
				source.recycle();
			}

			return output;
		}

		@Override
		public String key() {
			// The key includes both parameters, so Picasso caches each radius and margin
			// combination separately.
			return "rounded(radius=" + radius + ", margin=" + margin + ")";
		}
	}

}
