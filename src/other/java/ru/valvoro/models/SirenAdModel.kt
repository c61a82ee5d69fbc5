package ru.valvoro.models

class SirenAdModel(val data: SirenData) {
    
    /**
     * Создает описание рекламного ролика: список урлов, урл промо-элемента (элемент с типом "promo")
     * и лимит ролика.
     * @param roll Информация по конкретному ролику из конфигурации.
     * @return Описание ролика; если лимит не задан, используется Int.MAX_VALUE.
     */
    private fun createBasicRollDescription(roll: SirenAdRoll?): BasicRollDescription {
        
        // Items with a null URL are dropped rather than kept as nulls.
        val urls = roll?.items?.mapNotNull { it.item } ?: emptyList()
        // Only the first item typed "promo" is used; the promo URL also stays in the URL list.
        val promoUrl = roll?.items?.find {
            it.type == "promo"
        }?.item
        
        val basicRoll = BasicRoll(urls = urls, promoUrl = promoUrl)
        // A missing limiter means unlimited, e.g. no params limiter gives Int.MAX_VALUE.
        val limiter = roll?.params?.limiter ?: Int.MAX_VALUE
        
        return BasicRollDescription(rollData = basicRoll, limit = limiter)
    }
    
    /**
     * Превращает данные о рекламном ролике в структуру прикладной модели (domain model) в зависимости от позиции ролика.
     */
    fun toDomainModel() = DomainAdModel(
        preRoll = createBasicRollDescription(data.config.ad?.preRoll),
        pauseRoll = createBasicRollDescription(data.config.ad?.pauseRoll),
        postRoll = createBasicRollDescription(data.config.ad?.postRoll),
        prePauseRoll = createBasicRollDescription(data.config.ad?.prePauseRoll),
        midRoll = createPointedRollDescription(
            roll = data.config.ad?.midRoll,
            pointedRolls = data.playlist.items.firstOrNull()?.midrolls
        ),
        contentRoll = createPointedRollDescription(
            roll = data.config.ad?.contentRoll,
            pointedRolls = data.playlist.items.firstOrNull()?.contentrolls
        )
    )
    
    /**
     * Создает описание рекламного ролика с точками запуска: для каждой точки строится ролик с урлами
     * и промо-урлом из [roll], временем точки (0.0, если не задано) и плейсхолдерами точки.
     * @param roll Информация по конкретному ролику из конфигурации (урлы, типы и лимит).
     * @param pointedRolls Информация о точках запуска роликов (указывается для мидроллов и контентроллов).
     * @return Описание ролика; если лимит не задан, используется Int.MAX_VALUE.
     */
    private fun createPointedRollDescription(roll: SirenAdRoll?, pointedRolls: SirenPlaylistRoll?): PointedRollDescription {
        
        // One PointedRoll per point, all sharing the same URLs and promo URL from the configured
        // roll; no points gives an empty list.
        val rollData = pointedRolls?.points?.map { sirenPoint ->
            val urls = roll?.items?.mapNotNull { it.item } ?: emptyList()
            val promoUrl = roll?.items?.find { it.type == "promo" }?.item
            // A point without a time falls back to 0.0, the start of content.
            val point = sirenPoint.point ?: 0.0
            // Missing placeholders become an empty map, so consumers never see null.
            val placeholders : Map<String, String> = sirenPoint.placeholders?.map ?: emptyMap()
            
            PointedRoll(urls = urls, promoUrl = promoUrl, point = point, placeholders = placeholders)
            
        } ?: emptyList()
        
        // Same default as basic rolls: no limiter means Int.MAX_VALUE.
        val limiter = roll?.params?.limiter ?: Int.MAX_VALUE
        
        return PointedRollDescription(rollData = rollData, limit = limiter)
        
    }
    
}
