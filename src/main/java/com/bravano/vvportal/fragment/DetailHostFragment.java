/*
 * Fragment showing a book's name and an author line in one padded white text view, built from the
 * book kept in its arguments. setDetailData swaps in the loaded book and writes it back to the
 * arguments. A recreated fragment therefore shows the latest book, not the one it was opened with.
 */
package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bravano.vvportal.model.BookInfoBase;
import com.bravano.vvportal.model.CourseDetailData;
import com.publish.arcM5f4.R;

/** Shows a book's name and author over the detail. */
public class DetailHostFragment extends Fragment {
    public static final String TAG = "detail_info";

    private TextView infoText;

    public static DetailHostFragment newInstance(BookInfoBase book) {
        DetailHostFragment f = new DetailHostFragment();
        Bundle args = new Bundle();
        // The book goes in the arguments so it survives recreation, which requires BookInfoBase to
        // be Serializable.
        args.putSerializable("book", book);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        infoText = new TextView(getContext());
        infoText.setBackgroundColor(getResources().getColor(R.color.white));
        infoText.setPadding(48, 48, 48, 48);
        showBook((BookInfoBase) requireArguments().getSerializable("book"));
        return infoText;
    }

    public void setDetailData(CourseDetailData data) {
        // Writes into the existing arguments bundle. The text updates now only if the view exists;
        // otherwise onCreateView picks up the new book.
        requireArguments().putSerializable("book", data.book);
        if (infoText != null) showBook(data.book);
    }

    private void showBook(BookInfoBase book) {
        // course_muke_author is a format string that takes the author as its argument.
        infoText.setText(book.name + "\n" + getString(R.string.course_muke_author, book.author));
    }
}
