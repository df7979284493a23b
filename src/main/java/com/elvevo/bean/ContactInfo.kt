/*
 * pinyin is computed once at creation; sortLetters is its first letter if in A-Z, else "#".
 */
package com.elvevo.bean

import com.elvevo.utils.PinyinComparator

class ContactInfo(var name: String?, var phone: String?) {
    val pinyin = PinyinComparator.toPinyin(name)
    val sortLetters = pinyin.firstOrNull()?.takeIf { it in 'A'..'Z' }?.toString() ?: "#"
}
