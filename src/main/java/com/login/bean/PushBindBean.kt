/*
 * Holds a registration_id string, which defaults to empty when none is given.
 */
package com.login.bean

class PushBindBean(val registration_id: String = "")
