package com.elvato.flytv.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.elvato.flytv.R;
import com.elvato.flytv.fragment.beta.LichBongDaFragment;
import com.elvato.flytv.fragment.beta.LichTiviFragment;
import com.elvato.flytv.viewpager.CategoryPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Beta screen: the football schedule and the TV schedule pages under tabs.
 */
public class BetaMainscreenActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beta_mainscreen);

		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new LichBongDaFragment());
		fragments.add(new LichTiviFragment());
		ArrayList<String> titles = new ArrayList<String>();
		titles.add(getString(R.string.txt_football_schedule));
		titles.add(getString(R.string.txt_tv_schedule));

		ViewPager pager = (ViewPager) findViewById(R.id.beta_pager);
		pager.setAdapter(new CategoryPagerAdapter(getSupportFragmentManager(), fragments, titles));
		((PagerSlidingTabStrip) findViewById(R.id.beta_tabs)).setViewPager(pager);
	}
}
