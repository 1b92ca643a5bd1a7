// Stand-in for androidx emoji2 DefaultEmojiCompatConfig's API 28 helper: a package's signers,
// looked up as D.d does (the deprecated GET_SIGNATURES, matching FontsContract).
package androidx.emoji2.text;

public final class c_2 extends D.d {
}
