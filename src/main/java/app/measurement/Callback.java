/*
 * Base for components owned by a ConsentManager; the final check validates the owner's consentTask
 * with checkComponent and then runs that task's check.
 */
package app.measurement;

import base.BaseHolder;

public abstract class Callback extends BaseHolder {
    public Callback(ConsentManager uiController) {
        super(uiController);
    }

    @Override
    public final void check() {
        ConsentTask consentTask = ((ConsentManager) owner).consentTask;
        ConsentManager.checkComponent(consentTask);
        consentTask.check();
    }
}
