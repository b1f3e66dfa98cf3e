package com.jalmelia.libs.appy.listener

// Delegate the on backPressed method
interface OnBackPressedListener {
    // Return if the back press behavior is overridden
    fun onBackPressed(): Boolean
}
