package common

import com.squareup.moshi.Moshi

/** The app's one Moshi; it finds each entity's generated <Name>JsonAdapter by itself. */
object MoshiHolder {
    val moshi: Moshi = Moshi.Builder().build()
}
