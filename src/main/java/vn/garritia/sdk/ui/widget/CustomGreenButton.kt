/*
 * Draws a rounded, filled button that is green by default, with optional start and end icons and a
 * fixed 40dp height. On inflation, applyAttributes copies the CustomGreenButton styleable values
 * into the fields. setupStyle then turns them into a GradientDrawable background and bold, centred
 * text. updateIcons tints, sizes and attaches the icons. The runtime setters write one field and
 * then either patch the background drawable in place or re-run updateIcons. CustomResendView uses
 * this class for its continue button.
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
import androidx.core.graphics.toColorInt

import vn.garritia.sdk.R

class CustomGreenButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {
    private var prefixIcon: Drawable? = null
    private var suffixIcon: Drawable? = null
    private var iconTint: Int = Color.BLACK
    private var iconSizeDp: Float = 24f
    private var cornerRadiusDp: Float = 12f
    private var btnTextColor : Int = Color.WHITE
    /**
     * This is the fill used when XML gives no buttonColor. toColorInt parses the hex string once,
     * when the view is created.
     */
    private var buttonColor: Int = "#0C8D0E".toColorInt()

    init {
        attrs?.let {
            applyAttributes(it)
        }
        // setupStyle must run after applyAttributes, because it reads the colour and corner radius
        // that the attributes may have replaced.
        setupStyle()
        updateIcons()
    }


    private fun applyAttributes(attrs: AttributeSet) {
        context.obtainStyledAttributes(attrs, R.styleable.CustomGreenButton).apply {
            btnTextColor = getColor(R.styleable.CustomGreenButton_textColor, btnTextColor)
            // Applied at once and again in setupStyle, so the stored field and the text stay in
            // step.
            setTextColor(btnTextColor)

            buttonColor = getColor(R.styleable.CustomGreenButton_buttonColor, buttonColor)

            // wrap plus mutate detaches each icon's state, so tinting here does not recolour the
            // same drawable elsewhere.
            prefixIcon = getDrawable(R.styleable.CustomGreenButton_prefixIcon)?.let { DrawableCompat.wrap(it).mutate() }
            suffixIcon = getDrawable(R.styleable.CustomGreenButton_suffixIcon)?.let { DrawableCompat.wrap(it).mutate() }

            iconTint = getColor(R.styleable.CustomGreenButton_iconTint, iconTint)
            // The value read, and the dp default turned into pixels, is divided by density here and
            // multiplied back in updateIcons.
            iconSizeDp = getDimension(R.styleable.CustomGreenButton_iconSize, iconSizeDp * resources.displayMetrics.density) / resources.displayMetrics.density
            // Dimensions come back in pixels and are stored in dp. For example, a 16dp attribute
            // at density 3 reads as 48px and is stored as 16. With no attribute, the default 12 ×
            // 3 = 36px also comes back as 12.
            cornerRadiusDp = getDimension(R.styleable.CustomGreenButton_cornerRadius, cornerRadiusDp * resources.displayMetrics.density) / resources.displayMetrics.density

            recycle()
        }
    }

    private fun setupStyle() {
        val bg = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // Converted back to pixels because GradientDrawable takes its radius in pixels. For
            // example, 12dp at density 3 gives 36px.
            cornerRadius = cornerRadiusDp * resources.displayMetrics.density
            setColor(buttonColor)
        }
        background = bg
        setTextColor(btnTextColor)
        setTypeface(Typeface.create(typeface, Typeface.BOLD))
        isAllCaps = false
        gravity = Gravity.CENTER
        val paddingHorizontal = (12 * resources.displayMetrics.density).toInt()
        // Only horizontal padding is set, and vertical centring comes from gravity within the
        // fixed height. 12dp at density 2.5 gives 30px.
        setPadding(paddingHorizontal, 0, paddingHorizontal, 0)
    }

    private fun updateIcons() {
        val iconSizePx = (iconSizeDp * resources.displayMetrics.density).toInt()
        prefixIcon?.let {
            DrawableCompat.setTint(it, iconTint)
            // Bounds must be set before attaching, because setCompoundDrawablesRelative keeps the
            // drawables' own bounds. 24dp at density 2.625 gives 63px.
            it.setBounds(0, 0, iconSizePx, iconSizePx)
        }

        suffixIcon?.let {
            DrawableCompat.setTint(it, iconTint)
            it.setBounds(0, 0, iconSizePx, iconSizePx)
        }

        // The relative variant puts prefixIcon at the start and suffixIcon at the end, so their
        // sides swap under right-to-left layout.
        setCompoundDrawablesRelative(prefixIcon, null, suffixIcon, null)
        val compoundPadding = (8 * resources.displayMetrics.density).toInt()
        compoundDrawablePadding = compoundPadding
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's height spec is ignored, and the button is always measured at 40dp. At
        // density 2.75 that is 110px.
        val heightPx = (40 * resources.displayMetrics.density).toInt()
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightPx, MeasureSpec.EXACTLY))
    }

    fun setButtonColor(color: Int) {
        // If the background has been replaced by something other than a GradientDrawable, only the
        // field changes.
        buttonColor = color
        (background as? GradientDrawable)?.setColor(color)
    }

    fun setCornerRadius(dp: Float) {
        cornerRadiusDp = dp
        (background as? GradientDrawable)?.cornerRadius = dp * resources.displayMetrics.density
    }

    fun setIconSize(dp: Float) {
        iconSizeDp = dp
        // One call re-tints, re-sizes and re-attaches both icons.
        updateIcons()
    }

    fun setIconTint(color: Int) {
        iconTint = color
        updateIcons()
    }

    fun setTextColorRuntime(color: Int) {
        btnTextColor = color
        setTextColor(btnTextColor)
    }
}
