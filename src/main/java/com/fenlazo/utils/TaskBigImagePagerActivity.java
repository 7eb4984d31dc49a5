/*
 * Full-screen image gallery. The activity takes a list of image URLs and a start index from its
 * intent and pages through them with a fragment state adapter. An indicator text, built from the
 * page number (position + 1) and the page count, follows the selected page. Each page is a
 * fragment that receives its URL as an argument and loads it with Glide once its view exists. The
 * current page is saved on instance state and restored on recreation, taking precedence over the
 * intent's index.
 */
package com.fenlazo.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fenlazo.buscommon.R;
import com.fenlazo.sys.SystemGlobalVar;
import com.fenlazo.view.HackyViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import tools.MemoryImageCache;

public class TaskBigImagePagerActivity extends FragmentActivity {
	RequestQueue requestQueue;
	TaskBigImagePagerActivity activity;

	private int currentIndex;
	private TextView indicator;
	private HackyViewPager pager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		this.activity = this;
		this.requestQueue = SystemGlobalVar.requestQueue;
		ImageLoader imageLoader = new ImageLoader(this.requestQueue, new MemoryImageCache());

		// Defaults to the first page when the intent carries no index.
		this.currentIndex = getIntent().getIntExtra("image_index", 0);
		ArrayList<String> urls = getIntent().getStringArrayListExtra("image_urls");

		this.pager = findViewById(R.id.pager);
		ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
		this.pager.setAdapter(pagerAdapter);

		this.indicator = findViewById(R.id.indicator);
		// The first argument is 1, not currentIndex + 1; with 3 URLs the resource is formatted
		// with 1 and 3.
		this.indicator.setText(getString(R.string.viewpager_indicator, new Object[]{Integer.valueOf(1), Integer.valueOf(this.pager.getAdapter().getCount())}));

		this.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Position is zero-based, so the second of 4 pages (position 1) is formatted with
				// 2 and 4.
				String text = TaskBigImagePagerActivity.this.getString(R.string.viewpager_indicator, new Object[]{Integer.valueOf(1 + position), Integer.valueOf(TaskBigImagePagerActivity.this.pager.getAdapter().getCount())});

				TaskBigImagePagerActivity.this.indicator.setText(text);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// A saved position overrides image_index, so recreating the activity returns to the page
		// that was showing rather than the one first requested.
		if (savedInstanceState != null) {
			this.currentIndex = savedInstanceState.getInt("STATE_POSITION");
		}
		this.pager.setCurrentItem(this.currentIndex);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate under the same key.
		outState.putInt("STATE_POSITION", this.pager.getCurrentItem());
	}

	public static class ImageDetailFragment extends Fragment {
		private String url;
		private ImageView imageView;

		/**
		 * The URL travels in the arguments bundle, which the fragment system keeps, so a fragment
		 * recreated after a configuration change still has its URL.
		 */
		public static ImageDetailFragment newInstance(String url) {
			ImageDetailFragment imageDetailFragment = new ImageDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			imageDetailFragment.setArguments(bundle);
			return imageDetailFragment;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Runs after onCreateView has set imageView; Glide shows the placeholder while loading
			// and the error drawable on failure, and DiskCacheStrategy.ALL keeps both the
			// downloaded data and the decoded image on disk.
			this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			RequestOptions options = new RequestOptions().placeholder(R.drawable.image_default)
					.error(R.drawable.image_error)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.fitCenter();
			Glide.with(getActivity())
					.load(url)
					.apply(options)
					.into(this.imageView);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Without arguments url is left null.
			if (this.getArguments() != null) {
				this.url = this.getArguments().getString("url");
			}
			else {
				this.url = null;
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.image_detail_fragment, container, false);
			this.imageView = view.findViewById(R.id.image);
			ProgressBar progressBar = view.findViewById(R.id.loading);
			return view;
		}
	}

	private class ImagePagerAdapter
			extends FragmentStatePagerAdapter {
		public ArrayList<String> imageUrls;

		public ImagePagerAdapter(FragmentManager fragmentManager, ArrayList<String> urls) {
			super(fragmentManager);
			this.imageUrls = urls;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the pager shows no pages instead of throwing.
			return this.imageUrls == null ? 0 : this.imageUrls.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Builds a fresh fragment for the URL at this position; the state adapter calls it
			// only for pages whose fragment it does not already hold.
			return ImageDetailFragment.newInstance(this.imageUrls.get(position));
		}
	}
}
