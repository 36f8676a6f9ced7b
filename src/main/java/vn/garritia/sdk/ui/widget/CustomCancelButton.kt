/*
 * Draws a rounded button with a thin outline, optional start and end icons and a fixed 40dp
 * height. When the view comes from XML, init reads attributes from the CustomGreenButton styleable
 * into the fields, then setupStyle builds the background and text style from them, then
 * updateIcons tints, sizes and attaches the icons. The fields are the shared state. The public
 * setters change one field and then update either the existing background drawable or the icons,
 * without rebuilding the whole view.
 */
package vn.garritia.sdk.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity

import androidx.appcompat.widget.AppCompatButton
import androidx.core.graphics.drawable.DrawableCompat

import vn.garritia.sdk.R
import vn.garritia.sdk.utils.ViewUtils

class CustomCancelButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    /**
     * Without a buttonColor attribute this stays 0. As an ARGB int that is fully transparent, so
     * only the stroke and the text show.
     */
    private var buttonColor: Int = 0
    private var prefixIcon: Drawable? = null
    private var suffixIcon: Drawable? = null
    private var iconTint: Int = Color.BLACK
    /**
     * Kept in dp and converted to pixels each time updateIcons or a setter uses it.
     */
    private var iconSizeDp: Float = 24f
    private var cornerRadiusDp: Float = 12f
    private var btnTextColor : Int = Color.WHITE

    init {
        attrs?.let { applyAttributes(it) }
        setupStyle()
        updateIcons()
    }

    private fun applyAttributes(attrs: AttributeSet) {
        // The styleable used here is CustomGreenButton, so XML attributes for this view must use
        // that styleable's names.
        val a = context.obtainStyledAttributes(attrs, R.styleable.CustomGreenButton)
        val textSize = a.getDimension(R.styleable.CustomGreenButton_textSize, this.textSize)
        // getDimension returns pixels, but setTextSize(Float) expects sp, so the value is divided
        // by scaledDensity. For example, 30px at scaledDensity 2 becomes 15sp. With no attribute,
        // the current size makes the round trip unchanged.
        this.setTextSize(textSize / resources.displayMetrics.scaledDensity)

        btnTextColor = a.getColor(R.styleable.CustomGreenButton_textColor, btnTextColor)
        this.setTextColor(btnTextColor)

        buttonColor = a.getColor(R.styleable.CustomGreenButton_buttonColor, buttonColor)
        // Wrapping and mutating gives each icon its own state, so the tint set later does not leak
        // into other users of the same resource.
        prefixIcon = a.getDrawable(R.styleable.CustomGreenButton_prefixIcon)?.let { DrawableCompat.wrap(it).mutate() }
        suffixIcon = a.getDrawable(R.styleable.CustomGreenButton_suffixIcon)?.let { DrawableCompat.wrap(it).mutate() }
        iconTint = a.getColor(R.styleable.CustomGreenButton_iconTint, iconTint)
        // The value read, and the dp default turned into pixels, is divided by density here and
        // multiplied back in updateIcons.
        iconSizeDp = a.getDimension(R.styleable.CustomGreenButton_iconSize, iconSizeDp * resources.displayMetrics.density) / resources.displayMetrics.density
        cornerRadiusDp = a.getDimension(R.styleable.CustomGreenButton_cornerRadius, cornerRadiusDp * resources.displayMetrics.density) / resources.displayMetrics.density

        // Recycled only after the last read, because the typed array may not be used afterwards.
        a.recycle()
    }

    private fun setupStyle() {
        background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = cornerRadiusDp * resources.displayMetrics.density
            setColor(buttonColor)
            // The stroke width truncates density to an Int. At density 2.75 it is 2px, and at
            // density 1.5 it is 1px.
            setStroke(1 * resources.displayMetrics.density.toInt(), Color.parseColor("#4B4C4E"))
        }

        // Text
        setTextColor(btnTextColor)
        // Bold is derived from the current typeface, so a family set by the style or XML is kept.
        setTypeface(Typeface.create(typeface, Typeface.BOLD))
        isAllCaps = false
        setPadding(ViewUtils.dpToPx(12), 0, ViewUtils.dpToPx(12), 0)
        gravity = Gravity.CENTER
    }

    private fun updateIcons() {
        val iconSizePx = (iconSizeDp * resources.displayMetrics.density).toInt()
        prefixIcon?.let {
            DrawableCompat.setTint(it, iconTint)
            // The bounds must be set first, because setCompoundDrawablesRelative uses each
            // drawable's existing bounds. For example, 24dp at density 2.625 gives 63px after
            // toInt.
            it.setBounds(0, 0, iconSizePx, iconSizePx)
        }
        suffixIcon?.let {
            DrawableCompat.setTint(it, iconTint)
            it.setBounds(0, 0, iconSizePx, iconSizePx)
        }
        setCompoundDrawablesRelative(prefixIcon, null, suffixIcon, null)
        compoundDrawablePadding = (8 * resources.displayMetrics.density).toInt()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = ViewUtils.dpToPx(40)
        // The EXACTLY spec replaces whatever height the parent allowed, so layout_height has no
        // effect.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }

    // Public runtime setters
    fun setButtonColor(color: Int) {
        // The colour reaches the screen only while the background is still the GradientDrawable
        // from setupStyle, and setupStyle runs only from init.
        buttonColor = color
        (background as? GradientDrawable)?.setColor(color)
    }

    fun setCornerRadius(dp: Float) {
        cornerRadiusDp = dp
        (background as? GradientDrawable)?.cornerRadius = dp * resources.displayMetrics.density
    }

    /**
     * Re-running updateIcons applies the new size to both icons and attaches them again.
     */
    fun setIconSize(dp: Float) {
        iconSizeDp = dp
        updateIcons()
    }

    fun setIconTint(color: Int) {
        iconTint = color
        updateIcons()
    }

    /**
     * The colour is stored in the field as well as applied to the text.
     */
    fun setTextColorRuntime(color: Int) {
        btnTextColor = color
        setTextColor(btnTextColor)
    }
}
