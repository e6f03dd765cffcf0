/*
 * Declares a push receiver that inherits all behaviour from MeizuPushReceiver unchanged.
 */
package com.brivoro.unirun.receiver

import org.android.agoo.mezu.MeizuPushReceiver

class MeizuReceiver: MeizuPushReceiver()
