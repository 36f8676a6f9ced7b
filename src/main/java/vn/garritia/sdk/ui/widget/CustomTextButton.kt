package vn.garritia.sdk.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import vn.garritia.sdk.utils.ViewUtils

/**
 * CustomTextButton
 *
 * Nút bấm giao diện dạng text nền bo tròn.
 *
 * Có thể cấu hình:
 * - Khoảng cách padding
 * - Màu chữ
 * - Kích thước chữ
 */
class CustomTextButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val textView: TextView

    init {
        // Tạo nền bo tròn
        val background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // The radius is in pixels, so 12dp is scaled by screen density. For example, 12 × 2.0
            // gives 24px on a density-2 screen.
            cornerRadius = 12 * resources.displayMetrics.density // 12dp
            setColor(Color.parseColor("#668F9298"))
        }
        setBackground(background)

        // Padding ngang/dọc 12dp
        val dp12 = ViewUtils.dpToPx(12)
        // The same inset applies on all four sides. setPaddingDp later replaces it.
        setPadding(dp12, dp12, dp12, dp12)

        setClipToPadding(false)

        // TextView bên trong
        textView = TextView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            // This setter treats the value as sp, so setTextSize uses the same unit as this
            // default.
            textSize = 14f
            setTypeface(Typeface.create(typeface, Typeface.NORMAL))
            // The text stays on one line and overflow ends in an ellipsis, so long text never
            // makes the button taller.
            isSingleLine = true
            ellipsize = TextUtils.TruncateAt.END

        }

        addView(textView)
    }

    /**
     * Gán hành động khi người dùng bấm vào nút
     */
    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
    }

    /**
     * Đặt khoảng cách padding đồng đều
     * @param paddingDp số dp muốn áp dụng
     */
    fun setPaddingDp(paddingDp: Int) {
        val px = ViewUtils.dpToPx(paddingDp)
        // This overwrites all four sides, including the default 12dp.
        setPadding(px, px, px, px)
    }

    /**
     * Đặt nội dung chữ trong nút
     */
    fun setText(text: String) {
        textView.text = text
    }

    /**
     * Đặt màu chữ
     */
    fun setTextColor(color: Int) {
        textView.setTextColor(color)
    }

    /**
     * Đặt kích thước chữ (theo sp)
     */
    fun setTextSize(sizeSp: Float) {
        textView.textSize = sizeSp
    }
}
