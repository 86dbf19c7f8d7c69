/*
 * Startup initializer that creates a VRViewerComponent with argument 10; its empty dependency list
 * means no other initializer has to run first.
 */
package cn.com.cyrotor.flutterhouse730.start

import android.content.Context
import startup.AppInitializer
import vr.VRViewerComponent

class VRViewerInitializer : AppInitializer {
    override fun create(context: Context): Any {
        return VRViewerComponent(10)
    }

    override fun dependencies(): MutableList<Class<out AppInitializer?>>? {
        return mutableListOf()
    }
}
