/*
 * Builds a view-model key by putting a fixed prefix in front of the given id string.
 */
package app.highlights2

class HighlightsModelKeys
{
    companion object
    {
        fun keyFor(vitalId: String) = "HighlightsActivityModel/" + vitalId
    }
}
