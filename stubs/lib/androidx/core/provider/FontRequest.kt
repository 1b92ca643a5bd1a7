// Stand-in for androidx.core's FontRequest: which provider to ask for which font, and its certificates.
package androidx.core.provider

class FontRequest(
    val providerAuthority: String,
    val providerPackage: String,
    val query: String,
    val certificates: List<List<ByteArray>>
)
