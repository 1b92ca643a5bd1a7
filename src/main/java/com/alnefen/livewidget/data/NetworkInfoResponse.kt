/*
 * Block count and virtual DAA score; either may be absent.
 */
package com.alnefen.livewidget.data

data class NetworkInfoResponse(
    val blockCount: Long?,
    val virtualDaaScore: Long?
)
