/*
 * A callback base that receives true only when every requested permission is granted.
 */
package com.utils

abstract class PermissionsCallBackHelper {
    abstract fun back(isAll: Boolean)
}
