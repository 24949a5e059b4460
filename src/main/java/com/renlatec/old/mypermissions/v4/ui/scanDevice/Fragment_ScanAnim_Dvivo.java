/*
 * Base fragment that plays a scanning animation: a pulsing label, an optional round user photo and
 * an endlessly scrolling horizontal strip of app icons. After the apps RecyclerView finishes its
 * first layout, onViewCreated calls the overridable scan hook with a callback. When a subclass
 * reports package names or icon URLs, handleOnAppsScanned fills the strip, starts the scrolling
 * and schedules onScanFinished after ANIM_SCAN_DURATION. Both hooks are empty here, so subclasses
 * decide where the list comes from and what finishing does. The adapter reports Integer.MAX_VALUE
 * items and wraps positions, which with ScrollAnimation makes the strip look endless.
 */
package com.renlatec.old.mypermissions.v4.ui.scanDevice;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.common.threading.UiHandler;
import com.renlatec.common.util.AppContext;
import com.renlatec.old.mypermissions.managers.PicassoManager;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The base fragment for scan animation.
 *
 */
public class Fragment_ScanAnim_Dvivo extends Fragment
{
  /**
   * The 10 seconds between the app list being handled and onScanFinished being called.
   */
  private static final int ANIM_SCAN_DURATION         = 10 * 1000;
  private static final int GLOBE_ROTATE_DURATION      = 6 * 1000;
  private static final int BG_SCROLL_SPEED = 10;
  private static final int SCAN_STEPS_SCROLL_SPEED    = 5;
  private static final int APPS_SCROLL_SPEED = 10;

  /**
   * Stays 0 until the first updateFakeProgress call, which stores the wall-clock start time.
   */
  private long     scanStart;
  private View scanCircle;
  private View scanningApps;
  private ImageView userImage;
  private TextView  scanText;

  public static Fragment_ScanAnim_Dvivo newInstance() {
    return new Fragment_ScanAnim_Dvivo();
  }

  @Override
  public final View onCreateView(LayoutInflater inflater,
                                 ViewGroup group,
                                 Bundle state)
  {
    return inflater.inflate(R.layout.fragment__scan_anim_dvivo, group, false);
  }

  @Override
  public void onViewCreated(View root, Bundle state)
  {
    super.onViewCreated(root, state);
    userImage = root.findViewById(R.id.user_image);
    // null hides the photo until a subclass supplies a URL.
    setUserPhoto(null);

    scanText = root.findViewById(R.id.tvScanning);
    // Scales the label from 70% to 130% around its centre over 1.5 s, then reverses, repeating
    // without end; the label is drawn on a hardware layer while it animates.
    Animation a = new ScaleAnimation(0.7f,1.3f,0.7f,1.3f,
                                  Animation.RELATIVE_TO_SELF,0.5f,
                                  Animation.RELATIVE_TO_SELF, 0.5f);

    a.setDuration(1500);
    a.setRepeatCount(Animation.INFINITE);
    a.setRepeatMode(Animation.REVERSE);
    scanText.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    scanText.startAnimation(a);


    // Ask to scan once the apps list has been laid out.
    final RecyclerView appsView = root.findViewById(R.id.apps);
    appsView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener()
            {
              @Override
              public void onGlobalLayout()
              {
                // Removing the listener on the first callback means scan runs once rather than on
                // every later layout pass. Waiting for layout matters because handleOnAppsScanned
                // sizes the icons from the RecyclerView's height, which is 0 before layout.
                appsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                scan(new Fragment_ScanAnim_Dvivo.OnAppsScannedListener()
                {
                  @Override
                  public void onAppsScanned(List<String> packageNames)
                  {
                    handleOnAppsScanned(packageNames);
                  }
                });
              }
            });
  }

  protected void setUserPhoto(final String userPictureUrl) {
    // A 13 dp padding value is passed to RoundedTransformation for the round photo.
    final int padding = Tools.dpToPx(getResources(), 13);
    if(TextUtils.isEmpty(userPictureUrl)){
      userImage.setVisibility(View.INVISIBLE);
    } else {
      userImage.setVisibility(View.VISIBLE);
      Picasso.with(AppContext.get())
              .load(userPictureUrl)
              .transform(new PicassoManager.RoundedTransformation(padding, 0))
              .into(userImage);
    }
  }

  private void updateFakeProgress() {
    // Only the first call stamps scanStart, so d is the time since that first call. The method
    // then reposts itself every 10 ms on the UI handler.
    if (0 == scanStart)
    {
      scanStart = System.currentTimeMillis();
    }
    final long d           = System.currentTimeMillis() - scanStart;

    UiHandler.get().postDelayed(new Runnable()
    {
      @Override
      public void run() {
        updateFakeProgress();
      }
    }, 10L);
  }

  private void handleOnAppsScanned(List<String> packageNames)
  {
    // The callback can arrive after the fragment has lost its view or activity; in that case
    // nothing is drawn and onScanFinished is not scheduled.
    if (getView() ==null || getActivity() ==null)
    {
      return;
    }

    // An empty list skips the icon strip, but onScanFinished is still scheduled and progress still
    // starts.
    if (!packageNames.isEmpty())
    {
      RecyclerView recyclerView = (RecyclerView)getView().findViewById(R.id.apps);
      LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
      linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
      recyclerView.setLayoutManager(linearLayoutManager);
      recyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
      {
        @Override
        public void getItemOffsets(Rect outRect,
                                   View view,
                                   RecyclerView parent,
                                   RecyclerView.State state)
        {
          // Leaves a 10 dp gap on every side of each icon.
          outRect.left = Tools.dpToPx(getResources(), 10);
          outRect.right = outRect.left;
          outRect.top = Tools.dpToPx(getResources(), 10);
          outRect.bottom = outRect.top;
        }
      });
      recyclerView.setHasFixedSize(true);
      // Each icon is a square 85% of the strip's laid-out height; for example, a 200 px tall
      // RecyclerView gives 170 px icons.
      final AppsAdapter adapter = new AppsAdapter(AppContext.get(),
          packageNames,
          (int)(recyclerView.getHeight() * 0.85));
      recyclerView.setAdapter(adapter);

      int scrollSpeed = APPS_SCROLL_SPEED;
      Point screenSize = Tools.getScreenSize(AppContext.get());
      // When the screen height from Tools.getScreenSize is below 800, the strip moves 3 instead of
      // 10 per frame.
      if (screenSize.y < 800)
      {
        scrollSpeed = 3;
      }
      // Scrolls only horizontally, because the vertical speed is 0.
      recyclerView.startAnimation(new ScrollAnimation(recyclerView, scrollSpeed, 0));
    }

    UiHandler.get().postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        onScanFinished();
      }
    }, ANIM_SCAN_DURATION);

    updateFakeProgress();
  }

  /**
   * Hook called ANIM_SCAN_DURATION after the app list has been handled.
   */
  protected void onScanFinished() {
    // Empty implementation
  }

  /**
   * Hook that subclasses override to produce the app list; they must call listener.onAppsScanned
   * for the animation to go on.
   */
  protected void scan(OnAppsScannedListener listener) {
    // Empty implementation
  }

  private static class AppsAdapter
      extends RecyclerView.Adapter<AppsAdapter.ViewHolder>
  {
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
      public ImageView image;

      public ViewHolder(ImageView image)
      {
        super(image);
        this.image = image;
      }
    }

    private List<String> apps;
    private Context      context;
    private int          cellHeight;

    public AppsAdapter(Context context, List<String> apps, int cellHeight)
    {
      this.context = context;
      this.apps = apps;
      this.cellHeight = cellHeight;
    }

    @Override
    public AppsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      ImageView iv = new ImageView(parent.getContext());
      // Every cell is a square cellHeight on each side, and FIT_XY stretches the icon to fill it.
      iv.setLayoutParams(new ViewGroup.LayoutParams(cellHeight, cellHeight));
      iv.setScaleType(ImageView.ScaleType.FIT_XY);
      return new ViewHolder(iv);
    }

    @Override
    public void onBindViewHolder(final AppsAdapter.ViewHolder holder,
                                 int position)
    {
      // Positions wrap around the app list so it repeats endlessly.
      String app = apps.get(position % apps.size());
      // apps is never empty here, because the adapter is only created for a non-empty list, so the
      // modulo above cannot divide by zero. Entries that start with http, in any case, are loaded
      // as given; anything else, such as a package name, gets the app-icon: prefix.
      String url = (app.toLowerCase().startsWith("http")) ? app : "app-icon:" + app;

      int padding = Tools.dpToPx(context.getResources(), 13);

      Picasso.with(context.getApplicationContext())
          .load(url)
          .into(holder.image);
    }

    @Override
    public int getItemCount()
    {
      // We return a giant amount of items so that it will look to loop and slide
      // infinitely.
      return Integer.MAX_VALUE;
    }
  }

  /**
   * Used only as a per-frame tick: applyTransformation ignores the time and shifts the view by a
   * fixed amount on each frame. It repeats every 2 s without end, so the speeds are pixels per
   * frame, not per second.
   */
  private class ScrollAnimation
      extends Animation
  {
    private ViewGroup view;
    private int       speedX;
    private int       speedY;

    public ScrollAnimation(ViewGroup v, int speedX, int speedY)
    {
      this.view = v;
      this.speedX = speedX;
      this.speedY = speedY;

      this.setDuration(2000);
      this.setRepeatCount(Animation.INFINITE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
      view.scrollBy(speedX, speedY);
    }
  }

  public interface OnAppsScannedListener {

    void onAppsScanned(List<String> packageNames);
  }

}
