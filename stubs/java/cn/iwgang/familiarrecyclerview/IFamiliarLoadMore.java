// Stand-in for IFamiliarLoadMore of the FamiliarRecyclerView library: the view shown at the bottom of
// a FamiliarRefreshRecyclerView while more rows load.
package cn.iwgang.familiarrecyclerview;

import android.view.View;

public interface IFamiliarLoadMore {
    void showLoading();

    void showNormal();

    boolean isLoading();

    View getView();
}
