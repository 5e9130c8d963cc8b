/*
 * Headless fragment holding the loaded course detail in a plain field. The detail is never written
 * to saved state, so it is lost if the process dies.
 */
package com.bravano.vvportal.fragment.holder;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bravano.vvportal.model.CourseDetailData;

/** Retained across recreation, so the loaded detail survives it. */
public class DataHolderFragment extends Fragment {
    private CourseDetailData detailData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retention must be requested here, before the first recreation, for the same instance and
        // its field to carry over.
        setRetainInstance(true);
    }

    public CourseDetailData getDetailData() {
        return detailData;
    }

    public void setDetailData(CourseDetailData detailData) {
        this.detailData = detailData;
    }
}
