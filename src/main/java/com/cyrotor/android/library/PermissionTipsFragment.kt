/*
 * Dialog fragment that explains why the permissions in its PERMISSION_TIP_ARGS argument are
 * needed. onViewCreated turns each permission into its PermissionItem tip and puts a joined title
 * and a quoted list into two text views. It dismisses itself when no permission matches. onStart
 * pins the window to the top at 95% of screen width on a transparent background.
 */
package com.cyrotor.android.library

import app.permission.PermissionItem

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment

import kotlin.math.roundToInt

class PermissionTipsFragment : DialogFragment() {

    companion object {
        const val PERMISSION_TIP_ARGS = "PERMISSION_TIP_ARGS"
        const val PERMISSION_TIP_TAG = "PERMISSION_TIP_TAG"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
         return inflater.inflate(R.layout.fragment_permission_tips, container)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            val attr = this.attributes
            attr.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
            val display = DisplayMetrics()
            this.windowManager.defaultDisplay.getMetrics(display)
            // On a 1080 px wide screen the dialog is 1026 px wide.
            attr.width = (display.widthPixels * 0.95).roundToInt()
            this.attributes = attr
            this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val argsList = arguments?.getStringArray(PERMISSION_TIP_ARGS)
        // With no argument array nothing is filled in and the dialog stays as inflated.
        argsList?.run {
            val list = ArrayList<String>()
            for (i in this) {
                // Permissions with no matching PermissionItem are skipped; if the fragment has no
                // context, the generic word 权限 is added instead of the tip.
                PermissionItem.values().run {
                    if (this.isEmpty()) {
                        return@run
                    }
                    this.firstOrNull { it.permission == i }?.run {
                        this@PermissionTipsFragment.context?.let {
                            list.add(getTip(it))
                        } ?: list.add("权限")
                    }
                }
            }
            val permissionTitle = view.findViewById<AppCompatTextView>(R.id.permissionTitle)
            val permissionContent = view.findViewById<AppCompatTextView>(R.id.permissionContent)

            // Tips A, B and C give the title A、B及C权限使用说明 and the content “A”“B”“C”; with two tips
            // the title starts A及B.
            if (list.size > 1) {
                val mTitle = StringBuilder()
                val mSub = StringBuilder()
                list.forEachIndexed { i, v ->
                    val vSize = list.size
                    if (i == vSize - 1) {
                        mTitle.append("及")
                    } else if (i > 0) {
                        mTitle.append("、")
                    }
                    mTitle.append(v)
                    mSub.append("“$v”")

                }
                permissionTitle.text = mTitle.append("权限使用说明").toString()
                permissionContent.text = mSub.toString()
            } else if (list.size == 1) {
                list.firstOrNull()?.run {
                    permissionTitle.text = "${this}权限使用说明"
                    permissionContent.text = "“${this}”"
                }
            } else {
                // Reached when none of the permissions matched a PermissionItem.
                dismiss()
            }
        }
    }

}
