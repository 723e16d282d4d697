/*
 * Adds no methods to IBaseView, so implementers offer only the base view contract.
 */
package com.renrilia.autocharge.view;

import com.lgm.baseframe.ui.IBaseView;

public interface AppView extends IBaseView {
}
