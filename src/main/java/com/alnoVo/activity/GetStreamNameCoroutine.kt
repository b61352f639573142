package com.alnoVo.activity

import kotlinx.coroutines.CoroutineScope

// Once the camera's stream name is read, its id is looked up the Patang way.
suspend fun GetStreamNameListener.getStreamNameCoroutine(scope: CoroutineScope) =
    patanUuidRetry(runnable.listener.activity, runnable.listener.hostName)
