/*
 * Empty support-library Fragment subclass that adds no view, state or behaviour.
 */
package com.hh.welfares;

import android.support.v4.app.Fragment;

public class PortalFragment extends Fragment {
}
