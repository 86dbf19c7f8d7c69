/*
 * Event payload serialized to JSON and sent to Flutter over channels.
 */
package cn.com.cyrotor.flutterhouse730.model

data class ChannelEvent(
        var title: String,
        var content: String,
        var content1: String = ""
)
