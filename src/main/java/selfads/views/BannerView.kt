/*
 * Builds the text view that renders a house ad, and lets BannerView hold one such view at a time;
 * interstitials use the same builder. show empties the frame before adding, so a repeated load
 * replaces the banner instead of stacking a second one.
 */
package selfads.views

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.syleto.sdk.ads.manager.AdListener
import com.syleto.sdk.ads.manager.model.Config

/**
 * Holds one house banner.
 */
class BannerView(context: Context) : FrameLayout(context) {
    fun show(config: Config, listener: AdListener?) {
        removeAllViews()
        addView(adView(context, config, listener))
    }

    companion object {
        /**
         * The ad's title and text; a tap tells the listener and opens the ad's link.
         */
        fun adView(context: Context, config: Config, listener: AdListener?): View {
            val view = TextView(context)
            // The title is shown alone when there is no text; otherwise the title and the text are
            // placed on two lines.
            view.text = if (config.text.isEmpty()) config.title else config.title + "\n" + config.text
            view.setTextColor(Color.WHITE)
            view.setBackgroundColor(Color.rgb(0x37, 0x47, 0x4F))
            // setPadding takes pixels, so these values are not scaled for screen density.
            view.setPadding(24, 16, 24, 16)
            view.setOnClickListener {
                // adClicked fires on every tap, even when the ad has no link to open.
                listener?.adClicked()
                if (config.clickUrl.isNotEmpty()) {
                    try {
                        // FLAG_ACTIVITY_NEW_TASK lets the link open from a context that is not an
                        // activity. A failure, such as no app able to handle the link, is only
                        // printed.
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(config.clickUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            return view
        }
    }
}
