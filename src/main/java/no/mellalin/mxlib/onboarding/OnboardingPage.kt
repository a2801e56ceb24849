package no.mellalin.mxlib.onboarding

/**
 * One onboarding slide: the activity shows its title and subtitle, the pager shows its image. The
 * offer page is the optional last slide enabled by remote config.
 */
class OnboardingPage(val title: String, val subtitle: String?, val imageResId: Int, val isOffer: Boolean = false)
