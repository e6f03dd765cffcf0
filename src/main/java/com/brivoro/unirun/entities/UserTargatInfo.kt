/*
 * Jackson maps four JSON counts into nullable Ints that default to zero, renaming joinNum and
 * totalNum to club-prefixed properties and ignoring unknown keys.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown=true)
data class UserTargatInfo(
    @JsonProperty("joinNum") var clubJoinNum: Int? = 0,
    @JsonProperty("runJoinNum") var runJoinNum: Int? = 0,
    @JsonProperty("runTotalNum") var runTotalNum: Int? = 0,
    @JsonProperty("totalNum") var clubTotalNum: Int? = 0
)
