/*
 * Every field, including the isShowVRChat flag, is nullable and has no default, so each one must
 * be passed explicitly, even when its value is null.
 */
package cn.com.cyrotor.flutterhouse730.model

data class VRNewEstate(
        /**
         * 房号
         */
        val hid :String?,
        /**
         * 楼盘id
         */
        val eid :String?,
        /**
         * VRID
         */
        val vrid :String?,
        /**
         * 经纪人会话账号
         */
        val chatUserName: String?,

        val isShowVRChat: Boolean?
)
