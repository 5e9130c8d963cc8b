/*
 * Pager adapter that turns a list of {title, html} tabs into scrollable text pages. A tab with
 * html shows it rendered. A tab without html shows the course's discussion entries or, when there
 * are none, the empty text. Each page gets its own copy of the shared arguments plus its content,
 * so it can be rebuilt from its arguments alone.
 */
package com.bravano.vvportal.course.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bravano.vvportal.model.CourseDetailData;

import java.util.ArrayList;
import java.util.List;

/** One page a tab {title, html}: a content page, or the discussion when the html is null. */
public class CourseDetailPagerAdapter extends FragmentPagerAdapter {
    private final List<String[]> tabs;
    private final String emptyText;
    private final CourseDetailData data;
    private final Bundle args;

    public CourseDetailPagerAdapter(FragmentManager fm, List<String[]> tabs, String emptyText, boolean hasFixedTabs,
                                    CourseDetailData data, Bundle args) {
        // Only the page in view is resumed; the other pages stay at most started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.tabs = tabs;
        this.emptyText = emptyText;
        this.data = data;
        this.args = args;
    }

    @Override
    public Fragment getItem(int position) {
        // Copies args so no page writes into the shared bundle. A null args still gives a bundle
        // to hold the content.
        Bundle pageArgs = args == null ? new Bundle() : new Bundle(args);
        String html = tabs.get(position)[1];
        if (html != null) {
            pageArgs.putString(PageFragment.KEY_HTML, html);
        } else {
            pageArgs.putString(PageFragment.KEY_EMPTY, emptyText);
            // data must be non-null for a discussion tab. A null discussList leaves only the empty
            // text for the page to show.
            if (data.discussList != null) {
                // The copy is an ArrayList, as the bundle needs, so later changes to discussList
                // do not reach the page.
                pageArgs.putStringArrayList(PageFragment.KEY_DISCUSS, new ArrayList<>(data.discussList));
            }
        }
        // Pages are fed only through arguments. FragmentPagerAdapter calls getItem only when the
        // manager has no page for that position, and a restored page keeps these arguments.
        PageFragment page = new PageFragment();
        page.setArguments(pageArgs);
        return page;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position)[0];
    }

    /**
     * Public and static with the default constructor, so the fragment manager can recreate it.
     */
    public static class PageFragment extends Fragment {
        static final String KEY_HTML = "page_html";
        static final String KEY_EMPTY = "page_empty";
        static final String KEY_DISCUSS = "page_discuss";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle b = requireArguments();
            TextView text = new TextView(getContext());
            // Padding is in pixels, not dp; text size 15 is in sp.
            text.setPadding(40, 30, 40, 30);
            text.setTextSize(15);
            String html = b.getString(KEY_HTML);
            ArrayList<String> discuss = b.getStringArrayList(KEY_DISCUSS);
            // Html takes priority over the discussion, which takes priority over the empty text.
            // An empty discussion list counts as none. For example, null html with discussion
            // ["a", "b"] shows a, a blank line, then b.
            if (html != null) {
                text.setText(Html.fromHtml(html));
            } else if (discuss != null && !discuss.isEmpty()) {
                text.setText(TextUtils.join("\n\n", discuss));
            } else {
                text.setText(b.getString(KEY_EMPTY));
            }
            NestedScrollView scroll = new NestedScrollView(requireContext());
            scroll.addView(text);
            return scroll;
        }
    }
}
