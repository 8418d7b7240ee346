// Stand-in for the phone-number one-key auth SDK: the look of its auth page, kept by name.
package com.mobile.auth.gatewayauth

class AuthUIConfig private constructor(val values: Map<String, Any>) {
    class Builder {
        private val values = mutableMapOf<String, Any>()

        private fun put(name: String, value: Any) = apply { values[name] = value }

        fun setStatusBarColor(value: Int) = put("statusBarColor", value)
        fun setNavHidden(value: Boolean) = put("navHidden", value)
        fun setLogoHidden(value: Boolean) = put("logoHidden", value)
        fun setSloganHidden(value: Boolean) = put("sloganHidden", value)
        fun setLightColor(value: Boolean) = put("lightColor", value)
        fun setSwitchAccHidden(value: Boolean) = put("switchAccHidden", value)
        fun setPrivacyState(value: Boolean) = put("privacyState", value)
        fun setWebNavColor(value: Int) = put("webNavColor", value)
        fun setWebNavTextColor(value: Int) = put("webNavTextColor", value)
        fun setWebNavTextSizeDp(value: Int) = put("webNavTextSizeDp", value)
        fun setWebNavReturnImgPath(value: String) = put("webNavReturnImgPath", value)
        fun setNumberSizeDp(value: Int) = put("numberSizeDp", value)
        fun setNumFieldOffsetY(value: Int) = put("numFieldOffsetY", value)
        fun setNumberColor(value: Int) = put("numberColor", value)
        fun setLogBtnText(value: String) = put("logBtnText", value)
        fun setLogBtnTextColor(value: Int) = put("logBtnTextColor", value)
        fun setLogBtnTextSizeDp(value: Int) = put("logBtnTextSizeDp", value)
        fun setLogBtnHeight(value: Int) = put("logBtnHeight", value)
        fun setLogBtnMarginLeftAndRight(value: Int) = put("logBtnMarginLeftAndRight", value)
        fun setLogBtnOffsetY_B(value: Int) = put("logBtnOffsetY_B", value)
        fun setStatusBarUIFlag(value: Int) = put("statusBarUIFlag", value)
        fun setLogBtnBackgroundPath(value: String) = put("logBtnBackgroundPath", value)
        fun setPrivacyOffsetY_B(value: Int) = put("privacyOffsetY_B", value)
        fun setPrivacyBefore(value: String) = put("privacyBefore", value)
        fun setProtocolGravity(value: Int) = put("protocolGravity", value)
        fun setPrivacyTextSize(value: Int) = put("privacyTextSize", value)
        fun setPrivacyMargin(value: Int) = put("privacyMargin", value)
        fun setCheckBoxWidth(value: Int) = put("checkBoxWidth", value)
        fun setCheckBoxHeight(value: Int) = put("checkBoxHeight", value)
        fun setCheckedImgPath(value: String) = put("checkedImgPath", value)
        fun setUncheckedImgPath(value: String) = put("uncheckedImgPath", value)

        fun create() = AuthUIConfig(values.toMap())
    }
}
