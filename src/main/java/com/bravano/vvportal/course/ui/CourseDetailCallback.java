/*
 * Events the course detail view reports to its presenter: touch start and end, pager setup, page
 * tracking, and each button click. CourseDetailFragment implements all of them.
 */
package com.bravano.vvportal.course.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

public interface CourseDetailCallback {
    void onTouchStart();

    void onTouchEnd();

    FragmentManager getPagerFragmentManager();

    Bundle getPagerArgument();

    void onPageSelected(int position);

    int getCurrentPage();

    void onVipClick();

    void onContactTeacherClick();

    void onLeftButtonClick();

    void onRightButtonClick();

    void onClassroomRecordClick(String className);

    void onReturnClick();

    void onShareClick();
}
