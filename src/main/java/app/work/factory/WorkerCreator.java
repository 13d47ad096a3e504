/*
 * Builds a Worker from a context, a work UUID and WorkerArgs input, where ParamsWorkerCreator
 * takes WorkManager Data instead.
 */
package app.work.factory;

import android.content.Context;

import java.util.UUID;

import androidx.work.Worker;

public interface WorkerCreator {
    Worker create(Context context, UUID uuid, WorkerArgs inputData);
}
