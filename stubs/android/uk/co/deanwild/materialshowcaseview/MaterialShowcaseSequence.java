/*
 * Stand-in for the showcase library's MaterialShowcaseSequence (not served by Maven Central), a
 * small working replacement: after the configured delay it shows each item's text with its dismiss
 * button over the activity, one after another, and once all are dismissed the sequence id is
 * stored so that it never shows again.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {

    private final Activity mActivity;
    private final String mSequenceId;
    private final SharedPreferences mPreferences;
    private final List<String[]> mItems = new ArrayList<>();
    private ShowcaseConfig mConfig = new ShowcaseConfig();
    private int mNextItem;

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        mActivity = activity;
        mSequenceId = sequenceId;
        mPreferences = activity.getSharedPreferences("material_showcaseview_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Only the config's delay is used in this stub; the library also applies the config's shape
     * and styling to every item.
     */
    public void setConfig(ShowcaseConfig config) {
        mConfig = config;
    }

    /**
     * The target is ignored in this stub, so items show as centred text with no highlight, unlike
     * the library, which draws its showcase around the target view.
     */
    public MaterialShowcaseSequence addSequenceItem(View target, String content, String dismissText) {
        mItems.add(new String[]{content, dismissText});
        return this;
    }

    public void start() {
        if (!mPreferences.getBoolean(mSequenceId, false)) {
            showNextAfterDelay();
        }
    }

    private void showNextAfterDelay() {
        mActivity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                showNext();
            }
        }, mConfig.getDelay());
    }

    private void showNext() {
        if (mNextItem >= mItems.size()) {
            mPreferences.edit().putBoolean(mSequenceId, true).apply();
            return;
        }
        if (mActivity.isFinishing()) {
            return;
        }
        String[] item = mItems.get(mNextItem++);
        final ViewGroup root = (ViewGroup) mActivity.getWindow().getDecorView();
        final LinearLayout overlay = new LinearLayout(mActivity);
        overlay.setOrientation(LinearLayout.VERTICAL);
        overlay.setGravity(Gravity.CENTER);
        overlay.setBackgroundColor(0xDD000000);
        overlay.setClickable(true);
        TextView contentView = new TextView(mActivity);
        contentView.setText(item[0]);
        contentView.setTextColor(Color.WHITE);
        contentView.setPadding(48, 48, 48, 48);
        overlay.addView(contentView);
        Button dismissButton = new Button(mActivity);
        dismissButton.setText(item[1]);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                root.removeView(overlay);
                showNextAfterDelay();
            }
        });
        overlay.addView(dismissButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
