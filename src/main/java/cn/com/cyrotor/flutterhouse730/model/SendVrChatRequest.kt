/*
 * Six non-null strings with no defaults, so every field must be given when it is built.
 */
package cn.com.cyrotor.flutterhouse730.model

data class SendVrChatRequest(
        val meetingId : String,
        val userName : String,
        val agentChatUserName : String,
        val estateId : String,
        val estateName : String,
        val vrId : String
)
