/*
 * Picks resultStatus out of a raw pay result map; the value is null when that key is absent.
 */
package com.utils

class PayResult(rawResult: Map<out String?, String?>) {
    val resultStatus: String? = rawResult["resultStatus"]
}
