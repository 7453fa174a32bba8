/*
 * Common base type of the goods page fragments, adding nothing to PortalFragment.
 */
package com.hh.welfares;

public class GoodsFragment extends PortalFragment {
}
