/*
 * Supplies the onboarding pager with one fragment per slide. The adapter maps each position to
 * that page's image resource id, and OnboardingPageFragment carries the id in its arguments
 * bundle. The fragment shows the image in onboarding_page's image view when its view is created.
 * The image id is stored in the arguments because a FragmentStatePagerAdapter may destroy and
 * recreate its fragments, and the arguments survive that.
 */
package no.mellalin.mxlib.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import no.mellalin.mxlib.R

/**
 * One page per onboarding slide. The pages show only the slide's image: the title and subtitle are
 * the activity's own views, which it cross-fades while swiping.
 */
class OnboardingViewPagerAdapter(fm: FragmentManager, val context: Context, private val pages: List<OnboardingPage>) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = pages.size

    /**
     * Reads pages[position] directly, so positions must stay below getCount.
     */
    override fun getItem(position: Int): Fragment = OnboardingPageFragment.newInstance(pages[position].imageResId)
}

class OnboardingPageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.onboarding_page, container, false)
        // requireArguments throws for a fragment made without newInstance.
        view.findViewById<ImageView>(R.id.pageImageView).setImageResource(requireArguments().getInt(imageKey))
        return view
    }

    companion object {
        private const val imageKey = "imageResId"

        /**
         * Creating the fragment through this factory lets the framework recreate it with its
         * no-argument constructor and still find the image id.
         */
        fun newInstance(imageResId: Int) = OnboardingPageFragment().apply {
            arguments = Bundle().apply { putInt(imageKey, imageResId) }
        }
    }
}
