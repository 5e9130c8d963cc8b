/*
 * Abstract detail fragment that adds nothing to BookDetailBaseFragment.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.fragment.detail.BookDetailBaseFragment;

public abstract class ListDetailFragment extends BookDetailBaseFragment {
}
