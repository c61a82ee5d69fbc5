package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * Wraps a JSON-RPC style response whose type argument sets the payload type.
 */
class JsonRpcResult<T> {
    /**
     * Stays null when the response has no "result" key.
     */
    @SerializedName("result")
    var result: T? = null
}
