/*
 * Subclasses OneKeyLogin, supplying the layout id given at construction and a styled AuthUIConfig
 * builder. The success, error, support and view-created hooks are left empty, so those events have
 * no effect here. The back-navigation hook only defers to the base class.
 */
package com.dorrerix.aliauth

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import com.mobile.auth.gatewayauth.AuthUIConfig

class OnkeyLoginDemo(val activity: Activity, private val layoutId: Int) :
    OneKeyLogin(activity) {

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun supportOneKeyLogin() {

    }

    override fun userReturnBack() {
        super.userReturnBack()
    }

    override fun loginSuccess(token: String) {

    }

    override fun onError(s: String) {

    }

    override fun onViewCreated(view: View) {

    }

    override fun AuthUIConfig.Builder.uiConfig(): AuthUIConfig.Builder {
        // Hides the nav bar, logo, slogan and switch-account link, and leaves the privacy checkbox
        // unchecked. It then styles the web page title bar, number field, login button and privacy
        // row. Sizes ending in Dp are in dp, and images are given by names such as login_btn_bg.
        // The protocol gravity is set twice, first to CENTER_VERTICAL and later to START.
        return setStatusBarColor(Color.BLACK)
            .setNavHidden(true)
            .setLogoHidden(true)
            .setSloganHidden(true)
            .setLightColor(false)
            .setSwitchAccHidden(true)
            .setPrivacyState(false)

            .setWebNavColor(Color.WHITE)
            .setWebNavTextColor(Color.parseColor("#333333"))
            .setWebNavTextSizeDp(16)
            .setWebNavReturnImgPath("title_back")

            .setNumberSizeDp(24)
            .setNumFieldOffsetY(370)
            .setNumberColor(Color.parseColor("#FFFFFF"))

            .setLogBtnText("本机号码一键登录")
            .setLogBtnTextColor(Color.WHITE)
            .setLogBtnTextSizeDp(17)
            .setLogBtnHeight(50)
            .setLogBtnMarginLeftAndRight(28)
            .setLogBtnOffsetY_B(42)
            .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            .setLogBtnBackgroundPath("login_btn_bg")
            .setPrivacyOffsetY_B(12)
            .setPrivacyBefore("我已同意")
            .setProtocolGravity(Gravity.CENTER_VERTICAL)
            .setPrivacyTextSize(10)
            .setPrivacyMargin(26)
            .setCheckBoxWidth(12)
            .setCheckBoxHeight(12)
            .setCheckedImgPath("checkbox_on_nor")
            .setUncheckedImgPath("checkbox_off_nor")
            .setProtocolGravity(Gravity.START)
    }
}
