/*
 * Base activity that acts as every detail fragment's state, data, view and navigation helper. It
 * provides a retained data holder, toasts, page recreation, status bar icon switching tied to the
 * sticky title, and opening of books and book info. Detail fragments get this activity as their
 * helpers in onAttachFragment, so fragments added in code and fragments restored after recreation
 * are wired the same way. Media books with items start the multimedia service; every other book
 * opens its url in a viewer.
 */
package com.bravano.vvportal.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bravano.vvportal.callback.DataHelper;
import com.bravano.vvportal.callback.NavHelper;
import com.bravano.vvportal.callback.StateHelper;
import com.bravano.vvportal.callback.ViewHelper;
import com.bravano.vvportal.fragment.DetailHostFragment;
import com.bravano.vvportal.fragment.detail.BookDetailBaseFragment;
import com.bravano.vvportal.fragment.holder.DataHolderFragment;
import com.bravano.vvportal.model.BookInfoBase;
import com.bravano.vvportal.multimedia.model.PlaybackItem;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.util.BookUtils;

public class HostActivity extends AppCompatActivity implements StateHelper, DataHelper, ViewHelper, NavHelper {
    /**
     * BookStoreActivity adds its detail under this tag, and closeDetail finds the detail by it.
     */
    public static final String DETAIL_TAG = "detail";
    public static final String EXTRA_READ_ONLY = "read_only";
    private static final String HOLDER_TAG = "data_holder";

    /**
     * Cache for getDataHolderFragment. It is refilled from the fragment manager after recreation.
     */
    private DataHolderFragment dataHolder;

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void refreshPage() {
        recreate();
    }

    /**
     * Tries the cached field first, then the manager by HOLDER_TAG, and adds a new holder only
     * when neither exists, so repeated calls keep a single holder. commitAllowingStateLoss lets
     * this run even after state is saved. The add itself happens later, but the same instance is
     * cached and returned at once, so a second call before then does not add another.
     */
    public DataHolderFragment getDataHolderFragment() {
        if (dataHolder == null) {
            dataHolder = (DataHolderFragment) getSupportFragmentManager().findFragmentByTag(HOLDER_TAG);
        }
        if (dataHolder == null) {
            dataHolder = new DataHolderFragment();
            getSupportFragmentManager().beginTransaction().add(dataHolder, HOLDER_TAG).commitAllowingStateLoss();
        }
        return dataHolder;
    }

    public PlaybackItem getPlaybackItem() {
        return MultimediaService.getPlayingItem();
    }

    // Dark status bar icons read over the stuck white title, light ones over the cover.
    public void onTitleStick() {
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public void onTitleUnstick() {
        View decor = getWindow().getDecorView();
        // The mask clears only the light icon flag and keeps every other system UI flag, mirroring
        // the OR in onTitleStick.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public void openBook(BookInfoBase book, String extraInfo, boolean readOnly) {
        // A media book with a null or empty list falls back to opening its url like any other
        // book. extraInfo is not read here.
        if (BookUtils.isMediaType(book.type) && book.mediaList != null && !book.mediaList.isEmpty()) {
            // Clamps the saved position into the list. For example, readRecordIndex 7 with 3 items
            // plays index 2, and -1 plays index 0.
            int index = Math.max(0, Math.min(book.readRecordIndex, book.mediaList.size() - 1));
            startService(new Intent(this, MultimediaService.class).putExtra(MultimediaService.EXTRA_ITEM, book.mediaList.get(index)));
        } else {
            // EXTRA_READ_ONLY carries the flag to whichever activity handles the url.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(book.url)).putExtra(EXTRA_READ_ONLY, readOnly));
        }
    }

    public void openBookInfo(BookInfoBase book, String extraInfo) {
        // The info fragment sits over the whole content view and goes on the back stack, so Back
        // removes it.
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, DetailHostFragment.newInstance(book), DetailHostFragment.TAG)
                .addToBackStack(null).commit();
    }

    @Override
    public void closeDetail() {
        // Does nothing when no detail is showing. The removal is not on the back stack, so Back
        // does not bring the detail back.
        Fragment detail = getSupportFragmentManager().findFragmentByTag(DETAIL_TAG);
        if (detail != null) {
            getSupportFragmentManager().beginTransaction().remove(detail).commit();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Added or restored after recreation, a detail gets its helpers here.
        if (fragment instanceof BookDetailBaseFragment) {
            ((BookDetailBaseFragment) fragment).setHelpers(this, this, this, this);
        }
    }
}
