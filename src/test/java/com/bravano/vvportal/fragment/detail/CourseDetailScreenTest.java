/*
 * Robolectric checks of what the muke course detail view shows and does once CourseDetailFragment
 * has loaded a course from the StubServer. They cover text fields, price and tab visibility, the
 * bottom buttons in each mode, the classroom line, the title bar as the app bar collapses, and the
 * intents its clicks start. open(id) loads a course through AppShellTest.loaded and keeps the
 * controller, detailData and view. Tests can then change fields on data and call view methods such
 * as updateButtons or setCourseData directly, to reach cases the served data does not cover. data
 * is the fragment's own object, not a copy, so these changes are seen by the fragment too.
 */
package com.bravano.vvportal.fragment.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.TestApp;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.course.ui.CourseDetailUIModelMuke;
import com.bravano.vvportal.model.ClassroomInfo;
import com.bravano.vvportal.model.CourseDetailData;
import com.bravano.vvportal.stub.StubServer;
import com.bravano.vvportal.vip.event.PaySuccessEvent;
import com.google.android.material.appbar.AppBarLayout;
import com.publish.arcM5f4.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The course detail as BookStoreActivity shows it: CourseDetailFragment binding the muke view. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailScreenTest {
    private StubServer server;
    /**
     * All three are replaced on every call to open, so a test that opens a second course works
     * only with that course from then on.
     */
    private ActivityController<BookStoreActivity> controller;
    private CourseDetailData data;
    private CourseDetailUIModelMuke view;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open(int id) {
        controller = TestApp.open(id, 1);
        BookDetailBaseFragment f = AppShellTest.loaded(controller);
        data = f.detailData;
        view = (CourseDetailUIModelMuke) f.getView();
    }

    /**
     * The generic return type lets callers assign the result to any View subtype without a cast; a
     * wrong type fails with ClassCastException at the assignment.
     */
    private <T extends View> T find(int id) {
        return controller.get().findViewById(id);
    }

    /**
     * The view is cast to TextView, so this fits only TextViews and their subclasses, such as
     * Button.
     */
    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    /**
     * Each child's text is followed by a '|'. For example, children Level：Beginner and Lessons：12
     * give Level：Beginner|Lessons：12|. An empty group gives an empty string, and a child that is
     * not a TextView throws ClassCastException.
     */
    private String texts(ViewGroup group) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            all.append(((TextView) group.getChildAt(i)).getText()).append('|');
        }
        return all.toString();
    }

    @Test
    public void openACourse() {
        open(101);
        assertEquals("Watercolour Basics", text(R.id.tv_muke_detail_name));
        assertEquals("Author: Lin Mei", text(R.id.tv_muke_detail_author));
        assertEquals("¥19.90", text(R.id.tv_muke_detail_cur_price));
        assertEquals("¥29.90", text(R.id.tv_muke_detail_ori_price));
        assertEquals("1204 views", text(R.id.tv_muke_detail_read_count));
        // The event comes before the custom fields and tabs are read. Those strings must still
        // match exactly, so the refresh it triggers must rebuild them without adding duplicate
        // children.
        EventBus.getDefault().post(new PaySuccessEvent());
        assertEquals("Level：Beginner|Lessons：12|", texts(find(R.id.container_muke_detail_custom_fields)));
        assertEquals("Introduction|Syllabus|Discussion|", texts(find(R.id.stl_training_detail)));
        assertEquals(View.VISIBLE, find(R.id.stl_training_detail).getVisibility());
        // priceHidden is set on the fragment's shared data, and setCourseData is then called
        // directly in mode 2; the current price is expected to disappear.
        data.course.priceHidden = true;
        view.setCourseData(data, 2);
        assertEquals(View.GONE, find(R.id.tv_muke_detail_cur_price).getVisibility());

        // Mode 0 with chargeType 3 hides the price; the detail text is the only tab.
        open(102);
        assertEquals(View.GONE, find(R.id.tv_muke_detail_cur_price).getVisibility());
        assertEquals(View.GONE, find(R.id.tv_muke_detail_ori_price).getVisibility());
        // Course 102 counts learners where course 101 counted views.
        assertEquals("12 learners", text(R.id.tv_muke_detail_read_count));
        assertEquals(View.GONE, find(R.id.stl_training_detail).getVisibility());
        ViewPager pager = find(R.id.pager_muke_detail);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("Details", pager.getAdapter().getPageTitle(0));
    }

    @Test
    public void bottomButtons() {
        open(101);
        // canContactTeacher, teacherState: teacher button, left icon, guideline
        Object[][] cases = {{true, 1, View.VISIBLE, View.GONE, 0.5f}, {true, 0, View.GONE, View.GONE, 0.5f},
                {false, 1, View.GONE, View.VISIBLE, 0.5f}, {false, 0, View.GONE, View.GONE, 0f}};
        // Each row sets canContactTeacher and teacherState, calls updateButtons in mode 0, and
        // checks the three outputs. Only the last row, with neither a contactable teacher nor
        // teacherState 1, moves the guideline from 0.5 to 0.
        for (Object[] c : cases) {
            view.canContactTeacher = (Boolean) c[0];
            data.teacherState = (Integer) c[1];
            view.updateButtons(data, 0);
            assertEquals(c[2], find(R.id.btn_muke_detail_teacher).getVisibility());
            assertEquals(c[3], find(R.id.iv_muke_detail_left).getVisibility());
            // The expected values come out of Object[] as boxed Integer and Float, so assertEquals
            // compares objects. The literals therefore need the matching type: 0.5f as a Float,
            // never an Integer.
            assertEquals(c[4], ((ConstraintLayout.LayoutParams) find(R.id.guide_muke_detail_btn).getLayoutParams()).guidePercent);
        }
        // This label comes from the state the last row left behind: canContactTeacher false and
        // teacherState 0.
        assertEquals("Contact teacher", text(R.id.tv_muke_detail_left));
        view.canContactTeacher = true;
        view.updateButtons(data, 0);
        // With a contactable teacher, the left label follows collectState: Join Classroom while it
        // is 0, Enter Classroom once it is 1.
        assertEquals("Join Classroom", text(R.id.tv_muke_detail_left));
        data.collectState = 1;
        view.updateButtons(data, 0);
        assertEquals("Enter Classroom", text(R.id.tv_muke_detail_left));

        Object[][] modes = {{0, "Start learning", R.drawable.bg_muke_detail_btn_blue}, {1, "Read free", R.drawable.bg_muke_detail_btn_blue},
                {2, "Buy now", R.drawable.bg_muke_detail_btn_orange}};
        // Modes 0 and 1 share the blue background and only mode 2 is orange. getCreatedFromResId
        // checks which drawable resource the background came from, not its colour.
        for (Object[] m : modes) {
            view.updateButtons(data, (Integer) m[0]);
            assertEquals(m[1], text(R.id.btn_muke_detail_right));
            assertEquals(m[2], shadowOf(find(R.id.btn_muke_detail_right).getBackground()).getCreatedFromResId());
        }
        // The loop ended in mode 2, where a non-VIP user is offered the VIP button for a
        // VIP-applicable course.
        assertEquals(View.VISIBLE, find(R.id.btn_muke_detail_vip).getVisibility());
        // The VIP button is hidden when the user is already VIP. It is also hidden when the course
        // is not VIP-applicable. Both cases are checked in mode 2.
        BaseApplication.instance.userInfo.vip = true;
        view.updateButtons(data, 2);
        assertEquals(View.GONE, find(R.id.btn_muke_detail_vip).getVisibility());
        data.course.vipApplicable = false;
        BaseApplication.instance.userInfo.vip = false;
        view.updateButtons(data, 2);
        assertEquals(View.GONE, find(R.id.btn_muke_detail_vip).getVisibility());
    }

    @Test
    public void classroomLine() {
        open(101);
        assertEquals("My class: Spring Class", text(R.id.tv_muke_detail_classroom));
        assertEquals(View.VISIBLE, find(R.id.tv_muke_detail_record).getVisibility());
        ClassroomInfo unnamed = new ClassroomInfo();
        unnamed.name = "";
        // An empty name counts the same as no classroom: both the classroom line and the record
        // link are hidden.
        for (ClassroomInfo info : new ClassroomInfo[]{unnamed, null}) {
            view.setClassroom(info);
            assertEquals(View.GONE, find(R.id.tv_muke_detail_classroom).getVisibility());
            assertEquals(View.GONE, find(R.id.tv_muke_detail_record).getVisibility());
        }
    }

    @Test
    public void titleBarFollowsTheAppBar() {
        open(101);
        // While expanded, only the light return button shows, and the title is fully transparent.
        assertEquals(1f, find(R.id.btn_return_light_muke_detail).getAlpha(), 0f);
        assertEquals(0f, find(R.id.btn_return_dark_muke_detail).getAlpha(), 0f);
        assertEquals(0f, find(R.id.tv_title_muke_detail).getAlpha(), 0f);
        ((AppBarLayout) find(R.id.appbar_muke_detail)).setExpanded(false, false);
        // A short settle lets the collapse reach the title bar before it is checked.
        TestApp.settle(100);
        // The alphas are compared with a delta of 0, so at full collapse the fade must be
        // complete, not partial.
        assertEquals(Color.WHITE, ((ColorDrawable) find(R.id.title_bar_muke_detail).getBackground()).getColor());
        assertEquals(0f, find(R.id.btn_share_light_muke_detail).getAlpha(), 0f);
        assertEquals(1f, find(R.id.btn_share_dark_muke_detail).getAlpha(), 0f);
        assertEquals(1f, find(R.id.tv_title_muke_detail).getAlpha(), 0f);
    }

    @Test
    public void clicks() {
        open(101);
        // The record link opens the classroom's URL and passes the classroom line as the title
        // extra.
        find(R.id.tv_muke_detail_record).performClick();
        Intent record = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("https://books.example.org/class/3", record.getDataString());
        assertEquals("My class: Spring Class", record.getStringExtra(Intent.EXTRA_TITLE));
        find(R.id.btn_share_light_muke_detail).performClick();
        // Share goes through a chooser: the started intent carries the ACTION_SEND intent in
        // EXTRA_INTENT, and its text is the book name followed by the book's URL.
        Intent share = shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Watercolour Basics https://books.example.org/101", share.getStringExtra(Intent.EXTRA_TEXT));
        view.canContactTeacher = true;
        view.updateButtons(data, 0);
        // Closing the teacher prompt hides the teacher button, even though canContactTeacher is
        // still true.
        find(R.id.btn_muke_detail_teacher_close).performClick();
        assertEquals(View.GONE, find(R.id.btn_muke_detail_teacher).getVisibility());
        find(R.id.btn_return_dark_muke_detail).performClick();
        TestApp.settle(50);
        // The dark return button closes the detail; after a short settle no detail fragment is
        // left in the activity.
        assertNull(TestApp.detail(controller));

        // Mode 0 opens the reader, mode 1 the read-only detail.
        open(102);
        for (boolean readOnly : new boolean[]{false, true}) {
            // readAuthority 1 is expected to open the reader and 0 the read-only detail. Both open
            // the book's own URL.
            data.book.readAuthority = readOnly ? 0 : 1;
            find(R.id.btn_muke_detail_right).performClick();
            Intent reader = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals("https://books.example.org/102", reader.getDataString());
            // The default passed to getBooleanExtra is the opposite of the expected value, so a
            // missing extra makes the check fail.
            assertEquals(readOnly, reader.getBooleanExtra(HostActivity.EXTRA_READ_ONLY, !readOnly));
        }
    }
}
