/*
 * Holds a chat conversation's summary: participants, sender avatar and nickname, unread count, and
 * the latest message's type, content, time and custom type, plus ext1 to ext5; every field is
 * nullable, defaulting to null.
 */
package cn.com.cyrotor.flutterhouse730.model

data class ConversationModel(

    var conversationId: String? = null,
    var fromIMUsername: String? = null,
    var toIMUsername: String? = null,
    var fromIMUserAvatarUrl: String? = null,
    var fromIMUserNickname: String? = null,
    var unreadMsgCount: Int? = null,
    var latestMsgType: String? = null,
    var latestMsgContent: String? = null,
    var latestMsgTime: Long? = null,
    var latestMsgCustomType: String? = null,
    var ext1: String? = null,
    var ext2: String? = null,
    var ext3: String? = null,
    var ext4: String? = null,
    var ext5: String? = null
)
