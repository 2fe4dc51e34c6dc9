/*
 * Holds the display settings of one quote card (text, image links, font, background, effect,
 * alignment, color and case) and moves them between screens as a Parcelable. Gson fills the same
 * fields from JSON, using the names given in @SerializedName. Enum fields cross a parcel as their
 * ordinal and are rebuilt by indexing into values(), so the read order in the Parcel constructor
 * must match the write order in writeToParcel.
 */
package com.veldenex.activities.quote_new.params

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

class QuoteParams (
        val title: String?,
        @SerializedName("text")
        var text: String?,
        @SerializedName("imageUrl")
        val imageUrl: String?,
        @SerializedName("thumbnailUrl")
        val thumbnailUrl: String?,
        @SerializedName("fontType")
        val fontType: FontType?,
        @SerializedName("background")
        val background: BackgroundType?,
        @SerializedName("effect")
        val effect: EffectType?,
        @SerializedName("align")
        val align: AlignType?,
        @SerializedName("color")
        var color: Int?,
        @SerializedName("colorText")
        val colorText: String?,
        @SerializedName("allCaps")
        val allCaps: Boolean = false): Parcelable {

    constructor(): this(null, null, null, null, null, null, null, null, null, null)
    constructor(title: String?, text: String?): this(title, text, null, null, null, null, null, null, null, null)
    constructor(title: String?, imageUrl: String?, thumbnailUrl: String?): this(title, null, imageUrl, thumbnailUrl, null, null, null, null, null, null)

    /**
     * Reads nine values in the same order that writeToParcel writes them, and a null read leaves
     * the field null; for example, a stored 2 for align becomes AlignType.values()[2], which is
     * right, while colorText is always passed as null here.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readValue(Int::class.java.classLoader)?.let { FontType.values()[it as Int] },
            source.readValue(Int::class.java.classLoader)?.let { BackgroundType.values()[it as Int] },
            source.readValue(Int::class.java.classLoader)?.let { EffectType.values()[it as Int] },
            source.readValue(Int::class.java.classLoader)?.let { AlignType.values()[it as Int] },
            source.readValue(Int::class.java.classLoader) as Int?,
            null
    )


    @Keep
    enum class BackgroundType {
        none,
        opaque_lines,
        translucent_lines,
        opaque_bound,
        translucent_bound
    }

    @Keep
    enum class EffectType {
        none,
        shadow,
        outline
    }

    @Keep
    enum class AlignType {
        center,
        left,
        right

    }

    /**
     * Each constant carries the asset path of its font file, and reordering the constants changes
     * the ordinals that parcels rely on.
     */
    @Keep
    enum class FontType(val fileName: String) {
        AbrilFatfaceRegular("fonts/AbrilFatface-Regular.ttf"),
        AmaticSCBold("fonts/AmaticSC-Bold.ttf"),
        BiryaniBold("fonts/Biryani-Bold.ttf"),
        OswaldBold("fonts/Oswald-Bold.ttf"),
        BowlbyOneSC("fonts/BowlbyOneSC-Regular.ttf"),
        Calistoga("fonts/Calistoga-Regular.ttf"),
        CourierPrime("fonts/CourierPrime-Regular.ttf"),
        Kalam("fonts/Kalam-Regular.ttf"),
        PatrickHandSC("fonts/PatrickHandSC-Regular.ttf")

    }

    // colorText and allCaps are not parceled
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(title)
        writeString(text)
        writeString(imageUrl)
        writeString(thumbnailUrl)
        writeValue(fontType?.ordinal)
        writeValue(background?.ordinal)
        writeValue(effect?.ordinal)
        writeValue(align?.ordinal)
        writeValue(color)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QuoteParams> = object : Parcelable.Creator<QuoteParams> {
            override fun createFromParcel(source: Parcel): QuoteParams = QuoteParams(source)
            override fun newArray(size: Int): Array<QuoteParams?> = arrayOfNulls(size)
        }
    }
}
