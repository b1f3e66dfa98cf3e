// Stand-in for the Smart AdServer SDK (com.smartadserver, not served): a served ad (none is served).
package com.smartadserver.android.library.model;

public class SASAdElement {
}
