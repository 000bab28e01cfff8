package app.dalsavia;

/**
 * Runs the session binder's flush for the owner's key.
 */
class FlushTask implements Runnable {

    final AppState owner;

    FlushTask(AppState owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Reads the owner's key when the task runs, not when it is created.
        owner.session.binder.flush(owner.key, 4);
    }

}
