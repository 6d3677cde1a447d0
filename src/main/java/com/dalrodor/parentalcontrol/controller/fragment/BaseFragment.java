package com.dalrodor.parentalcontrol.controller.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments; the hosting activity shows their snack bars.
 */
public class BaseFragment extends Fragment {

    public interface BaseFragmentListener {
        void showSnackBarFromFragment(String message, boolean success);
    }
}
