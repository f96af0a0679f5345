package com.bravadex.tmreader.ui.fragment;

import com.bravadex.tmreader.ui.state.ActivityState;

/**
 * A page fragment of the app: an {@link ActivityState} (base of ActionBarFragment).
 */
public abstract class BaseFragment extends ActivityState {
}
