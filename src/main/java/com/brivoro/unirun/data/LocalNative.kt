/*
 * An id and name pair that a picker view lists by its name.
 */
package com.brivoro.unirun.data

import com.contrarywind.interfaces.IPickerViewData

data class LocalNative(var id : String = "", var name : String = "") : IPickerViewData {
    override fun getPickerViewText(): String {
        return name
    }
}
