/*
 * Wraps a Kotlin function as a Runnable; each run() call invokes it once.
 */
package com.valdatro.camera

internal class ThreadLoopRunnable(
    private val function: () -> Unit
) : Runnable {
    override fun run() {
        function.invoke()
    }
}
