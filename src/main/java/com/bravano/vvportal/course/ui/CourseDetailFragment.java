/*
 * Presenter for a course detail. It builds the muke detail view, makes itself the view's callback,
 * wires the sticky header, and then restores or loads the detail through the base class. Each
 * refresh passes the loaded data and the computed detail mode to the view. The view's clicks come
 * back here to collect, read, buy, open links, share or close. Download events only redraw the
 * action buttons. When the playback service is lost, every media item of the book and of its
 * series is reset to play state 0.
 */
package com.bravano.vvportal.course.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.fragment.DetailHostFragment;
import com.bravano.vvportal.fragment.detail.BookDetailBaseFragment;
import com.bravano.vvportal.multimedia.model.PlaybackItem;
import com.bravano.vvportal.stub.PaymentStandIn;
import com.bravano.vvportal.util.AccountUtil;
import com.publish.arcM5f4.R;

import java.util.List;

/** The presenter of the course detail: loads the detail and binds it to the muke view. */
public class CourseDetailFragment extends BookDetailBaseFragment implements CourseDetailCallback {
    /**
     * The view returned from onCreateView and the target of every update below.
     */
    private CourseDetailUIModelMuke detailView;
    /**
     * Kept only in memory and never saved, so a recreated fragment starts back at page 0.
     */
    private int currentPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view the base class returns is ignored. refreshViews and updateActionButtons do
        // nothing while detailView is null, so the view is built before restoreOrLoad runs.
        super.onCreateView(inflater, container, savedInstanceState);
        detailView = new CourseDetailUIModelMuke(requireContext());
        detailView.setCallback(this);
        setupStickyHeader(detailView.getStickyHeaderView(), detailView.getTitleBgView(), detailView.getTitleBars());
        restoreOrLoad(savedInstanceState);
        return detailView;
    }

    // 0: may read, 1: free to take, 2: to buy
    private int getDetailMode() {
        // readAuthority counts only as zero or non-zero: any non-zero value gives 0 whatever the
        // price. With readAuthority 0, a finalPrice of 0 gives 1 and any other price, for example
        // 9, gives 2.
        if (detailData.book.readAuthority != 0) return 0;
        return finalPrice == 0 ? 1 : 2;
    }

    @Override
    protected void refreshViews(boolean firstRefresh) {
        // A refresh can arrive before the detail has loaded or before the view exists; either case
        // is skipped.
        if (detailData == null || detailView == null) return;
        detailView.setCourseData(detailData, getDetailMode());
        detailView.setClassroom(detailData.classroom);
    }

    @Override
    protected void updateActionButtons() {
        if (detailData == null || detailView == null) return;
        detailView.updateButtons(detailData, getDetailMode());
    }

    // This screen has no download view: a download changes only what the bottom buttons offer.
    @Override
    protected void updateDownloadState() {
        updateActionButtons();
    }

    @Override
    protected void updateDownloadView() {
        updateActionButtons();
    }

    @Override
    public boolean checkPermission() {
        // Permission here means only that AccountUtil reports a logged-in account.
        return AccountUtil.isLoggedIn();
    }

    @Override
    protected DetailHostFragment getDetailFragment() {
        // Looks in the activity's manager for the info fragment that openBookInfo adds under this
        // tag. The result is null when none is showing.
        return (DetailHostFragment) mActivity.getSupportFragmentManager().findFragmentByTag(DetailHostFragment.TAG);
    }

    @Override
    protected void onDetailLoadFailed() {
        // The toast is skipped when mActivity is null.
        if (mActivity != null) mActivity.showToast(R.string.detail_load_failed);
    }

    @Override
    protected void onServiceLost() {
        // Nothing is reset before a detail loads. The series list is reset only when the detail
        // has a series.
        if (detailData == null) return;
        clearPlayState(detailData.book.mediaList);
        if (detailData.series != null) clearPlayState(detailData.series.mediaList);
    }

    private static void clearPlayState(List<PlaybackItem> items) {
        // A null list is skipped. Items are changed in place, so the loaded detail keeps the reset
        // state.
        if (items == null) return;
        for (PlaybackItem item : items) {
            item.playState = 0;
        }
    }

    private void openUrl(String url, String title) {
        // Does nothing for a null or empty url. The title goes along as EXTRA_TITLE and may be
        // null.
        if (TextUtils.isEmpty(url)) return;
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra(Intent.EXTRA_TITLE, title));
    }

    @Override
    public void onTouchStart() {
        // While a touch is in progress, the parents of detailView may not take over the gesture.
        // onTouchEnd hands it back.
        detailView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onTouchEnd() {
        detailView.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public FragmentManager getPagerFragmentManager() {
        // Pager pages are child fragments, so they live and die with this fragment.
        return getChildFragmentManager();
    }

    @Override
    public Bundle getPagerArgument() {
        return getArguments();
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public void onVipClick() {
        PaymentStandIn.buyVip();
    }

    @Override
    public void onContactTeacherClick() {
        if (detailData != null) openUrl(detailData.teacherUrl, null);
    }

    @Override
    public void onLeftButtonClick() {
        if (detailData == null) return;
        // The left button toggles membership: a joined detail is removed from the collection,
        // otherwise it is added.
        if (detailData.isJoined()) {
            removeFromCollection();
        } else {
            addToCollection();
        }
    }

    @Override
    public void onRightButtonClick() {
        if (detailData == null) return;
        // Mode 0 opens the reader, mode 1 opens the read-only detail, and mode 2 starts buying the
        // book for its period.
        switch (getDetailMode()) {
            case 0:
                openBookReader();
                break;
            case 1:
                openBookDetailReadOnly();
                break;
            default:
                PaymentStandIn.buyBook(detailData.book, detailData.book.periodInfo);
                break;
        }
    }

    @Override
    public void onClassroomRecordClick(String className) {
        if (detailData != null && detailData.classroom != null) openUrl(detailData.classroom.recordUrl, className);
    }

    @Override
    public void onReturnClick() {
        // Closing is left to the state helper the host supplied.
        stateHelper.closeDetail();
    }

    @Override
    public void onShareClick() {
        shareBook();
    }
}
