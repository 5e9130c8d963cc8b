/*
 * Abstract subtype of ListDetailFragment that adds nothing.
 */
package com.bravano.vvportal.fragment;

public abstract class SpecialDetailFragment extends ListDetailFragment {
}
