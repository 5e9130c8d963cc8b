/*
 * What the course detail presenter needs from its view. It sets the callback, exposes the title
 * bars, sticky header and title background for the sticky header setup, and fills in classroom,
 * course data, related content, buttons and the pager. detailMode takes the 0, 1 and 2 values of
 * the presenter's getDetailMode.
 */
package com.bravano.vvportal.course.ui;

import android.view.View;

import com.bravano.vvportal.customview.StickyHeaderLayout;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.model.ClassroomInfo;
import com.bravano.vvportal.model.CourseDetailData;

public interface CourseDetailView {
    void setCallback(CourseDetailCallback callback);

    SuperTitleBar[] getTitleBars();

    StickyHeaderLayout getStickyHeaderView();

    View getTitleBgView();

    void setClassroom(ClassroomInfo classroomInfo);

    void setCourseData(CourseDetailData courseDetailData, int detailMode);

    void updateRelatedContent(CourseDetailData courseDetailData, boolean hasRelated);

    void updateButtons(CourseDetailData data, int detailMode);

    void refresh();

    void initPager(CourseDetailData data, boolean isSimulate);
}
