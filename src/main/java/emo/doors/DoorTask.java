package emo.doors;

/**
 * Removes the binder's versions through its owner on whatever thread executes this task.
 */
class DoorTask implements Runnable {
    final ConfigStore owner;
    private final Binder target;

    DoorTask(ConfigStore owner, Binder target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void run() {
        owner.deleteVersionsNow(target);
    }
}
