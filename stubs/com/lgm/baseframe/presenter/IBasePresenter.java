// Stand-in for the com.lgm.baseframe library's IBasePresenter: a presenter bound to its view.
package com.lgm.baseframe.presenter;

import com.lgm.baseframe.ui.IBaseView;

public interface IBasePresenter<V extends IBaseView> {

    V getView();
}
