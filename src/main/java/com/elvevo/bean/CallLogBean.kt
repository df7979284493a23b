/*
 * One call log row; count defaults to 1 and number to empty.
 */
package com.elvevo.bean

class CallLogBean {
    var name: String? = null
    var number = ""
    var type: String? = null
    var date: String? = null
    var duration: String? = null
    var count = 1
}
