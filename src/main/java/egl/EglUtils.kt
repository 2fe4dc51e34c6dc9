package egl

/**
 * Makes this scope current before the block and unmakes it afterwards, so GL calls inside the
 * block target this context.
 */
internal fun EglScope.runCurrent(block: () -> Unit) {
    this.makeCurrent()
    block()
    this.unmakeCurrent()
}
