/*
 * Subclasses FileProvider unchanged, giving the app its own provider class to declare.
 */
package cn.com.cyrotor.flutterhouse730.provider

import androidx.core.content.FileProvider

class AppFileProvider:FileProvider() {
}
