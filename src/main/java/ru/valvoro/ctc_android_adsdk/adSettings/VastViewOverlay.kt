package ru.valvoro.ctc_android_adsdk.adSettings

import android.view.View

/**
 * The controls drawn over a playing video ad. The setters only change how the controls look;
 * button presses are reported through the listener passed to setActionListener.
 */
interface VastViewOverlay {
    /**
     * The on-screen view provided by the overlay
     *
     * Представление для отображения элементов управления на экране
     */
    val view: View

    /**
     * Adjusts the ad-specific title text on the control elements.
     *
     * Устанавливает заголовок ссылки для рекламодателя.
     */
    fun adTitleText(titleText: String?)

    /**
     * Adjusts the ad-specific link text on the control elements.
     *
     * Устанавливает текст ссылки для рекламодателя.
     */
    fun adLinkText(linkText: String?)

    /**
     * Adjust the visibility of the loading indicator.
     *
     * Управляет видимостью индикатора загрузки
     */
    fun isLoading(isLoading: Boolean)

    /**
     * Adjust the appearance of video play / pause button.
     *
     * Управляет видом кнопки паузы / продолжения проигрывания
     */
    fun isPlaying(isPlaying: Boolean)

    /**
     * Adjust the available state of other control elements.
     *
     * Управляет доступностью остальных кнопок рекламного окна.
     */
    fun isInteractive(isInteractive: Boolean)

    /**
     * Make the goto ad button to be rendered without "disabled" condition.
     */
    fun canGoto(canGoto: Boolean)

    /**
     * Make the close ad button to be rendered without "disabled" condition.
     */
    fun canClose(canClose: Boolean)

    /**
     * Configure skip availability indicator.
     */
    fun canSkip(canSkip: Boolean)

    /**
     * Updates counters
     *
     * Обновляет счетчики
     */
    fun updateCounter(current: Double, total: Double)

    /**
     * Listener of events, to be set.
     */
    fun setActionListener(listener: VastViewOverlayListener?)
}
