package com.brivoro.unirun.utils.event

/**
 * 完善信息之后会发出事件
 */
class CompleteInfoEvent
