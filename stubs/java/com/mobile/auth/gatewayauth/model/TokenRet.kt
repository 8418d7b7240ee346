// Stand-in for the phone-number one-key auth SDK: the JSON result its listeners get.
package com.mobile.auth.gatewayauth.model

import org.json.JSONObject

class TokenRet(val code: String = "", val msg: String = "", val token: String = "") {
    fun toJson(): String = JSONObject().put("code", code).put("msg", msg).put("token", token).toString()

    companion object {
        @JvmStatic
        fun fromJson(json: String) = JSONObject(json).let {
            TokenRet(it.optString("code"), it.optString("msg"), it.optString("token"))
        }
    }
}
