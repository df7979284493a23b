/*
 * toPinyin turns each character into its first uppercase toneless pinyin reading, or the
 * uppercased character when it has none.
 */
package com.elvevo.utils

import com.elvevo.bean.ContactInfo
import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType

/**
 * Orders contacts by the pinyin of their names; names that start with no letter ("#") go last.
 */
class PinyinComparator : Comparator<ContactInfo> {

    /**
     * false sorts before true, so "Ann" (A) comes before "123" (#); ties go by pinyin.
     */
    override fun compare(o1: ContactInfo, o2: ContactInfo): Int =
        compareValuesBy(o1, o2, { it.sortLetters == "#" }, { it.pinyin })

    companion object {
        private val format = HanyuPinyinOutputFormat().apply {
            caseType = HanyuPinyinCaseType.UPPERCASE
            toneType = HanyuPinyinToneType.WITHOUT_TONE
        }

        fun toPinyin(text: String?): String = (text ?: "").map {
            // Characters without a reading pass through uppercased, e.g. "Ann" becomes "ANN".
            PinyinHelper.toHanyuPinyinStringArray(it, format)?.firstOrNull() ?: it.uppercaseChar().toString()
        }.joinToString("")
    }
}
