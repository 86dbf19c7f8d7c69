/*
 * Refresh header for SmartRefreshLayout that inflates a Lottie animation layout into itself and
 * drives the animation from the refresh layout's callbacks. When f is called with bl true, the
 * drag fraction becomes the animation progress. h clears several flags and members of the
 * animation view, calls its d, then returns the superclass value. i calls the view's f.
 */
package cn.com.cyrotor.flutterhouse730.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View

import cn.com.cyrotor.flutterhouse730.R

import com.airbnb.lottie.LottieAnimationView
import com.scwang.smartrefresh.layout.internal.InternalAbstract

import e6.e_2
import e6.g_2

internal class LottieHeader @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : InternalAbstract(context, attrs, defStyleAttr), e_2 {

    private val animationView: LottieAnimationView

    override fun f(
        bl: Boolean,
        percent: Float,
        offset: Int,
        headerHeight: Int,
        extendHeight: Int
    ) {
        super.f(bl, percent, offset, headerHeight, extendHeight)
        if (bl) {
            animationView.progress = percent
        }
    }

    override fun h(refreshLayout: g_2): Int {
        animationView.run {
            n = false
            m = false
            l = false
            h.run {
                g.clear()
                c.cancel()
            }
            d()
        }
        return super.h(refreshLayout)
    }

    override fun i(layout: g_2?, headerHeight: Int, extendHeight: Int) {
        animationView.f()
    }

    init {
        // Passing this as root attaches the inflated layout to the header, so the lookup searches
        // the header's own children.
        val view = View.inflate(context, R.layout.layout_lottie_animation_view, this)
        animationView = view.findViewById(R.id.animation_view)
    }
}
