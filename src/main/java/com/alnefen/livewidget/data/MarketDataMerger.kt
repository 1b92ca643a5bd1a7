/*
 * Folds one optional quote and an optional history list into the cached MarketData for the
 * selected currency, returning a new copy. Quotes that fail validation are ignored, so stored
 * values survive when a fetch fails or returns nothing usable.
 */
package com.alnefen.livewidget.data

internal object MarketDataMerger {
    fun merge(
        current: MarketData?,
        selectedCurrency: String,
        quote: MarketQuote?,
        freshHistory: List<PricePoint>?,
        nowMillis: Long
    ): MarketData {
        // A currency switch discards the cached values, so prices from another currency never
        // carry over.
        val base = if (current == null || current.currency != selectedCurrency) {
            MarketData(currency = selectedCurrency)
        } else {
            current
        }
        // Quotes stamped more than five minutes in the future are rejected.
        val validQuote = quote?.takeIf { candidate ->
            candidate.currency == selectedCurrency &&
                candidate.price.isFinite() &&
                candidate.price > 0.0 &&
                candidate.timestamp > 0L &&
                candidate.timestamp >= base.timestamp &&
                candidate.timestamp <= nowMillis + 300_000L
        }
        // A change below -100% is impossible for a price, so it is dropped while the price itself
        // still applies.
        val validChange = validQuote?.change24h?.takeIf { change ->
            change.isFinite() && change >= -100.0
        }
        return base.copy(
            price = validQuote?.price ?: base.price,
            change24h = if (validQuote != null) validChange else base.change24h,
            timestamp = validQuote?.timestamp ?: base.timestamp,
            changeTimestamp = when {
                validQuote != null && validChange != null -> validQuote.timestamp
                // A valid quote without a usable change clears the old change and zeroes its
                // timestamp instead of keeping it.
                validQuote != null -> 0L
                else -> base.changeTimestamp
            },
            source = validQuote?.source ?: base.source,
            history = freshHistory ?: base.history,
            historyTimestamp = if (freshHistory != null) nowMillis else base.historyTimestamp
        )
    }
}
