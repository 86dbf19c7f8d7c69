package com.cyrotor.android.library

import app.permission.MappingFunction

import android.annotation.SuppressLint
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.Z_2

class PermissionFragment(
    private val block: (Map<String, Boolean>) -> Unit = MappingFunction(0)
) : Fragment() {

    private val permissionLauncher = registerForActivityResult(Z_2(2)) {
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
