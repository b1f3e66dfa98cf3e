/*
 * Hosts DirectStudioFragment under a back toolbar; start picks the screen class through
 * tabletScreenClass and passes no extras.
 */
package com.jalmelia.libs.appy.activity.common

import android.content.Context
import android.os.Bundle
import com.jalmelia.libs.appy.R
import com.jalmelia.libs.appy.activity.base.AbsActivity
import com.jalmelia.libs.appy.activity.tablet.DirectStudioActivityTablet
import com.jalmelia.libs.appy.activity.tablet.landscape.DirectStudioActivityTabletLand
import com.jalmelia.libs.appy.fragment.DirectStudioFragment

/**
 * The message form to the live studio; the fragment finishes the screen once the message is sent.
 */
abstract class AbsDirectStudioActivity : AbsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_host)
        setUpBackToolbar()
        // The fragment is created only on the first creation; a restored one is kept along with
        // its state.
        showFragmentIfNone { DirectStudioFragment.newInstance() }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(context.screenIntent(
                context.tabletScreenClass(DirectStudioActivityTablet::class.java, DirectStudioActivityTabletLand::class.java)))
        }
    }
}
