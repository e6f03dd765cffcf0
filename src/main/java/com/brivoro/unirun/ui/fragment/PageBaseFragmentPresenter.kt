/*
 * Marker interface that adds no members to the base presenter contract.
 */
package com.brivoro.unirun.ui.fragment

interface PageBaseFragmentPresenter : BaseFragmentPresenter
