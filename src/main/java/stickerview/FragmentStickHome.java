/*
 * Hosts the sticker picker: a TabLayout bound to a ViewPager whose adapter holds one
 * FragmentStickPage per tab, and for now it adds only a "SNACK" tab. The tab strip starts hidden.
 * After layout, a posted Runnable compares its width with the display width, picks fixed or
 * scrollable mode, and only then shows the strip. The adapter must be set before
 * setupWithViewPager so the tabs are built from its titles.
 */
package stickerview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import vn.talrolor.stickerview.R;

public class FragmentStickHome extends Fragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sticker_home_fragment, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // Kept invisible until mTabLayout_config has chosen a mode, so the strip is never shown in
        // its unadjusted state.
        tabLayout.setVisibility(View.INVISIBLE);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        setup_viewpage();
        return view;
    }

    private void setup_viewpage() {
        // The child fragment manager is used because the pages are nested inside this fragment.
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        // add tab 1
        FragmentStickPage fragmentStickPage = new FragmentStickPage();
        Bundle bundle = new Bundle();
        // FragmentStickPage reads this argument to pick its sticker set, and "SNACK" is the only
        // value it fills.
        bundle.putString("start_string", "SNACK");
        fragmentStickPage.setArguments(bundle);
        viewPagerAdapter.add_fragment(fragmentStickPage, "SNACK");
        viewPager.setAdapter(viewPagerAdapter);
        // Tabs are created from the adapter's getPageTitle values, so this call comes after
        // setAdapter.
        tabLayout.setupWithViewPager(viewPager);
        // Posting delays the check until after layout, when getWidth returns a measured width
        // rather than 0.
        tabLayout.post(mTabLayout_config);
    }

    // tabs fill the screen width when they fit, otherwise they scroll
    Runnable mTabLayout_config = new Runnable() {
        @Override
        public void run() {
            if (tabLayout != null) {
                // For example, a strip measuring 600 px on a 1080 px wide display goes fixed and
                // stretches to match its parent. A strip of 1080 px or more stays scrollable at
                // its own width.
                if (tabLayout.getWidth() < getActivity().getResources().getDisplayMetrics().widthPixels) {
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                    ViewGroup.LayoutParams layoutParams = tabLayout.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    tabLayout.setLayoutParams(layoutParams);
                    tabLayout.setVisibility(View.VISIBLE);
                } else {
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    tabLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * list_fragment and list_title are parallel lists, and add_fragment appends to both, so the
     * same index gives a page and its title.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> list_fragment = new ArrayList<>();
        private ArrayList<String> list_title = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void add_fragment(Fragment fragment, String title) {
            list_fragment.add(fragment);
            list_title.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // A position past the end returns null instead of throwing.
            if (list_fragment != null && list_fragment.size() > position) {
                return list_fragment.get(position);
            }
            return null;
        }

        @Override
        public int getCount() {
            if (list_fragment != null) return list_fragment.size();
            return 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (list_title != null) return list_title.get(position);
            return null;
        }
    }
}
