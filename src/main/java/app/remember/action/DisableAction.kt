/*
 * A remember activity of type DisableRemember; copy returns a fresh instance.
 */
package app.remember.action

class DisableAction : Activity2(Activity2.ActivityType.DisableRemember) {

    override fun copy(): DisableAction {
        return DisableAction()
    }
    
}
