/*
 * Startup initializer that creates an EMComponent with argument 9 and, through its empty
 * dependency list, waits on no other initializer.
 */
package cn.com.cyrotor.flutterhouse730.start

import android.content.Context
import em.EMComponent
import startup.AppInitializer

class EMInitializer : AppInitializer {
    override fun create(context: Context): Any = EMComponent(9)

    override fun dependencies(): MutableList<Class<out AppInitializer?>>? {
        return mutableListOf()
    }
}
