/*
 * Shows a full-area loading overlay with a spinner and an optional caption, then either hides it
 * or turns it into an error panel with a retry button. A startLoading call resets every child's
 * visibility and colours for the chosen style, and stores the style and handler. completeWithError
 * later swaps the spinner for the error texts. The retry button replays the stored loading call
 * before it invokes the stored handler, so the handler runs with the overlay already back in its
 * loading state.
 */
package no.fennerel.ocmc.common

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible

class LoadingView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    /**
     * Read once from the LoadingView styleable attributes; it decides how the WHITE style colours
     * the retry button.
     */
    private val useAppCompat: Boolean
    /**
     * The last style and handler passed to startLoading, kept so the retry button can replay them.
     */
    private var style: ErrorViewStyle = ErrorViewStyle.RED
    private var tryAgainHandler: (() -> Unit)? = null
    /**
     * Set only by the text overload and never cleared, so a retry after a later text-less call
     * still shows the earlier caption.
     */
    private var loadingText: String? = null

    init {
        inflate(context, R.layout.loading_view, this)
        // Hidden until a startLoading call makes it visible.
        isVisible = false
        findViewById<Button>(R.id.tryAgainButton).setOnClickListener {
            // Replays the last loading state first, which hides the error views, so the handler
            // can then call completeWithError or complete. The replay passes no delay, so the
            // spinner shows at once.
            loadingText?.let {text ->
                startLoading(text, style, tryAgainHandler)
            } ?: run {
                startLoading(style, tryAgainHandler)
            }
            tryAgainHandler?.invoke()
        }

        val styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.LoadingView)
        // Defaults to false when the attribute is absent.
        useAppCompat = styledAttributes.getBoolean(R.styleable.LoadingView_useAppCompat, false)
        styledAttributes.recycle()
    }

    fun startLoading(loadingText: String, style: ErrorViewStyle, tryAgainHandler: (() -> Unit)? = null) {
        this.loadingText = loadingText
        startLoading(style, tryAgainHandler)
        // The delegate hides the caption first, so it must be shown again after that call.
        findViewById<TextView>(R.id.progressTextView).isVisible = true
        findViewById<TextView>(R.id.progressTextView).text = loadingText
    }

    fun startLoading(style: ErrorViewStyle, tryAgainHandler: (() -> Unit)? = null, delay: Double? = null) {
        findViewById<TextView>(R.id.progressTextView).isVisible = false
        this.style = style
        this.tryAgainHandler = tryAgainHandler
        isVisible = true
        // With a delay the spinner stays hidden at first and appears only when the delayed block
        // runs; without one it is shown now.
        delay?.let { delaySeconds ->
            findViewById<ProgressBar>(R.id.progressBar).isVisible = false
            delay(delaySeconds) {
                // A load that completed with an error before the delay keeps its message alone.
                if (!findViewById<TextView>(R.id.errorTextView).isVisible) findViewById<ProgressBar>(R.id.progressBar).isVisible = true
            }
        } ?: run { findViewById<ProgressBar>(R.id.progressBar).isVisible = true }
        // Clears any error state left from an earlier completeWithError.
        findViewById<Button>(R.id.tryAgainButton).isVisible = false
        findViewById<TextView>(R.id.errorTextView).isVisible = false
        findViewById<TextView>(R.id.subErrorTextView).isVisible = false
        // Only BLUE and WHITE are handled. Any other style, including the default RED, throws
        // NotImplementedError after the view has already been made visible.
        when(style) {
            ErrorViewStyle.BLUE -> {
                findViewById<TextView>(R.id.progressTextView).setTextColor(ContextCompat.getColor(context, R.color.white))
                findViewById<ProgressBar>(R.id.progressBar).indeterminateTintList = ColorStateList.valueOf(Color.parseColor("#ffffff"))
                // BLUE colours this view itself, while WHITE colours the inner rootLayout.
                setBackgroundColor(ContextCompat.getColor(context, R.color.mycall_blue))
                findViewById<TextView>(R.id.errorTextView).setTextColor(ContextCompat.getColor(context, R.color.white))
                findViewById<Button>(R.id.tryAgainButton).setTextColor(ContextCompat.getColor(context, R.color.mycall_blue))
            }
            ErrorViewStyle.WHITE -> {
                findViewById<TextView>(R.id.progressTextView).setTextColor(ContextCompat.getColor(context, R.color.mycall_blue))
                findViewById<ProgressBar>(R.id.progressBar).indeterminateTintList = ColorStateList.valueOf(Color.parseColor("#110D60"))
                // With useAppCompat the button gets a background tint rather than a flat
                // background colour.
                if (useAppCompat) {
                    ViewCompat.setBackgroundTintList(findViewById<Button>(R.id.tryAgainButton), ContextCompat.getColorStateList(context, R.color.mycall_blue))
                } else {
                    findViewById<Button>(R.id.tryAgainButton).setBackgroundColor(ContextCompat.getColor(context, R.color.mycall_blue))
                }
                findViewById<ConstraintLayout>(R.id.rootLayout).setBackgroundColor(ContextCompat.getColor(context, R.color.errorSurface))
                findViewById<TextView>(R.id.errorTextView).setTextColor(ContextCompat.getColor(context, R.color.textOnErrorSurface))
                findViewById<Button>(R.id.tryAgainButton).setTextColor(ContextCompat.getColor(context, R.color.textOnErrorButton))
            }
            else -> { throw NotImplementedError("OneCall is not implemented")     }
        }
    }

    /**
     * Shows the error with an empty sub-error and with the retry button visible.
     */
    fun completeWithError(error: String, tryAgainText: Int = R.string.try_again) {
        completeWithError(error, "", true, tryAgainText)
    }

    fun completeWithError(error: Int, tryAgainText: Int = R.string.try_again) {
        completeWithError(context.getString(error), "", true, tryAgainText)
    }

    /**
     * Swaps the spinner and caption for the error texts. The sub-error view is shown even when its
     * text is empty, and tryAgainText is a string resource id.
     */
    fun completeWithError(error: String, subError: String, showTryAgain: Boolean = true, tryAgainText: Int = R.string.try_again) {
        findViewById<ProgressBar>(R.id.progressBar).isVisible = false
        findViewById<TextView>(R.id.errorTextView).isVisible = true
        findViewById<TextView>(R.id.errorTextView).text = error
        findViewById<TextView>(R.id.subErrorTextView).text = subError
        findViewById<Button>(R.id.tryAgainButton).isVisible = showTryAgain
        findViewById<Button>(R.id.tryAgainButton).text = context.getString(tryAgainText)
        findViewById<TextView>(R.id.subErrorTextView).isVisible = true
        findViewById<TextView>(R.id.progressTextView).isVisible = false
    }

    /**
     * Hides the whole overlay; child views keep their state until the next startLoading resets
     * them.
     */
    fun complete() {
        isVisible = false
    }
}
