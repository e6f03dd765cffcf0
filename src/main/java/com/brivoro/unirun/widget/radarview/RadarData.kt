package com.brivoro.unirun.widget.radarview

/**
 * One axis of the radar: its label and a value on the 0-100 scale.
 */
data class RadarData(val title: String, val value: Double)
