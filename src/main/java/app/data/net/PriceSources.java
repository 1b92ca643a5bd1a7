/*
 * When the class is initialized, its static block passes two endpoint strings to
 * CollectionUtils.listOf.
 */
package app.data.net;

import app.util.collections.CollectionUtils;

public final class PriceSources implements Marker {

    static {
        CollectionUtils.listOf(new String[]{
                "https://api.kucoin.com/api/v1/market/orderbook/level1?symbol=KAS-USDT",
                "https://api.gateio.ws/api/v4/spot/tickers?currency_pair=KAS_USDT"
        });
    }
}
