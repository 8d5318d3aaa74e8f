package com.dorvarel.quranworldwide;

/**
 * Progress of a cancellable background job
 */
public enum TaskState
{
    PENDING, RUNNING, DONE, ERROR, CANCELLED
}
