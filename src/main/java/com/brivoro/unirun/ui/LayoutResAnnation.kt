package com.brivoro.unirun.ui

/**
 * <p>
 * Class annotation for layout resource id
 * 用户获取每个布局的layoutId
 *</p>
 */

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS) //注解类型
annotation class LayoutResAnnation(val value: Int)
