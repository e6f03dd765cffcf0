/*
 * Parameterless callback whose invoke does nothing when it is called.
 */
package com.brivoro.unirun.ui.activity.running

private object StartRunNoopOne : Function0<Unit> {
    override fun invoke() {

    }
}
