/*
 * Draws a rounded, filled button with bold white 15sp text that truncates with an ellipsis at the
 * end and a fixed 40dp height. All styling is set once in setupStyle from init, and XML attributes
 * are not read for styling. setTypeface(Int) lets callers change the style after construction.
 */
package vn.garritia.sdk.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity

import androidx.appcompat.widget.AppCompatButton

import vn.garritia.sdk.R
import vn.garritia.sdk.utils.ViewUtils

class CustomGreyButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    init {
        setupStyle()
    }

    private fun setupStyle() {
        val bg = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 12 * resources.displayMetrics.density
            // parseColor accepts an 8-digit hex string, in which the first two digits give alpha.
            setColor(Color.parseColor("#668F9298"))
        }
        background = bg
        setTextColor(Color.WHITE)
        // The single-argument setTextSize takes sp, so the size follows the user's font scale.
        setTextSize(15f)
        setTypeface(Typeface.create(typeface, Typeface.BOLD))
        ellipsize = TextUtils.TruncateAt.END
        isAllCaps = false
        setPadding(ViewUtils.dpToPx(12), 0, ViewUtils.dpToPx(12), 0)
        gravity = Gravity.CENTER
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = ViewUtils.dpToPx(40)
        // The EXACTLY spec overrides the parent's height constraint, so this button is always this
        // tall.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }

    fun setTypeface(type: Int) {
        // The new style is built on the current typeface, so the family is kept. Passing
        // Typeface.NORMAL, for example, drops the bold that setupStyle set.
        setTypeface(Typeface.create(typeface, type))
    }
}
