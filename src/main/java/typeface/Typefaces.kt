package typeface

import android.content.Context
import android.graphics.Typeface
import data.FontInfo

class TypefaceFactory {
    /** The typeface of the first readable font in [fonts], in [style]; null when there is none. */
    fun create(context: Context, fonts: Array<FontInfo>, style: Int): Typeface? =
        fonts.firstOrNull { it.resultCode == 0 }?.let { Typeface.create(Typeface.createFromFile(it.source.path), style) }
}

object Typefaces {
    @JvmField val factory = TypefaceFactory()
}
