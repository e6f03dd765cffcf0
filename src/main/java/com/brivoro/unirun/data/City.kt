/*
 * A city id and name, read from JSON and shown by name in pickers.
 */
package com.brivoro.unirun.data

import com.contrarywind.interfaces.IPickerViewData
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON fields are skipped, so extra server fields don't break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class City(var id : String = "",var name :String = "") : IPickerViewData {
    override fun getPickerViewText(): String {
        return name
    }
}
