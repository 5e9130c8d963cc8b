/*
 * Backs a book detail screen: it loads one book's detail over the network, keeps it in detailData,
 * and updates it when app-wide broadcasts and EventBus events report logins, collections,
 * purchases, downloads or media service changes. onCreate reads the arguments written by
 * putDetailArgs or putDetailArgsWithType; onCreateView takes any detail parked in the host's
 * DataHolderFragment, registers the receiver and creates the disposables; onDestroyView disposes
 * them and unregisters. A detail request is sent through BookLogApi under volleyTag, and the
 * receiver listens for its outcome on actions suffixed with volleyTag and flag 20. A success
 * passes through a delayed background worker task to applyDetailData on the main thread.
 * Subclasses supply the permission check and every view update through the abstract hooks.
 */
package com.bravano.vvportal.fragment.detail;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.publish.arcM5f4.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.ar.ARMainActivity;
import com.bravano.vvportal.broadcast.BroadcastTool;
import com.bravano.vvportal.callback.DataHelper;
import com.bravano.vvportal.callback.NavHelper;
import com.bravano.vvportal.callback.StateHelper;
import com.bravano.vvportal.callback.ViewHelper;
import com.bravano.vvportal.course.ui.CourseDetailFragment;
import com.bravano.vvportal.customview.StickyHeaderLayout;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.customview.commontitlebar.TitleBarListener;
import com.bravano.vvportal.dict.DictActivity;
import com.bravano.vvportal.event.QuitViewerEvent;
import com.bravano.vvportal.fragment.DetailHostFragment;
import com.bravano.vvportal.fragment.ListDetailFragment;
import com.bravano.vvportal.fragment.SpecialDetailFragment;
import com.bravano.vvportal.fragment.holder.DataHolderFragment;
import com.bravano.vvportal.helper.book.BookLogApi;
import com.bravano.vvportal.helper.book.BookShareHelper;
import com.bravano.vvportal.helper.book.BookSheetDialog;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.BookInfoBase;
import com.bravano.vvportal.model.CourseDetailData;
import com.bravano.vvportal.model.PeriodGoods;
import com.bravano.vvportal.multimedia.PlaybackManager;
import com.bravano.vvportal.multimedia.event.ServiceConnectedEvent;
import com.bravano.vvportal.multimedia.event.ServiceDisconnectedEvent;
import com.bravano.vvportal.multimedia.model.PlaybackItem;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.network.ApiCallback;
import com.bravano.vvportal.network.BookApi;
import com.bravano.vvportal.network.ResponseParser;
import com.bravano.vvportal.statistic.StatisticLogger;
import com.bravano.vvportal.util.BookUtils;
import com.bravano.vvportal.util.CourseDisplayUtil;
import com.bravano.vvportal.vip.event.PaySuccessEvent;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BookDetailBaseFragment extends BaseFragment {

    /**
     * Routes each broadcast by action. Actions for detail results carry this fragment's volleyTag
     * as a suffix, so each detail fragment receives only the results of its own requests. The int
     * flag then tells a detail load apart from a collection request.
     */
    class DetailActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            // 20: 获取详情, 22: 收藏操作
            int flag = intent.getIntExtra("KEY_WORKER_FLAG", -1);
            if (action.equals("detail_success" + volleyTag)) {
                if (flag == 20) {
                    handleDetailSuccess(intent);
                } else if (flag == 22) {
                    // Picks the add or remove message from IS_ADD. If the extra is absent it
                    // defaults to true, so the add message is shown.
                    mActivity.showToast(intent.getBooleanExtra("IS_ADD", true) ? R.string.sts_11018 : R.string.s0025);
                }
            } else if (action.equals("detail_fail" + volleyTag)) {
                if (flag == 20) {
                    onDetailLoadFailed();
                } else if (flag == 22) {
                    mActivity.showToast(intent.getBooleanExtra("IS_ADD", true) ? R.string.sts_11019 : R.string.s0026);
                }
            } else if (action.equals("global_login_notify") || action.equals("logout_success")) {
                // Login state changes reload the detail, because the request is sent with the
                // current user id. requestDetailInternal does nothing if no user info is present
                // at that moment.
                loadDetailData();

            } else if (action.equals("book_detail_add_coll_success")) {
                // A missing id reads as -1, which matches only a loaded book whose id is -1.
                int id = intent.getIntExtra("KEY_DETAIL_ITEM_ID", -1);
                if (detailData != null && detailData.book != null && id == detailData.book.id) {
                    updateCollectionState(1);
                }

            } else if (action.equals("book_detail_del_coll_success")) {
                int id = intent.getIntExtra("KEY_DETAIL_ITEM_ID", -1);
                if (detailData != null && detailData.book != null && id == detailData.book.id) {
                    updateCollectionState(0);
                }

            } else if (action.equals("series_buy_success_for_book")) {
                handleSeriesBuySuccess(intent);

            } else if (action.equals("book_pay_success")) {
                handleBookPaySuccess(intent);

            } else if (action.equals("pay_frag_get_book_success")) {
                handlePayFragSuccess(intent);
            } else if (action.equals("has_got_purchase")) {
                // Same request as a normal reload, but it passes showLoading as false.
                requestDetailInternal(bookId, itemSign, itemType, itemTag, false);
            } else if (action.equals("download_start") || action.equals("download_wait") || action.equals("download_update_progress")) {
                // Wait, start and progress broadcasts are all handled alike and set downloadState
                // to 1.
                handleDownloadStart(intent);

            } else if (action.equals("download_stop")) {
                handleDownloadStop(intent);

            } else if (action.equals("download_ok")) {
                handleDownloadOk(intent);

            } else if (action.equals("download_error")) {
                // A download error is handled exactly like a stop and sets downloadState to 2.
                handleDownloadStop(intent);

            }
        }
    }

    /**
     * Created anew in onCreateView and disposed in onDestroyView, so it lives only as long as the
     * view does.
     */
    public CompositeDisposable disposables;
    protected HostActivity mActivity;
    protected Handler mHandler;
    private DetailActionReceiver mReceiver;
    /**
     * Set from three places: the host's DataHolderFragment in onCreateView, the deferred path in
     * handleDetailSuccess, and applyDetailData. It is null until one of them runs.
     */
    protected CourseDetailData detailData;

    // 上次杀进程 阅读到的位置
    protected int lastRecordIndex = -1;

    private boolean isFromDict;
    /**
     * Written into the saved state, so the book view statistic is logged at most once even across
     * recreation.
     */
    private boolean hasStatRecorded = false;

    /**
     * Suffix for this fragment's broadcast actions and the tag for its network requests. onDestroy
     * cancels requests by this tag.
     */
    private String volleyTag;
    private boolean needReload;
    private boolean isFromArMain;
    // ==== store from in put arguments ====
    protected String itemSign;
    protected String itemTag;
    protected int bookId;
    protected int itemType;
    private int goodsType;
    // =====================================

    protected int playMode;
    /**
     * Set when a detail success arrives while the media service is running but has no playback
     * item yet. onServiceConnected checks it and clears it.
     */
    private boolean isWaitingService;
    protected boolean isSpecialItem;
    protected boolean isEncrypted;
    protected boolean isFreeBook;

    protected DataHelper dataHelper;
    protected ViewHelper viewHelper;
    protected NavHelper navHelper;
    protected StateHelper stateHelper;

    /**
     * Recomputed in refreshDetailUi whenever a detail is loaded.
     */
    protected int sellPrice;
    protected int finalPrice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, because registerReceiver builds its action names from
        // volleyTag.
        restoreArguments(savedInstanceState);
    }

    private void restoreArguments(Bundle savedInstanceState) {
        long time;
        Bundle b = getArguments();
        if (null != b) {
            // These keys match those written by putDetailArgs and putDetailArgsWithType. Only the
            // latter writes "11", so after putDetailArgs goodsType reads as 0.
            bookId = b.getInt("1");
            itemSign = b.getString("2");
            itemType = b.getInt("3");
            itemTag = b.getString("4");
            time = b.getLong("5");
            goodsType = b.getInt("11");
        } else {
            // A bookId of -1 makes restoreOrLoad return without loading. goodsType keeps its
            // default of 0 in this branch.
            bookId = -1;
            itemType = -1;
            itemTag = "";
            itemSign = "";
            time = System.currentTimeMillis();
        }

        if (null == savedInstanceState) {
            // The class name joined with the launch time. For example, a ListDetailFragment with
            // time 1000 gets the tag "ListDetailFragment1000", and its receiver then listens for
            // "detail_successListDetailFragment1000".
            volleyTag = getClass().getSimpleName() + time;
            needReload = false;
            detailData = null;
            lastRecordIndex = -1;

            // Gives 1 only for a ListDetailFragment that is not a SpecialDetailFragment and whose
            // goodsType is a course type. Every other case, including goodsType 0 from missing
            // arguments, gives 0.
            playMode = !(this instanceof SpecialDetailFragment)
                    && this instanceof ListDetailFragment
                    && BookUtils.isCourseType(goodsType)
                    ? 1 : 0;
        } else {
            // Restoring the earlier tag keeps the action names identical to those of the instance
            // before recreation.
            volleyTag = savedInstanceState.getString("KEY_FRAG_VOLLEY_TAG");
            needReload = savedInstanceState.getBoolean("7");
            lastRecordIndex = savedInstanceState.getInt("KEY_LAST_RECORD_INDEX");
            playMode = savedInstanceState.getInt("6");
            hasStatRecorded = savedInstanceState.getBoolean("10");
        }

        // Created on the thread running onCreate, so posted work such as showRecommendTab runs on
        // that thread's looper.
        mHandler = new Handler();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("6", playMode);
        outState.putBoolean("7", needReload);
        outState.putInt("KEY_LAST_RECORD_INDEX", lastRecordIndex);
        outState.putString("KEY_FRAG_VOLLEY_TAG", volleyTag);
        outState.putBoolean("10", hasStatRecorded);
        // 保存一个书籍句柄到hosActivity
        DataHolderFragment f = mActivity.getDataHolderFragment();
        if (f != null) {
            f.setDetailData(detailData);
        }
    }

    @Override
    protected void onAttachContext(Context context) {
        // Throws ClassCastException if the host is not a HostActivity. The two flags later stop
        // showRecommendTab from casting the host to BookStoreActivity.
        mActivity = (HostActivity) context;
        if (context instanceof DictActivity) {
            isFromDict = true;
        } else if (context instanceof ARMainActivity) {
            isFromArMain = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 获取一个书籍句柄从hostActivity
        final DataHolderFragment f = mActivity.getDataHolderFragment();
        if (f != null) {
            // Replaces whatever detailData held with the holder's value, on first creation as well
            // as after recreation.
            detailData = f.getDetailData();
        }

        // Paired with the unregister call in onDestroyView, so broadcasts are handled only while
        // the view exists.
        registerReceiver();

        // A new container is needed each time the view is created, because a disposed
        // CompositeDisposable disposes anything added to it right away.
        disposables = new CompositeDisposable();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @SuppressLint("CheckResult")
    private void handleDetailSuccess(Intent intent) {
        final CourseDetailData data = (CourseDetailData) intent.getSerializableExtra("KEY_WORKER_DATA");
        if (data == null || data.book == null) return;
        // Only resultCode 1 goes on. Any other code is dropped here without calling
        // onDetailLoadFailed.
        if (data.resultCode == 1) {
            PlaybackItem item = mActivity.getPlaybackItem();
            // A media book with a running service but no playback item yet is deferred.
            // onServiceConnected resumes the work on the kept detail once isWaitingService is set.
            if (item == null && MultimediaService.isRunning() && BookUtils.isMediaType(data.book.type)) {
                detailData = data;
                isWaitingService = true;
                return;
            }
            // item may be null here, and prepareWorkerData then skips matching the playing media.
            startWorkerTask(data, item);
        }
    }

    private void loadDetailData() {
        requestDetail(bookId, itemSign, itemType, itemTag);
    }

    private void handlePayFragSuccess(Intent intent) {
        CourseDetailData data = (CourseDetailData) intent.getSerializableExtra("KEY_WORKER_DATA");
        if (data == null) return;
        // Reloads only when the purchased book is this one and KEY_WORKER_DATA_2 is true. That
        // extra defaults to false.
        if (data.book.id == bookId && intent.getBooleanExtra("KEY_WORKER_DATA_2", false)) {
            loadDetailData();
        }
    }

    private void handleSeriesBuySuccess(Intent intent) {
        ArrayList<String> seriesBookIdList = (ArrayList<String>) intent.getSerializableExtra("KEY_SERIES_BOOK_ID_LIST");
        // Ids are compared as strings. For example, a loaded book with id 42 matches the entry
        // "42". An empty list or a missing detail does nothing.
        if (!seriesBookIdList.isEmpty() && detailData != null && detailData.book != null) {
            if (seriesBookIdList.contains(String.valueOf(detailData.book.id))) {
                loadDetailData();
            }
        }
    }

    private void registerReceiver() {
        mReceiver = new DetailActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("detail_success" + volleyTag);
        intentFilter.addAction("detail_fail" + volleyTag);
        intentFilter.addAction("global_login_notify");
        intentFilter.addAction("logout_success");
        intentFilter.addAction("book_detail_add_coll_success");
        intentFilter.addAction("book_detail_del_coll_success");
        intentFilter.addAction("book_pay_success");
        intentFilter.addAction("series_buy_success_for_book");
        intentFilter.addAction("pay_frag_get_book_success");
        intentFilter.addAction("has_got_purchase");
        intentFilter.addAction("download_wait");
        intentFilter.addAction("download_start");
        intentFilter.addAction("download_stop");
        intentFilter.addAction("download_update_progress");
        intentFilter.addAction("download_ok");
        intentFilter.addAction("download_error");
        BroadcastTool.register(mReceiver, intentFilter);
    }

    private void loadBookFromNet() {
        try {
            // Runs on the executor thread from loadBookInBackground. The parse result is added to
            // disposables, so disposing in onDestroyView also stops it.
            BookApi.getBookDetail(bookId, null, new ApiCallback() {
                @Override
                public void onResponse(String response, Map<String, String> headers) {
                    disposables.add(ResponseParser.parseBook(response, true));
                }

                @Override
                public void onError(Throwable error) {
                }
            });
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    private void startWorkerTask(CourseDetailData data, PlaybackItem item) {
        // The work is prepared on a computation thread and its completion is held for one second.
        // applyWorkerData then runs on the main thread. Errors are only logged, so the detail
        // stays unapplied.
        disposables.add(Completable.create(emitter -> prepareWorkerData(item, data, emitter))
                .subscribeOn(Schedulers.computation())
                .delay(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> applyWorkerData(data), error -> {
                    AppLogger.logError(error);
                }));
    }

    private void prepareWorkerData(PlaybackItem item, CourseDetailData data, CompletableEmitter emitter) {
        if (item != null) {
            // Looks up the playing media id in the book's own media list for single-media types,
            // otherwise in the series list. It marks playState 1 only when both the book id and
            // the media id match.
            final PlaybackItem itemFromPlaybackList = PlaybackManager.findItem(BookUtils.isSingleMediaType(data.book.type) ? data.book.mediaList : data.series.mediaList, item.mediaId);
            if (itemFromPlaybackList != null && item.bookId == itemFromPlaybackList.bookId && item.mediaId == itemFromPlaybackList.mediaId) {
                itemFromPlaybackList.playState = 1;
            }
        }
        // 保存一下阅读进度
        lastRecordIndex = data.book.readRecordIndex;
        emitter.onComplete();
    }

    private void applyWorkerData(CourseDetailData data) {
        applyDetailData(data);
    }

    private void applyDetailData(CourseDetailData data) {
        detailData = data;
        // The statistic is logged on the first applied detail only, because hasStatRecorded
        // survives reloads and recreation.
        if (!hasStatRecorded) {
            int logType = data.book.getLogType();
            final BookInfoBase book = detailData.book;
            StatisticLogger.logBookView(book.id, book.identifier, 1, book.type, logType);
            hasStatRecorded = true;
        }
        // Hands the same detail object to the host detail fragment, if the subclass has one.
        DetailHostFragment detailFragment = getDetailFragment();
        if (detailFragment != null) {
            detailFragment.setDetailData(detailData);
        }
        // The order is: notify listeners, then recompute prices and encryption in refreshDetailUi,
        // then let the subclass redraw with those values.
        BroadcastTool.notifyRefresh();
        refreshDetailUi();
        refreshViews(false);
    }

    private void showRecommendTab() {
        // The cast to BookStoreActivity is only reached when the host is neither a DictActivity
        // nor an ARMainActivity. mActivity is null once onDetach has run.
        if (mActivity != null && !isFromDict && !isFromArMain) {
            ((BookStoreActivity) mActivity).selectTab(R.id.btn_recommend);
        }
    }

    /**
     * Closes the detail only when checkPermission fails; otherwise the click has no effect.
     */
    private void onRightButtonClick(View v) {
        onNoPermission();
    }

    private void onShareButtonClick(View v) {
        showBookSheet();
    }

    private void handleBookPaySuccess(Intent intent) {
        final int itemId = intent.getIntExtra("KEY_DETAIL_ITEM_ID", -1);
        final PeriodGoods periodGoods = (PeriodGoods) intent.getSerializableExtra("KEY_DETAIL_PERIOD_GOODS");
        if (detailData != null && detailData.book != null) {
            // Applies only to the loaded book. A missing id (-1) or a missing detail is ignored.
            if (itemId == detailData.book.id) {
                applyPeriodGoods(periodGoods);
            }
        }
    }

    private void applyPeriodGoods(PeriodGoods periodGoods) {
        if (detailData != null && detailData.book != null) {
            // Sets collectState to 1, then refreshes the prices, the action buttons and the
            // download view.
            detailData.collectState = 1;
            refreshDetailUi();
            updateActionButtons();
            updateDownloadView();
        }
    }

    /**
     * Called with 1 after an add broadcast and 0 after a delete broadcast for the loaded book.
     */
    private void updateCollectionState(int collectState) {
        if (detailData != null) {
            detailData.collectState = collectState;
            refreshDetailUi();
            updateActionButtons();
        }
    }

    private void handleDownloadOk(Intent intent) {
        final int itemId = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        if (itemId != -1) {
            if (detailData != null && detailData.book != null) {
                if (itemId == detailData.book.id) {
                    // Sets downloadState to 3 and lets the subclass redraw through
                    // updateDownloadState.
                    detailData.book.downloadState = 3;
                    updateDownloadState();
                }
            }
        }
    }

    private void handleDownloadStart(final Intent intent) {
        final int itemId = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        if (itemId != -1) {
            if (detailData != null && detailData.book != null) {
                if (itemId == detailData.book.id) {
                    // A readAuthority of 0 is raised to 3 once a download starts. Other values are
                    // left unchanged.
                    if (detailData.book.readAuthority == 0)
                        detailData.book.readAuthority = 3;

                    detailData.book.downloadState = 1;
                    updateDownloadState();
                }
            }
        }
    }

    private void handleDownloadStop(final Intent intent) {
        final int itemId = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        if (itemId != -1) {
            if (detailData != null && detailData.book != null) {
                if (itemId == detailData.book.id) {
                    // Sets downloadState to 2 for both stop and error broadcasts.
                    detailData.book.downloadState = 2;
                    updateDownloadState();
                }
            }
        }
    }

    /**
     * Result decides whether onNoPermission closes the detail.
     */
    public abstract boolean checkPermission();

    /**
     * May return null; applyDetailData then skips the hand-off.
     */
    protected abstract DetailHostFragment getDetailFragment();

    /**
     * Called on every ServiceDisconnectedEvent.
     */
    protected abstract void onServiceLost();

    protected abstract void updateDownloadView();

    /**
     * firstRefresh is true only from restoreOrLoad after recreation.
     */
    protected abstract void refreshViews(boolean firstRefresh);

    /**
     * Called on a failed request, when no network is available, or on a detail_fail broadcast with
     * flag 20.
     */
    protected abstract void onDetailLoadFailed();

    protected abstract void updateActionButtons();

    protected abstract void updateDownloadState();

    protected void restoreOrLoad(Bundle savedInstanceState) {
        // -1 comes from missing arguments, so nothing is loaded or drawn.
        if (bookId == -1) return;
        // A fresh creation requests the detail. A recreation redraws from the detail that
        // onCreateView took from the holder.
        if (savedInstanceState == null)
            reloadDetail();
        else {
            refreshDetailUi();
            refreshViews(true);
        }
    }

    protected void reloadDetail() {
        requestDetail(bookId, itemSign, itemType, itemTag);
    }

    protected void reloadPage() {
        mActivity.refreshPage();
    }

    protected void refreshDetailUi() {
        if (detailData != null) {
            final BookInfoBase book = detailData.book;
            // The sell price comes from the book, its period info and its price, and the final
            // price is derived from that sell price. Both are stored for the subclass views.
            sellPrice = CourseDisplayUtil.getSellPrice(book, book.periodInfo, book.getPrice());
            finalPrice = CourseDisplayUtil.getFinalPrice(sellPrice, detailData.book);
            isEncrypted = BookUtils.isCourseType(detailData.book.type);
        } else {
            // With no detail loaded, switching to the recommend tab is posted rather than run now.
            // onDestroy clears pending posts with removeCallbacksAndMessages.
            mHandler.post(this::showRecommendTab);
        }
    }

    /**
     * stateHelper must be set before onNoPermission runs, because it calls closeDetail on it.
     */
    public void setHelpers(DataHelper dataHelper, ViewHelper viewHelper, NavHelper navHelper, StateHelper stateHelper) {
        this.dataHelper = dataHelper;
        this.viewHelper = viewHelper;
        this.navHelper = navHelper;
        this.stateHelper = stateHelper;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleQuitViewer(QuitViewerEvent event) {
        // CourseDetailFragment ignores this event. Every other subclass reloads the detail.
        if (this instanceof CourseDetailFragment) return;
        loadDetailData();
    }

    protected void addToCollection() {
        if (BaseApplication.instance.getUserInfo() != null && detailData != null && detailData.book != null) {
            // Uses flag 22 and volleyTag, so the receiver shows the collect toast for the result.
            // The final true means add. Nothing is sent without a user or a loaded book.
            BookLogApi.requestCollection(volleyTag, 22, BaseApplication.instance.getUserInfo().id
                    , bookId, 1, detailData.book.identifier, detailData.book.companyId, detailData.book.companyIdentifier, true);
        }
    }

    protected void removeFromCollection() {
        if (BaseApplication.instance.getUserInfo() != null && detailData != null && detailData.book != null) {
            // Same request as addToCollection, but the final false means remove.
            BookLogApi.requestCollection(volleyTag, 22, BaseApplication.instance.getUserInfo().id
                    , bookId, 1, detailData.book.identifier, detailData.book.companyId, detailData.book.companyIdentifier, false);
        }
    }

    protected void bindClickListeners(View rightBtn, View shareBtn) {
        rightBtn.setOnClickListener(this::onRightButtonClick);
        shareBtn.setOnClickListener(this::onShareButtonClick);
    }

    protected void setupStickyHeader(StickyHeaderLayout stickyHeader, View contentView, SuperTitleBar... titleBars) {
        if (titleBars != null) {
            // Each title bar gets its own listener with the same behavior: the first button goes
            // to onNoPermission and the second opens the book sheet.
            for (SuperTitleBar titleBar : titleBars) {
                titleBar.setTitleClickListener(new TitleBarListener() {
                    @Override
                    public void onFirstButtonClick() {
                        onNoPermission();
                    }

                    @Override
                    public void onSecondButtonClick() {
                        showBookSheet();
                    }
                });
            }
        }
        // Title bars are wired even when the header or content view is null. Only the sticky
        // behavior is skipped then.
        if (stickyHeader == null || contentView == null) return;
        // Each value from the content scroll listener is applied directly as the content view's
        // alpha.
        stickyHeader.setContentScrollListener(contentView::setAlpha);
        stickyHeader.setCallback(new StickyHeaderLayout.StickyCallback() {
            @Override
            public void onStick() {
                mActivity.onTitleStick();
            }

            @Override
            public void onUnstick() {
                mActivity.onTitleUnstick();
            }
        });
    }

    protected void onNoPermission() {
        if (!checkPermission()) {
            stateHelper.closeDetail();
        }
    }

    protected void loadBookInBackground() {
        // Without network nothing is queued. Otherwise loadBookFromNet runs on the application
        // executor, off the main thread.
        if (!BookApi.isNetworkAvailable()) return;
        BaseApplication.instance.executor.execute(this::loadBookFromNet);
    }

    protected void openBookDetailReadOnly() {
        if (detailData == null || detailData.book == null) return;
        // true opens the book read-only; openBookReader passes false for the same book and extra
        // info.
        mActivity.openBook(detailData.book, detailData.extraInfo, true);
    }

    protected void openBookReader() {
        if (detailData == null || detailData.book == null) return;
        mActivity.openBook(detailData.book, detailData.extraInfo, false);
    }

    protected void openBookInfo() {
        if (detailData == null || detailData.book == null) return;
        mActivity.openBookInfo(detailData.book, detailData.extraInfo);
    }

    protected void showBookSheet() {
        if (detailData == null || detailData.book == null) return;
        // requireNonNull throws if the fragment is no longer attached to an activity.
        BookSheetDialog.showSheet(Objects.requireNonNull(getActivity()).getSupportFragmentManager(), detailData.book);
    }

    protected void shareBook() {
        if (detailData == null || detailData.book == null) return;
        BookShareHelper.getInstance().share(mActivity, detailData.book);
    }

    protected void batchDownload(int from) {
        if (detailData == null || detailData.book == null) return;
        // from is passed through unchanged, with false as the last argument.
        BookShareHelper.getInstance().download(mActivity, detailData.book, from, false);
    }

    private void requestDetail(int itemId, String sign, int type, String tag) {
        requestDetailInternal(itemId, sign, type, tag, true);
    }

    private void requestDetailInternal(int itemId, String sign, int type, String tag, boolean showLoading) {
        // With no user nothing is sent and onDetailLoadFailed is not called.
        if (null == BaseApplication.instance.getUserInfo()) return;
        final int userId = BaseApplication.instance.getUserInfo().id;
        if (BookApi.isNetworkAvailable()) {
            // Tagged with volleyTag so that cancelRequests in onDestroy can cancel it.
            BookLogApi.getDetail(false, type, tag, sign, itemId, volleyTag,
                    new ApiCallback() {
                        @Override
                        public void onResponse(String response, Map<String, String> headers) {
                            // Parsed with flag 20 under volleyTag, which matches what the receiver
                            // expects for a detail load.
                            BookLogApi.parseDetail(volleyTag, 20, response, userId, showLoading);
                        }

                        @Override
                        public void onError(Throwable error) {
                            onDetailLoadFailed();
                        }
                    });
        } else {
            // No network is reported straight to onDetailLoadFailed, just like a request error.
            onDetailLoadFailed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PaySuccessEvent event) {
        refreshDetailUi();
        refreshViews(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceConnected(ServiceConnectedEvent event) {
        // Acts only on the detail that handleDetailSuccess deferred. Clearing the flag afterwards
        // keeps later connections from starting the task again.
        if (isWaitingService) {
            PlaybackItem item = mActivity.getPlaybackItem();
            startWorkerTask(detailData, item);
            isWaitingService = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceDisconnected(ServiceDisconnectedEvent event) {
        onServiceLost();
    }

    @Override
    public void onDestroy() {
        // Cancels any detail or collection request still pending under this fragment's tag.
        BaseApplication.instance.cancelRequests(volleyTag);
        // Drops a showRecommendTab still queued by refreshDetailUi.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Disposing stops worker tasks still in flight. Unregistering pairs with registerReceiver
        // in onCreateView.
        disposables.dispose();
        BroadcastTool.unregister(mReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Methods that use mActivity after this point must check it for null, as showRecommendTab
        // does.
        mActivity = null;
        super.onDetach();
    }

    /**
     * Leaves out key "11", so a fragment set up this way reads goodsType as 0 and gets playMode 0.
     */
    public static void putDetailArgs(int itemId, int type, String tag, String sign, long time, Fragment f) {
        Bundle b = new Bundle();
        b.putInt("1", itemId);
        b.putString("2", sign);
        b.putInt("3", type);
        b.putString("4", tag);
        b.putLong("5", time);
        f.setArguments(b);
    }

    /**
     * Same keys as putDetailArgs plus goodsType under "11", which restoreArguments uses to choose
     * playMode.
     */
    public static void putDetailArgsWithType(int bookId, int type, String itemTag, String itemSign, long time, Fragment f, int goodsType) {
        Bundle b = new Bundle();
        b.putInt("1", bookId);
        b.putString("2", itemSign);
        b.putInt("3", type);
        b.putString("4", itemTag);
        b.putLong("5", time);
        b.putInt("11", goodsType);
        f.setArguments(b);
    }

}
