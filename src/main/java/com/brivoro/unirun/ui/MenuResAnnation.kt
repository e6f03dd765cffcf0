package com.brivoro.unirun.ui

/**
 * <p>
 * Class annotation for menu resource id
 * 用户获取每个布局的MenuId
 *</p>
 */

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS) //注解类型
annotation class MenuResAnnation(val value: Int)
