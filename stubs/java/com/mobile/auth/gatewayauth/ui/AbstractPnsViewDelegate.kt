// Stand-in for the phone-number one-key auth SDK: called when its custom layout is shown.
package com.mobile.auth.gatewayauth.ui

import android.view.View

abstract class AbstractPnsViewDelegate {
    abstract fun onViewCreated(view: View)
}
