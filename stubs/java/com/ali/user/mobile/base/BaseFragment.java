// Stand-in for the ali-user login SDK's base of its screens' fragments.
package com.ali.user.mobile.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
