/*
 * Converts an API RestrictionsResult into RestrictionData, turning second timestamps into
 * milliseconds and null fields into defaults. A null result gives no restrictions and
 * ILLEGAL_TIMESTAMP, which is exactly what isEmptyRestriction tests. A null entry in the list
 * becomes an empty Restriction instead of being skipped.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.api.model.RestrictionApiModel
import ru.welsavia.channelone.tv1player.api.model.RestrictionsResult
import ru.welsavia.channelone.tv1player.player.model.Restriction
import ru.welsavia.channelone.tv1player.player.model.RestrictionData

object RestrictionDataMapper {

    @JvmStatic
    fun mapApiResultToRestriction(restrictionApiResult: RestrictionsResult?): RestrictionData {
        // The timestamp is scaled by 1000 before toLong, so 1700 seconds becomes 1700000
        // milliseconds.
        return RestrictionData(restrictions = mapResultToRestrictions(apiResultRestrictions = restrictionApiResult),
            currentTimestamp =
            restrictionApiResult?.let {
                // * 1000 because we need to convert seconds to milliseconds
                (restrictionApiResult.currentTs * 1000).toLong()
            } ?: RestrictionData.ILLEGAL_TIMESTAMP
        )
    }

    private fun mapResultToRestrictions(apiResultRestrictions: RestrictionsResult?): List<Restriction> {
        val restrictionList = ArrayList<Restriction>()
        apiResultRestrictions?.restrictionApiModels?.forEach { restrictionApiModel ->
            restrictionList.add(mapModelToRestriction(restrictionApiModel = restrictionApiModel))
        }
        return restrictionList
    }

    private fun mapModelToRestriction(restrictionApiModel: RestrictionApiModel?): Restriction {
        return restrictionApiModel?.let { apiModel ->
            Restriction(beginTs = apiModel.beginTs?.let { ts -> // * 1000 because we need to convert seconds to milliseconds
                (ts * 1000).toLong()
            } ?: RestrictionData.ILLEGAL_TIMESTAMP,
                endTs = apiModel.endTs?.let { ts ->
                    (ts * 1000).toLong()
                } ?: RestrictionData.ILLEGAL_TIMESTAMP,
                allowedCountries = copyNonNullStrings(apiModel.allowedCountries),
                allowedGeo = copyNonNullStrings(apiModel.allowedGeo),
                forbiddenCountries = copyNonNullStrings(apiModel.forbiddenCountries),
                forbiddenGeo = copyNonNullStrings(apiModel.forbiddenGeo),
                broadcastingAllowed = apiModel.broadcastingAllowed ?: false
            )
        } ?: Restriction.createEmptyRestriction()
    }

    /**
     * Builds a new list that keeps the order of non-null entries, so ["a", null, "b"] gives ["a",
     * "b"]. A null input list gives an empty list.
     */
    private fun copyNonNullStrings(apiModelGeo: List<String?>?): List<String> {
        val geoList = ArrayList<String>()
        apiModelGeo?.forEach {
            it?.let {
                geoList.add(it)
            }
        }
        return geoList
    }
}
