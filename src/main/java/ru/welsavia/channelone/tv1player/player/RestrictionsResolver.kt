/*
 * Periodically polls a restrictions repository and switches the player between the main video and
 * a restriction screen, based on the active restriction window and the viewer's country.
 * startObserveRestrictions posts a runnable on a Handler. Each run starts a background fetch,
 * decides an action from the data currently held, tells the listener to start the main video or
 * the restriction, and reschedules itself after refreshPeriod if a repository exists. The
 * background thread writes restrictionData and the handler thread reads it, hence the volatile
 * field.
 */
package ru.welsavia.channelone.tv1player.player

import android.os.Handler
import ru.welsavia.channelone.tv1player.api.model.RestrictionsResult
import ru.welsavia.channelone.tv1player.player.model.GeoInfo
import ru.welsavia.channelone.tv1player.player.model.Restriction
import ru.welsavia.channelone.tv1player.player.model.RestrictionData
import ru.welsavia.channelone.tv1player.player.model.mapper.RestrictionDataMapper
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.RestrictionsRepository

class RestrictionsResolver(
    restrictionsListener: RestrictionsListener,
    private val refreshPeriod: Long,
    private val restrictionsRepository: RestrictionsRepository?,
    private val geoInfo: GeoInfo
) : RestrictionResolverApi {

    private enum class RestrictionAction {
        MAIN_VIDEO, REPLACEMENT
    }

    /**
     * Handler() binds to the Looper of the constructing thread, so every run executes there and
     * that thread must have a Looper.
     */
    private val handler: Handler = Handler()

    @Volatile
    private var restrictionData = RestrictionData.createEmptyRestrictionData()

    private val restrictionsListener: RestrictionsListener = restrictionsListener

    private var isObserving = false

    private val observeRunnable: Runnable = object : Runnable {
        override fun run() {
            // The fetch runs on a new thread and returns at once, so the decision below uses the
            // previous fetch's data. The first run sees empty data and can only switch to the main
            // video.
            fetchRestrictions()

            val restrictionAction: RestrictionsResolver.RestrictionAction =
                resolveAction(restrictionData)

            // switchToMainVideo acts only in RESTRICTION state, and showRestrictionIfStarted only
            // in STARTED state, so other player states are left untouched.
            if (restrictionData.isEmptyRestriction() || restrictionAction != RestrictionsResolver.RestrictionAction.REPLACEMENT) {
                switchToMainVideo()
            } else {
                showRestrictionIfStarted()
            }

            // With no repository the runnable runs once, and restrictionData stays empty.
            if (restrictionsRepository != null) {
                handler.postDelayed(this, refreshPeriod)
            }
        }
    }

    private fun fetchRestrictions() {
        restrictionsRepository?.let {
            Thread {
                val restrictionsResult: RestrictionsResult? = it.restrictionsResult
                restrictionData =
                    RestrictionDataMapper.mapApiResultToRestriction(restrictionsResult)
                Loggi.d(restrictionData.toString())
            }.start()
        }
    }

    private fun resolveAction(restrictionData: RestrictionData): RestrictionsResolver.RestrictionAction {
        val activeRestriction: Restriction? = findActiveRestriction(restrictionData)
        return if (activeRestriction != null) {
            val isEmptyCountryList: Boolean = activeRestriction.allowedCountries.isEmpty() &&
                    activeRestriction.forbiddenCountries.isEmpty()

            val isCountryForbidden: Boolean =
                activeRestriction.forbiddenCountries.contains(geoInfo.country)
            val isCountryAllowed: Boolean =
                activeRestriction.allowedCountries.contains(geoInfo.country)

            // Order matters. A window with broadcastingAllowed false is replaced whatever the
            // country. Otherwise, empty allow and deny lists let everyone through, the deny list
            // wins over the allow list, and a country on neither list is replaced. Example:
            // allowed [A], forbidden empty, viewer country B gives REPLACEMENT.
            when {
                !activeRestriction.broadcastingAllowed ->
                    RestrictionsResolver.RestrictionAction.REPLACEMENT

                isEmptyCountryList ->
                    RestrictionsResolver.RestrictionAction.MAIN_VIDEO

                isCountryForbidden ->
                    RestrictionsResolver.RestrictionAction.REPLACEMENT

                isCountryAllowed ->
                    RestrictionsResolver.RestrictionAction.MAIN_VIDEO

                else ->
                    RestrictionsResolver.RestrictionAction.REPLACEMENT
            }
        } else {
            // No active window means no restriction applies.
            RestrictionsResolver.RestrictionAction.MAIN_VIDEO
        }
    }


    private fun switchToMainVideo() {
        if (restrictionsListener.getPlayerState() == VideoPlayer.State.RESTRICTION) {
            restrictionsListener.startMainVideo()
        }
    }

    override fun startObserveRestrictions() {
        Loggi.w("Try to start restrictions observe.")
        // Stops repeated calls from starting a second runnable chain.
        if (!isObserving) {
            handler.post(observeRunnable)
            isObserving = true
        }
    }

    override fun stopObserveRestrictions() {
        Loggi.w("Try to stop restrictions observe.")
        if (isObserving) {
            // Cancels only the pending run; a fetch thread already started still finishes and
            // overwrites restrictionData.
            handler.removeCallbacks(observeRunnable)
            isObserving = false
        }
    }

    /**
     * No-op; window checks use restrictionData.currentTimestamp instead.
     */
    override fun setStreamTimeStamp(currentTimestamp: Long) {}

    private fun findActiveRestriction(restrictionData: RestrictionData): Restriction? {
        val currentTimestamp = restrictionData.currentTimestamp
        // Both bounds are exclusive, so a timestamp equal to beginTs or endTs is outside the
        // window. If windows overlap, the first match in list order wins.
        return restrictionData.restrictions.firstOrNull { currentTimestamp > it.beginTs && currentTimestamp < it.endTs }
    }

    private fun showRestrictionIfStarted() {
        if (restrictionsListener.getPlayerState() == VideoPlayer.State.STARTED) {
            restrictionsListener.startRestriction()
        }
    }
}
