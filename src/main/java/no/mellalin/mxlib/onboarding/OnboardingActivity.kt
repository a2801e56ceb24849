/*
 * Runs the onboarding screen: it either sends a signed-in or exploring user straight to the
 * dashboard, or shows a swipeable set of intro pages with a one-time splash. Remote config is
 * fetched on start, and when that settles the page list, the page indicator and the pager are
 * rebuilt, so the optional offer page follows the fetched flag. Each pager scroll callback passes
 * through updateUIForPosition, which keeps lastOffset and lastAlpha between calls to decide when
 * to swap texts and how far to fade them. Buttons lead to sign-up, login or skipping login. Deep
 * links can supply a promo code for sign-up.
 */
package no.mellalin.mxlib.onboarding

import android.animation.Animator
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import no.mellalin.mxlib.AppData
import no.mellalin.mxlib.R
import no.mellalin.mxlib.consent.AnalyticsConsent
import no.mellalin.mxlib.dashboard.DashboardActivity
import no.mellalin.mxlib.durationpicker.EndAnimationListener
import no.mellalin.mxlib.modals.LookAroundContent
import no.mellalin.mxlib.modals.MixitModalBuilder
import no.mellalin.mxlib.onboarding.pagecontrol.PageControlAdapter
import no.mellalin.mxlib.utils.OnboardingHelper
import no.mellalin.mxlib.utils.VersionChecker
import no.fennerel.ocmc.common.Delayer
import no.fennerel.ocmc.common.Percent
import no.fennerel.ocmc.mycall.appversion.AppVersionPresentable
import no.fennerel.ocmc.mycall.appversion.NewVersionActivity
import no.fennerel.ocmc.onboarding.ui.Onboarding

/**
 * Also acts as the AppVersionPresentable that VersionChecker reports to from onResume.
 */
class OnboardingActivity : AppCompatActivity(), AppVersionPresentable {
    /**
     * Must be set before shouldShowMainScreen is read, because that getter asks it for the sign-in
     * state.
     */
    var viewModel: OnboardingViewModel? = null
    /**
     * Replaced by setupAdapter whenever pages is rebuilt; the page change listener reads this
     * field at call time, so it always uses the current one.
     */
    private lateinit var adapter: PageControlAdapter
    /**
     * Holds four fixed pages plus, when the remote flag is on, a fifth; indexes into it come
     * straight from pager positions.
     */
    private lateinit var pages: List<OnboardingPage>
    val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

    /**
     * Opens the blocking version screen, and passes whether the block is for maintenance rather
     * than an outdated app.
     */
    override fun showVersionBlock(isMaintenance: Boolean) {
        startActivity(Intent(this, NewVersionActivity::class.java).apply {
            putExtra("isMaintenance", isMaintenance)
        })
    }

    /**
     * The OK button has no listener, so pressing it only dismisses the dialog and onboarding goes
     * on.
     */
    override fun showVersionSuggestion() {
        val builder = AlertDialog.Builder(this, R.style.AlertDialogStyle)
        builder.setTitle(getString(R.string.new_version_title_alert))
            .setMessage(getString(R.string.new_android_version_message_alert))
            .setPositiveButton("OK", null).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.onboarding_activity)

        // Created before any check that reads shouldShowMainScreen.
        viewModel = ViewModelProviders.of(this).get(OnboardingViewModel::class.java)

        // Apply the stored analytics consent.
        val analyticsConsentAccepted = AnalyticsConsent.isConsentAccepted(this) ?: false
        if (analyticsConsentAccepted) {
            AnalyticsConsent.analyticsEnabled(this)
        } else {
            AnalyticsConsent.analyticsDisabled(this)
        }

        // Info mode is an extra that reopens the pages for reading only; it skips the redirect
        // below even for a signed-in user.
        val isInfoMode = intent?.extras?.getBoolean("infoMode") == true
        // The fetch is started even when the user is redirected next; its listener then rebuilds
        // pages for a screen that is finishing.
        configureRemoteConfig(isInfoMode)

        // A signed-in or exploring user leaves at once, so none of the page UI is built.
        if (shouldShowMainScreen && !isInfoMode) {
            showMainScreen()
        } else {
            // pages must exist before setupUI, since setupAdapter and updateUIForPosition both
            // read it.
            initPages()
            setupUI(isInfoMode)
            setupFirebaseDeepLinking()
        }

        // Lay out the content behind the status and navigation bars
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
    }

    /**
     * Reads a pending dynamic link from the launch intent; only a link with a "promo" query
     * parameter has any effect.
     */
    private fun setupFirebaseDeepLinking() {
        Firebase.dynamicLinks
            .getDynamicLink(intent)
            .addOnSuccessListener(this) { pendingDynamicLinkData ->
                val deepLink = pendingDynamicLinkData?.link
                val promoCode = deepLink?.getQueryParameter("promo")
                // The code is stored so that the sign-up button can later pass it to registration,
                // and a modal confirms that it was received.
                promoCode?.let { promoCode ->
                    PromoStorage.setPromoCode(promoCode)
                    MixitModalBuilder.showLookAroundModal(
                        this,
                        LookAroundContent.RenderModel(
                            getString(R.string.promo_deeplink_title),
                            getString(R.string.promo_deeplink_body)
                        )
                    )
                }
            }
            .addOnFailureListener(this) { e -> Log.w("DASHBOARD", "getDynamicLink:onFailure", e) }
    }

    /**
     * True when the view model reports a signed-in user or the stored exploring flag is set, which
     * skipLogin writes on success.
     */
    val shouldShowMainScreen: Boolean
        get() = (viewModel?.isSignedIn() == true) || AppData(this).isExploringMixit()

    /**
     * The version check runs on every resume, but only while onboarding is actually shown.
     */
    override fun onResume() {
        super.onResume()
        if (!shouldShowMainScreen) {
            VersionChecker.checkVersion(this, this)
        }
    }

    /**
     * Local XML defaults are set first, so getBoolean returns a value even before a fetch ever
     * succeeds.
     */
    private fun configureRemoteConfig(isInfoMode: Boolean) {
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

        val remoteConfigSettings = FirebaseRemoteConfigSettings.Builder()
            .build()
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings)

        // Fetch the latest config from the server
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    // Whether newly fetched values were activated; it is logged only.
                    val updated = task.result
                    println("Config params updated: $updated")
                } else {
                    println("Fetch failed")
                }
                // Pages are rebuilt once the config is settled so the optional offer page reflects
                // the fetched flag, and both adapters are rebuilt to match the new page count. The
                // new pager adapter starts on the first page, so the page the user is on is restored.
                val currentPage = findViewById<ViewPager>(R.id.viewPager).currentItem
                // Runs on success and failure alike, so a failed fetch still rebuilds pages from
                // the defaults or the last activated values.
                initPages()
                // The indicator is rebuilt before the pager, because the new pager listener calls
                // adapter.updateSelection.
                setupAdapter()
                setupViewPagerAdapter(isInfoMode)
                findViewById<ViewPager>(R.id.viewPager).currentItem = currentPage
            }
    }

    /**
     * Builds a fresh list each time, so rebuilding after the fetch drops any earlier offer page
     * instead of adding it twice.
     */
    private fun initPages() {
        pages = listOf(
                OnboardingPage(
                getString(R.string.onboarding_value_proposal),
                null,
                R.drawable.intro_slide_1
                ),
                OnboardingPage(
                    getString(R.string.onboarding_header_1),
                    getString(R.string.onboarding_body_1),
                    R.drawable.intro_slide_2
                ),
                OnboardingPage(
                    getString(R.string.onboarding_header_2),
                    getString(R.string.onboarding_body_2),
                    R.drawable.intro_slide_3
                ),
                OnboardingPage(
                    getString(R.string.onboarding_header_3),
                    getString(R.string.onboarding_body_3),
                    R.drawable.intro_slide_4
                )
            ).toMutableList()
        println("Remote config values: ${remoteConfig.getBoolean("opening_offer_enabled")}")
        // When the flag is true the list grows from four to five pages, and index 3 stops being
        // the last page.
        if (remoteConfig.getBoolean("opening_offer_enabled")) {
            (pages as ArrayList).add(
                OnboardingPage(
                    getString(R.string.onboarding_header_4),
                    getString(R.string.onboarding_body_4),
                    R.drawable.intro_slide_5,
                    true
                )
            )
        }
    }

    /**
     * The onboarding activity finishes itself, so back from the dashboard does not return here.
     */
    private fun showMainScreen() {
        startActivity(Intent(this, DashboardActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        })
        finish()
    }

    // Lets the user explore the app without signing in
    private fun skipLogin() {
        findViewById<ProgressBar>(R.id.skipLoginProgressBar).visibility = VISIBLE
        findViewById<Button>(R.id.getStartedButton).visibility = View.INVISIBLE
        findViewById<Button>(R.id.getStartedButtonWhite).visibility = View.INVISIBLE

        viewModel?.skipLogin {
            when (it) {
                is Result2.Success -> {
                    // Persisting the flag makes shouldShowMainScreen true on later launches, so
                    // onboarding is bypassed.
                    AppData(this).updateIsExploringMixit(true)
                    showMainScreen()
                }
                is Result2.Failure -> {
                    // On failure the plain start button comes back.
                    findViewById<ProgressBar>(R.id.skipLoginProgressBar).visibility = GONE
                    findViewById<Button>(R.id.getStartedButton).visibility = VISIBLE

                    val currentPage = findViewById<ViewPager>(R.id.viewPager).currentItem

                    // The white start button is restored only on the last page, the only place
                    // where it is shown once scrolling has settled.
                    if (currentPage == pages.size - 1) {
                        findViewById<Button>(R.id.getStartedButtonWhite).visibility = VISIBLE
                    }
                }
            }
        }
    }

    /**
     * The second logo is hidden here and faded in only after the first logo's grow-and-fade-in of
     * 250 ms ends.
     */
    private fun showSplash() {
        findViewById<ImageView>(R.id.splashMyCallLogoImageView).alpha = 0.0f
        findViewById<ImageView>(R.id.splashMixitLogoImageView).apply {
            scaleY = 0.5f
            scaleX = 0.5f
            alpha = 0.0f

            animate()
                .setDuration(250)
                .alpha(1f)
                .scaleY(1f)
                .scaleX(1f)
                .setListener(object : EndAnimationListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        this@OnboardingActivity.findViewById<ImageView>(R.id.splashMyCallLogoImageView).animate().setDuration(150).alpha(1f)
                        // hideSplash is queued only from the end of the first animation, so the
                        // two sequences never overlap.
                        Delayer.delay(2) { hideSplash() }
                    }
                })
        }
    }

    /**
     * Both logos fade out together, the first one also shrinking to 0.2 scale.
     */
    private fun hideSplash() {
        findViewById<ImageView>(R.id.splashMixitLogoImageView).apply {
            animate()
                .setDuration(300)
                .alpha(0.0f)
                .scaleY(0.2f)
                .scaleX(0.2f)
        }
        findViewById<ImageView>(R.id.splashMyCallLogoImageView).animate().setDuration(200).alpha(0.0f)
        // The splash container fades after the logos have started leaving, and the flag written
        // here makes setupUI skip the splash next time.
        Delayer.delay(0.3) {
            findViewById<View>(R.id.splashView).animate()
                .setDuration(200).alpha(0.0f)
            AppData(this).updateHasViewedSplash()
        }
    }

    /**
     * The grid gets one span per page, so all the indicator items share a single row.
     */
    private fun setupAdapter() {
        adapter = PageControlAdapter(pages.size)
        findViewById<RecyclerView>(R.id.pageControlView).adapter = adapter
        findViewById<RecyclerView>(R.id.pageControlView).layoutManager = GridLayoutManager(this, pages.size)


    }

    /**
     * Receives a fresh adapter over the current pages, so it must be called again whenever pages
     * is rebuilt.
     */
    private fun setupViewPagerAdapter(isInfoMode: Boolean) {
        findViewById<ViewPager>(R.id.viewPager).adapter = OnboardingViewPagerAdapter(
            supportFragmentManager,
            this,
            pages
        )

        // Called again once remote config is settled: the listener added then replaces the first.
        findViewById<ViewPager>(R.id.viewPager).clearOnPageChangeListeners()
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Every scroll frame drives text swapping, fades and the fourth-page transition.
                updateUIForPosition(position, positionOffset, isInfoMode)
            }

            override fun onPageSelected(position: Int) {
                adapter.updateSelection(position)
            }
        })
    }

    /**
     * Info mode gets a close button and hides every splash, start and auth control; normal mode
     * hides the close button and plays the splash only once.
     */
    private fun setupUI(isInfoMode: Boolean) {
        if (isInfoMode) {
            findViewById<ImageButton>(R.id.closeButton).setOnClickListener { finish() }

            findViewById<View>(R.id.splashView).visibility = GONE
            findViewById<Button>(R.id.getStartedButton).visibility = GONE
            findViewById<Button>(R.id.getStartedButtonWhite).visibility = GONE
            findViewById<Button>(R.id.signUpButton).visibility = GONE
            findViewById<Button>(R.id.loginButton).visibility = GONE
        } else {
            findViewById<ImageButton>(R.id.closeButton).visibility = GONE
            if (AppData(this).hasViewedSplash()) {
                findViewById<View>(R.id.splashView).visibility = GONE
            } else {
                showSplash()
            }
        }
        findViewById<ProgressBar>(R.id.skipLoginProgressBar).visibility = GONE
        findViewById<TextView>(R.id.subtitleTextView).visibility = GONE

        // The white start button starts hidden and transparent; only the scroll from index 3
        // reveals it.
        findViewById<Button>(R.id.getStartedButtonWhite).alpha = 0f
        findViewById<Button>(R.id.getStartedButtonWhite).visibility = GONE

        // Must come before setupViewPagerAdapter so that adapter is set before the first
        // onPageSelected.
        setupAdapter()
        findViewById<Button>(R.id.getStartedButton).setOnClickListener {
            skipLogin()
        }

        findViewById<Button>(R.id.getStartedButtonWhite).setOnClickListener {
            skipLogin()
        }

        findViewById<Button>(R.id.signUpButton).setOnClickListener {
            // Passes whatever promo code a deep link stored; this is the only place that code is
            // used.
            Onboarding.startRegisterFor(this@OnboardingActivity, PromoStorage.getPromoCode())
        }

        findViewById<Button>(R.id.loginButton).setOnClickListener {
            // The login flow gets the phone number kept in AppData.
            Onboarding.startLoginFor(this@OnboardingActivity, AppData(this).cellPhone())
        }

        findViewById<TextView>(R.id.titleTextView).alpha = 1f
        findViewById<TextView>(R.id.subtitleTextView).alpha = 1f
        // The first page's texts are shown before the first layout: the pager's own first
        // `onPageScrolled` comes during its layout, too late for the parent to lay them out.
        updateUIForPosition(0, 0f, isInfoMode)

        setupViewPagerAdapter(isInfoMode)
    }

    /**
     * Any result is first passed to OnboardingHelper; then a user who is now signed in is sent to
     * the dashboard.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        OnboardingHelper.handleResult(requestCode, resultCode, data, this@OnboardingActivity)

        if (viewModel?.isSignedIn() == true) {
            showMainScreen()
        }
    }

    /**
     * Offset from the previous scroll callback; a rise means the user is moving toward the next
     * page.
     */
    var lastOffset: Float = 0f
    /**
     * Alpha from the previous callback; a rise marks the moment after the fade-out midpoint when
     * the texts can swap.
     */
    var lastAlpha: Float = 0f

    /**
     * While the pager is between position and position + 1, texts fade out over the first half of
     * the offset and back in over the second, and the texts are swapped once the alpha starts to
     * rise.
     */
    fun updateUIForPosition(position: Int, positionOffset: Float, isInfoMode: Boolean) {
        val scrollingRight = positionOffset > lastOffset
        lastOffset = positionOffset

        val firstHalfOffset = Percent.percentageOf(positionOffset, 0f, 0.5f)
        val secondHalfOffset = Percent.percentageOf(positionOffset, 0.5f, 1f)

        // The split is at offset 0.5: at or below it the value is one minus the first-half
        // percentage, above it the second-half percentage.
        val alpha = if (positionOffset > 0.5) secondHalfOffset else 1 - firstHalfOffset

        val hasReachedNewAlphaStep = alpha > lastAlpha
        lastAlpha = alpha
        // Scrolling right shows the next page's texts; otherwise, including the settled state at
        // offset 0, it shows the current page's texts.
        if (hasReachedNewAlphaStep) {
            if (scrollingRight) {
                // Guards the last page, where there is no next page to read.
                if (position + 1 < pages.size)  {
                    updateUIForPage(pages[position + 1])
                    showOrHideTextView(position + 1)
                }
            }
            else {
                updateUIForPage(pages[position])
                showOrHideTextView(position)
            }
        }
        findViewById<TextView>(R.id.titleTextView).alpha = alpha
        findViewById<TextView>(R.id.titleAlternativeTextView).alpha = alpha
        findViewById<TextView>(R.id.subtitleTextView).alpha = alpha

        // Offsets here run from index 3 toward index 4, so the colour, button and logo changes
        // only happen while the optional offer page is present.
        if (position == 3) { // Animate these ui elements only while scrolling away from the fourth slide
            updateButtonAlphaVisibility(positionOffset, isInfoMode)
            updateColors(positionOffset)
            // The logo rises as the offset grows, computed from the offset between 0 and -500
            // pixels.
            findViewById<ImageView>(R.id.mixitLogo).translationY = Percent.convertPercentToNumber(positionOffset, 0f, - 500f)
        }
    }

    /**
     * A page with no subtitle, such as the first, hides the subtitle view rather than showing it
     * empty.
     */
    private fun updateUIForPage(page: OnboardingPage) {
        findViewById<TextView>(R.id.titleTextView).text = page.title
        findViewById<TextView>(R.id.titleAlternativeTextView).text = page.title
        findViewById<TextView>(R.id.subtitleTextView).text = page.subtitle
        findViewById<TextView>(R.id.subtitleTextView).visibility = if (page.subtitle == null) GONE else VISIBLE
    }

    /**
     * Cross-fades the two start buttons: at offset 0.25 the white one has alpha 0.25 and the plain
     * one 0.75; at exactly 0 the white one is gone.
     */
    private fun updateButtonAlphaVisibility(offset: Float, isInfoMode: Boolean) {
        if (isInfoMode) return
        findViewById<Button>(R.id.getStartedButtonWhite).visibility = if (offset == 0f) GONE else VISIBLE
        findViewById<Button>(R.id.getStartedButtonWhite).alpha = offset
        findViewById<Button>(R.id.getStartedButton).alpha = 1 - offset
    }

    private fun updateColors(offset: Float) {
        updateTextColors(offset)
        updateBackgroundColors(offset)
    }

    /**
     * Blends the text colour from white at offset 0 toward dark blue at offset 1.
     */
    private fun updateTextColors(offset: Float) {
        val white = ContextCompat.getColor(this, R.color.white)
        val darkBlue = ContextCompat.getColor(this, R.color.darkBlue1)

        val gradientColor = AnimatedColor(white, darkBlue)

        val newColor = gradientColor.with(offset)

        findViewById<TextView>(R.id.titleTextView).setTextColor(newColor)
        findViewById<TextView>(R.id.titleAlternativeTextView).setTextColor(newColor)
        findViewById<TextView>(R.id.subtitleTextView).setTextColor(newColor)
    }


    /**
     * The first and last pages use the alternative title view and every other page the regular
     * one, so which index is last depends on whether the offer page exists.
     */
    private fun showOrHideTextView(position: Int) {
        if (position == 0 || position == pages.size - 1) {
            findViewById<TextView>(R.id.titleAlternativeTextView).visibility = VISIBLE
            findViewById<TextView>(R.id.titleTextView).visibility = GONE
        }
        else {
            findViewById<TextView>(R.id.titleAlternativeTextView).visibility = GONE
            findViewById<TextView>(R.id.titleTextView).visibility = VISIBLE
        }
    }

    /**
     * The three stops are blended with the same offset, so at any moment they share one colour
     * between blue and yellow.
     */
    private fun updateBackgroundColors(offset: Float) {
        val topColor = AnimatedColor(
            ContextCompat.getColor(this, R.color.blue),
            ContextCompat.getColor(this, R.color.yellow)
        )
        val centerColor = AnimatedColor(
            ContextCompat.getColor(this, R.color.blue),
            ContextCompat.getColor(this, R.color.yellow)
        )
        val bottomColor = AnimatedColor(
            ContextCompat.getColor(this, R.color.blue),
            ContextCompat.getColor(this, R.color.yellow)
        )

        // Stops are listed bottom, center, top and passed in that order to the gradient helper.
        val colors = listOf(
            bottomColor.with(offset),
            centerColor.with(offset),
            topColor.with(offset)
        ).toIntArray()

        findViewById<ConstraintLayout>(R.id.container).background =
            ColorHelper.getGradientDrawableWithColors(colors, findViewById(R.id.container))
    }

    /**
     * The translucent flag is cleared and system bar drawing is enabled, which is needed for
     * statusBarColor to take effect.
     */
    private fun updateStatusBarWithColor(color: Int) {
        window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = color
        }
    }
}
