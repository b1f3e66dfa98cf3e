// Stand-in for FancyShowCaseView (me.toptas.fancyshowcase, not served): the shape marking the
// focused view.
package me.toptas.fancyshowcase;

public enum FocusShape {
    CIRCLE
}
