/*
 * Builds view-model keys by joining a fixed prefix and the given id.
 */
package ideas.model

class ModelKeys {
	companion object {
		fun documentKey(vitalId: String): String {
			return "IdeasActivityModel/" + vitalId
		}
	}
}
