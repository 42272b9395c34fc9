package typeface

import android.content.Context
import android.graphics.Typeface
import android.provider.FontsContract.Columns.RESULT_CODE_OK
import data.FontInfo

class TypefaceFactory {
    /** The typeface of the first readable font in [fonts], in [style]; null when there is none. */
    fun create(context: Context, fonts: Array<FontInfo>, style: Int): Typeface? =
        fonts.firstOrNull { it.resultCode == RESULT_CODE_OK }?.let { Typeface.create(Typeface.createFromFile(it.source.path), style) }
}

object Typefaces {
    @JvmField val factory = TypefaceFactory()
}
