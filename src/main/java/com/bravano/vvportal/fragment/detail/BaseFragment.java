/*
 * Base fragment that passes the attaching context to subclasses through onAttachContext. It keeps
 * the fragment registered on the default EventBus from onCreate to onDestroy.
 */
package com.bravano.vvportal.fragment.detail;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachContext(context);
    }

    protected abstract void onAttachContext(Context context);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws when a class has no @Subscribe methods, so every concrete subclass needs
        // at least one.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super, so no event reaches a fragment that is being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
