package com.brivoro.unirun.network.body

/**
 * Base of paged request bodies.
 */
open class BasePageBody
