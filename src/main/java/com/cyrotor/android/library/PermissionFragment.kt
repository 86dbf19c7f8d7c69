/*
 * Headless fragment that, when created, requests the permissions in its PERMISSION_ARGS string
 * array and passes the result map to block. The launcher is registered in a property initializer,
 * before the fragment is created, and unregistered in onDestroy.
 */
package com.cyrotor.android.library

import android.annotation.SuppressLint
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.activity.result.contract.ActivityResultContracts

class PermissionFragment(
    private val block: (Map<String, Boolean>) -> Unit = {}
) : Fragment() {

    // Keys are permission names; a value is true when that permission was granted.
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        block.invoke(it)
    }
    companion object{
        const val PERMISSION_ARGS = "PERMISSION_FRAGMENT_ARGS"
        const val PERMISSION_TAG = "PERMISSION_FRAGMENT_TAG"
    }

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getStringArray(PERMISSION_ARGS)?.let {
            permissionLauncher.launch(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        with(permissionLauncher) { unregister() }
    }

}
