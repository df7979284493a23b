/*
 * Plain holder for smallimage, type, url and title, each defaulting empty.
 */
package com.base.bean

class LayoutBean {
    var smallimage: String = ""
    var type: String = ""
    var url: String = ""
    var title: String = ""
}
