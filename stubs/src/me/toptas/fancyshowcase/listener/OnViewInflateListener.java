// Stand-in for FancyShowCaseView (me.toptas.fancyshowcase, not served): called with the custom
// view once it is inflated into the overlay.
package me.toptas.fancyshowcase.listener;

import android.view.View;

public interface OnViewInflateListener {
    void onViewInflated(View view);
}
