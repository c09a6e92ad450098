/*
 * Paged tutorial built from four drawable frames, with an indicator row of dots and a next button.
 * Each page change updates the shared currentIndex, resizes every dot so only the selected one is
 * large and white, and relabels the button. The button moves to the next page until the last one,
 * where it leaves the tutorial. In quick bet mode the dots are not shown, the pager jumps to the
 * last page and the button closes the screen. The pager adapter inflates one page per image, with
 * titles and text taken from string arrays at the same index.
 */
package com.wh.us.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.awi.cbscore.R;
import com.wh.us.model.manager.WHDataStorageManager;
import com.wh.us.utils.WHUtility;

import java.util.ArrayList;
import java.util.List;

public class WHTutorialActivity extends WHBaseActivity {

    /**
     * Intent extra key read by the main activity; it carries whether the tutorial had never been
     * shown before.
     */
    public static String IS_FIRST_TUTORIAL_LAUNCH = "IS_FIRST_TUTORIAL_LAUNCH";

    /**
     * Sizes in dp, converted to pixels when used; the selected dot is 10 dp square and the others
     * 8 dp.
     */
    public final int SELECTED_DOT_SIZE = 10;
    public final int UNSELECTED_DOT_SIZE = 8;
    /**
     * Equal to the number of tutorial images, so the last page index is dotsCounts - 1.
     */
    private int dotsCounts;
    /**
     * One dot per page, indexed like the pager, so onPageSelected can reset and highlight dots by
     * position.
     */
    private List<View> dotsLayout;
    private ViewPager tutorialViewPager;
    private RelativeLayout viewPagerIndicatorLayout;
    private LinearLayout viewPagerIndicatorDots;
    private WHTutorialPagerAdapter pagerAdapter;
    private Button nextPageButton;
    /**
     * Index of the visible page, updated in onPageSelected and read by the next button.
     */
    private int currentIndex;
    // Add more images if we want to have more tutorial screens.
    private int[] tutorialImageIds = new int[] {
                                                    R.drawable.tutorial01,
                                                    R.drawable.tutorial02_animation,
                                                    R.drawable.tutorial03_animation,
                                                    R.drawable.tutorial04_animation
                                                };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wh_tutorial);

		tutorialViewPager = (ViewPager)findViewById(R.id.tutorialViewPager);
		viewPagerIndicatorLayout = (RelativeLayout)findViewById(R.id.viewPagerIndicatorLayout);
		viewPagerIndicatorDots = (LinearLayout)findViewById(R.id.viewPagerIndicatorDots);

        ImageButton quitButton = findViewById(R.id.closeImageButton);

        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WHTutorialActivity.this.finish();
            }
        });



        // Quick bet mode comes from a boolean extra keyed by a string resource and defaults to
        // false.
        final Boolean isQuickBet = getIntent().getBooleanExtra(getString(R.string.quick_bet), false);

        dotsCounts = tutorialImageIds.length;
		dotsLayout = new ArrayList<>();
		for (int i = 0; i < dotsCounts; i++) {
			View dot = new View(this);
			// Every dot starts at 8 dp with a 10 dp side margin; the first is then rebuilt at 10
			// dp as the selected page.
			int size = WHUtility.getPixelFromDpValue(getApplicationContext(), UNSELECTED_DOT_SIZE);
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(size, size);
			int margin = WHUtility.getPixelFromDpValue(getApplicationContext(), 10);
			layoutParam.setMargins(margin, 0, margin, 0);
			dot.setLayoutParams(layoutParam);
			dot.setBackgroundResource(R.drawable.circle_pager_indicator_gray);
			if (i == 0) {
				dot.setBackgroundResource(R.drawable.circle_pager_indicator_white);
				size = WHUtility.getPixelFromDpValue(getApplicationContext(), SELECTED_DOT_SIZE);
				layoutParam = new LinearLayout.LayoutParams(size, size);
				layoutParam.setMargins(margin, 0, margin, 0);
				dot.setLayoutParams(layoutParam);
			}
			dotsLayout.add(dot);
			// In quick bet mode the dots are still created and tracked but never attached to the
			// indicator row.
			if(!isQuickBet){
				viewPagerIndicatorDots.addView(dot);
			}
		}

		pagerAdapter = new WHTutorialPagerAdapter(this, tutorialImageIds);
		tutorialViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int i) {
				currentIndex = i;
				int margin = WHUtility.getPixelFromDpValue(getApplicationContext(), 10);
				// All dots are reset to grey and small before the selected one is enlarged, so
				// exactly one dot stays highlighted.
				for (int tempIndex = 0; tempIndex < dotsCounts; tempIndex++) {
					dotsLayout.get(tempIndex).setBackgroundResource(R.drawable.circle_pager_indicator_gray);
					int size = WHUtility.getPixelFromDpValue(getApplicationContext(), UNSELECTED_DOT_SIZE);
					LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(size, size);
					layoutParam.setMargins(margin, 0, margin, 0);
					dotsLayout.get(tempIndex).setLayoutParams(layoutParam);
				}
				dotsLayout.get(i).setBackgroundResource(R.drawable.circle_pager_indicator_white);
				int size = WHUtility.getPixelFromDpValue(getApplicationContext(), SELECTED_DOT_SIZE);
				LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(size, size);
				layoutParam.setMargins(margin, 0, margin, 0);
				dotsLayout.get(i).setLayoutParams(layoutParam);

				// Quick bet mode always shows the close label; otherwise the last page (index 3 of
				// 4) shows finish and every other page shows next.
				if (isQuickBet) {
					nextPageButton.setText(getString(R.string.drawer_close));
				} else if (currentIndex == (dotsCounts - 1)) {
					nextPageButton.setText(getString(R.string.finish));
				} else {
					nextPageButton.setText(getString(R.string.next));
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});

        tutorialViewPager.setAdapter(pagerAdapter);
        currentIndex = 0;

        // Looked up before setCurrentItem below, since onPageSelected sets this button's text when
        // the page changes.
        nextPageButton = (Button)findViewById(R.id.nextPageButton);
        nextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View view) {
                // Closes in quick bet mode, advances on pages 0 to 2, and on page 3 leaves through
                // navigateToNextActivity.
                if (isQuickBet) {
                    finish();
                } else if (currentIndex != (dotsCounts - 1)) {
                    nextPage();
                } else {
                    navigateToNextActivity();
                }
			}
		});

        if(isQuickBet){
            // Index 3 is the last of the four pages; currentIndex is set directly as well so the
            // button sees the last page at once.
            currentIndex = 3;
            tutorialViewPager.setCurrentItem(3);
            quitButton.setVisibility(View.VISIBLE);

        }
    }

	private void nextPage() {
		// Guards the page bound so currentIndex + 1 never passes the last page.
		if (currentIndex + 1 < dotsCounts) {
			tutorialViewPager.setCurrentItem(currentIndex + 1);
		}
	}

    private void navigateToNextActivity() {
        // Read before setIsTutorialShown below, so on a first run the extra is true and the main
        // screen is started; on later runs it only finishes.
        boolean isFirstTutorialPresented = WHDataStorageManager.shareManager(this).isTutorialShown();
        Intent nextActivityIntent = new Intent(this, WHMainActivity.class);
        nextActivityIntent.putExtra(IS_FIRST_TUTORIAL_LAUNCH, !isFirstTutorialPresented);
        // From the side menu the main screen is still underneath.
        if (!isFirstTutorialPresented) startActivity(nextActivityIntent);
        WHDataStorageManager.shareManager(WHTutorialActivity.this).setIsTutorialShown(true);
        finish();
    }

    class WHTutorialPagerAdapter extends PagerAdapter{

        Context context;
        int[] tutorialScreenImages;
        LayoutInflater layoutInflater;
        String[] tutorialTitle;
        String[] tutorialContent;

        public WHTutorialPagerAdapter(Context context, int[] tutorialScreenImages){
            this.context = context;
            this.tutorialScreenImages = tutorialScreenImages;
            layoutInflater = (LayoutInflater)this.context.getSystemService(LAYOUT_INFLATER_SERVICE);
            tutorialTitle = context.getResources().getStringArray(R.array.tutorial_description_titles);
            tutorialContent = context.getResources().getStringArray(R.array.tutorial_description_contents);
        }

        @Override
        public int getCount() {
            return tutorialScreenImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their inflated root, which instantiateItem returns as the key
            // object.
            return view == ((LinearLayout)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = layoutInflater.inflate(R.layout.tutorial_pager_images_view, container, false);

            LinearLayout brandedFirstLayout = (LinearLayout)v.findViewById(R.id.brandedFirstLayout);
            ImageView tutorialImageView = (ImageView)v.findViewById(R.id.tutorialImageView);
            // Each image is set as the background so the animated drawables can be started; the
            // foreground is made transparent.
            tutorialImageView.setBackgroundResource(tutorialScreenImages[position]);
            tutorialImageView.setImageResource(android.R.color.transparent);

            // When the isIL flag is set, page 0 shows the branded layout in place of the image;
            // otherwise the image always shows.
            if(getResources().getBoolean(R.bool.isIL)) {
                if (position == 0) {
                    tutorialImageView.setVisibility(View.GONE);
                    brandedFirstLayout.setVisibility(View.VISIBLE);
                }else{
                    tutorialImageView.setVisibility(View.VISIBLE);
                    brandedFirstLayout.setVisibility(View.GONE);
                }
            }else{
                tutorialImageView.setVisibility(View.VISIBLE);
                brandedFirstLayout.setVisibility(View.GONE);
            }
            // First slide displays static image
            if (position != 0)
                ((AnimationDrawable) tutorialImageView.getBackground()).start();

            TextView tutorialTitleTextView = (TextView)v.findViewById(R.id.tutorialDescTitle);
            TextView tutorialDescTextView = (TextView)v.findViewById(R.id.tutorialDescContent);

            // The title and content arrays are indexed by page position, so each needs at least as
            // many entries as there are images.
            tutorialTitleTextView.setText(tutorialTitle[position]);
            tutorialDescTextView.setText(tutorialContent[position]);

            // The page must be added to the container here; destroyItem removes the same view.
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager)container).removeView((View)object);
        }
    }
}
