/*
 * A ConstraintLayout inflates the course detail layout and fills it from the CourseDetailData
 * given to setCourseData. Each user action goes to the CourseDetailCallback set through
 * setCallback. setCourseData runs in this order: title bar, cover image, bottom buttons, price and
 * text rows, then the tab pager. updateButtons and initPager can also be called alone. As the
 * AppBarLayout collapses, the light title controls fade out, the dark ones fade in, and the title
 * bar background goes from transparent to white. The callback must be set before initPager or a
 * record click, since both call it without a null check.
 */
package com.bravano.vvportal.course.ui;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.flyco.tablayout.SlidingScaleTabLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.publish.arcM5f4.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.customview.StickyHeaderLayout;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.device.DisplayHelper;
import com.bravano.vvportal.image.ImageLoadUtil;
import com.bravano.vvportal.model.ClassroomInfo;
import com.bravano.vvportal.model.CourseDetailData;
import com.bravano.vvportal.model.CustomField;
import com.bravano.vvportal.multimedia.video.TouchHelperView;
import com.bravano.vvportal.util.AccountUtil;
import com.bravano.vvportal.util.CourseDisplayUtil;
import com.bravano.vvportal.util.TabLayoutUtil;
import com.bravano.vvportal.helper.TextViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 微课模板 UI 视图
 *
 */
public class CourseDetailUIModelMuke extends ConstraintLayout implements CourseDetailView {

    // 获取在线老师权限
    public boolean canContactTeacher = AccountUtil.isLoggedIn() && BaseApplication.instance.appConfig.isTeacherEnabled();

    /**
     * Receives clicks, touches and page changes; most handlers skip the call while it is still
     * null.
     */
    private CourseDetailCallback presenter;

    // 默认关闭老师入口
    private boolean teacherVisible = false;
    // 布局控件
    private TouchHelperView touchLayer;
    private ImageView bgImage;
    private TextView curPriceText;
    private TextView oriPriceText;
    private TextView readCountText;
    private TextView tvName;
    private TextView tvAuthor;
    private ViewGroup customFieldsContainer;
    private TextView classroomText;
    private View recordButton;
    private SlidingScaleTabLayout tabLayout;
    private ViewPager viewPager;
    private View titleBar;
    private TextView tvTitle;
    private View returnLightBtn;
    private View returnDarkBtn;
    private View shareLightBtn;
    private View shareDarkBtn;
    private Group shareGroup;
    private AppBarLayout appBarLayout;
    private View pagerBlock;
    private View vipButton;
    private View leftButton;
    private TextView leftText;
    private View leftIcon;
    private TextView rightButton;
    private View teacherButton;
    private View teacherCloseButton;
    /**
     * updateButtons sets this guideline to 0.5 when online contact is allowed or a teacher exists,
     * and to 0 otherwise.
     */
    private Guideline btnGuideline;

    // 基本数据
    private int appBarMeasuredHeight = -1;
    /**
     * Stays -1 until the first app bar offset callback, then holds the measured app bar height
     * minus toolbarHeight.
     */
    private int collapseDistance = -1;
    int transparentColor = ColorUtils.getColor(R.color.transparent);
    int whiteColor = ColorUtils.getColor(R.color.white);
    /**
     * The 94dp converted to pixels once, with the device display metrics; at density 2 this is
     * 188px.
     */
    private final int toolbarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 94, DisplayHelper.getDisplayMetrics());
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    /**
     * Inflates and looks up every view at construction, so the setters below can use the fields at
     * once.
     */
    public CourseDetailUIModelMuke(Context context) {
        super(context);
        initView(context);
    }

    private void findViews(View view) {
        // 触摸拦截视图
        touchLayer = view.findViewById(R.id.touch_layer_course_muke_detail);
        // 图片
        bgImage = view.findViewById(R.id.iv_muke_detail_bg);
        // 价格
        curPriceText = view.findViewById(R.id.tv_muke_detail_cur_price);
        oriPriceText = view.findViewById(R.id.tv_muke_detail_ori_price);
        // 浏览次数
        readCountText = view.findViewById(R.id.tv_muke_detail_read_count);
        // 标题
        tvName = view.findViewById(R.id.tv_muke_detail_name);
        // 作者
        tvAuthor = view.findViewById(R.id.tv_muke_detail_author);
        customFieldsContainer = view.findViewById(R.id.container_muke_detail_custom_fields);
        // 班级名称
        classroomText = view.findViewById(R.id.tv_muke_detail_classroom);
        recordButton = view.findViewById(R.id.tv_muke_detail_record);
        tabLayout = view.findViewById(R.id.stl_training_detail);
        viewPager = view.findViewById(R.id.pager_muke_detail);

        // 顶部工具栏
        titleBar = view.findViewById(R.id.title_bar_muke_detail);
        tvTitle = view.findViewById(R.id.tv_title_muke_detail);
        returnLightBtn = view.findViewById(R.id.btn_return_light_muke_detail);
        returnDarkBtn = view.findViewById(R.id.btn_return_dark_muke_detail);
        shareLightBtn = view.findViewById(R.id.btn_share_light_muke_detail);
        shareDarkBtn = view.findViewById(R.id.btn_share_dark_muke_detail);
        shareGroup = view.findViewById(R.id.cg_muke_detail_share);
        appBarLayout = view.findViewById(R.id.appbar_muke_detail);
        pagerBlock = view.findViewById(R.id.bl_muke_detail_pager);

        // 底部按钮区
        vipButton = view.findViewById(R.id.btn_muke_detail_vip);
        leftButton = view.findViewById(R.id.btn_muke_detail_left);
        leftText = view.findViewById(R.id.tv_muke_detail_left);
        leftIcon = view.findViewById(R.id.iv_muke_detail_left);
        rightButton = view.findViewById(R.id.btn_muke_detail_right);
        btnGuideline = view.findViewById(R.id.guide_muke_detail_btn);

        // 老师入口
        teacherButton = view.findViewById(R.id.btn_muke_detail_teacher);
        teacherCloseButton = view.findViewById(R.id.btn_muke_detail_teacher_close);
    }

    private void initView(Context context) {
        // Because this view is passed as root, the layout's children are attached directly to it.
        View view = inflate(context, R.layout.layout_course_detail_type_muke_template, this);
        findViews(view);
    }

    @Override
    public void setCallback(CourseDetailCallback callback) {
        this.presenter = callback;
    }

    /**
     * This template has no SuperTitleBar; its title controls are faded by onAppBarOffsetChanged
     * instead.
     */
    @Override
    public SuperTitleBar[] getTitleBars() {
        return null;
    }

    @Override
    public StickyHeaderLayout getStickyHeaderView() {
        return null;
    }

    @Override
    public View getTitleBgView() {
        return null;
    }

    @Override
    public void setClassroom(ClassroomInfo classroomInfo) {
        // The classroom text and the record button appear or hide together, and only a non-empty
        // classroom name shows them.
        if (classroomInfo != null && !TextUtils.isEmpty(classroomInfo.name)) {
            // The formatted string, not the raw name, is what notifyClassroomRecord later reads
            // back and passes on.
            String classroomName = StringUtils.getString(R.string.my_classroom_name, classroomInfo.name);
            classroomText.setText(classroomName);
            recordButton.setVisibility(View.VISIBLE);
            classroomText.setVisibility(View.VISIBLE);
        } else {
            recordButton.setVisibility(View.GONE);
            classroomText.setVisibility(View.GONE);
        }
    }

    @Override
    public void setCourseData(CourseDetailData courseDetailData, int detailMode) {
        // 标题栏
        setTitleBar(courseDetailData);
        // 封面图片
        String picUrl = ImageLoadUtil.getCoverUrl(courseDetailData.course);
        ImageLoadUtil.loadCover(bgImage, bgImage, picUrl, courseDetailData.course.imageStyle);

        // 按钮
        updateButtons(courseDetailData, detailMode);
        // 绑定课程数据
        bindCourseInfo(courseDetailData, detailMode);

        // Tab页
        initPager(courseDetailData, true);
        // 触摸回调
        touchLayer.setCallback(new TouchHelperView.TouchCallback() {
            @Override
            public void onTouchStart() {
                if (presenter != null) presenter.onTouchStart();
            }

            @Override
            public void onTouchEnd() {
                if (presenter != null) presenter.onTouchEnd();
            }
        });
    }

    /**
     * This template shows no related content, so the call has no effect.
     */
    @Override
    public void updateRelatedContent(CourseDetailData courseDetailData, boolean hasRelated) {

    }

    @Override
    public void updateButtons(CourseDetailData data, int detailMode) {
        // 是否有老师
        final boolean hasTeacher = data.teacherState == 1 && detailMode == 0;
        // When contact is allowed, the teacher entry is the separate teacherButton and the left
        // area shows text only. Otherwise a present teacher is shown as the left icon, and
        // teacherVisible sends left clicks to contact-teacher.
        if (canContactTeacher) {
            teacherVisible = false;
            leftIcon.setVisibility(View.GONE);
            btnGuideline.setGuidelinePercent(0.5F);
            // 老师入口
            if (hasTeacher) {
                teacherButton.setVisibility(View.VISIBLE);
            } else {
                teacherButton.setVisibility(View.GONE);
            }

        } else {
            teacherButton.setVisibility(View.GONE);
            if (hasTeacher) {
                teacherVisible = true;
                // 展示老师图标
                leftIcon.setVisibility(View.VISIBLE);
                btnGuideline.setGuidelinePercent(0.5F);
            } else {
                teacherVisible = false;
                // 隐藏老师图标
                leftIcon.setVisibility(View.GONE);
                btnGuideline.setGuidelinePercent(0F);
            }

        }
        // 设置联系老师文字
        updateContactText(data, detailMode);
        // 更新右侧按钮
        updateBuyButton(data, detailMode);
        // 绑定按钮事件
        bindClickListeners();

    }

    /**
     * Nothing is reloaded in this template.
     */
    @Override
    public void refresh() {

    }

    @Override
    public void initPager(CourseDetailData data, boolean isSimulate) {
        if (isSimulate) {
            // 构建固定Tab页
            List<String[]> tabList = new ArrayList<>();

            // Fixed tabs keep their first-to-fourth order, and any tab that fails isTabValid is
            // skipped.
            if (data.isTabValid(data.firstTab)) {
                tabList.add(data.firstTab);
            }

            if (data.isTabValid(data.secondTab)) {
                tabList.add(data.secondTab);
            }

            if (data.isTabValid(data.thirdTab)) {
                tabList.add(data.thirdTab);
            }

            if (data.isTabValid(data.fourthTab)) {
                tabList.add(data.fourthTab);
            }

            // 没有固定Tab页时显示详情文本
            boolean hasFixedTabs = false;
            // The detail text becomes a tab only when no fixed tab is valid. hasFixedTabs is true
            // exactly when at least one fixed tab exists.
            if (tabList.isEmpty()) {
                if (!TextUtils.isEmpty(data.detailText)) {
                    // Each tab is a pair of title and content; here the content is the course
                    // detail text.
                    String[] detailTab = {StringUtils.getString(R.string.s0069), data.detailText};
                    tabList.add(detailTab);
                }
            } else {
                hasFixedTabs = true;
            }
            // 评论
            if (data.isDiscussEnabled()) {
                // The discussion tab has null content and is always appended last. For example,
                // two valid fixed tabs plus discussion give three tabs, with hasFixedTabs true.
                String[] discussTab = {StringUtils.getString(R.string.discuss), null};
                tabList.add(discussTab);
            }

            // The adapter takes its fragment manager and arguments from the presenter, so
            // presenter must already be non-null here.
            CourseDetailPagerAdapter adapter = new CourseDetailPagerAdapter(presenter.getPagerFragmentManager(), tabList,
                    StringUtils.getString(R.string.s0032), hasFixedTabs, data, presenter.getPagerArgument());
            viewPager.setAdapter(adapter);

            // ViewPager监听
            viewPager.clearOnPageChangeListeners();
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    presenter.onPageSelected(position);
                }
            });

            // 初始化Tab
            TabLayoutUtil.setupTabs(tabList.size(), tabLayout);

            tabLayout.setViewPager(viewPager);
            // Jumps without animation to the page the presenter reports as current.
            viewPager.setCurrentItem(presenter.getCurrentPage(), false);
        }
    }

    // ---------------- 私有方法 ------------------
    private void bindCourseInfo(CourseDetailData data, int detailMode) {
        // The price is hidden when the course marks it hidden, or in mode 0 when chargeType is 3.
        boolean hidePrice = data.course.isPriceHidden() || (detailMode == 0 && data.course.chargeType == 3);
        if (hidePrice) {
            oriPriceText.setVisibility(View.GONE);
            curPriceText.setVisibility(View.GONE);
        } else {
            oriPriceText.setVisibility(View.VISIBLE);
            curPriceText.setVisibility(View.VISIBLE);
            CourseDisplayUtil.showPrice(data.course, oriPriceText, curPriceText);
        }
        TextViewUtil.setText(tvName, data.course.name);
        String author = StringUtils.getString(R.string.course_muke_author, data.course.author);
        TextViewUtil.setText(tvAuthor, author);
        // Mode 0 shows learnCount with one format; every other mode shows viewCount with another.
        if (detailMode == 0) {
            TextViewUtil.setText(readCountText, StringUtils.getString(R.string.sts_11001_2, data.learnCount));
        } else {
            TextViewUtil.setText(readCountText, StringUtils.getString(R.string.sts_11001, data.viewCount));
        }
        // 设置自定义字段
        setCustomFields(data);
    }

    private void setCustomFields(CourseDetailData data) {
        List<CustomField> list = data.customFields;
        // Old rows are cleared first so that repeated calls don't duplicate fields; a null or
        // empty list leaves the container empty.
        customFieldsContainer.removeAllViews();
        if (CollectionUtils.isNotEmpty(list)) {
            int color = ColorUtils.string2Int("#666666");
            int margin = SizeUtils.dp2px(5f);
            for (CustomField customField : list) {
                // Fields with an empty value are skipped. Each other field becomes a row like
                // "name：value" at 15sp, at most two lines ending in an ellipsis, with a 5dp top
                // margin.
                if (!TextUtils.isEmpty(customField.value)) {
                    TextView textView = new TextView(getContext());
                    textView.setTextSize(15);
                    textView.setTextColor(color);
                    textView.setMaxLines(2);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, margin, 0, 0);
                    textView.setText(customField.name + "：" + customField.value);
                    customFieldsContainer.addView(textView, lp);
                }
            }

        }
    }

    /**
     * Resets to the expanded look: light controls opaque, dark controls and title text invisible,
     * pager block transparent.
     */
    private void setTitleBar(CourseDetailData data) {
        if (data.course.isShareable()) {
            shareGroup.setVisibility(View.VISIBLE);
        } else {
            shareGroup.setVisibility(View.GONE);
        }
        setTitleLightAlpha(1F);
        pagerBlock.setAlpha(0F);
        setTitleDarkAlpha(0F);
        tvTitle.setText(data.course.name);
        // 绑定事件
        returnLightBtn.setOnClickListener(this::onReturnLightClick);
        returnDarkBtn.setOnClickListener(this::onReturnDarkClick);
        shareLightBtn.setOnClickListener(this::onShareLightClick);
        shareDarkBtn.setOnClickListener(this::onShareDarkClick);
        recordButton.setOnClickListener(this::onRecordClick);
        appBarLayout.addOnOffsetChangedListener(appBarOffsetListener);
    }

    /**
     * A single listener instance is kept, and setTitleBar registers it with the app bar.
     */
    private AppBarLayout.OnOffsetChangedListener appBarOffsetListener = (appBarLayout, verticalOffset) ->
            onAppBarOffsetChanged(appBarLayout, verticalOffset);

    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset is 0 when expanded and negative while collapsing, so its absolute value
        // is the distance scrolled.
        int scrollY = Math.abs(verticalOffset);
        // 首次回调时获取AppBar高度
        if (appBarMeasuredHeight == -1) {
            appBarMeasuredHeight = this.appBarLayout.getMeasuredHeight();
            // 计算可滚动距离（AppBar高度 - 工具栏高度）
            collapseDistance = appBarMeasuredHeight - toolbarHeight;
        }
        // 确保已计算可滚动距离
        if (collapseDistance != -1) {
            // 计算滚动百分比（0 ~ 1）
            float fraction = (float) scrollY / collapseDistance;
            float alpha = Math.min(fraction, 1f);
            // 计算背景色
            int color = (int) argbEvaluator.evaluate(alpha, transparentColor, whiteColor);
            // 更新标题区域背景色
            titleBar.setBackgroundColor(color);
            pagerBlock.setAlpha(alpha);
            setTitleLightAlpha(1F - alpha);
            setTitleDarkAlpha(alpha);
        }
    }

    /**
     * The dark set includes the title text, so the title shows only as the bar collapses.
     */
    private void setTitleDarkAlpha(float alpha) {
        shareDarkBtn.setAlpha(alpha);
        returnDarkBtn.setAlpha(alpha);
        tvTitle.setAlpha(alpha);
    }

    private void setTitleLightAlpha(float alpha) {
        shareLightBtn.setAlpha(alpha);
        returnLightBtn.setAlpha(alpha);
    }

    private void bindClickListeners() {
        leftButton.setOnClickListener(v -> onLeftClick(v));
        rightButton.setOnClickListener(v -> onRightClick(v));
        teacherButton.setOnClickListener(v -> onTeacherClick(v));
        teacherCloseButton.setOnClickListener(v -> onTeacherCloseClick(v));
        vipButton.setOnClickListener(v -> onVipClick(v));
    }

    private void onVipClick(View view) {
        if (presenter != null) presenter.onVipClick();
    }

    /**
     * teacherVisible is true only when contact is not allowed and a teacher exists; then the left
     * button contacts the teacher instead of doing its usual action.
     */
    private void onLeftClick(View view) {
        if (presenter != null) {
            if (teacherVisible) {
                presenter.onContactTeacherClick();
            } else {
                presenter.onLeftButtonClick();
            }
        }
    }

    private void onRightClick(View view) {
        if (presenter != null) presenter.onRightButtonClick();
    }

    private void onTeacherClick(View view) {
        if (presenter != null) presenter.onContactTeacherClick();
    }

    /**
     * Only hides the button; the next updateButtons call can show it again.
     */
    private void onTeacherCloseClick(View view) {
        teacherButton.setVisibility(GONE);
    }

    private void onReturnLightClick(View view) {
        notifyReturn();
    }

    private void onReturnDarkClick(View view) {
        notifyReturn();
    }

    private void onShareLightClick(View view) {
        notifyShare();
    }

    private void onShareDarkClick(View view) {
        notifyShare();
    }

    private void onRecordClick(View view) {
        notifyClassroomRecord();
    }

    private void notifyClassroomRecord() {
        // Passes the formatted classroom text shown on screen, and needs presenter to be set.
        String classroomName = classroomText.getText().toString();
        presenter.onClassroomRecordClick(classroomName);
    }

    private void notifyReturn() {
        if (presenter != null) presenter.onReturnClick();
    }

    private void notifyShare() {
        if (presenter != null) presenter.onShareClick();
    }

    private void updateBuyButton(CourseDetailData data, int detailMode) {
        // The VIP button is hidden first and shown again below only when the course allows VIP and
        // the user is not VIP.
        vipButton.setVisibility(View.GONE);
        // Modes other than 0, 1 and 2 leave the right button's text and background as they were.
        switch (detailMode) {
            case 1:
                TextViewUtil.setTextRes(rightButton, R.string.sts_12006);
                rightButton.setBackgroundResource(R.drawable.bg_muke_detail_btn_blue);
                break;
            case 0: // 开始学习
                TextViewUtil.setTextRes(rightButton, R.string.study_now);
                rightButton.setBackgroundResource(R.drawable.bg_muke_detail_btn_blue);
                break;
            case 2:
                TextViewUtil.setTextRes(rightButton, R.string.sts_12058);
                rightButton.setBackgroundResource(R.drawable.bg_muke_detail_btn_orange);
                break;
        }
        // 适用VIP且当前用户不是VIP时显示VIP按钮
        if (data.course.isVipApplicable() && !BaseApplication.instance.getAppUser().isVip()) {
            vipButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateContactText(CourseDetailData data, int detailMode) {
        String leftBtnName;
        int leftBtnColor;
        // 允许联系老师
        if (canContactTeacher) {
            // With contact allowed, the label depends on whether the user has joined, and both
            // strings include the app's classroomTitle.
            if (data.isJoined()) {
                leftBtnName = StringUtils.getString(R.string.sts_11025, BaseApplication.instance.classroomTitle);
                leftBtnColor = R.color.book_detail_has_add_bookshelf_text;
            } else {
                leftBtnName = StringUtils.getString(R.string.s1001, BaseApplication.instance.classroomTitle);
                leftBtnColor = R.color.course_blue;
            }
        } else {
            leftBtnName = StringUtils.getString(R.string.contact_teacher);
            leftBtnColor = R.color.course_blue;
        }
        TextViewUtil.setText(leftText, leftBtnName);
        // leftBtnColor holds a color resource id, which is resolved to an actual color here.
        leftText.setTextColor(getResources().getColor(leftBtnColor));
    }

}
