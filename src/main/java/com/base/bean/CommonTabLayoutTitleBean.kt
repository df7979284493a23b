/*
 * Holds one tab title, empty until set.
 */
package com.base.bean

class CommonTabLayoutTitleBean {
    var titleName: String = ""
}
