/*
 * Dialog fragment shown after permissions are denied, telling the user which are missing and
 * offering 前往设置 and 取消 buttons wired to PermissionUnableClickListener with 0 and 1. The static
 * show adds it only for a non-empty list and only while the fragment manager has not saved its
 * state. A single location, microphone or phone permission gets a fixed message. Otherwise the
 * denied permissions' PermissionItem tips are quoted into one sentence. Every dismissal invokes
 * the callback given at construction.
 */
package com.cyrotor.android.library

import app.permission.PermissionItem
import app.permission.PermissionUnableClickListener

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CALL_PHONE
import android.Manifest.permission.RECORD_AUDIO
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

class PermissionUnableFragment(val dismissCallback: () -> Unit) : DialogFragment() {

    companion object {
        const val EXTRA_TYPE = "EXTRA_TYPE"

        /**
         * 显示拒绝后的弹窗
         *
         * @param activity   委托的activity
         * @param permission 拒绝的Permission列表
         */
        @JvmStatic
        fun show(activity: FragmentActivity, permission: List<String>, block: () -> Unit) {
            val bundle = Bundle()
            var isShow = true
            val permissions = permission.toTypedArray()
            if (permissions.isNotEmpty()) {
                bundle.putStringArray(EXTRA_TYPE, permissions)
            } else {
                isShow = false
            }
            val manager = activity.supportFragmentManager
            // Showing a fragment after the manager has saved its state throws, so in that case the
            // dialog is silently not shown.
            if (isShow && !manager.isStateSaved) {
                PermissionUnableFragment(block).apply {
                    arguments = bundle
                    show(manager, "PermissionDialogFragment")
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val builder = AlertDialog.Builder(context)
        builder.setTitle("权限设置")
        val deniedList = arguments?.getStringArray(EXTRA_TYPE) ?: arrayOf()
        val exTips = mapOf(
            ACCESS_FINE_LOCATION to "无法定位您的位置，请设置“示例应用”允许访问您的位置",
            RECORD_AUDIO to "无法使用麦克风，请设置“示例应用”允许访问您的麦克风",
            CALL_PHONE to "无法拨打电话，请设置“示例应用”允许使用电话"
        )
        val tipList = StringBuilder()
        PermissionItem.values().run {
            // A lone RECORD_AUDIO, for example, takes the fixed microphone text and skips tip
            // building.
            if (deniedList.size == 1 && exTips.containsKey(deniedList.first())) {
                builder.setMessage(exTips[deniedList.first()])
                return@run
            }

            // Tips are appended in quotes with no separator, giving "A""B"; permissions without a
            // PermissionItem add nothing.
            deniedList.forEach {
                this.run {
                    if (this.isEmpty()) {
                        return@run
                    }
                    this.firstOrNull { item -> item.permission == it }?.run {
                        context.let {
                            val text = getTip(it)
                            tipList.append("\"".plus(text).plus("\""))
                        }
                    }
                }
            }
            if (tipList.isBlank()) {
                builder.setMessage("权限未设置")
            } else {
                // The wording follows the number of denied permissions, not how many tips were
                // found.
                val desc = if (deniedList.size > 1) "这些" else "该"
                builder.setMessage("我们需要访问您的${tipList}权限，请设置“示例应用”允许使用${desc}权限")
            }
        }

        builder.setPositiveButton("前往设置", PermissionUnableClickListener(this, 0))

        builder.setNegativeButton("取消", PermissionUnableClickListener(this, 1))

        val alert = builder.create()
        alert.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
        return alert
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // AlertDialog buttons dismiss the dialog, so the callback runs after either button as well
        // as after any other dismissal.
        dismissCallback.invoke()
    }

}
