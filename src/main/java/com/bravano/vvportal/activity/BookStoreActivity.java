/*
 * Book store screen. When launched with an "id" extra, it adds a course detail fragment built from
 * the intent's id, type, tag and sign into its detail container.
 */
package com.bravano.vvportal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.bravano.vvportal.course.ui.CourseDetailFragment;
import com.bravano.vvportal.fragment.detail.BookDetailBaseFragment;
import com.publish.arcM5f4.R;

public class BookStoreActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_store);
        Intent intent = getIntent();
        // Runs only on a fresh start: after recreation the manager restores the detail under
        // DETAIL_TAG, and adding it again would stack a second one. A missing type defaults to 0.
        if (savedInstanceState == null && intent.hasExtra("id")) {
            CourseDetailFragment detail = new CourseDetailFragment();
            BookDetailBaseFragment.putDetailArgs(intent.getIntExtra("id", -1), intent.getIntExtra("type", 0),
                    intent.getStringExtra("tag"), intent.getStringExtra("sign"), System.currentTimeMillis(), detail);
            getSupportFragmentManager().beginTransaction().add(R.id.detail_container, detail, DETAIL_TAG).commit();
        }
    }

    /**
     * id is the view id of a radio button in the tab group, not a tab index.
     */
    public void selectTab(int id) {
        ((RadioGroup) findViewById(R.id.tab_group)).check(id);
    }
}
