/*
 * Shared mutable completion flag in a companion object, visible across the whole process.
 */
package com.brivoro.unirun.data

class PersonInfoData {
    companion object{
        var isOver = false  //默认没完成个人信息
    }
}
