/*
 * Demo screen for paid features and an async sample. onCreate registers one Bundle-taking runnable
 * per feature id with RenlaTecSubscriptionUiHelper, and the two buttons then ask the helper to use
 * those ids. Feature 1 is passed a Bundle holding 5 under SOME_ARGUMENT; feature 2 is passed no
 * arguments. A third button forwards to the view model, whose common streams CommonViews observes.
 */
package com.renlatec.common.example;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.renlatec.common.R;
import com.renlatec.common.arch.ArgumentRunnable;
import com.renlatec.common.subscription.ui.RenlaTecSubscriptionUiHelper;
import com.renlatec.common.ui.CommonViews;

public class RenlaTecExampleActivity extends AppCompatActivity {

   private static final String SOME_ARGUMENT = "SOME_ARGUMENT";

   private static final int PAID_FEATURE_ID_1 = 1;
   private static final int PAID_FEATURE_ID_2 = 2;

   RenlaTecSubscriptionUiHelper mSubscriptionHelper;
   CommonViews mCommonViews;

   RenlaTecExampleViewModel mViewModel;

   private ArgumentRunnable<Bundle> paidFeatureRunnable1 = new ArgumentRunnable<Bundle>() {
       @Override
       public void run(Bundle arg) {
           // With the Bundle built by the first button, the toast reads "...with an argument: 5";
           // a Bundle without the key takes the no-argument message.
           if (arg.containsKey(SOME_ARGUMENT)) {
               int argument = arg.getInt(SOME_ARGUMENT);
               Toast.makeText(RenlaTecExampleActivity.this, "You've just run paid feature #1 with an argument: " + argument, Toast.LENGTH_LONG).show();
           } else {
               Toast.makeText(RenlaTecExampleActivity.this, "You've just run paid feature #1 with no arguments", Toast.LENGTH_LONG).show();
           }
       }
   };

    private ArgumentRunnable<Bundle> paidFeatureRunnable2 = new ArgumentRunnable<Bundle>() {
        @Override
        public void run(Bundle arg) {
            Toast.makeText(RenlaTecExampleActivity.this, "You've just run paid feature #2", Toast.LENGTH_LONG).show();
        }
    };

   @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);

       setContentView(R.layout.renlatec_example_activity);

       // ViewModelProviders keeps the same view model across configuration changes, so its
       // alternating async parameter survives rotation.
       mViewModel = ViewModelProviders.of(this).get(RenlaTecExampleViewModel.class);
       mCommonViews = new CommonViews(this);
       // getCommonStreams returns the same ViewModelExtensions whose progress state the async task
       // updates, so its progress and results reach these views.
       mCommonViews.observeCommonStreams(mViewModel.getCommonStreams());

       mSubscriptionHelper = new RenlaTecSubscriptionUiHelper(this);
       // These ids must match the ones passed to usePaidFeature in the click listeners below.
       mSubscriptionHelper.setupPaidFeature(PAID_FEATURE_ID_1, paidFeatureRunnable1);
       mSubscriptionHelper.setupPaidFeature(PAID_FEATURE_ID_2, paidFeatureRunnable2);

       Button btnPaidFeature1 = (Button) findViewById(R.id.btn_paid_feature_1);
       Button btnPaidFeature2 = (Button) findViewById(R.id.btn_paid_feature_2);

       btnPaidFeature1.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Bundle args = new Bundle();
               // This value 5 is the one paidFeatureRunnable1 reads back and shows.
               args.putInt(SOME_ARGUMENT, 5);
               mSubscriptionHelper.usePaidFeature(PAID_FEATURE_ID_1, args);
           }
       });
       btnPaidFeature2.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               mSubscriptionHelper.usePaidFeature(PAID_FEATURE_ID_2);
           }
       });

       ((Button)findViewById(R.id.btn_async_task)).setOnClickListener(view -> mViewModel.onAsyncTaskSampleClicked());
   }
}
