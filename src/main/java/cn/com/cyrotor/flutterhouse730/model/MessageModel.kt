/*
 * Holds one chat message record as mutable, nullable properties, covering ids, sender, receiver,
 * type, content, time, image sources and property-listing details such as name, price and area
 * ranges.
 */
package cn.com.cyrotor.flutterhouse730.model

/**
 * As a data class, equality, hashCode and copy cover all constructor properties. Every property
 * defaults to null, so MessageModel(messageId = "a") leaves the rest null. msgTime is the only
 * non-String value.
 */
data class MessageModel (
    var messageId:String? = null,
    var conversationId:String? = null,
    var fromIMUsername:String? = null,
    var toIMUsername:String? = null,
    var chatType:String? = null,
    var msgType:String? = null,
    var msgContent:String? = null,
    var msgTime:Long? = null,
    var msgCustomType: String? = null,
    var imageLocalUri:String? = null,
    var imageRemoteUrl:String? = null,
    var vrUrl:String? = null,
    var estateName:String? = null,
    var estateId:String? = null,
    var img:String? = null,
    var area:String? = null,
    var address:String? = null,
    var minSalePrice:String? = null,
    var maxSalePrice:String? = null,
    var minSaleableArea:String? = null,
    var maxSaleableArea:String? = null,
    var ext1:String? = null,
    var ext2:String? = null,
    var ext3:String? = null,
    var ext4:String? = null,
    var ext5:String? = null,
    var ext6:String? = null,
    var ext7:String? = null,
    var ext8:String? = null,
    var ext9:String? = null,
    var ext10:String? = null
)
