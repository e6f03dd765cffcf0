/*
 * A province and its cities, read from JSON with unknown fields skipped; pickers show its name.
 */
package com.brivoro.unirun.data

import com.contrarywind.interfaces.IPickerViewData
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.util.ArrayList

@JsonIgnoreProperties(ignoreUnknown = true)
data class Provice(var id : String = "", var name : String = "", var cities : ArrayList<City> = ArrayList<City>()) : IPickerViewData {
    override fun getPickerViewText(): String {
        return name
    }
}
