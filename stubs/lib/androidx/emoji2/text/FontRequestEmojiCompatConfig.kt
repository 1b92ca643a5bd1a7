// Stand-in for androidx emoji2 FontRequestEmojiCompatConfig: an emoji config whose metadata
// comes from a font provider through its loader.
package androidx.emoji2.text

class FontRequestEmojiCompatConfig(val loader: FontRequestMetadataLoader)
