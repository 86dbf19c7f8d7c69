/*
 * A user record where only the id is required; the nickname defaults to empty and the avatar to
 * null.
 */
package cn.com.cyrotor.flutterhouse730.model

data class ImUserInfo(
        val id: String,
        val nickName: String = "",
        val avatar: String? = null)
