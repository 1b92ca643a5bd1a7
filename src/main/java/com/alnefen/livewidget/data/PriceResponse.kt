package com.alnefen.livewidget.data

/**
 * alnefen is nullable, so the nested price may be absent entirely.
 */
data class PriceResponse(
    val alnefen: PriceData?
)
