package app.view.layout;

/**
 * Which slides or masters a change applies to: the selected ones, all of them, the master, the
 * master paired with it, or a new application of the current settings.
 */
public enum ApplyScope {
    Select,
    All,
    Master,
    PairMaster,
    ReApply
}
