/*
 * A Fragment subclass that adds no members of its own.
 */
package com.ixvitra.edu.baselib.base;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
