package app.work.factory;

import android.content.Context;

import java.util.UUID;

import work.Worker;

/**
 * Same shape as WorkerCreator, but the input data is an androidx.work.b_2.
 */
public interface ParamsWorkerCreator {
    Worker create(Context context, UUID uuid, androidx.work.b_2 inputData);
}
