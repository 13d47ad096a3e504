package app.work.factory;

/**
 * The input that a WorkerCreator hands to the Worker it builds.
 */
public class WorkerArgs {
}
