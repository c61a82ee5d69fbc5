/*
 * Holds the session string that Gson reads from key s; it is null when that key is absent.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

class LiveStreamSession(

    @field:SerializedName("s") val session: String? = null

)
