package vn.garritia.sdk.utils

import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * Tiện ích format và chuyển đổi tiền tệ
 */
object CurrencyUtils {

    /**
     * Lấy ký hiệu tiền tệ (VD: $, ¥, ₩) từ mã ISO (USD, JPY, KRW)
     */
    fun getSymbol(currencyCode: String, locale: Locale = Locale.US): String {
        return try {
            // An unknown code makes getInstance throw, so the code itself is returned.
            Currency.getInstance(currencyCode).getSymbol(locale)
        } catch (e: Exception) {
            currencyCode // fallback nếu không hợp lệ
        }
    }

    /**
     * Format số tiền cho đúng chuẩn locale + ký hiệu tiền tệ
     *
     * @param amount Số tiền (Double)
     * @param currencyCode Mã tiền tệ ISO (ví dụ "USD")
     * @param locale Ngôn ngữ/định dạng (mặc định là US)
     */
    fun formatAmount(
        amount: Double,
        currencyCode: String,
        locale: Locale = Locale.US
    ): String {
        return try {
            val currency = Currency.getInstance(currencyCode)
            val nf = NumberFormat.getNumberInstance(locale).apply {
                maximumFractionDigits = 2
                // Whole amounts drop decimals and others show two. With the US locale, 5.0 → "$5"
                // and 5.5 → "$5.50".
                minimumFractionDigits = if (amount % 1 == 0.0) 0 else 2
            }
            val numberPart = nf.format(amount)

            // Ghép symbol + số
            val symbol = currency.getSymbol(locale)
            "$symbol$numberPart"
        } catch (e: Exception) {
            "$currencyCode $amount"
        }
    }

    /**
     * Lấy tên hiển thị của tiền tệ (VD: US Dollar)
     */
    fun getDisplayName(currencyCode: String, locale: Locale = Locale.US): String {
        return try {
            Currency.getInstance(currencyCode).getDisplayName(locale)
        } catch (e: Exception) {
            currencyCode
        }
    }
}
