package app.work.factory;

import android.content.Context;

import java.util.UUID;

import androidx.work.Data;
import androidx.work.Worker;

/**
 * Same shape as WorkerCreator, but the input data is WorkManager's Data.
 */
public interface ParamsWorkerCreator {
    Worker create(Context context, UUID uuid, Data inputData);
}
