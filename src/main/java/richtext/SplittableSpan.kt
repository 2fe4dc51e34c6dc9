package richtext

/**
 * A span of the rich text editor that can be cut in two: where the editor splits a styled range,
 * the span keeps the left part and [split] gives the copy that styles the right part (a span
 * object can be attached only once to a text).
 */
interface SplittableSpan
{
    fun split(): SplittableSpan
}
