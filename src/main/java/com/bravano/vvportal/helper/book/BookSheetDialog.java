/*
 * Shows a bottom sheet with two text rows that act on one book: one shares it and one downloads
 * it, each through the BookShareHelper singleton. showSheet stores the book in the fragment
 * arguments under "book", and onCreateView reads it back from there, so the book must be
 * Serializable and is still there when the fragment is rebuilt from its arguments.
 */
package com.bravano.vvportal.helper.book;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.model.BookInfoBase;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.publish.arcM5f4.R;

/** A bottom sheet with Share and Download for one book. */
public class BookSheetDialog extends BottomSheetDialogFragment {

    public static void showSheet(FragmentManager fm, BookInfoBase book) {
        BookSheetDialog dialog = new BookSheetDialog();
        Bundle args = new Bundle();
        args.putSerializable("book", book);
        dialog.setArguments(args);
        dialog.show(fm, "book_sheet");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments throws when no arguments were set; showSheet always sets them before
        // showing.
        BookInfoBase book = (BookInfoBase) requireArguments().getSerializable("book");
        LinearLayout sheet = new LinearLayout(getContext());
        sheet.setOrientation(LinearLayout.VERTICAL);
        addItem(sheet, R.string.share, v -> BookShareHelper.getInstance().share(requireActivity(), book));
        addItem(sheet, R.string.download, v -> BookShareHelper.getInstance().download(requireActivity(), book, 0, false));
        return sheet;
    }

    private void addItem(LinearLayout sheet, int textRes, View.OnClickListener action) {
        TextView item = new TextView(getContext());
        item.setText(textRes);
        item.setTextSize(17);
        item.setPadding(48, 36, 48, 36);
        // Every row dismisses the sheet right after its action returns, so an action must not
        // depend on the sheet still being shown.
        item.setOnClickListener(v -> {
            action.onClick(v);
            dismiss();
        });
        sheet.addView(item);
    }
}
