/*
 * Generic holder that takes the object under "sdk_config" as config, or null.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

class Config<T> {
    @SerializedName("sdk_config")
    var config: T? = null
}
