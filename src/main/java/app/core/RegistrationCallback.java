/*
 * Runnable that GcmRegisterTask posts to the main looper after a successful registration. When
 * run, it passes the owner's stored registration id to the owner's listener through onDone.
 */
package app.core;

class RegistrationCallback implements Runnable {

    // FIELDS /////////////////////////////////////////////////////////////////////////////////////////////////////////

    final GcmRegisterTask task;

    // CONSTRUCTORS ///////////////////////////////////////////////////////////////////////////////////////////////////

    RegistrationCallback(GcmRegisterTask task) {
        this.task = task;
    }

    // METHODS ////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void run() {
        task.owner.listener.onDone(task.owner.registrationId);
    }
}
