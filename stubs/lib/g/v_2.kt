// Stand-in for androidx ResourcesCompat.FontCallback under its short name: the font listener.
package g

typealias v_2 = ui.FontLoadListener
