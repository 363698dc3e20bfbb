/*
 * Shows a two-page benefits carousel with a circle indicator and moves it to the second page once,
 * after a delay, unless the user scrolls first. The constructor sets up the pager and indicator
 * and adds a listener that cancels the pending switch on any scroll-state change. The switch is
 * scheduled in onAttachedToWindow and cancelled in onDetachedFromWindow. All three places share
 * one disposable field.
 */
package tech.drarivo.travelbudget.premium_subscriptions

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import me.relex.circleindicator.CircleIndicator
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.adapters.ViewPagerAdapter
import tech.drarivo.travelbudget.common.views.WrapContentViewPager
import java.util.concurrent.TimeUnit

class BenefitsView : FrameLayout {
    /**
     * Holds the pending delayed page switch. It is null until the view is first attached, and it
     * is replaced on each later attach.
     */
    private var susbcription: Disposable? = null
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_benefits, this, true)

        val viewPagerAdapter = ViewPagerAdapter(context)
        viewPagerAdapter.setPages(listOf(
                ViewPagerAdapter.Page("", R.layout.view_benefits_1),
                ViewPagerAdapter.Page("", R.layout.view_benefits_2)))
        findViewById<WrapContentViewPager>(R.id.pager_container).adapter = viewPagerAdapter
        findViewById<CircleIndicator>(R.id.indicator).setViewPager(findViewById<WrapContentViewPager>(R.id.pager_container))
        findViewById<WrapContentViewPager>(R.id.pager_container).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // Any drag or settle, including the start of a user swipe, cancels the timer, so
                // the automatic switch never overrides a manual scroll.
                susbcription?.dispose()
            }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {}
        })
    }
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // isInEditMode is true in the layout preview, where no timer is started. The delay runs on
        // the io scheduler, and the result is moved to the main thread because currentItem changes
        // the view.
        if (!isInEditMode) {
            // switch to the second page after a delay, unless the user scrolls first
            susbcription = Completable.complete()
                    .delay(6000, TimeUnit.MILLISECONDS, Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Action { findViewById<WrapContentViewPager>(R.id.pager_container).currentItem = 1 },
                            Consumer<Throwable> { })
        }
    }
    override fun onDetachedFromWindow() {
        // Disposing before detaching stops the timer from changing the pager after the view has
        // left the window.
        susbcription?.dispose()
        super.onDetachedFromWindow()
    }
}
