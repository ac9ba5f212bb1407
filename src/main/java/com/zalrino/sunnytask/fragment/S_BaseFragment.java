/*
 * Empty support-library Fragment subclass that the other fragments shown here extend.
 */
package com.zalrino.sunnytask.fragment;

import android.support.v4.app.Fragment;

public class S_BaseFragment extends Fragment {

}
