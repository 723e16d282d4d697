/*
 * Adds nothing to IBaseView; implementers expose only the base view contract.
 */
package com.renrilia.autocharge.view;

import com.lgm.baseframe.ui.IBaseView;

public interface SimpleView extends IBaseView {
}
