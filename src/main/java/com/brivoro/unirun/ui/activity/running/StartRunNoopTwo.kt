/*
 * Parameterless callback whose invoke does nothing at all when run.
 */
package com.brivoro.unirun.ui.activity.running

private object StartRunNoopTwo : Function0<Unit> {
    override fun invoke() {

    }
}
