package cn.com.cyrotor.flutterhouse730.model

// 新房卡片的额外信息
data class ImNewEstateExtra(
    var estateId: String,
    var estateName: String?=null,
    var minSalePrice: String?=null,
    var maxSalePrice: String?=null,
    var minSaleableArea: String?=null,
    var maxSaleableArea: String?=null,
    var area: String?=null,
    var address:String?=null,
    var img: String?=null,
    var vrUrl: String? = null,
    var vrId: String? = null
)
