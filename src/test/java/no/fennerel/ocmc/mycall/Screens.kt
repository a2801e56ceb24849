package no.fennerel.ocmc.mycall

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import no.mellalin.mxlib.profile.ContainerActivity
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** ContainerActivity showing [destination], started as the profile and purchase screens start it. */
fun containerFor(destination: String): ContainerActivity = Robolectric.buildActivity(ContainerActivity::class.java,
    Intent(RuntimeEnvironment.getApplication(), ContainerActivity::class.java).putExtra("destinationFragment", destination))
    .setup().get()

/** Idles the main looper (with its short delays) until [done], while replies come from the stand-in. */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (done()) return
        if (System.currentTimeMillis() > end) fail("Timed out waiting for the screen")
        Thread.sleep(20)
    }
}

/** The texts the list shows in its rows' [textId] views, after a layout pass. */
fun RecyclerView.rowTexts(textId: Int): List<String> {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
    return (0 until childCount).map { getChildAt(it).findViewById<TextView>(textId).text.toString() }
}

/** The row showing [text], clicked as a user taps it. */
fun RecyclerView.tapRow(textId: Int, text: String) {
    val index = rowTexts(textId).indexOf(text)
    if (index < 0) fail("No row '$text' in ${rowTexts(textId)}")
    getChildAt(index).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
