/*
 * A plain mutable record of an id, cid, name and image, all defaulting to empty strings.
 */
package com.pointshop.bean

class PointShopItemClassBean {
    var id = ""
    var cid = ""
    var name = ""
    var image = ""
}
