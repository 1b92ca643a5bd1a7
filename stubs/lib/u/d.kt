// Stand-in for androidx FontRequest: which provider to ask for which font, and its certificates.
package u

class d(
    val providerAuthority: String,
    val providerPackage: String,
    val query: String,
    val certificates: List<List<ByteArray>>
)
